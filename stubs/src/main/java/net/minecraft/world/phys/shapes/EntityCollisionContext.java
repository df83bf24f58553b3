// Stand-in for the host class net.minecraft.world.phys.shapes.EntityCollisionContext: only the members this project calls.
package net.minecraft.world.phys.shapes;

public class EntityCollisionContext implements CollisionContext {
}
