/*
 * Pressing Grimalkin spends a flat MP cost, grants the Grimalkin Grace effect for a time that
 * grows with mastery, then sets a fixed cooldown and adds a mastery point. Separately, tick keeps
 * three attribute modifiers on a living entity, each under its own fixed id, in line with whether
 * it currently qualifies. Each tick call works out one on/off state from the Baobhan stage and
 * whether Grimalkin is learned, then passes it to modifier for speed, gravity and safe fall
 * distance.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.race.servant.baobhan.BaobhanRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Vector3f;

/**
 * <b>Grimalkin</b> — pressed, it grants the timed Grimalkin Grace effect. Passively, a Baobhan who
 * knows it moves faster, falls lighter and takes fall damage later.
 */
public class GrimalkinSkill extends EmiyaSkill {
    /** Flat MP. */
    public static final double COST = 3000.0;
    /** Cooldown (seconds). */
    public static final int COOLDOWN = 60;
    /** Grace duration (seconds). */
    public static final int GRACE_SECONDS = 20;
    /** Grace duration once the art is mastered. */
    public static final int GRACE_SECONDS_MASTERED = 30;

    /**
     * Fixed ids let each tick call find, update or remove the same modifier instead of adding
     * another one.
     */
    private static final ResourceLocation SPEED = id("grimalkin_speed");
    private static final ResourceLocation GRAVITY = id("grimalkin_gravity");
    private static final ResourceLocation FALL = id("grimalkin_fall");

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path); }

    public GrimalkinSkill() {
        super("grimalkin", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Only the press is an active use; the passive bonuses come from tick, not from a toggle.
        return false;
    }

    /** Whether the entity's Baobhan stage is at least 1. */
    public static boolean treads(LivingEntity entity) {
        return BaobhanRace.stage(entity) >= 1;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // The cooldown check comes first, so a press during cooldown never reaches the energy
        // check.
        if (instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) return;

        boolean mastered = instance.isMastered(entity);
        // Seconds become ticks: 20 s gives 400 ticks, or 30 s gives 600 ticks once mastered.
        entity.addEffect(new MobEffectInstance(AllEffects.GRIMALKIN_GRACE,
                (mastered ? GRACE_SECONDS_MASTERED : GRACE_SECONDS) * 20, 0, false, false, true));
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.CAT_PURREOW, SoundSource.PLAYERS, 0.8F, 1.2F);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(),
                        new Vector3f(0.9F, 0.25F, 0.55F), 0.5F),
                entity.getX(), entity.getY() + 0.2, entity.getZ(), 24, 0.5, 0.1, 0.5, 0.02);

        message(entity, "fate_tensura_addon.skill.grimalkin.grace", ChatFormatting.LIGHT_PURPLE);
        // The cooldown is 60 seconds with or without mastery; only the grace length scales.
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * Keeps the speed, gravity and safe-fall modifiers on while the entity {@link #treads} and has
     * learned Grimalkin, and removes them otherwise.
     */
    public static void tick(LivingEntity entity) {
        // Both conditions must hold; if either lapses, the next call passes zero amounts, which
        // strip all three modifiers.
        boolean on = treads(entity)
                && SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.GRIMALKIN.get()).isPresent();
        // ADD_MULTIPLIED_BASE adds 15% of base speed (a base of 0.1 gains 0.015). Gravity is
        // scaled by 0.7 after all other modifiers, and 4 blocks are added to safe fall distance.
        modifier(entity, Attributes.MOVEMENT_SPEED, SPEED, on ? 0.15 : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modifier(entity, Attributes.GRAVITY, GRAVITY, on ? -0.3 : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modifier(entity, Attributes.SAFE_FALL_DISTANCE, FALL, on ? 4.0 : 0.0, AttributeModifier.Operation.ADD_VALUE);
    }

    /** Add/refresh one modifier when {@code amount} is non-zero, strip it when zero. */
    private static void modifier(LivingEntity entity, Holder<Attribute> attribute,
                                 ResourceLocation id, double amount, AttributeModifier.Operation op) {
        AttributeInstance attr = entity.getAttribute(attribute);
        // An entity without this attribute is skipped.
        if (attr == null) return;
        // Zero is the off signal, so a modifier with an amount of exactly 0 is never applied.
        if (amount == 0.0) { attr.removeModifier(id); return; }
        AttributeModifier current = attr.getModifier(id);
        // The modifier is rewritten only when it is missing or its amount differs, so repeated
        // calls with the same value leave the attribute alone; transient modifiers are not saved
        // with the entity.
        if (current == null || current.amount() != amount)
            attr.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
    }
}
