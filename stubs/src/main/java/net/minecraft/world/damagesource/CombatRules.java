// Stand-in for Minecraft's CombatRules: damage left after armor and toughness.
package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class CombatRules {
    /** Armor blocks up to 80% of the damage; toughness keeps big hits from being blocked as much. */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        float breach = 2.0F + toughness / 4.0F;
        float effective = Mth.clamp(armor - damage / breach, armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }
}
