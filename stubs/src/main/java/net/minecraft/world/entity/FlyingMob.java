// Stand-in for the host class net.minecraft.world.entity.FlyingMob: only the members this project calls.
package net.minecraft.world.entity;

public abstract class FlyingMob extends Mob {
}
