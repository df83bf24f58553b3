/*
 * Heals and cleanses the user and allies around them, with a scheduled harp melody. onPressed runs
 * server side, checks cooldown and then energy, and calls play. play cleanses, heals and buffs
 * each entity in reach, draws a particle ring and queues notes through arpeggio. The notes go into
 * the static NOTES list shared by every caster and level, and they sound only when tickNotes is
 * called repeatedly, each note once its game time arrives; clear drops all pending notes.
 * Mastering the base form calls evolve, which replaces the skill with the sonorous form from
 * Tristan race stage 2 onward.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.MentalPollutionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill;
import org.cyvitix.fate_tensura_addon.race.servant.tristan.TristanRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * [HARP OF HEALING] / [IN SONOROUS PRAISE OF LOVE]. Heals and cleanses the user
 * and nearby allies. Mastering the base form may {@link #evolve} it into the
 * sonorous form.
 */
public class HarpOfHealingSkill extends EmiyaSkill {

    private final boolean sonorous;

    public HarpOfHealingSkill(boolean sonorous) {
        super(sonorous ? "in_sonorous_praise_of_love" : "harp_of_healing", SkillType.INTRINSIC);
        this.sonorous = sonorous;
    }

    /**
     * Mirrors the local radius in play; the two must be changed together.
     */
    public double radius() {
        return this.sonorous ? 16 : 12;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return this.sonorous ? 8000 : 3000;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel) || instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        int reached = play(entity, this.sonorous);
        message(entity, "fate_tensura_addon.skill.harp_of_healing.played", ChatFormatting.GOLD, reached);
        // The sonorous form waits 40 instead of 30.
        instance.setCoolDown(this.sonorous ? 40 : 30, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        // The parent's mastery handling runs before the skill may be forgotten by evolve.
        super.onSkillMastered(instance, entity);
        evolve(entity);
    }

    /**
     * From Tristan race stage 2 on, replaces a mastered Harp of Healing with
     * In Sonorous Praise of Love.
     */
    public static void evolve(LivingEntity entity) {
        // Below stage 2, mastery leaves the base form in place.
        if (TristanRace.stage(entity) < 2) return;

        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        ManasSkillInstance harp = skills.getSkill(PersonalFateSkill.HARP_OF_HEALING.get()).orElse(null);
        // This looks up the base skill itself, so when the sonorous form is mastered the lookup
        // finds no harp and nothing changes.
        if (harp == null || !harp.isMastered(entity)) return;

        // The base form is forgotten before the sonorous form is learned, so the entity never
        // holds both.
        skills.forgetSkill(PersonalFateSkill.HARP_OF_HEALING.get());
        skills.learnSkill(PersonalFateSkill.SONOROUS_PRAISE.get());
        message(entity, "fate_tensura_addon.skill.in_sonorous_praise_of_love.gained", ChatFormatting.GOLD);
    }

    // ---- the music ---------------------------------------------------------

    /**
     * Cleanses, heals and soothes the user and nearby allies; the sonorous form
     * heals more and also grants Acceleration. Returns how many were reached.
     */
    public static int play(LivingEntity entity, boolean sonorous) {
        ServerLevel level = (ServerLevel) entity.level();
        double radius = sonorous ? 16 : 12;
        // This is a fraction of each ally's own maximum health: with 20 max health, it heals 2 in
        // the base form and 5 in the sonorous form.
        float heal = sonorous ? 0.25f : 0.1f;

        int reached = 0;
        // The search box is a cube grown by radius, so allies in its corners, beyond radius in
        // straight-line distance, are still reached. The user always counts through e == entity.
        for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(radius),
                e -> e.isAlive() && (e == entity || FoxWeddingSkill.allyLike(entity, e)))) {
            cleanse(ally);
            ally.heal(ally.getMaxHealth() * heal);
            // Soothed lasts 2400 ticks in the sonorous form and 1200 in the base form;
            // Acceleration, added below, is sonorous-only.
            ally.addEffect(new MobEffectInstance(AllEffects.SOOTHED, sonorous ? 2400 : 1200, 0, false, true, true));
            if (sonorous) ally.addEffect(new MobEffectInstance(AllEffects.ACCELERATION, 1200, 0, false, true, true));
            level.sendParticles(AllParticles.HARP_NOTE.get(), ally.getX(), ally.getY(0.6), ally.getZ(), sonorous ? 10 : 6, 0.4, 0.5, 0.4, 0.02);
            reached++;
        }

        // A ring of harp notes spreading outward from the player.
        for (int i = 0; i < 20; i++) {
            // The 20 points sit 18 degrees apart on a circle of radius 1.4.
            double a = 2.0 * Math.PI * i / 20.0;
            // With a count of 0, sendParticles treats the offset arguments as one particle's
            // motion, so each note drifts outward at 0.15 and slightly upward.
            level.sendParticles(AllParticles.HARP_NOTE.get(), entity.getX() + Math.cos(a) * 1.4,
                    entity.getY(0.9), entity.getZ() + Math.sin(a) * 1.4, 0, Math.cos(a) * 0.15, 0.04, Math.sin(a) * 0.15, 1);
        }
        // The melody is only queued here; it plays later through tickNotes.
        arpeggio(level, entity.getEyePosition(), sonorous);
        return reached;
    }

    /** Removes the harmful mental effects. */
    public static void cleanse(LivingEntity e) {
        for (MobEffectInstance instance : new ArrayList<>(e.getActiveEffects())) {
            if (MentalPollutionSkill.mental(instance.getEffect()) && !instance.getEffect().value().isBeneficial()) {
                e.removeEffect(instance.getEffect());
            }
        }
    }

    /** A harp note due to play at game time {@code when}. */
    private record Note(ServerLevel level, Vec3 at, float pitch, long when) {}
    /**
     * Static and shared across all casters and levels, it holds each Note, including its level
     * reference, until the note plays or clear is called.
     */
    private static final List<Note> NOTES = new ArrayList<>();
    /**
     * Semitone offsets from the base pitch: -9 becomes 2^(-9/12), about 0.595, and 11 becomes
     * about 1.888.
     */
    private static final int[] RISE = {-9, -4, -1, 3, 8, 11};
    /**
     * The same rising six notes, then a fall and a second rise, for twelve notes in total.
     */
    private static final int[] LOVE = {-9, -4, -1, 3, 8, 11, 8, 3, -1, 3, 8, 11};

    /** Schedules the notes two ticks apart; semitone offsets become pitches. */
    private static void arpeggio(ServerLevel level, Vec3 at, boolean sonorous) {
        long now = level.getGameTime();
        int[] notes = sonorous ? LOVE : RISE;
        for (int i = 0; i < notes.length; i++) {
            // Note i is due at now + 2i, so RISE ends 10 ticks after the press and LOVE ends 22
            // ticks after.
            NOTES.add(new Note(level, at, (float) Math.pow(2.0, notes[i] / 12.0), now + 2L * i));
        }
    }

    public static void tickNotes() {
        Iterator<Note> it = NOTES.iterator();
        while (it.hasNext()) {
            Note n = it.next();
            // Each note is checked against the game time of its own level, and notes that are not
            // yet due stay queued.
            if (n.level.getGameTime() < n.when) continue;
            // Removing through the iterator lets the note be dropped while the loop is still
            // walking the list.
            it.remove();
            n.level.playSound(null, n.at.x, n.at.y, n.at.z,
                    SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS, 1.2f, n.pitch);
        }
    }

    public static void clear() { NOTES.clear(); }
}
