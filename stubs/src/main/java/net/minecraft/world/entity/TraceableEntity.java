// Stand-in for the host class net.minecraft.world.entity.TraceableEntity: only the members this project calls.
package net.minecraft.world.entity;

public interface TraceableEntity {
}
