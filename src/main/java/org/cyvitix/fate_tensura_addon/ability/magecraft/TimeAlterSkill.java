/*
 * Implements five time-alteration magecrafts as one class, each instance fixed to a Kind whose row
 * supplies the translation-key suffix, magicule cost, base duration and tier. When cast on the
 * server, the spell refuses if a conflicting time effect is already active, then checks energy and
 * picks a duration. It applies a status effect chosen by Kind, then plays particles and sound,
 * adds mastery and shows a message. The static helpers forget, backlash and timeImmune are public
 * so other code can reuse them.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.race.servant.nero.NeroRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.joml.Vector3f;

/**
 * The behaviour of each registered variant depends only on the Kind passed to the constructor.
 */
public class TimeAlterSkill extends Magecraft {

    /**
     * The order of constants matters: cast uses ordinal() as the acceleration amplifier, so
     * DOUBLE, TRIPLE and SQUARE must stay first and in that order.
     */
    public enum Kind {
        DOUBLE("time_alter", 1500, 8, FateMagicTier.MEDIUM),
        TRIPLE("time_alter_triple", 4000, 6, FateMagicTier.GREATER),
        SQUARE("time_alter_square", 9000, 5, FateMagicTier.GREATER),
        STAGNATE("time_alter_stagnate", 1200, 12, FateMagicTier.MEDIUM),
        METABOLISM("time_alter_metabolism", 800, 30, FateMagicTier.LESSER);

        /**
         * Suffix of the translation key shown on a successful cast, e.g. DOUBLE gives
         * "fate_tensura_addon.time_alter.time_alter".
         */
        public final String id;
        public final double cost;
        /**
         * Base duration before potency scaling; cast multiplies it by 20 to get ticks.
         */
        public final int seconds;
        public final FateMagicTier tier;

        Kind(String id, double cost, int seconds, FateMagicTier tier) {
            this.id = id;
            this.cost = cost;
            this.seconds = seconds;
            this.tier = tier;
        }

        /**
         * True for the three kinds that reach the TIME_ACCEL branch of cast.
         */
        public boolean accel() {
            return this == DOUBLE || this == TRIPLE || this == SQUARE;
        }
    }

    private final Kind kind;

    public TimeAlterSkill(Kind kind) {
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.TIME;
    }

    /**
     * The tier comes from the Kind alone; mode is ignored.
     */
    @Override
    public FateMagicTier magicTier(int mode) {
        return kind.tier;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return kind.cost;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Effects and particles are applied only on the server; a client-side call does nothing.
        if (!(entity.level() instanceof ServerLevel level)) return;

        // METABOLISM is blocked only by its own effect, while the other kinds are blocked by
        // either TIME_ACCEL or TIME_STAGNATE, so acceleration and stagnation never stack.
        boolean busy = kind == Kind.METABOLISM
                ? entity.hasEffect(AllEffects.TIME_METABOLISM)
                : (entity.hasEffect(AllEffects.TIME_ACCEL) || entity.hasEffect(AllEffects.TIME_STAGNATE));
        if (busy) {
            if (entity instanceof Player p) {
                p.displayClientMessage(Component.translatable("fate_tensura_addon.time_alter.already")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            // The refusal returns before the energy check is reached.
            return;
        }
        if (io.github.manasmods.tensura.util.EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }

        // Potency is capped at 1.5 but has no floor. For example, DOUBLE with potency 1.0 gives
        // 8*20*1.0 = 160 ticks, and with potency 2.0 it gives 8*20*1.5 = 240 ticks.
        int ticks = (int) Math.round(kind.seconds * 20 * Math.min(1.5, potency(entity, mode)));
        switch (kind) {
            case STAGNATE -> {
                // The trailing booleans hide ambient and particles but keep the icon; the matching
                // invisibility shows no icon.
                entity.addEffect(new MobEffectInstance(AllEffects.TIME_STAGNATE, ticks, 0, false, false, true));
                entity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, ticks, 0, false, false, false));
                // Clears hostile targeting so the stagnated entity is dropped by mobs that were
                // chasing it.
                forget(entity);
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6F, 0.6F);
            }
            case METABOLISM -> {
                // Mastery raises the metabolism amplifier from 0 to 1.
                entity.addEffect(new MobEffectInstance(AllEffects.TIME_METABOLISM, ticks,
                        instance.isMastered(entity) ? 1 : 0, false, false, true));
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 0.6F, 1.4F);
            }
            // Only DOUBLE, TRIPLE and SQUARE reach this branch, since the other two kinds have
            // their own cases.
            default -> {
                int amp = kind.ordinal(); // DOUBLE=0 TRIPLE=1 SQUARE=2
                entity.addEffect(new MobEffectInstance(AllEffects.TIME_ACCEL, ticks, amp, false, false, true));
                // Pitch rises with the amplifier: 1.6 for DOUBLE, 1.8 for TRIPLE and 2.0 for
                // SQUARE.
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.6F, 1.6F + amp * 0.2F);
            }
        }
        level.sendParticles(GOLD, entity.getX(), entity.getY(1.0), entity.getZ(),
                30, 0.5, 0.7, 0.5, 0.0);
        level.sendParticles(ParticleTypes.ENCHANT, entity.getX(), entity.getY(1.0), entity.getZ(),
                20, 0.4, 0.6, 0.4, 0.5);
        instance.addMasteryPoint(entity);
        // Marks the changed mastery so it is saved and synced.
        instance.markDirty();
        if (entity instanceof Player p) {
            p.displayClientMessage(Component.translatable("fate_tensura_addon.time_alter." + kind.id)
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC), true);
        }
    }

    /** Makes nearby mobs drop the entity as their target. */
    public static void forget(LivingEntity entity) {
        // Scans a box grown by 32 blocks on each side of the entity and affects only mobs whose
        // current target is this entity.
        for (Mob mob : entity.level().getEntitiesOfClass(Mob.class,
                entity.getBoundingBox().inflate(32), m -> m.getTarget() == entity)) {
            mob.setTarget(null);
        }
    }

    /**
     * Self-inflicted slowness and weakness, scaled by the amplifier; above zero
     * it also costs a share of max health.
     */
    public static void backlash(LivingEntity entity, int amplifier) {
        int ticks = 80 + amplifier * 40;
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, amplifier, false, true, true));
        entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 0, false, true, true));
        if (amplifier > 0) {
            entity.hurt(entity.damageSources().generic(), entity.getMaxHealth() * 0.1F * amplifier);
        }
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CRIT, entity.getX(), entity.getY(1.0), entity.getZ(),
                    12, 0.3, 0.5, 0.3, 0.1);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH, SoundSource.PLAYERS, 0.7F, 0.6F);
        }
        if (entity instanceof Player p) {
            p.displayClientMessage(Component.translatable("fate_tensura_addon.time_alter.backlash")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    /** Nero on the beast path is immune to time alteration. */
    public static boolean timeImmune(LivingEntity entity) {
        NeroRace nero = NeroRace.of(entity);
        // False when the entity has no Nero race data.
        return nero != null && nero.path() == NeroRace.Path.BEAST;
    }

    /**
     * A warm gold dust at scale 0.9, used for the cast burst.
     */
    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(0.95F, 0.78F, 0.3F), 0.9F);

}
