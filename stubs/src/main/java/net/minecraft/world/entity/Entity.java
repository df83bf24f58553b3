// Stand-in for the host class net.minecraft.world.entity.Entity: only the members this project calls.
package net.minecraft.world.entity;

public abstract class Entity {
    public static class MoveFunction {
    }
    public static class RemovalReason {
    }
}
