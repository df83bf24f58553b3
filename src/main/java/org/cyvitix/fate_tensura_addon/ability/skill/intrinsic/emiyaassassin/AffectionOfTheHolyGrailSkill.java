/*
 * Static helpers for one intrinsic skill: a registry key for its damage type, a percent chance
 * computed from two luck values and mastery, a builder for a damage source of that type, and a hit
 * handler. When a target is struck, the handler plays mud, ink and sound effects on a living
 * target and gives the attacker's skill instance a mastery point. No state is kept between calls
 * except the constant values.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Affection of the Holy Grail: an intrinsic skill with its own damage type,
 * a luck-based chance and a mud/ink hit effect.
 */
public class AffectionOfTheHolyGrailSkill extends EmiyaSkill {
    /**
     * Resolved in source() through the attacker level's registry access; both OrThrow lookups
     * throw if this damage type is not registered there.
     */
    public static final ResourceKey<DamageType> GRAIL = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "grail_affection"));
    public static final double FLIP = 65.0;
    /**
     * Upper bound applied in chance(); the lower bound is a fixed 1 percent.
     */
    public static final double CAP = 85.0;

    public AffectionOfTheHolyGrailSkill() {
        super("affection_of_the_holy_grail", Skill.SkillType.INTRINSIC);
    }

    @Nullable
    public static ManasSkillInstance of(LivingEntity entity) {
        // Returns null when the entity has not learned this skill, so every caller must check for
        // null.
        return SkillAPI.getSkillsFrom(entity).getSkill((ManasSkill) PersonalFateSkill.AFFECTION_OF_THE_HOLY_GRAIL.get()).orElse(null);
    }

    /** Chance in percent, clamped to [1, CAP]: low own raw luck, high target luck and mastery raise it. */
    public static double chance(LivingEntity servant, ManasSkillInstance instance, LivingEntity victim) {
        double rawLuck = FateLuck.getRawLuckPercent(servant);
        // Own raw luck above 60 makes the first term negative. Example: raw luck 20, victim luck
        // 40, mastered gives (60-20)*0.6 + 40*0.5 + 10 = 24 + 20 + 10 = 54.
        double c = (60.0 - rawLuck) * 0.6 + FateLuck.getLuckPercent(victim) * 0.5
                + (instance.isMastered(servant) ? 10.0 : 0.0);
        // Example: raw luck 100, victim luck 0, not mastered gives -24, which is clamped to 1. Raw
        // luck 0, victim luck 100, mastered gives 96, which is clamped to 85.
        return Math.max(1.0, Math.min(CAP, c));
    }

    public static DamageSource source(LivingEntity attacker) {
        return new DamageSource(
                attacker.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(GRAIL),
                attacker);
    }

    /** Plays the effect on a living target and grants the attacker a mastery point. */
    public static void struck(LivingEntity attacker, Entity target) {
        // Non-living targets get no effect but still earn the attacker a mastery point below.
        if (target instanceof LivingEntity living) fx(living);
        ManasSkillInstance instance = of(attacker);
        if (instance != null) {
            instance.addMasteryPoint(attacker);
            // Flags the instance as changed after its mastery was raised.
            instance.markDirty();
        }
    }

    public static void fx(LivingEntity target) {
        // sendParticles exists only on ServerLevel, so client-side calls do nothing.
        if (!(target.level() instanceof ServerLevel level)) return;
        level.sendParticles(MUD, target.getX(), target.getY(0.5), target.getZ(), 30, 0.35, 0.5, 0.35, 0);
        level.sendParticles(ParticleTypes.SQUID_INK, target.getX(), target.getY(0.5), target.getZ(), 6, 0.3, 0.4, 0.3,
                0.02);
        // A null player sends the sound to everyone nearby, the attacker included.
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.SCULK_SHRIEKER_SHRIEK,
                SoundSource.PLAYERS, 0.35F, 1.6F);
    }

    /**
     * Near-black, red-tinted dust at scale 1.4, used by fx().
     */
    private static final DustParticleOptions MUD = new DustParticleOptions(new Vector3f(0.12F, 0.0F, 0.05F), 1.4F);
}
