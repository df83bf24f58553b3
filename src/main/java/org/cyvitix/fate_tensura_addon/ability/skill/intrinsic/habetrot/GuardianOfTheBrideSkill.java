/*
 * Guardian of the Bride is a server-side skill. onPressed stops while the skill is on cooldown, or
 * while the caster still carries a DEATH_AT tick, or when lookedAlly finds no ally with the FEMALE
 * trait within RANGE. Otherwise it charges energy, unless the caster is a creative-mode player,
 * and then calls guard. guard gives the bride a timed effect and two flags in her persistent data,
 * and stores on the caster the game tick at which the countdown ends. die clears that tick, plays
 * the thread and veil visuals, and kills the caster with the DAMAGE type.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.joml.Vector3f;

/**
 * Guardian of the Bride — puts a female ally in view under the caster's protection
 * for a while, and records the time at which the caster is to die.
 */
public class GuardianOfTheBrideSkill extends EmiyaSkill {
    /**
     * Reach in blocks for the look-based ally search in onPressed.
     */
    public static final double RANGE = 16.0;
    /**
     * Energy charged through EnergyHelper.isOutOfEnergy; creative-mode players skip the check.
     */
    public static final double COST = 10_000;
    /**
     * Protection length in seconds; guard turns it into ticks by multiplying by 20.
     */
    public static final int SECONDS = 60;
    public static final int SECONDS_MASTERED = 90;
    public static final int REGEN = 5;
    /**
     * Added to the protection length to give the cooldown, so the skill is always still cooling
     * after the effect ends.
     */
    public static final int COOLDOWN_EXTRA = 60;

    public static final String BLOCK = "fate_bride_block";
    public static final String GUTS = "fate_bride_guts";
    /**
     * Holds an absolute game tick, not a duration, so the countdown survives without any per-tick
     * bookkeeping on the caster.
     */
    public static final String DEATH_AT = "fate_bride_death_at";
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "guardian_of_the_bride"));
    /**
     * RGB in the 0–1 range, an almost white tint with a little red and blue.
     */
    private static final Vector3f WHITE = new Vector3f(1.0f, 0.95f, 0.98f);

    public GuardianOfTheBrideSkill() {
        super("guardian_of_the_bride", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity livingEntity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyCode, int skillMode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(skillMode)) return;

        // Only the key's presence is tested, not its value, so a second bride can be chosen only
        // after die removes the key.
        if (entity.getPersistentData().contains(DEATH_AT)) {
            message(entity, "fate_tensura_addon.skill.guardian_of_the_bride.already", ChatFormatting.GRAY);
            return;
        }

        LivingEntity bride = QuickSpinningSkill.lookedAlly(entity, RANGE);
        if (bride == null || !FateTraits.has(bride, FateTrait.FEMALE)) {
            message(entity, "fate_tensura_addon.skill.guardian_of_the_bride.no_bride", ChatFormatting.GRAY);
            return;
        }
        // The energy check comes after the bride is found, so a failed target search never reaches
        // the energy step.
        if (!(entity instanceof Player p && p.getAbilities().instabuild)
                && EnergyHelper.isOutOfEnergy(entity, 0, COST)) return;

        int seconds = instance.isMastered(entity) ? SECONDS_MASTERED : SECONDS;
        guard(level, entity, bride, seconds);

        // Cooldown is the protection length plus COOLDOWN_EXTRA: 60 + 60 = 120 unmastered, 90 + 60
        // = 150 mastered.
        instance.setCoolDown(seconds + COOLDOWN_EXTRA, skillMode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * Protects the bride and starts the caster's countdown.
     */
    public static void guard(ServerLevel level, LivingEntity habetrot, LivingEntity bride, int seconds) {
        // Duration is seconds × 20 ticks at amplifier 0, not ambient, with particles and icon
        // shown, and the caster is passed as the effect's source.
        bride.addEffect(new MobEffectInstance(AllEffects.GUARDIAN_OF_THE_BRIDE,
                seconds * 20, 0, false, true, true), habetrot);
        bride.getPersistentData().putBoolean(BLOCK, true);
        bride.getPersistentData().putBoolean(GUTS, true);
        // The 20L keeps the sum in long arithmetic; for example, game time 1000 and 60 seconds
        // store 2200.
        habetrot.getPersistentData().putLong(DEATH_AT, level.getGameTime() + seconds * 20L);

        veil(level, bride, 40);
        level.playSound(null, bride.blockPosition(), SoundEvents.BELL_RESONATE,
                SoundSource.PLAYERS, 1.0f, 1.5f);
        if (bride instanceof Player p) {
            p.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.guardian_of_the_bride.bride", habetrot.getDisplayName())
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        message(habetrot, "fate_tensura_addon.skill.guardian_of_the_bride.on",
                ChatFormatting.LIGHT_PURPLE, bride.getDisplayName(), seconds);
    }

    public static void veil(ServerLevel level, LivingEntity bride, int count) {
        // Scatters count particles on a ring of radius width × 0.7 + 0.2 (0.62 for a width of
        // 0.6), from 0.3 to 1.1 times the entity's height. Each sendParticles call uses a count of
        // 0, so the offsets (0, -0.04, 0) act as a direction at speed 1, and every particle drifts
        // slowly downward.
        FateColoredParticleOptions glow = new FateColoredParticleOptions((ParticleType) AllParticles.FATE_GLOW_SOFT.get(), WHITE, 0.4f);
        for (int i = 0; i < count; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            double r = bride.getBbWidth() * 0.7 + 0.2;
            level.sendParticles(glow,
                    bride.getX() + Math.cos(angle) * r,
                    bride.getY() + bride.getBbHeight() * (0.3 + level.random.nextDouble() * 0.8),
                    bride.getZ() + Math.sin(angle) * r,
                    0, 0, -0.04, 0, 1);
        }
    }

    /**
     * Kills the caster with the guardian's own damage type and clears the countdown.
     */
    public static void die(ServerLevel level, LivingEntity habetrot) {
        // The key is cleared before the kill, so the caster can cast the skill again after dying.
        habetrot.getPersistentData().remove(DEATH_AT);
        LuckySpinningSkill.thread(level, habetrot);
        veil(level, habetrot, 80);
        level.playSound(null, habetrot.blockPosition(), SoundEvents.BELL_BLOCK,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        // This flag is set only for the length of the die call below, so anything that runs during
        // that death can tell that it came from this path.
        habetrot.getPersistentData().putBoolean("fate_manjusaka_dying", true);
        // Health is zeroed before die, so the entity is already dead when the death is processed.
        habetrot.setHealth(0.0f);
        habetrot.die(level.damageSources().source(DAMAGE, habetrot));
        habetrot.getPersistentData().remove("fate_manjusaka_dying");
    }
}
