package org.cyvitix.fate_tensura_addon.ability.skill.unique.nobunaga;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.AbstractSwordOfPromisedVictorySkill;
import org.cyvitix.fate_tensura_addon.realitymarble.PapiyasBind;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Papiyas: hold to chant, rooted in place; once the chant completes a reality marble owned by
 * the caster is opened through {@link RealityMarbleManager#open}. Pressing again while the marble
 * is active closes it, after a short grace period.
 *
 * When mastered, {@link PapiyasBind} is applied during the chant.
 */
public class PapiyasSkill extends Skill {
    /** Chant length in ticks. */
    private static final int CHANNEL_TICKS = 100;
    /** Minimum time the marble must hold before the owner can close it again. */
    private static final int CLOSE_GRACE_TICKS = 3 * 20;
    private static final double MAGICULE_COST = 200_000.0;
    private static final String JUST_CLOSED_KEY = "fate_papiyas_just_closed";
    /** Set on the caster by Into the Heavens: the next marble costs no magicules. */
    private static final String FREE_KEY = "fate_papiyas_free";
    private static final Vector3f FLAME_COLOR = new Vector3f(1.0F, 0.35F, 0.05F);

    public PapiyasSkill() {
        super(Skill.SkillType.UNIQUE);
    }

    /** Makes the entity's next Papiyas free; it is used up when that marble opens. */
    public static void grantFree(LivingEntity entity) {
        entity.getPersistentData().putBoolean(FREE_KEY, true);
    }

    /** Whether the entity's next Papiyas is free. */
    public static boolean free(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(FREE_KEY);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (free(entity)) return 0.0;
        // Mastery halves the cost: 200000 becomes 100000.
        return instance.isMastered(entity) ? MAGICULE_COST / 2 : MAGICULE_COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        RealityMarbleManager manager = RealityMarbleManager.get(level.getServer());
        RealityMarbleManager.Marble marble = manager.getByOwner(entity.getUUID());
        // closing right after opening is ignored, so the opening press can't double as a closing one
        if (marble != null) {
            // The open tick is derived as endTick minus 9600, so the grace window is only measured
            // from the real opening if the marble's end is set 9600 ticks after it opens. Example:
            // endTick 20000 gives openedAt 10400, and a close press is accepted from game time
            // 10460 on.
            long openedAt = marble.endTick - 9600L;
            // Elapsed time is read from the overworld clock, whatever dimension the caster is in;
            // a press before 60 ticks have passed is ignored with no message.
            if (level.getServer().overworld().getGameTime() - openedAt < CLOSE_GRACE_TICKS) return;
            manager.close(level.getServer(), marble);
            // keeps the still-held key from starting a new chant until it is released
            instance.getOrCreateTag().putBoolean(JUST_CLOSED_KEY, true);
            message(entity, "fate_tensura_addon.skill.papiyas.closed", ChatFormatting.GRAY);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        boolean keep = channel(instance, entity, heldTicks, mode);
        // no mid-chant escape — root for exactly as long as the ritual runs
        if (keep) root(entity); else unroot(entity);
        return keep;
    }

    private boolean channel(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return true; // keep ticking client-side for the key
        // the close press on an existing marble also lands here as a held press — swallow it
        if (instance.getOrCreateTag().getBoolean(JUST_CLOSED_KEY)) return false;
        if (level.dimension() == RealityMarble.DIMENSION) return false; // no marble inside a marble
        // An owner with an open marble can't start a second chant; the press closes the marble
        // through onPressed instead.
        if (RealityMarbleManager.get(level.getServer()).getByOwner(entity.getUUID()) != null) return false;

        // Magicules are only checked on the first held tick to gate the start; energy is checked
        // again when the chant completes.
        if (heldTicks == 0) {
            IExistence ep = TensuraStorages.getExistenceFrom(entity);
            if (ep == null || ep.getMagicule() < getMagiculeCost(entity, instance, mode)) {
                message(entity, "fate_tensura_addon.skill.papiyas.no_energy", ChatFormatting.RED);
                return false;
            }
            message(entity, "fate_tensura_addon.skill.papiyas.chant", ChatFormatting.DARK_RED);
        }

        channelEffects(level, entity, heldTicks);
        // mastered: apply the bind while chanting
        if (instance.isMastered(entity)) PapiyasBind.tick(level, entity, heldTicks, CHANNEL_TICKS);
        // Returns true until heldTicks reaches 100, so completion happens on the 101st held tick.
        if (heldTicks < CHANNEL_TICKS) return true;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;

        // A mastery point is only added when the marble actually opens; either way the hold ends.
        if (RealityMarbleManager.get(level.getServer()).open(level, entity)) {
            entity.getPersistentData().remove(FREE_KEY);
            instance.addMasteryPoint(entity);
            message(entity, "fate_tensura_addon.skill.papiyas.manifested", ChatFormatting.GOLD);
        }
        return false; // re-pressing while active closes the marble through onPressed
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // after a close, the next press may start a chant again
        instance.getOrCreateTag().putBoolean(JUST_CLOSED_KEY, false);
        // Release always unroots, because onHeld is no longer called to do it once the key is up.
        unroot(entity);
    }

    // shared root modifier id, so a repeated add replaces the modifier instead of stacking
    private static final AttributeModifier ROOT =
            new AttributeModifier(
                    AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID,
                    -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /**
     * With ADD_MULTIPLIED_TOTAL, -1.0 multiplies the final speed by (1 - 1) = 0, so the entity
     * can't walk.
     */
    private static void root(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.addOrUpdateTransientModifier(ROOT);
        }
    }

    /**
     * Removal goes by the shared id, so this also lifts a root applied through
     * AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID.
     */
    private static void unroot(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID);
        }
    }

    /** Chant visuals: a ring of flames tightening toward the caster. */
    private static void channelEffects(ServerLevel level, LivingEntity entity, int heldTicks) {
        // Progress is clamped to 1. At heldTicks 50: radius 32 × 0.6 = 19.2 and 11 points; at 100:
        // radius 6.4 and 16 points.
        double progress = Math.min(1.0, heldTicks / (double) CHANNEL_TICKS);
        double radius = 32.0 * (1.0 - progress * 0.8);
        int points = 6 + (int) (progress * 10);
        FateColoredParticleOptions darkGlow = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(),
                FLAME_COLOR, 0.5F);
        for (int i = 0; i < points; i++) {
            // Points are spread evenly with random jitter inside each slot, and the whole ring
            // turns 0.05 rad per tick.
            double angle = Math.PI * 2 * (i + level.random.nextDouble()) / points + heldTicks * 0.05;
            double x = entity.getX() + Math.cos(angle) * radius;
            double z = entity.getZ() + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.FLAME, x, entity.getY() + 0.2, z, 2, 0.1, 0.3, 0.1, 0.02);
            // Only every third point adds the glow particle.
            if (i % 3 == 0) {
                level.sendParticles(darkGlow, x, entity.getY() + 0.5, z, 1, 0, 0, 0, 0);
            }
        }
        // Plays once a second, starting on tick 0; volume rises from 1 to 2 and pitch from 0.5 to
        // 1.0 as the chant progresses.
        if (heldTicks % 20 == 0) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS,
                    1.0F + (float) progress, 0.5F + (float) progress * 0.5F);
        }
    }

    /**
     * Non-player entities get no message; true shows the text on the action bar rather than in
     * chat.
     */
    private static void message(LivingEntity entity, String key, ChatFormatting color) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key).withStyle(color), true);
        }
    }

    public double getDefaultAcquiringMagiculeCost() { return 0.0D; }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/papiyas.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.papiyas");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.papiyas.description");
    }
}
