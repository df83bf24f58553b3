// Stand-in for Minecraft's SpawnPlacementType: a named rule for where a mob type may spawn.
package net.minecraft.world.entity;

public record SpawnPlacementType(String name) {
}
