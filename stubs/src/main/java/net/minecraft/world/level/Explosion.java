// Stand-in for the host class net.minecraft.world.level.Explosion: only the members this project calls.
package net.minecraft.world.level;

public class Explosion {
    public static class BlockInteraction {
    }
}
