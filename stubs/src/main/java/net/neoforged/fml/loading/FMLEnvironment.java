// Stand-in for NeoForge's FMLEnvironment: the physical side this game runs on.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in host runs client and server in one process, so client code is present. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
