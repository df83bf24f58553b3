// Stand-in for the host class net.minecraft.world.entity.MoverType: only the members this project calls.
package net.minecraft.world.entity;

public class MoverType {
}
