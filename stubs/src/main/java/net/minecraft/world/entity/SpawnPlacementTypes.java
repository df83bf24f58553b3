// Stand-in for Minecraft's SpawnPlacementTypes: where a mob type may spawn.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = new SpawnPlacementType("on_ground");
}
