/*
 * Holds the shared lifecycle of the Theater skills. onPressed sends a press to the subclass's
 * standing action when the caster already owns a built Theater of that kind, and otherwise to the
 * inherited press handling. activate checks energy and records a channel end time in the skill's
 * tag. tickChannels polls every learned Theater skill: it draws channel effects while time
 * remains, raises the Theater through NeroTheaters once time runs out, and roots the caster
 * through attribute modifiers while any channel runs.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.NeroSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.AbstractSwordOfPromisedVictorySkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;
import org.joml.Vector3f;

/** Shared shape of the Theater skills: channel seven seconds to raise the Theater, and while
 *  it stands, press the same skill again to run its standing action (default: dismiss). */
public abstract class NeroTheaterSkill extends NeroSkill {
    /** Territory Creation cuts Theater costs to 70%. */
    public static final double TERRITORY_DISCOUNT = 0.7;
    /**
     * At 20 ticks per second a channel lasts 140 ticks.
     */
    public static final int CHANNEL_SECONDS = 7;

    /**
     * Tag key holding the absolute game time at which the channel completes; when absent it reads
     * as 0, meaning no channel is pending.
     */
    private static final String CHANNEL_END = "fate_theater_channel_end";

    protected NeroTheaterSkill(String id) {
        super(id, Skill.SkillType.UNIQUE);
    }

    /**
     * Used both to find the caster's existing Theater and to tag the one raised when a channel
     * completes.
     */
    public abstract NeroTheaters.Kind kind();

    /** Upfront charge for the channel. */
    protected abstract double baseCost();

    public abstract int cooldownSeconds();

    /** Theater lifetime in ticks; standing Theaters return a huge value. */
    protected abstract long durationTicks(ManasSkillInstance instance, LivingEntity entity);

    /** Same-kind press while this caster's Theater is raised (default: dismiss). */
    protected void onStandingPress(ManasSkillInstance instance, LivingEntity entity, ServerLevel level,
                                   NeroTheaters data, NeroTheaters.Theater theater) {
        data.end(level, theater);
    }

    /**
     * Matches any learned skill whose registry path contains territory_creation, in any namespace;
     * skills without a registry name are skipped.
     */
    public static boolean hasTerritoryCreation(LivingEntity entity) {
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            ResourceLocation id = instance.getSkill().getRegistryName();
            if (id != null && id.getPath().contains("territory_creation")) return true;
        }
        return false;
    }

    /**
     * With Territory Creation the base is scaled by 0.7, so a 500000 cost becomes 350000.
     */
    public static double cost(LivingEntity entity, double base) {
        return hasTerritoryCreation(entity) ? base * TERRITORY_DISCOUNT : base;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only the server side looks for a standing Theater; client-side presses always fall
        // through to the inherited handling.
        if (entity.level() instanceof ServerLevel level) {
            NeroTheaters data = NeroTheaters.get(level);
            NeroTheaters.Theater standing = data.ofOwner(entity.getUUID(), kind());
            // The standing action needs a built Theater and an unset guard flag; otherwise the
            // press falls through to the inherited handling.
            if (standing != null && standing.isBuilt() && !instance.getOrCreateTag().getBoolean("fate_nero_press_guard")) {
                // Mark the press as handled before running the standing action.
                instance.getOrCreateTag().putBoolean("fate_nero_press_guard", true);
                onStandingPress(instance, entity, level, data, standing);
                return;
            }
        }
        super.onPressed(instance, entity, keyNumber, mode);
    }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        // A press while a channel is still counting down is ignored, so it cannot restart or
        // extend the timer.
        if (instance.getOrCreateTag().getLong(CHANNEL_END) > level.getGameTime()) return;
        // The energy check uses the discounted cost, for example 140000 instead of 200000 for
        // Aestus with Territory Creation.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, cost(entity, baseCost())))
            return;
        instance.getOrCreateTag().putLong(CHANNEL_END, level.getGameTime() + CHANNEL_SECONDS * 20L);
        // The mastery point is granted when the channel starts, before the Theater is raised.
        instance.addMasteryPoint(entity); // Theaters master by being cast
        instance.markDirty();
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), AllSounds.AESTUS_CHANNEL.get(),
                SoundSource.PLAYERS, 3.0f, 1.0f);
        message(entity, "fate_tensura_addon.skill." + id + ".channel", ChatFormatting.GOLD);
    }

    // ---- Channel rooting --------------------------------------------------------------------

    private static final AttributeModifier ROOT = new AttributeModifier(
            AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /**
     * ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final value by zero, so jump strength drops to
     * 0; ROOT does the same to movement speed under the sword skill's modifier id.
     */
    private static final ResourceLocation NO_JUMP_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aestus_channel_no_jump");
    private static final AttributeModifier NO_JUMP =
            new AttributeModifier(NO_JUMP_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    /**
     * Entities this class has rooted, shared by every caster and every Theater skill; root checks
     * it so that a free only removes modifiers this class applied.
     */
    private static final Set<UUID> ROOTED = ConcurrentHashMap.newKeySet();

    /** Roots or frees one caster. Only frees entities it rooted itself. */
    private static void root(LivingEntity entity, boolean rooted) {
        // A root is reapplied on every rooting call, while a free returns early for entities not
        // in the set.
        if (rooted) ROOTED.add(entity.getUUID());
        else if (!ROOTED.remove(entity.getUUID())) return;

        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance jump = entity.getAttribute(Attributes.JUMP_STRENGTH);
        // The momentum reset keeps only downward motion: an upward 0.42 becomes 0, while a fall at
        // -0.3 stays -0.3.
        if (rooted) {
            if (speed != null) speed.addOrUpdateTransientModifier(ROOT);
            if (jump != null) jump.addOrUpdateTransientModifier(NO_JUMP);
            // Kill current momentum, and never let a running jump arc (or a fall in progress)
            // carry the caster up along the cast.
            entity.setDeltaMovement(0.0, Math.min(0.0, entity.getDeltaMovement().y), 0.0);
        } else {
            if (speed != null && speed.getModifier(ROOT.id()) != null) speed.removeModifier(ROOT.id());
            if (jump != null) jump.removeModifier(NO_JUMP_ID);
        }
    }

    /** Drives every Theater channel a caster has, and roots/frees them by what is actually
     *  channelling so movement returns the moment the channel ends or the skill is forgotten. */
    public static void tickChannels(LivingEntity entity, ServerLevel level) {
        boolean channelling = false;
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            // The |= operator does not short-circuit, so every Theater channel is ticked and can
            // complete even after an earlier one reported it is still running.
            if (instance.getSkill() instanceof NeroTheaterSkill theaterSkill)
                channelling |= theaterSkill.tickChannel(instance, entity, level);
        }
        // A caster stays rooted while any channel runs and is freed on the call where the last one
        // completes or its skill is no longer learned.
        root(entity, channelling);
    }

    private boolean tickChannel(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        long end = instance.getOrCreateTag().getLong(CHANNEL_END);
        if (end == 0L) return false;
        long now = level.getGameTime();
        long left = end - now;
        if (left > 0L) {
            // A ring of sparks widening around the caster as the channel runs.
            double t = (CHANNEL_SECONDS * 20 - left) / (double) (CHANNEL_SECONDS * 20);
            for (int i = 0; i < 6; i++) {
                // Six sparks spaced 60 degrees apart, with the ring turning 0.2 radians per game
                // tick.
                double a = now * 0.2 + i * Math.PI / 3.0;
                double r = 2.5 + t;
                level.sendParticles(ParticleTypes.END_ROD,
                        entity.getX() + Math.cos(a) * r, entity.getY() + 0.1, entity.getZ() + Math.sin(a) * r,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
            DustParticleOptions rose =
                    new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.12f), 1.4f);
            level.sendParticles(rose, entity.getX(), entity.getY() + 2.0, entity.getZ(),
                    8, 3.0 + 4.0 * t, 2.0, 3.0 + 4.0 * t, 0.0);
            // Rose petals around the channel.
            level.sendParticles(NeroTheaters.petal(), entity.getX(), entity.getY() + 4.0, entity.getZ(),
                    4, 3.0 + 4.0 * t, 1.5, 3.0 + 4.0 * t, 0.0);
            // Flames mark the final 30 ticks, the last second and a half of the channel.
            if (left < 30L) level.sendParticles(ParticleTypes.FLAME,
                    entity.getX(), entity.getY() + 1.0, entity.getZ(), 10, 0.3, 1.5, 0.3, 0.02);
            return true;
        }
        // Reaching here means the end time has passed, however late the call comes; clearing the
        // key first makes later calls stop at the zero check, so the Theater is raised once.
        instance.getOrCreateTag().remove(CHANNEL_END);
        instance.markDirty();
        NeroTheaters data = NeroTheaters.get(level);
        NeroTheaters.Theater old = data.ofOwner(entity.getUUID(), kind());
        if (old != null) data.end(level, old); // replace an existing Theater of this kind
        // The new Theater is anchored at the caster's block position and facing, with the lifetime
        // the subclass gives.
        data.start(level, entity, kind(), entity.blockPosition(), entity.getDirection(), durationTicks(instance, entity));
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), AllSounds.AESTUS_THEATER.get(),
                SoundSource.PLAYERS, 3.0f, 1.0f);
        level.sendParticles(ParticleTypes.FLASH,
                entity.getX(), entity.getY() + 1.0, entity.getZ(), 3, 0.0, 0.0, 0.0, 0.0);
        // Returning false frees the caster on this same call unless another channel is still
        // running.
        return false;
    }
}
