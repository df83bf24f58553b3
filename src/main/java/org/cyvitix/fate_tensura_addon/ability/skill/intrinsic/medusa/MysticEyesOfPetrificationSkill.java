/*
 * Medusa's petrifying gaze works while the skill key is held, and all of it runs on the server.
 * Every 10 held ticks, onHeld looks for living entities inside the view cone with line of sight
 * and passes each one to gaze. gaze applies or refreshes petrification, raises its level over
 * time, shows stone particles and once a second drains magicules into Medusa. onHeld also plays a
 * sound on the first tick, adds a mastery point and draws the gaze line once a second.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medusa;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.magus.MysticEyes;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/**
 * Held gaze petrification.
 *
 * <p>While held, every non-friendly, non-immune living entity inside a 30-degree,
 * 24-block cone with line of sight gets Tensura's petrification effect, which climbs
 * up to 4 levels the longer the stare lasts, while Medusa steals 2% of each
 * victim's current magicule per second.
 */
public class MysticEyesOfPetrificationSkill extends Skill {
    /**
     * RANGE is checked as the distance from eye to eye, not only as the size of the search box.
     */
    public static final double RANGE = 24.0;
    public static final double CONE_DEGREES = 30.0;
    /** Ticks of stare per petrification level gained (one level every 2 seconds). */
    public static final int TICKS_PER_LEVEL = 40;
    /** Percent of a gazed target's current magicule stolen per second. */
    public static final double STEAL_PERCENT = 2.0;
    private static final int MAX_AMPLIFIER = 3; // levels 1..4
    private static final DustParticleOptions STONE = new DustParticleOptions(new Vector3f(0.6f, 0.6f, 0.55f), 1.2f);
    /**
     * GAZE dots mark the line of sight, while STONE puffs appear around each victim.
     */
    private static final DustParticleOptions GAZE = new DustParticleOptions(new Vector3f(0.75f, 0.3f, 0.9f), 0.8f);

    public MysticEyesOfPetrificationSkill() {
        super(SkillType.INTRINSIC);
    }

    private static Holder<MobEffect> petrification() {
        return TensuraMobEffects.getReference(TensuraMobEffects.PETRIFICATION);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // On the client this returns true and does nothing, so all effects come from the server.
        if (!(entity.level() instanceof ServerLevel level)) return true;
        // When MysticEyes.shut is true, this returns false instead of true, before any sound or
        // effect.
        if (MysticEyes.shut(entity)) return false;
        if (heldTicks == 0) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), AllSounds.MYSTIC_EYES.get(), SoundSource.PLAYERS, 1.5f, 1.0f);
        }
        // Scans happen only every 10 ticks, so gaze always gets a multiple of 10, and its 20 and
        // 40 tick checks line up with scans.
        if (heldTicks % 10 != 0) return true;
        Vec3 eye = entity.getEyePosition();
        Vec3 look = entity.getLookAngle();
        // cos(30°) ≈ 0.866, so a target is accepted only within 30° of the look direction.
        double minDot = Math.cos(Math.toRadians(CONE_DEGREES));
        boolean caught = false;
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(RANGE),
                e -> e != entity && e.isAlive() && !ArquebusVolley.isFriendly(entity, e) && !MysticEyes.immune(e))) {
            Vec3 to = living.getEyePosition().subtract(eye);
            double distance = to.length();
            // A near-zero distance is skipped so that normalising the offset never divides by
            // almost zero.
            if (distance > RANGE || distance < 0.001) continue;
            if (to.scale(1.0 / distance).dot(look) < minDot) continue;
            if (!entity.hasLineOfSight(living)) continue;
            caught = true;
            gaze(instance, entity, living, heldTicks, level);
        }
        // Once a second there is one mastery point if any target was caught in this scan, however
        // many there were, and six dots 1.5 blocks apart reach out to 9 blocks.
        if (heldTicks % 20 == 0) {
            if (caught) instance.addMasteryPoint(entity);
            for (int k = 1; k <= 6; k++) {
                Vec3 p = eye.add(look.scale(k * 1.5));
                level.sendParticles(GAZE, p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0.0);
            }
        }
        return true;
    }

    private static void gaze(ManasSkillInstance instance, LivingEntity medusa, LivingEntity target, int heldTicks, ServerLevel level) {
        MobEffectInstance current = target.getEffect(petrification());
        // A new victim starts at amplifier 0, and the level climbs only when the effect is already
        // present.
        int amplifier = current == null ? 0 : current.getAmplifier();
        // Example of an unbroken stare: tick 0 applies amplifier 0, tick 40 gives 1, tick 80 gives
        // 2, tick 120 gives 3, and it stays at 3 after that.
        if (current != null && heldTicks % TICKS_PER_LEVEL == 0) {
            amplifier = Math.min(MAX_AMPLIFIER, amplifier + 1);
        }
        // Reapply at the current level (fresh 5s baseline) only when it actually needs it.
        if (current == null || amplifier != current.getAmplifier() || current.getDuration() < 60) {
            // Medusa is passed as the source of the effect, and its particles and icon are shown.
            target.addEffect(new MobEffectInstance(petrification(), 100, amplifier, false, true, true), medusa);
            if (current == null || amplifier != current.getAmplifier()) {
                level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 0.8f, 0.6f + amplifier * 0.1f);
            }
        }
        level.sendParticles(STONE, target.getX(), target.getY(0.5), target.getZ(),
                4, target.getBbWidth() * 0.4, target.getBbHeight() * 0.3, target.getBbWidth() * 0.4, 0.0);
        // Magicule drain: 2% of the victim's current magicule, once a second.
        if (heldTicks % 20 == 0) {
            IExistence existence = TensuraStorages.getExistenceFrom(target);
            // Example: 5000 magicules lose 100, then 4900 lose 98; because it uses the current
            // value, each drain is smaller than the last.
            double stolen = existence.getMagicule() * STEAL_PERCENT / 100.0;
            // A zero or negative amount skips both the write and the gain.
            if (stolen > 0) {
                existence.setMagicule(existence.getMagicule() - stolen);
                existence.markDirty();
                // Medusa gains exactly the amount taken from the victim.
                EnergyHelper.gainMagicule(medusa, stolen, EnergyHelper.GainType.NORMAL);
            }
        }
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/mystic_eyes_of_petrification.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.mystic_eyes_of_petrification");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.mystic_eyes_of_petrification.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    /**
     * The skill has no per-tick logic; all of its work happens in onHeld.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
