/*
 * Runs a channelled skill that marks the block the caster looks at, then drops a star there that
 * damages, and may outright kill, living things around it. onHeld records the aim point and a DONE
 * flag in the skill instance's tag on the first held tick and reads them on every later tick. Once
 * the channel completes and energy suffices, onHeld queues a Judgement in the static FALLING list.
 * The static tick must then be called once per server tick for each level; it animates each queued
 * star and hands landed ones to judge. judge deals the damage and rolls deaths using deathChance
 * and resisted.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ArjunaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.DivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.event.ArjunaEvents;
import org.cyvitix.fate_tensura_addon.event.NeroEvents;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.jetbrains.annotations.Nullable;

/**
 * パーシュパタ (Pashupata) — Arjuna's Noble Phantasm.
 * <p>
 * Channel to summon a star above the point the caster is looking at; once the
 * channel completes it falls onto that point after a short flight time. On impact
 * everything within a 24-block radius takes {@value #DAMAGE} damage with armor
 * piercing. Those still alive roll a death, weighted by the luck trait, by the
 * target's spiritual, abnormal condition, magic and darkness resistance /
 * nullification, and by the caster's own Divinity rank. Mastery triples every
 * individual death chance and halves the cooldown.
 */
public class PashupataSkill extends ArjunaSkill {
    /**
     * Held ticks needed before the star is released; progress reaches 1.0 here, so 60 held ticks
     * give 0.5.
     */
    public static final int CHANNEL_TICKS = 120;
    public static final double COST = 300_000.0D;
    public static final double RADIUS = 24.0D;
    public static final float DAMAGE = 3_000.0F;
    public static final double ARMOR_PIERCE = 0.5D;
    /**
     * Halved by integer division to 150 when the skill is mastered.
     */
    public static final int COOLDOWN = 300;
    /** Multiplier applied to every targets death chance at mastery. */
    public static final double MASTERED_DEATH = 3.0D;

    /**
     * The star descends linearly from STAR_HEIGHT to the centre over this many server ticks; at
     * tick 7 it is 11 blocks up.
     */
    private static final int FALL_TICKS = 14;
    private static final double STAR_HEIGHT = 22.0D;

    /**
     * Used as a prefix with "X", "Y" and "Z" appended, giving three double keys in the instance
     * tag.
     */
    private static final String CENTRE = "PashupataCentre";
    /**
     * Set once the current press should do nothing more: on cooldown, after release, or after the
     * star has launched.
     */
    private static final String DONE = "PashupataDone";

    /**
     * A queued strike; start is the server tick count at launch, and mastered is fixed at that
     * moment rather than read again at impact.
     */
    private record Judgement(ServerLevel level, UUID owner, Vec3 centre, int start, boolean mastered) {}

    /**
     * Shared by every caster and every level; entries leave it only in tick, when they land.
     */
    private static final List<Judgement> FALLING = new ArrayList<>();

    public PashupataSkill() {
        super("pashupata", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // On the client nothing happens, but true is still returned.
        if (!(entity.level() instanceof ServerLevel level)) return true;
        CompoundTag tag = instance.getOrCreateTag();
        if (heldTicks == 0) {
            // A press during cooldown sets DONE, so the remaining held ticks of this press skip
            // straight to the return.
            if (instance.onCoolDown(mode)) {
                message(entity, "fate_tensura_addon.skill.pashupata.cooldown", ChatFormatting.GRAY);
                tag.putBoolean(DONE, true);
                return true;
            }
            tag.putBoolean(DONE, false);
            // The target is fixed on the first tick; turning during the channel does not move it.
            Vec3 centre = aim(entity);
            tag.putDouble(CENTRE + "X", centre.x);
            tag.putDouble(CENTRE + "Y", centre.y);
            tag.putDouble(CENTRE + "Z", centre.z);
            message(entity, "fate_tensura_addon.skill.pashupata.channel", ChatFormatting.AQUA);
        }
        // Blocks all effects once a press has finished, was cancelled, or hit cooldown.
        if (tag.getBoolean(DONE)) return true;

        Vec3 centre = new Vec3(tag.getDouble(CENTRE + "X"), tag.getDouble(CENTRE + "Y"), tag.getDouble(CENTRE + "Z"));
        float progress = Math.min(1.0F, heldTicks / (float) CHANNEL_TICKS);
        ArjunaEvents.channelling(entity);
        if (heldTicks == 0) level.playSound(null, entity.blockPosition(), AllSounds.PASHUPATA_CHANNEL.get(), SoundSource.PLAYERS, 1.2F, 1.0F);

        // Point just in front of and above the eyes, where motes gather during the channel.
        Vec3 palm = entity.getEyePosition().add(entity.getLookAngle().scale(0.6)).add(0, 0.5, 0);
        converge(level, palm, 1.4, 2);
        if (heldTicks % 2 == 0) {
            level.sendParticles(AllParticles.PASHUPATA_STAR.get(), palm.x, palm.y, palm.z, 0, 0.25 + 0.45 * progress, 0, 0, 1);
        }
        Vec3 sky = centre.add(0, STAR_HEIGHT, 0);
        // The sky star grows with progress: size 1.0 at the start, 4.5 halfway, 8.0 when complete.
        level.sendParticles(AllParticles.PASHUPATA_STAR.get(), sky.x, sky.y, sky.z, 0, 1.0 + 7.0 * progress, 0, 0, 1);
        converge(level, sky, 3.0F + 6.0F * progress, 2);
        // Outlines the blast area once every 20 ticks, with a diameter of twice RADIUS.
        if (heldTicks % 20 == 0) {
            level.sendParticles(AllParticles.PASHUPATA_RING.get(), centre.x, centre.y + 0.1, centre.z, 0, RADIUS * 2, STAR_HEIGHT, 0, 1);
        }

        if (heldTicks >= CHANNEL_TICKS) {
            // DONE is set before the energy check, so the strike is attempted exactly once per
            // press even if the key stays held; when energy is short the press simply ends without
            // a cooldown or a queued star.
            tag.putBoolean(DONE, true);
            if (EnergyHelper.isOutOfEnergy(entity, 0, COST)) return true;
            // Timing uses the server-wide tick count so tick can measure flight time in any level.
            FALLING.add(new Judgement(level, entity.getUUID(), centre, level.getServer().getTickCount(), instance.isMastered(entity)));
            instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN / 2 : COOLDOWN, mode);
            instance.addMasteryPoint(entity);
            instance.markDirty();
            level.playSound(null, entity.blockPosition(), AllSounds.PASHUPATA_JUDGMENT.get(), SoundSource.PLAYERS, 3.0F, 1.0F);
            level.playSound(null, centre.x, centre.y, centre.z, AllSounds.PASHUPATA_JUDGMENT.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Only a release before completion on an active press reports the channel as broken.
        if (!instance.getOrCreateTag().getBoolean(DONE) && heldTicks < CHANNEL_TICKS) {
            message(entity, "fate_tensura_addon.skill.pashupata.broken", ChatFormatting.GRAY);
        }
        // Always ends the press; the next press clears DONE again on its first held tick.
        instance.getOrCreateTag().putBoolean(DONE, true);
    }

    /** The point the caster is looking at, or 32 blocks out if looking at nothing. */
    private static Vec3 aim(LivingEntity entity) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(64.0));
        // Traces up to 64 blocks against block colliders, ignoring fluids and excluding the
        // caster.
        BlockHitResult hit = entity.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // With no block in range, the point 32 blocks along the look direction is used instead.
        return hit.getType() == HitResult.Type.MISS ? eye.add(entity.getLookAngle().scale(32.0)) : hit.getLocation();
    }

    /** Motes drawn in from a shell around {@code c}, so they flow into it. */
    private static void converge(ServerLevel level, Vec3 c, double reach, int count) {
        for (int i = 0; i < count; i++) {
            double yaw = level.random.nextDouble() * (float) (Math.PI * 2.0);
            // Taking acos of a uniform value in [-1, 1] spreads the start points evenly over the
            // sphere rather than bunching them at the poles.
            double pitch = Math.acos(2 * level.random.nextDouble() - 1);
            Vec3 from = c.add(reach * Math.sin(pitch) * Math.cos(yaw), reach * Math.cos(pitch), reach * Math.sin(pitch) * Math.sin(yaw));
            // Velocity is one eighth of the vector back to the centre, so motes move inward.
            Vec3 v = c.subtract(from).scale(0.125);
            level.sendParticles(AllParticles.PASHUPATA_MOTE.get(), from.x, from.y, from.z, 0, v.x, v.y, v.z, 1);
        }
    }

    /** Advances every falling judgement in the given level, striking those that have landed. */
    public static void tick(ServerLevel level) {
        if (FALLING.isEmpty()) return;
        int now = level.getServer().getTickCount();
        Iterator<Judgement> it = FALLING.iterator();
        while (it.hasNext()) {
            Judgement j = it.next();
            // Judgements for other levels are left untouched until tick is called with their
            // level.
            if (j.level != level) continue;
            int t = now - j.start;
            if (t < FALL_TICKS) {
                // Height above the centre shrinks from STAR_HEIGHT at t = 0 toward 0 as t nears
                // FALL_TICKS.
                double y = STAR_HEIGHT * (1.0 - t / (double) FALL_TICKS);
                Vec3 at = j.centre.add(0, y, 0);
                level.sendParticles(AllParticles.PASHUPATA_STAR.get(), at.x, at.y, at.z, 0, 8, 0, 0, 1);
                for (int k = 0; k < 4; k++) {
                    level.sendParticles(AllParticles.PASHUPATA_MOTE.get(),
                            at.x + level.random.nextGaussian() * 0.8, at.y + 2 + level.random.nextDouble() * 3, at.z + level.random.nextGaussian() * 0.8,
                            0, 0, 0.15, 0, 1);
                }
            } else {
                // Removing through the iterator keeps the loop valid and guarantees each judgement
                // strikes only once.
                it.remove();
                judge(level, j);
            }
        }
    }

    private static void judge(ServerLevel level, Judgement j) {
        Vec3 c = j.centre;
        level.sendParticles(AllParticles.PASHUPATA_STAR.get(), c.x, c.y + 2, c.z, 0, RADIUS * 1.25, 0, 0, 1);
        level.sendParticles(ParticleTypes.FLASH, c.x, c.y + 1, c.z, 1, 0, 0, 0, 0);
        level.sendParticles(AllParticles.PASHUPATA_RING.get(), c.x, c.y + 0.2, c.z, 0, RADIUS * 2.0 * 1.1, RADIUS * 0.75, 0, 1);
        level.sendParticles(AllParticles.PASHUPATA_RING.get(), c.x, c.y + 0.4, c.z, 0, RADIUS * 2.0 * 0.7, 26.0, 0, 1);
        level.sendParticles(AllParticles.PASHUPATA_RING.get(), c.x, c.y + 3, c.z, 0, RADIUS * 2.0 * 0.45, 14.0, 0, 1);
        for (int i = 0; i < 60; i++) {
            double a = level.random.nextDouble() * (float) (Math.PI * 2.0);
            double r = level.random.nextDouble() * 2.5;
            level.sendParticles(AllParticles.PASHUPATA_MOTE.get(), c.x + r * Math.cos(a), c.y + level.random.nextDouble() * 2.0, c.z + r * Math.sin(a), 0, 0, 0.8 + level.random.nextDouble() * 0.8, 0, 1);
        }

        // The owner is null if its UUID does not resolve to a living entity in this level; the
        // strike still happens, using magic damage and the unranked 15% base.
        LivingEntity owner = level.getEntity(j.owner) instanceof LivingEntity l ? l : null;
        ManasSkillInstance instance = owner == null ? null
                : SkillAPI.getSkillsFrom(owner).getSkill(NoblePhantasmFateSkill.PASHUPATA.get()).orElse(null);
        // Example: an owner with Divinity rank A gives 45, tripled to 135 when mastered at launch,
        // which then makes the roll a certain kill before luck and resistances.
        double base = deathChance(owner) * (j.mastered ? MASTERED_DEATH : 1.0);

        // The box query is narrowed to a true sphere of RADIUS and leaves out the owner, dead
        // entities, and players in creative or spectator mode.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(RADIUS),
                e -> e.isAlive() && !e.getUUID().equals(j.owner) && e.position().distanceTo(c) <= RADIUS
                        && !(e instanceof Player p && (p.isCreative() || p.isSpectator())));
        for (LivingEntity target : targets) {
            NeroEvents.pierce(target, ARMOR_PIERCE);
            // Clearing invulnerability frames lets the hit land even on a target hurt moments
            // earlier.
            target.invulnerableTime = 0;
            DamageSource source = owner == null
                    ? level.damageSources().magic()
                    : TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.LIGHT_ELEMENTAL, owner, new AbilitySlot(NoblePhantasmFateSkill.PASHUPATA.get(), 0));
            target.hurt(source, DAMAGE);
            // Only targets that survive the fixed damage roll for death.
            if (!target.isAlive()) continue;

            // The order is the owner's luck, then the target's resistances, then the target's luck
            // against it.
            double chance = resisted(target, owner == null ? base : FateLuck.applyForSelf(owner, base));
            chance = FateLuck.applyAgainst(target, chance);
            // The chance is a percentage: with 30, a random value below 0.3 kills, and any chance
            // of 100 or more always kills.
            if (level.random.nextDouble() * 100.0 < chance) {
                level.sendParticles(AllParticles.PASHUPATA_STAR.get(), target.getX(), target.getY(0.5), target.getZ(), 0, 2, 0, 0, 1);
                target.hurt(level.damageSources().genericKill(), Float.MAX_VALUE);
            }
        }
    }

    /** The base death chance, by the casters own Divinity rank — 15% (unranked), 25% (E) up to 45% (A). */
    public static double deathChance(@Nullable LivingEntity owner) {
        FateClassSkillRank best = null;
        if (owner != null) {
            for (ManasSkillInstance s : SkillAPI.getSkillsFrom(owner).getLearnedSkills()) {
                // Keeps the Divinity skill with the highest rank ordinal among every learned
                // skill.
                if (s.getSkill() instanceof DivinitySkill d && (best == null || d.getRank().ordinal() > best.ordinal())) {
                    best = d.getRank();
                }
            }
        }
        if (best == null) return 15.0;
        int e = FateClassSkillRank.E.ordinal();
        int a = FateClassSkillRank.A.ordinal();
        // Interpolates linearly between the E and A ordinals: E gives 25, A gives 45, and a rank
        // halfway between them gives 35.
        return 25.0 + 20.0 * (best.ordinal() - e) / (a - e);
    }

    /** Scales the death chance down by the targets spiritual, abnormal, magic and darkness resistance / nullification. */
    private static double resisted(LivingEntity target, double chance) {
        SkillStorage skills = SkillAPI.getSkillsFrom(target);
        List<Supplier<?>[]> pairs = List.of(
                new Supplier<?>[]{ResistanceSkills.SPIRITUAL_ATTACK_RESISTANCE, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION},
                new Supplier<?>[]{ResistanceSkills.ABNORMAL_CONDITION_RESISTANCE, ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION},
                new Supplier<?>[]{ResistanceSkills.MAGIC_RESISTANCE, ResistanceSkills.MAGIC_NULLIFICATION},
                new Supplier<?>[]{ResistanceSkills.DARKNESS_ATTACK_RESISTANCE, ResistanceSkills.DARKNESS_ATTACK_NULLIFICATION});
        for (Supplier<?>[] pair : pairs) {
            // Nullification takes precedence over resistance within each pair, and the four pairs
            // stack multiplicatively; for example, 40 with magic nullified and spiritual resisted
            // becomes 40 × 0.25 × 0.5 = 5.
            if (skills.getSkill((ManasSkill) pair[1].get()).isPresent()) {
                chance *= 0.25;
            } else if (skills.getSkill((ManasSkill) pair[0].get()).isPresent()) {
                chance *= 0.5;
            }
        }
        return chance;
    }
}
