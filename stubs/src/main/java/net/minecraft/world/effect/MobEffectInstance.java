// Stand-in for the host class net.minecraft.world.effect.MobEffectInstance: only the members this project calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
