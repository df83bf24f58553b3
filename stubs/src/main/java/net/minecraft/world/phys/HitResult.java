// Stand-in for the host class net.minecraft.world.phys.HitResult: only the members this project calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public static class Type {
    }
}
