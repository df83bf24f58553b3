package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Belt of Bertilak — passive. Once per cooldown it denies the wearer's death, restoring part of their health.
 * Its armor and toughness bonuses are granted by {@link SunBlessing#tick}.
 */
public class BeltOfBertilakSkill extends GawainPassiveSkill {
    public BeltOfBertilakSkill() {
        super("belt_of_bertilak");
    }

    private static final int MODE = 0;
    private static final String[] RANKS = {"C", "C+", "B", "B+", "A", "A+"};

    /** Mastery progress in [0, 1]. */
    public static double fraction(ManasSkillInstance instance) {
        // max(1, …) avoids dividing by zero when max mastery is 0. The result is clamped to [0,
        // 1].
        return Math.max(0, Math.min(1, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
    }

    public static String rank(ManasSkillInstance instance) {
        // fraction × 6 can reach 6, so min caps the index at 5 and full mastery reads "A+". For
        // example, 0.5 gives index 3, which is "B+".
        return RANKS[(int) Math.min(RANKS.length - 1, fraction(instance) * RANKS.length)];
    }

    /** Armor points the belt grants by mastery: 4 → 12. */
    public static double armor(ManasSkillInstance instance) {
        return 4 + 8 * fraction(instance);
    }

    /** Armor toughness it adds: 2 → 6. */
    public static double toughness(ManasSkillInstance instance) {
        return 2 + 4 * fraction(instance);
    }

    /** Cooldown in seconds between denials: 900 → 300. */
    public static int cooldownSeconds(ManasSkillInstance instance) {
        // Truncated to whole seconds, for example fraction 0.5 gives 600.
        return (int) (900 - 600 * fraction(instance));
    }

    /** Blocks death once per belt cooldown, setting the wearer to 25–50% of max health instead. */
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource damageSource) {
        // Returning true lets the death go ahead while the belt is cooling down.
        if (instance.onCoolDown(MODE)) return true;
        // The cooldown is set before the mastery point below, so it uses the mastery held before
        // this denial.
        int cooldown = cooldownSeconds(instance);
        instance.setCoolDown(cooldown, MODE);
        // Scales from 25% to 50% of max health, for example max 40 at fraction 0.5 gives 15.
        float toHealth = (float) (entity.getMaxHealth() * (0.25 + 0.25 * fraction(instance)));
        entity.setHealth(toHealth);
        entity.clearFire();
        instance.addMasteryPoint(entity);
        instance.markDirty();
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, entity.getX(), entity.getY(1.0), entity.getZ(),
                    60, 0.4, 0.6, 0.4, 0.4);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8F, 1.2F);
        }
        // The cooldown is shown in whole minutes, truncated, for example 900 s shows 15 and 330 s
        // shows 5.
        message(entity, "fate_tensura_addon.skill.belt_of_bertilak.guts", ChatFormatting.GREEN,
                cooldown / 60);
        return false; // the death is denied
    }
}
