/*
 * Aims at one humanoid, non-friendly living entity in front of the user and breaks its spirit. On
 * a key press, server side only, onPressed returns early while on cooldown, then calls aim to pick
 * a target. If there is no target it shows an action-bar message, and only after that does it
 * check energy. admonish first calls strip to remove beneficial mental effects and the charisma
 * attack modifier, then applies Broken Spirit with particles, sounds and a message. The cooldown
 * and mastery point are granted only after a successful admonish.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.MentalPollutionSkill;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneCasting;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Breaks the spirit of a humanoid target in front of the user: strips its
 * beneficial mental effects and charisma bonus, then applies Broken Spirit.
 */
public class AdmonishmentSkill extends EmiyaSkill {

    /**
     * Serves both as the length of the search box along the look direction and as the hard
     * distance cap in aim.
     */
    public static final double RANGE = 16;
    public static final TagKey<EntityType<?>> HUMANOID = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "humanoid"));

    private static final ResourceLocation CHARISMA = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "charisma");

    public AdmonishmentSkill() {
        super("admonishment_to_the_king_of_knights", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 5000;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Binding the ServerLevel here is what lets admonish cast owner.level() to ServerLevel
        // without checking it again.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;

        LivingEntity target = aim(entity, level);
        // The no-target case returns before the energy check, so a miss never reaches
        // EnergyHelper.
        if (target == null) {
            MagecraftHelper.actionBar(entity, Component.translatable(
                    "fate_tensura_addon.skill.admonishment_to_the_king_of_knights.no_target"));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        admonish(entity, target, instance.isMastered(entity));
        // Set only after admonish has run, so a miss or a lack of energy leaves the skill ready to
        // use again.
        instance.setCoolDown(45, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * Players, entities tagged as humanoid, and entities with a human, oni,
     * demon or servant trait.
     */
    public static boolean humanoid(LivingEntity entity) {
        return entity instanceof Player
                || entity.getType().is(HUMANOID)
                || FateTraits.has(entity, FateTrait.HUMAN)
                || FateTraits.has(entity, FateTrait.ONI)
                || FateTraits.has(entity, FateTrait.DEMON)
                || FateTraits.has(entity, FateTrait.SERVANT);
    }

    /**
     * The non-friendly humanoid in line of sight that lies closest to the look
     * direction, within an 8 degree cone and {@link #RANGE} blocks.
     */
    public static LivingEntity aim(LivingEntity owner, ServerLevel level) {
        Vec3 eye = owner.getEyePosition();
        Vec3 look = owner.getLookAngle();

        LivingEntity best = null;
        // This starts as the cosine of 8 degrees, about 0.990, so only candidates within the cone
        // pass. Each accepted candidate raises the bar to its own cosine, so the final pick has
        // the largest cosine, which is the smallest angle from the look direction, not the nearest
        // distance.
        double bestCone = Math.cos(Math.toRadians(8));
        // The box runs from the eye to 16 blocks along the look vector and is grown by 3 on every
        // side. It only narrows the search; the exact distance and angle are tested below.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, eye.add(look.scale(RANGE))).inflate(3),
                entity -> entity != owner && entity.isAlive() && !entity.isSpectator()
                        && humanoid(entity) && !RuneCasting.isFriend(owner, entity))) {
            // Aims at 60% of the target's height; for a mob 1.8 tall, that is 1.08 above its feet,
            // relative to the owner's eye.
            Vec3 to = candidate.position().add(0, candidate.getBbHeight() * 0.6, 0).subtract(eye);
            double distance = to.length();
            // Skipping near-zero distances keeps the division on the next line from blowing up.
            if (distance > RANGE || distance < 1.0E-3) continue;

            // The look vector is unit length, so this is the cosine of the angle between it and
            // the direction to the candidate.
            double cone = to.dot(look) / distance;
            // Line of sight is the costlier test, so it runs only for candidates that already beat
            // the current best angle.
            if (cone <= bestCone || !owner.hasLineOfSight(candidate)) continue;
            bestCone = cone;
            best = candidate;
        }
        return best;
    }

    /**
     * Strips the target and applies Broken Spirit (longer when mastered), with
     * particles, sounds and a message to the owner.
     */
    public static void admonish(LivingEntity owner, LivingEntity target, boolean mastered) {
        ServerLevel level = (ServerLevel) owner.level();

        strip(target);
        // The duration is 1200 ticks when mastered and 600 otherwise (60 s versus 30 s at 20 ticks
        // per second), at amplifier 0, non-ambient, with particles and an icon shown.
        target.addEffect(new MobEffectInstance(AllEffects.BROKEN_SPIRIT,
                mastered ? 1200 : 600, 0, false, true, true));

        level.sendParticles(AllParticles.SPIRIT_SHARD.get(), target.getX(), target.getY(0.85),
                target.getZ(), 24, 0.25, 0.25, 0.25, 0.12);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1.4f, 0.6f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.8f, 0.7f);

        message(owner, "fate_tensura_addon.skill.admonishment_to_the_king_of_knights.broken",
                ChatFormatting.DARK_PURPLE, target.getDisplayName());
    }

    /**
     * Removes beneficial mental effects and the charisma attack modifier.
     */
    public static void strip(LivingEntity target) {
        // Iterates over a copy, because removeEffect changes the live effect collection and would
        // break iteration over it.
        for (MobEffectInstance instance : new ArrayList<>(target.getActiveEffects())) {
            // Only effects that are both mental and beneficial are removed, so harmful mental
            // effects stay on the target.
            if (MentalPollutionSkill.mental(instance.getEffect())
                    && instance.getEffect().value().isBeneficial()) {
                target.removeEffect(instance.getEffect());
            }
        }

        // Null for entities that have no attack-damage attribute; those keep only the effect
        // stripping.
        AttributeInstance attack = target.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null && attack.getModifier(CHARISMA) != null) {
            attack.removeModifier(CHARISMA);
        }
    }
}
