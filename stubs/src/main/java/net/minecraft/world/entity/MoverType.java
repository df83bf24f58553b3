// Stand-in for Minecraft's MoverType: what caused an entity to move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
