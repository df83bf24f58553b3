package org.cyvitix.fate_tensura_addon.ability.skill.unique.altria;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/**
 * Charged beam skill. Holding the key roots the caster and builds charge; releasing after the
 * minimum hold fires a straight beam whose damage grows linearly with hold time up to full charge.
 */
public abstract class AbstractSwordOfPromisedVictorySkill extends Skill {

    /** Beam damage at full charge, before seal scaling. */
    private static final double BASE_DAMAGE = 1000.0;
    /** Ticks until the skill counts as a full charge. */
    private static final int FULL_CHARGE_TICKS = 80;
    /**
     * Points are sampled every BEAM_STEP from the eye: 60 / 0.75 = 80 steps, so 81 points from 0
     * to 60. Each point checks a box of radius 1.5, twice the step, so neighbouring boxes overlap
     * with no gaps.
     */
    private static final double BEAM_RANGE = 60.0;
    private static final double BEAM_RADIUS = 1.5;
    private static final double BEAM_STEP = 0.75;

    protected AbstractSwordOfPromisedVictorySkill() {
        super(SkillType.UNIQUE);
    }

    /** Ticks the key must be held before a release fires the beam. */
    protected abstract int getMinHoldTicks();

    /** Magicule burned on release (halved once this skill is mastered). */
    protected abstract double getMagiculeFireCost();

    /** Whether the release multiplies damage by lifted seals vs the last hurt target. */
    protected abstract boolean usesSeals();

    /** Sword required in the main hand to charge; otherwise the channel is cancelled. */
    protected abstract Item getRequiredSwordItem();

    /** Beam/particle colour. */
    protected abstract Vector3f getBeamColor();

    /** Corrupted variants play their sounds at a lower pitch. */
    protected abstract boolean isCorrupted();

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int i) {
        return 0;
    }

    private boolean isWieldingRequiredSword(LivingEntity entity) {
        return entity.getMainHandItem().is(getRequiredSwordItem());
    }

    /**
     * The caster is rooted in place while the beam charges
     * (transient movement-speed attribute modifier, removed when the hold is released
     * or the charge is cancelled). -1.0 ADD_MULTIPLIED_TOTAL = fully immobile.
     */
    public static final ResourceLocation ROOT_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "sword_of_promised_victory_channel_root");
    private static final AttributeModifier ROOT_MODIFIER = new AttributeModifier(
            ROOT_MODIFIER_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    private void applyRoot(LivingEntity entity) {
        var speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        // The fixed id makes repeated calls update one modifier instead of stacking, and lets
        // removeRoot find it by id.
        if (speed != null) speed.addOrUpdateTransientModifier(ROOT_MODIFIER);
    }

    private void removeRoot(LivingEntity entity) {
        var speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(ROOT_MODIFIER_ID);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Lost the sword mid-charge: drop the root, stop the charge sound and end the charge.
        if (!isWieldingRequiredSword(entity)) {
            removeRoot(entity);
            if (entity.level() instanceof ServerLevel lvl) stopChargeSound(lvl, entity);
            return false;
        }
        // Reapplied every held tick; this is harmless because of the fixed modifier id.
        applyRoot(entity);
        if (entity.level() instanceof ServerLevel level) {
            if (heldTicks == 0) { // skill was just pressed!
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        AllSounds.SWORD_OF_PROMISED_VICTORY_CHARGE.get(), SoundSource.PLAYERS, 2.0f, getSoundPitch());
            }
            if (heldTicks >= 5) { // start the swirl after a short delay
                chargeSwirl(level, entity, heldTicks);
            }
        }
        return true; // keep charging
    }

    private float getSoundPitch() {
        return isCorrupted() ? 0.9f : 1.0f;
    }

    /** Cuts the charge clip early for every player in earshot (release/cancel path). */
    private static void stopChargeSound(ServerLevel level, LivingEntity entity) {
        ClientboundStopSoundPacket stop = new ClientboundStopSoundPacket(
                AllSounds.SWORD_OF_PROMISED_VICTORY_CHARGE.getId(), SoundSource.PLAYERS);
        for (ServerPlayer sp : level.players()) {
            // Only players within 48 blocks (squared distance 2304) receive the stop packet.
            if (sp.distanceToSqr(entity) > 48 * 48) continue;
            sp.connection.send(stop);
        }
    }

    private void chargeSwirl(ServerLevel level, LivingEntity entity, int heldTicks) {
        // Fraction of full charge, capped at 1. Example: 40 ticks give 0.5, and 120 ticks give
        // 1.0.
        double charge = Math.min(1.0, heldTicks / (double) FULL_CHARGE_TICKS);
        // particle density: modest at first, thick near full charge
        int spawnsThisTick = 1 + (int) Math.round(charge * 2); // 1..3 particles per server tick
        // With no charge the ring spans 1.6 to 3.2 blocks from the caster; at full charge it spans
        // 1.1 to 2.4.
        double innerRadius = 1.6 - (0.5 * charge); // swirl tightens as the charge fills
        double outerRadius = 3.2 - (0.8 * charge);

        double cx = entity.getX();
        double cz = entity.getZ();
        double floorY = entity.getY();

        var rng = entity.getRandom();
        // Motes spawn in a ring near the floor and drift inward toward the caster.
        FateColoredParticleOptions soft = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), getBeamColor(), 0.35f + (float) charge * 0.25f);
        for (int i = 0; i < spawnsThisTick; i++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            double radius = innerRadius + rng.nextDouble() * (outerRadius - innerRadius);
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;
            double y = floorY + 0.1 + rng.nextDouble() * 0.5; // near the floor

            // radial velocity pulls the motes toward the caster
            double pullStrength = 0.035;
            double dx = (cx - x) * pullStrength;
            // Velocity is 3.5% of the offset, so a mote 2 blocks out starts moving at 0.07 per
            // tick.
            double dz = (cz - z) * pullStrength;
            // count 0 makes the offset arguments act as this particle's velocity
            level.sendParticles(soft, x, y, z, 0, dx, 0.01, dz, 1.0);
        }

        // full charge: burst of light
        if (heldTicks == FULL_CHARGE_TICKS) {
            // Exact equality means the burst plays once, on tick 80, and not again while the key
            // stays held.
            FateColoredParticleOptions core = new FateColoredParticleOptions(
                    AllParticles.FATE_GLOW.get(), getBeamColor(), 1.3f);
            FateColoredParticleOptions burst = new FateColoredParticleOptions(
                    AllParticles.FATE_GLOW_SOFT.get(), getBeamColor(), 1.6f);
            level.sendParticles(core, cx, floorY + 0.6, cz, 22, 1.4, 1.2, 1.4, 0.08);
            level.sendParticles(burst, cx, floorY + 0.6, cz, 12, 1.6, 1.3, 1.6, 0.05);
            level.sendParticles(ParticleTypes.FLASH, cx, floorY + 0.6, cz, 1, 0, 0, 0, 0);
        }
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        removeRoot(entity); // free the caster no matter how the channel ended
        // cut the charge clip whether or not the beam fires
        if (entity.level() instanceof ServerLevel lvl) stopChargeSound(lvl, entity);
        // Checked before the sword and energy checks, so an early release costs nothing.
        if (heldTicks < getMinHoldTicks()) {
            return; // cancel, no fire / no cost / no mastery
        }
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity caster = entity;
        if (!isWieldingRequiredSword(caster)) {
            return; // sword not in hand: no beam
        }

        // fire cost (halved only on mastery); not enough energy -> cancelled
        double cost = instance.isMastered(entity) ? getMagiculeFireCost() / 2.0 : getMagiculeFireCost();
        // When the caster is out of energy there is no beam and no mastery point.
        if (EnergyHelper.isOutOfEnergy(entity, 0, cost)) {
            return;
        }

        double charge = Math.min(1.0, heldTicks / (double) FULL_CHARGE_TICKS);
        // Seals are counted against the last mob the caster hurt, not against whatever the beam
        // hits.
        int lifted = usesSeals() ? AltriaSealHelper.countLiftedSeals(entity, entity.getLastHurtMob()) : 0;
        double sealMultiplier = usesSeals() ? (1.0 + (lifted / 13.0)) : 1.0;
        // Example: a release at 40 ticks with all 13 seals lifted gives 1000 * 0.5 * 2 = 1000
        // damage; a full charge gives 2000.
        double damage = BASE_DAMAGE * charge * sealMultiplier;

        fireBeam(level, caster, damage);
        instance.addMasteryPoint(caster);
    }

    private void fireBeam(ServerLevel level, LivingEntity caster, double damage) {
        // Uses the subclass colour and pitch. The static overload takes them as arguments, so it
        // needs no skill instance.
        fireBeam(level, caster, damage, getBeamColor(), getSoundPitch());
    }

    /**
     * Visual/damage resolution of the beam. Callers pass the damage + particle/sound styling.
     */
    public static void fireBeam(ServerLevel level, LivingEntity caster, double damage, Vector3f color, float pitch) {
        Vec3 start = caster.getEyePosition();
        Vec3 look = caster.getLookAngle();
        // The caster is both the direct and the causing entity of the magic damage.
        DamageSource source = caster.damageSources().indirectMagic(caster, caster);

        FateColoredParticleOptions core = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW.get(), color, 1.0f);
        FateColoredParticleOptions corona = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), color, 1.4f);
        // launch burst at the muzzle: white flashes plus a dense flaring corona
        for (int i = 0; i < 4; i++) level.sendParticles(ParticleTypes.FLASH,
                start.x, start.y, start.z, 1, 0, 0, 0, 0);
        level.sendParticles(corona, start.x, start.y, start.z, 45, 2.0, 2.0, 2.0, 0.18);
        level.sendParticles(core, start.x, start.y, start.z, 30, 1.4, 1.4, 1.4, 0.12);
        // Boxes of adjacent points overlap, so this set limits each entity to one hit per beam.
        Set<LivingEntity> hit = new HashSet<>();

        // Nothing ends the loop early: blocks and entities never stop the beam, so this always
        // ends at d = 60.
        Vec3 previousPoint = start; // where the beam ends (max range)
        for (double d = 0; d <= BEAM_RANGE; d += BEAM_STEP) {
            Vec3 point = start.add(look.scale(d));
            previousPoint = point;
            // corona + core particles every step
            level.sendParticles(corona, point.x, point.y, point.z, 3, 1.4 * 0.75, 1.4 * 0.75, 1.4 * 0.75, 0.02);
            level.sendParticles(core, point.x, point.y, point.z, 3, 0.675, 0.675, 0.675, 0.03);
            // periodic flashes along the line
            if ((int) d % 8 == 0) {
                // Keyed on the integer part of d, so a window can flash twice: d = 0 and 0.75 both
                // qualify, then 8.25, 16.5, 24 and 24.75.
                level.sendParticles(ParticleTypes.FLASH, point.x, point.y, point.z, 1, 0, 0, 0, 0);
                level.sendParticles(corona, point.x, point.y, point.z, 8, 0.6, 0.6, 0.6, 0.06);
            }
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(point, point).inflate(BEAM_RADIUS),
                    e -> e != caster && (caster instanceof Player || !caster.isAlliedTo(e)))) {
                // Player casters hit their allies too; other casters skip their allies. The caster
                // itself is never hit.
                if (!hit.add(target)) continue;
                target.hurt(source, (float) damage);
            }
        }

        // burst where the beam stopped: big white flare + dense corona "bloom"
        level.sendParticles(corona, previousPoint.x, previousPoint.y, previousPoint.z, 35, 1.8, 1.8, 1.8, 0.16);
        level.sendParticles(core, previousPoint.x, previousPoint.y, previousPoint.z, 20, 1.2, 1.2, 1.2, 0.1);
        level.sendParticles(ParticleTypes.FLASH, previousPoint.x, previousPoint.y, previousPoint.z, 1, 0, 0, 0, 0);

        level.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                AllSounds.SWORD_OF_PROMISED_VICTORY_BEAM.get(), SoundSource.PLAYERS, 4.0f, pitch);

        if (caster instanceof ServerPlayer player) {
            // Shown on the action bar rather than in chat.
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.sword_of_promised_victory.fire"), true);
        }
    }
}
