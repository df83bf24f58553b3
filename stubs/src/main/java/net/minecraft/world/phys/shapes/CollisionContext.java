// Stand-in for the host class net.minecraft.world.phys.shapes.CollisionContext: only the members this project calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
