// Stand-in for the host class net.minecraft.world.effect.MobEffectCategory: only the members this project calls.
package net.minecraft.world.effect;

public class MobEffectCategory {
}
