// Stand-in for the host class net.minecraft.world.entity.MobCategory: only the members this project calls.
package net.minecraft.world.entity;

public class MobCategory {
}
