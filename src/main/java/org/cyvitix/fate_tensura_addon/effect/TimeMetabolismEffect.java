/*
 * Beneficial effect that runs every tick on the server and turns a player's hunger into steady
 * healing. Players gain exhaustion each tick. Once their food level reaches zero or below, they
 * take starvation damage every 10 ticks instead and are not healed. Entities that are not players
 * skip the hunger step and only heal.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class TimeMetabolismEffect extends MobEffect {

    /**
     * A fraction of max health per second, used at amplifier 0; HEAL_PER_SECOND_STRONG applies at
     * any amplifier above 0.
     */
    public static final float HEAL_PER_SECOND = 0.015f;
    public static final float HEAL_PER_SECOND_STRONG = 0.025f;
    /**
     * Multiplied by amplifier + 1, so amplifier 1 adds 0.20 exhaustion per tick.
     */
    public static final float EXHAUSTION_PER_TICK = 0.10f;
    public static final float STARVE_DAMAGE = 1.0f;
    public static final int STARVE_TICKS = 10;

    public TimeMetabolismEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xE08A3C);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Runs every tick, so exhaustion and healing accrue continuously.
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide()) return true;
        if (entity instanceof Player player) {
            if (player.getFoodData().getFoodLevel() <= 0) {
                // Times the damage by the entity's tickCount rather than the effect duration;
                // amplifier 1 deals 2.0 per hit.
                if (player.tickCount % STARVE_TICKS == 0) {
                    player.hurt(player.damageSources().starve(), STARVE_DAMAGE * (amplifier + 1));
                }
                // Returning here skips both the exhaustion and the healing while the player is
                // starving.
                return true;
            }
            player.causeFoodExhaustion(EXHAUSTION_PER_TICK * (amplifier + 1));
        }
        if (entity.getHealth() < entity.getMaxHealth()) {
            float rate = amplifier > 0 ? HEAL_PER_SECOND_STRONG : HEAL_PER_SECOND;
            // The per-second rate is divided by 20 ticks: 20 max health at amplifier 0 heals 0.015
            // per tick, which is 0.3 per second.
            entity.heal(entity.getMaxHealth() * rate / 20.0f);
        }
        return true;
    }
}
