// Stand-in for the host class net.minecraft.world.entity.OwnableEntity: only the members this project calls.
package net.minecraft.world.entity;

public interface OwnableEntity {
}
