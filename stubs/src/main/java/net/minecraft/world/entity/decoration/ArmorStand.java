// Stand-in for the host class net.minecraft.world.entity.decoration.ArmorStand: only the members this project calls.
package net.minecraft.world.entity.decoration;

public class ArmorStand extends net.minecraft.world.entity.LivingEntity {
}
