// Stand-in for Minecraft's EntityTypeTest: picks out entities of one type (an EntityType is one).
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    /** The entity as the tested type, or null if it is not one. */
    T tryCast(B entity);
}
