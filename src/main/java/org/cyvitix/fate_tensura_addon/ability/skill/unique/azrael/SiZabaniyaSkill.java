/*
 * Runs a timed area skill: a press gathers living non-allied entities within RADIUS, charges COST,
 * sets the cooldown and queues a Run in the shared ACTIVE list. Each tickAll call steps every
 * queued run by one tick until its caster dies, leaves the level or passes END. Each step pins the
 * caster to the activation point and eases a scale modifier up and back down. For each target it
 * also moves eye, arm and pillar part entities on a fixed tick schedule, with one main hit at BURN
 * and fire damage after it. Clearing a run discards its parts, removes the scale and ends the form
 * on clients.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.OniKindDemonSkill;
import org.cyvitix.fate_tensura_addon.azrael.AzraelDeath;
import org.cyvitix.fate_tensura_addon.azrael.AzraelFx;
import org.cyvitix.fate_tensura_addon.azrael.AzraelHold;
import org.cyvitix.fate_tensura_addon.entity.azrael.ZabaniyaPartEntity;
import org.cyvitix.fate_tensura_addon.network.AzraelFxPayload;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

public class SiZabaniyaSkill extends EmiyaSkill {
    /**
     * Returned as the magicule cost for every mode.
     */
    public static final double COST = 300000.0;
    public static final double RADIUS = 64.0;
    /**
     * Passed unchanged to AzraelDeath.roll after the main hit.
     */
    public static final double DEATH = 200.0;
    public static final double MULT = 6.0;
    public static final double THIRST_MULT = 1.5;
    /**
     * Peak scale offset, applied as ADD_MULTIPLIED_BASE, so a base scale of 1 reaches 1 + 6 = 7 at
     * full growth.
     */
    public static final double GROW = 6.0;
    /**
     * Passed to setCoolDown for mode 0; the mastered value replaces it once isMastered reports
     * true.
     */
    public static final int COOLDOWN = 1200;
    public static final int COOLDOWN_MASTERED = 900;

    /**
     * Timeline in run ticks: growth over 0 to 100, eyes fly from EYES to ERUPT, arms reach from
     * HANDS to WITHER, pillars stand from ERUPT to tick 350, main hit at BURN, shrink from WITHER
     * to END.
     */
    private static final int GROWN = 100;
    private static final int EYES = 100;
    private static final int EYES_ARRIVE = 140;
    private static final int HANDS = 160;
    private static final int HANDS_GRIP = 200;
    private static final int ERUPT = 230;
    private static final int BURN = 236;
    private static final int FIRE = 120;
    private static final int WITHER = 360;
    private static final int END = 390;

    /**
     * Fixed id so the same scale modifier can be found, updated in place and removed.
     */
    private static final ResourceLocation SCALE_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "si_zabaniya_scale");
    /**
     * Holds every run in progress across all casters; begin adds to it and tickAll removes from
     * it.
     */
    private static final List<Run> ACTIVE = new ArrayList<>();

    public SiZabaniyaSkill() {
        super("si_zabaniya", Skill.SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity livingEntity, ManasSkillInstance manasSkillInstance, int mode) {
        return COST;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int alternate, int mode) {
        // Client-side presses do nothing; all effects are driven from the server.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(0)) return;
        List<LivingEntity> targets = targets(entity, level);
        // The target check comes before the energy check, so a press with nobody in range ends
        // with only the message.
        if (targets.isEmpty()) {
            message(entity, "fate_tensura_addon.skill.si_zabaniya.no_target", ChatFormatting.GRAY);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        begin(instance, entity, level, targets);
    }

    /// Living, non-allied entities within RADIUS of the caster.
    public static List<LivingEntity> targets(LivingEntity emiya, ServerLevel level) {
        // The inflated box is a cube, so the distanceTo filter trims its corners down to a sphere
        // of RADIUS.
        return new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, emiya.getBoundingBox().inflate(RADIUS), candidate ->
                candidate != emiya && candidate.isAlive() && !OniKindDemonSkill.isAlly(emiya, candidate) && candidate.distanceTo(emiya) <= RADIUS));
    }

    public static void begin(ManasSkillInstance instance, LivingEntity emiya, ServerLevel level, List<LivingEntity> targets) {
        instance.setCoolDown(instance.isMastered(emiya) ? COOLDOWN_MASTERED : COOLDOWN, 0);
        instance.addMasteryPoint(emiya);
        instance.markDirty();
        // Heavy resistance for the whole run.
        emiya.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, END, 4, false, false, false));
        // The target list is fixed here; entities that enter range later are never added to this
        // run.
        ACTIVE.add(new Run(emiya, level, targets));
        // The form is held for END ticks, matching the run's length.
        form(emiya, level, END);
        level.playSound(null, emiya.getX(), emiya.getY(), emiya.getZ(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 4.0f, 0.35f);
    }

    /// Tells nearby clients to show the form for the given number of ticks (0 ends it).
    private static void form(LivingEntity emiya, ServerLevel level, int hold) {
        // Every player within 192 blocks of the caster receives the payload, with the hold value
        // in its last field.
        PacketDistributor.sendToPlayersNear(level, null, emiya.getX(), emiya.getY(), emiya.getZ(), 192.0,
                new AzraelFxPayload(1, emiya.getId(), 0.0, 0.0, 0.0, 0.0f, hold));
    }

    private static void scale(LivingEntity emiya, double offset) {
        AttributeInstance attribute = emiya.getAttribute(Attributes.SCALE);
        if (attribute == null) return;
        // A zero or negative offset drops the modifier and returns the caster to base scale; clear
        // relies on this.
        if (offset <= 0.0) { attribute.removeModifier(SCALE_ID); return; }
        AttributeModifier current = attribute.getModifier(SCALE_ID);
        if (current != null && Math.abs(current.amount() - offset) < 0.001) return; // only re-sync when it actually changes
        // The modifier is transient, so it is not saved with the entity.
        attribute.addOrUpdateTransientModifier(new AttributeModifier(SCALE_ID, offset, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    public static void tickAll() {
        // Removal goes through the iterator so runs can be dropped during the loop. Tick starts at
        // 0 and a run is dropped once it exceeds END, so it gets 391 steps, the last at tick 390.
        var iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            Run run = iterator.next();
            if (!run.owner.isAlive() || run.owner.level() != run.level || run.tick > END) {
                run.clear();
                iterator.remove();
                continue;
            }
            step(run);
            run.tick++;
        }
    }

    private static ZabaniyaPartEntity part(ServerLevel level, int shape, LivingEntity target, Vec3 spawn) {
        // Shape 0 is used for eyes, 1 for arms and 2 for pillars; each part is tied to its target
        // by id.
        ZabaniyaPartEntity entity = new ZabaniyaPartEntity(AllEntities.ZABANIYA_PART.get(), level).setup(shape, target.getId());
        entity.moveTo(spawn.x, spawn.y, spawn.z);
        level.addFreshEntity(entity);
        return entity;
    }

    private static void step(Run run) {
        ServerLevel level = run.level;
        LivingEntity emiya = run.owner;
        int tick = run.tick;

        // Pinned to the activation point for the whole run.
        AzraelHold.hold(emiya, run.at);

        if (tick % 40 == 0) { // the bell keeps tolling
            level.playSound(null, run.at.x, run.at.y, run.at.z, SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 6.0f, 0.5f);
            level.playSound(null, run.at.x, run.at.y, run.at.z, SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 3.0f, 0.6f);
        }

        // Grow to full size, then shrink back before the run ends, smoothstep-eased.
        double phase = tick < GROWN ? tick / (double) GROWN : tick > WITHER ? Math.max(0.0, 1.0 - (tick - WITHER) / (double) (END - WITHER)) : 1.0;
        // Smoothstep of phase times GROW, so at tick 50 the phase is 0.5 and the offset is 3.0. At
        // tick 375 the phase is 1 - 15/30 = 0.5 and the offset is 3.0 again.
        scale(emiya, GROW * phase * phase * (3.0 - 2.0 * phase));

        // Debris swirls around the caster while he grows.
        if (tick < GROWN) {
            // Every 4th tick; the horizontal spread widens from 2.5 toward 8.5 as phase rises.
            if (tick % 4 == 0) AzraelFx.send(level, AllParticles.STORM_DEBRIS.get(), run.at.x, run.at.y + 0.2, run.at.z, 6, 2.5 + phase * 6.0, 0.1, 2.5 + phase * 6.0, 0.05);
        }

        if (tick == 10 || tick == 45 || tick == 80)
            level.playSound(null, run.at.x, run.at.y, run.at.z, SoundEvents.ROOTS_BREAK, SoundSource.PLAYERS, 4.0f, 0.35f);
        if (tick == EYES) {
            level.playSound(null, run.at.x, run.at.y, run.at.z, SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS, 4.0f, 0.5f);
        }
        if (tick == HANDS) {
            level.playSound(null, run.at.x, run.at.y, run.at.z, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 4.0f, 0.5f);
        }
        if (tick == ERUPT) {
            level.playSound(null, run.at.x, run.at.y, run.at.z, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 5.0f, 0.35f);
        }

        // Eyes launch from just above the caster's current bounding-box height over the activation
        // point.
        Vec3 source = run.at.add(0.0, emiya.getBbHeight() * 1.05, 0.0);
        // Converts offsets on the form into blocks at the caster's current scale.
        double rootScale = (emiya.getScale() * 1.62 / 3.06) / 16.0;
        int ordinal = 0;
        for (LivingEntity target : run.targets) {
            ordinal++;
            // Dead targets, and targets that left the level, get no eyes, arms or damage; the
            // pillar section below does not check this flag.
            boolean alive = target.isAlive() && target.level() == level;
            // Eye destination: just in front of the target's face.
            Vec3 facing = target.getLookAngle().multiply(1.0, 0.0, 1.0);
            // A target looking straight up or down has no horizontal facing, so the direction
            // toward the activation point is used instead. If that is zero too, +X is used.
            if (facing.lengthSqr() < 1.0E-4) facing = run.at.subtract(target.position()).multiply(1.0, 0.0, 1.0);
            if (facing.lengthSqr() < 1.0E-4) facing = new Vec3(1.0, 0.0, 0.0); else facing = facing.normalize();
            // The eye stops 2.2 blocks beyond half the target's width in front of its eyes, raised
            // by 0.3.
            Vec3 eyeAt = target.getEyePosition().add(facing.scale(target.getBbWidth() * 0.5 + 2.2)).add(0.0, 0.3, 0.0);
            // Each target's arm roots at a seeded random point on the grown form.
            Random rng = new Random(emiya.getId() * 31L + ordinal * 7919L); // per-target, constant for a given caster
            double pillarY = 12.0 + rng.nextDouble() * 44.0;                 // height up the form
            double angle = rng.nextDouble() * Math.PI * 2.0;                 // anywhere around the base
            // At pillarY 12 the root sits 7 - 3.2*12/62 ≈ 6.38 form units out; at pillarY 56 it is
            // about 4.11.
            double outward = 7.0 - 3.2 * pillarY / 62.0;                     // narrower higher up
            Vec3 pillarAt = run.at.add(Math.cos(angle) * outward * rootScale, pillarY * rootScale, Math.sin(angle) * outward * rootScale);

            if (alive && tick >= EYES && tick < ERUPT) {
                // Launches are staggered by up to 11 ticks: target 3 starts at tick 103, while
                // target 12 has windup 0 and starts at tick 100.
                int windup = ordinal % 12;
                if (tick - EYES >= windup) { // eyes set out staggered per target
                    // The eye is spawned at source on its target's first launch tick and reused
                    // after that.
                    ZabaniyaPartEntity eye = run.eyes.computeIfAbsent(target, victim -> part(level, 0, victim, source));
                    // The eye flies from above the caster's head to the target's face in a high arc.
                    double t = Math.min(1.0, (tick - EYES - windup) / 28.0);
                    double ease = t * t * (3.0 - 2.0 * t);
                    // The sine term lifts the path by up to 8 blocks at its midpoint.
                    Vec3 eyePos = source.lerp(eyeAt, ease).add(0.0, Math.sin(ease * Math.PI) * 8.0, 0.0);
                    eye.setPos(eyePos.x, eyePos.y, eyePos.z);
                    eye.drive();
                    if (t >= 1.0) target.addEffect(new MobEffectInstance(AllEffects.BOUND, 6, 0, false, true, true), emiya);
                }
            }

            if (alive && tick >= HANDS && tick < WITHER) {
                ZabaniyaPartEntity arm = run.arms.computeIfAbsent(target, victim -> part(level, 1, victim, pillarAt));
                // The arm reaches out over 32 ticks, staggered per target.
                double amount = Math.min(1.0, (tick - HANDS - ordinal % 8) / 32.0);
                arm.reach((float) Math.max(0.0, amount));
                arm.setPos(pillarAt.x, pillarAt.y, pillarAt.z);
                arm.drive();
                if (amount >= 1.0) target.addEffect(new MobEffectInstance(AllEffects.BOUND, 6, 0, false, true, true), emiya);
            }

            if (tick >= ERUPT && tick < 350) {
                // Each pillar is spawned once at the target's position on its first eruption tick
                // and is not moved after that.
                ZabaniyaPartEntity pillar = run.pillars.computeIfAbsent(target, victim -> part(level, 2, victim, victim.position()));
                pillar.drive();
                if (tick % 3 == 0) AzraelFx.send(level, AllParticles.CRIMSON_EMBER.get(), pillar.getX(), pillar.getY() + 1.0, pillar.getZ(), 4, 1.2, 1.5, 1.2, 0.1);
            }

            // The main hit and 10 s burn, once, at BURN.
            if (tick == BURN && alive) burn(emiya, target);

            // Fire damage of 0.5× attack damage every 20 ticks while the pillars stand.
            if (alive && tick > BURN && tick < 350 && tick % 20 == 0) {
                // Resetting invulnerableTime keeps this hit from being absorbed by the
                // invulnerability left from earlier damage. The ticks that qualify are 240, 260,
                // 280, 300, 320 and 340, so there are six hits.
                target.invulnerableTime = 0;
                target.hurt(target.damageSources().inFire(), (float) (emiya.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.5));
                target.igniteForSeconds(5.0f);
            }
        }

        // Eyes vanish at the eruption, arms at the wither.
        if (tick == ERUPT) run.eyes.values().forEach(Entity::discard);
        // Discarded parts stay in their maps; the eye and arm sections stop before these ticks, so
        // computeIfAbsent never spawns them again.
        if (tick == WITHER) run.arms.values().forEach(Entity::discard);
    }

    /// MULT× attack damage (×THIRST_MULT under Thirst for Death), 10 s of fire, then a death roll.
    private static void burn(LivingEntity emiya, LivingEntity target) {
        // A player caster deals player-attack damage, any other caster mob-attack damage; the same
        // source is reused for the death roll.
        DamageSource source = emiya instanceof Player player ? emiya.damageSources().playerAttack(player) : emiya.damageSources().mobAttack(emiya);
        // Thirst is read before the hit. With 10 attack damage the hit deals 60, or 90 under
        // Thirst for Death.
        boolean thirst = target.hasEffect(AllEffects.THIRST_FOR_DEATH);
        target.invulnerableTime = 0;
        target.hurt(source, (float) (emiya.getAttributeValue(Attributes.ATTACK_DAMAGE) * MULT * (thirst ? THIRST_MULT : 1.0)));
        target.igniteForSeconds(10.0f);
        // The death roll only happens if the target survived the main hit.
        if (target.isAlive() && AzraelDeath.roll(emiya, target, DEATH)) AzraelDeath.kill(target, source);
    }

    /**
     * State for one activation, owned by ACTIVE until tickAll clears and removes it.
     */
    private static final class Run {
        final LivingEntity owner;
        final ServerLevel level;
        final List<LivingEntity> targets;
        /**
         * Captured at construction; the caster is held here, and every sound, debris burst and arm
         * root is placed from this point.
         */
        final Vec3 at;
        /**
         * Keyed by target, so each target gets at most one part of each kind per run.
         */
        final Map<LivingEntity, ZabaniyaPartEntity> eyes = new HashMap<>();
        final Map<LivingEntity, ZabaniyaPartEntity> arms = new HashMap<>();
        final Map<LivingEntity, ZabaniyaPartEntity> pillars = new HashMap<>();
        /**
         * Starts at 0; tickAll raises it after each step.
         */
        int tick;

        Run(LivingEntity owner, ServerLevel level, List<LivingEntity> targets) {
            this.owner = owner;
            this.level = level;
            this.targets = targets;
            this.at = owner.position();
        }

        /**
         * Called once, when tickAll drops the run; it discards every remaining part, even those
         * already discarded, and undoes the scale and the client form.
         */
        void clear() {
            eyes.values().forEach(Entity::discard);
            arms.values().forEach(Entity::discard);
            pillars.values().forEach(Entity::discard);
            scale(owner, 0.0);
            form(owner, level, 0); // ends the form on clients
        }
    }
}
