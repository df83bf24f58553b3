// Stand-in for Minecraft's DyeColor: the sixteen dye colours (added by the level helper for BedBlock.getColor).
package net.minecraft.world.item;

public enum DyeColor {
    WHITE("white"), YELLOW("yellow"),
    PINK("pink"),
    RED("red");

    private final String name;

    DyeColor(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
