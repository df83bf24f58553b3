/*
 * Defines a skill with two tiers, chosen by the constructor flag. On a key press on the server,
 * the major tier spends magicule, starts a cooldown, heals the caster and applies a timed
 * protection effect. The Crown-less tier costs nothing and its press does nothing. Two static
 * helpers let other code query any entity: held finds whichever tier it has, and durationShare
 * turns that tier and its mastery into a factor of at most 1.0.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Protection of Fate. The major version heals the caster and grants Fate's Protection;
 * the Crown-less (A) version cannot be activated.
 */
public class ProtectionOfFateSkill extends EmiyaSkill {
    /**
     * Charged only by the major tier, since getMagiculeCost returns 0.0 for the Crown-less one.
     */
    public static final double COST = 30_000.0;
    public static final int COOLDOWN = 90;
    /**
     * Converted to ticks at 20 per second, so 30 gives a 600-tick effect; the raw seconds also go
     * into the chat message.
     */
    public static final int BUFF_SECONDS = 30;

    private static final Vector3f GOLD = new Vector3f(1.0f, 0.85f, 0.4f);

    public final boolean major;

    public ProtectionOfFateSkill(boolean major) {
        // Each tier registers under its own id, so an entity can hold either one, and held looks
        // both up.
        super(major ? "protection_of_fate" : "protection_of_fate_a", Skill.SkillType.INTRINSIC);
        this.major = major;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/protection_of_fate.png");
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // The Crown-less tier is free, which matches onPressed returning before it spends
        // anything.
        return major ? COST : 0.0;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Press-only, so all of the effect happens in onPressed.
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side calls and the Crown-less tier stop here, and the pattern binds the
        // ServerLevel needed for particles and sound.
        if (!major || !(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(0)) return;
        // Both checks run before setCoolDown, so a press rejected for cooldown or energy does not
        // restart the cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        instance.setCoolDown(COOLDOWN, 0);

        // A big heal to the caster, boosted by mastery
        float heal = entity.getMaxHealth() * (instance.isMastered(entity) ? 0.4f : 0.3f);
        // Heals a share of maximum health, for example 40 max health gives 16 when mastered and 12
        // otherwise.
        entity.heal(heal);
        // Amplifier 0, not ambient, no particles, icon shown.
        entity.addEffect(new MobEffectInstance(AllEffects.FATES_PROTECTION, BUFF_SECONDS * 20, 0, false, false, true));

        instance.addMasteryPoint(entity);
        // Marks the instance changed after the mastery point so the new value is kept.
        instance.markDirty();

        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), GOLD, 1.2f),
                entity.getX(), entity.getY(0.5), entity.getZ(), 40, 0.5, 0.9, 0.5, 0.03);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.8f, 0.7f);
        message(entity, "fate_tensura_addon.skill.protection_of_fate.used", ChatFormatting.GOLD, BUFF_SECONDS);
    }

    /** The entity's Protection of Fate instance, major or Crown-less, or null if it has neither. */
    @Nullable
    public static ManasSkillInstance held(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // The major tier is looked up first; or() only queries the Crown-less tier when the major
        // one is absent.
        return skills.getSkill(PersonalFateSkill.PROTECTION_OF_FATE.get())
                .or(() -> skills.getSkill(PersonalFateSkill.PROTECTION_OF_FATE_A.get()))
                .orElse(null);
    }

    /** The duration share for the held tier; 1.0 without the skill, smaller with tier and mastery. */
    public static double durationShare(LivingEntity entity) {
        ManasSkillInstance skill = held(entity);
        if (skill == null) return 1.0;
        // The cast relies on both registered tiers being instances of this class, and the
        // Crown-less tier gives 0.75.
        if (!((ProtectionOfFateSkill) skill.getSkill()).major) return 0.75;
        // For example, a 100-tick duration scaled by 0.4 becomes 40 ticks for a mastered major
        // holder, or 50 unmastered.
        return skill.isMastered(entity) ? 0.4 : 0.5;
    }
}
