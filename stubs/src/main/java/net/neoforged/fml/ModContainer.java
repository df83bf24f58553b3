// Stand-in for NeoForge's ModContainer: the loaded mod's id and the configs it registers.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
