package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/**
 * Shared base for charge-and-burst intrinsic skills. A charged burst hits the
 * nearest living entity in reach and pays the tier's cost in magicule or
 * health; while {@link #movementEnabled} a dash is available, paid with the
 * first tier's cost. Sounds and particle tint come from {@link #getSounds} and
 * {@link #getParticleColor}. NPC entry points reuse the same effects.
 */
public abstract class AbstractManaBurstSkill extends Skill {

    /** Charge length in ticks for each tier. */
    public static final int[] CHARGE_TICKS = {15, 30};

    /** Horizontal push applied by a dash. */
    private static final double DASH_STRENGTH = 1.6D;

    /**
     * This is the default spark tint, with RGB components in 0..1.
     */
    private static final Vector3f BASE_COLOR = new Vector3f(0.55F, 0.75F, 1.0F);

    public AbstractManaBurstSkill() {
        super(SkillType.INTRINSIC);
    }

    /** The learned instance of a mana burst skill on {@code player}, if any. */
    public static Optional<ManasSkillInstance> find(LivingEntity player) {
        // Only the first learned instance is returned, in the order getLearnedSkills yields them.
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (instance.getSkill() instanceof AbstractManaBurstSkill) {
                return Optional.of(instance);
            }
        }
        return Optional.empty();
    }

    /**
     * Whether dashing is available; by default while the skill is toggled on.
     * Override to gate it further.
     */
    public boolean movementEnabled(ManasSkillInstance instance) {
        return instance.isToggled();
    }

    /**
     * The damage source the burst deals. Defaults to a {@code mobAttack}
     * attributed to {@code owner}.
     */
    protected DamageSource burstDamageSource(LivingEntity owner) {
        return owner.damageSources().mobAttack(owner);
    }

    /**
     * The damage the burst deals, from the tier's damage. Defaults to the tier's damage.
     */
    protected float burstDamage(LivingEntity owner, float tierDamage) {
        return tierDamage;
    }

    /**
     * Extra effects on a successful burst impact, after damage lands.
     * Defaults to nothing.
     */
    protected void onBurstHit(LivingEntity owner, LivingEntity target, boolean upgraded) {
    }

    /** Always toggleable. */
    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Index 0 is tier 1 and must exist, since dashing reads it directly. Any index above 0 counts
     * as the upgraded burst.
     */
    protected abstract ManaBurstTier[] getTiers();

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int requiredLevel) {
        return 0.0D;
    }

    // ===== Charge/burst sounds + particle tint =====

    /** The charge/burst sound set; a subclass may override it. */
    protected AllSounds.ManaBurstSounds getSounds() {
        return AllSounds.MANA_BURST_SOUNDS;
    }

    /** The spark tint; a subclass may override it. */
    protected Vector3f getParticleColor() {
        return BASE_COLOR;
    }

    // ===== Server-side charge/burst handlers =====

    /**
     * Plays the charge sound for {@code tier} (1-based) and a spark crackle
     * around the entity. Tiers out of range do nothing.
     */
    public void requestChargeSound(ManasSkillInstance instance, LivingEntity owner, int tier) {
        if (!(owner.level() instanceof ServerLevel level)) return;
        ManaBurstTier[] tiers = getTiers();
        // Tier is 1-based. Tier 1 plays charge(), and every later tier plays chargeStrong().
        int index = tier - 1;
        if (index < 0 || index >= tiers.length) return;
        var sounds = getSounds();
        var chargeSound = index == 0 ? sounds.charge() : sounds.chargeStrong();
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                chargeSound.get(), SoundSource.PLAYERS, 1.0F, 1.0F);

        // A visible crackle around the charger, stronger from the second tier on.
        sparkCrackle(level, owner, index > 0);
    }

    /**
     * A crackling sparkle at the entity's body, denser and brighter when
     * {@code charged2}, with a soft glow added in that case.
     */
    private void sparkCrackle(ServerLevel level, LivingEntity owner, boolean charged2) {
        // The sparkle is centred at 60% of the entity's height.
        double x = owner.getX(), y = owner.getY(0.6D), z = owner.getZ();
        var base = getParticleColor();
        var flare = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), base, charged2 ? 0.6F : 0.45F);
        // A second-tier charge doubles the count from 8 to 16 and raises the scale from 0.45 to
        // 0.6.
        level.sendParticles(flare, x, y, z, charged2 ? 16 : 8, 0.7D, 0.7D, 0.7D, 0.05D);
        if (charged2) {
            var soft = new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), base, 0.9F);
            level.sendParticles(soft, x, y, z, 5, 0.6D, 0.6D, 0.6D, 0.02D);
        }
    }

    /**
     * The burst's impact on {@code target}: sparks (stronger when upgraded),
     * a flash and a soft afterglow (larger when upgraded or on the HP tier),
     * plus a crackle on the owner.
     */
    private void impactBurst(ServerLevel level, LivingEntity owner, LivingEntity target, boolean upgraded, boolean hpTier) {
        double tx = target.getX(), ty = target.getY(0.5D), tz = target.getZ();
        var base = getParticleColor();
        var strike = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), base, upgraded ? 0.8F : 0.55F);
        level.sendParticles(strike, tx, ty, tz, upgraded ? 22 : 12, 1.1D, 1.1D, 1.1D, 0.1D);
        level.sendParticles(ParticleTypes.FLASH, tx, ty, tz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        var afterglow = new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), base,
                hpTier || upgraded ? 0.9F : 0.65F);
        level.sendParticles(afterglow, tx, ty, tz, hpTier || upgraded ? 9 : 5, 1.3D, 1.3D, 1.3D, 0.04D);

        // The owner's crackle is the strong one only when upgraded, regardless of HP tier.
        sparkCrackle(level, owner, upgraded);
    }

    /**
     * Fires the burst at the highest tier up to {@code maxTier}: if the cost is
     * affordable and a target is in reach, pays the cost, deals the burst and
     * grants mastery. Otherwise nothing happens.
     */
    public void requestChargedBurst(ManasSkillInstance instance, LivingEntity owner, int maxTier) {
        if (!(owner.level() instanceof ServerLevel level)) return;
        ManaBurstTier[] tiers = getTiers();
        // Tiers above the available count clamp down, e.g. maxTier 5 with two tiers gives index 1.
        // A maxTier of 0 or less fires nothing.
        int index = Math.min(maxTier, tiers.length) - 1;
        if (index < 0) return;
        ManaBurstTier tier = tiers[index];

        // Affordability and a target are both checked before paying, so a miss costs nothing and
        // gives no mastery.
        if (!canAfford(owner, tier)) return;
        LivingEntity target = pickTarget(owner);
        if (target == null) return;

        payCost(owner, tier);
        dealBurst(instance, owner, target, tier, index > 0);
        instance.addMasteryPoint(owner);
    }

    // Small leniency applied to the reach so a player doesn't need an
    // entity's bounding box filling their crosshair exactly to lock it on.
    private static final double AIM_TOLERANCE = 0.6D;

    /**
     * The nearest living entity whose slightly padded bounding box the owner's
     * view ray hits within interaction range and before any block in the way.
     */
    @Nullable
    private LivingEntity pickTarget(LivingEntity owner) {
        // Reach follows the owner's entity interaction range attribute.
        double range = owner.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        Vec3 start = owner.getEyePosition();
        Vec3 look = owner.getViewVector(1.0F);
        Vec3 end = start.add(look.scale(range));
        // The ray stops at block outline shapes and ignores fluids.
        BlockHitResult blockHit = owner.level().clip(new ClipContext(start, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, owner));
        // Without a block hit the limit is the full range. Otherwise it is the distance to the
        // block, which excludes entities behind it.
        double maxDistSqr = blockHit.getType() == HitResult.Type.MISS
                ? range * range
                : start.distanceToSqr(blockHit.getLocation());

        // The sweep box covers anything whose padded box the ray could reach.
        AABB sweep = owner.getBoundingBox().inflate(range + AIM_TOLERANCE);
        LivingEntity closest = null;
        double closestDistSqr = maxDistSqr;
        for (LivingEntity candidate : owner.level().getEntitiesOfClass(LivingEntity.class, sweep,
                e -> e != owner && e.isAlive() && e.isPickable())) {
            AABB hitBox = candidate.getBoundingBox().inflate(candidate.getPickRadius() + AIM_TOLERANCE);
            double distSqr;
            // If the eye is already inside a padded box, that entity counts as distance 0.
            if (hitBox.contains(start)) {
                distSqr = 0.0D;
            } else {
                Optional<Vec3> hit = hitBox.clip(start, end);
                if (hit.isEmpty()) continue;
                distSqr = start.distanceToSqr(hit.get());
            }
            // The comparison is strict, so a candidate exactly at the block distance is rejected
            // and the first of equal-distance candidates is kept.
            if (distSqr < closestDistSqr) {
                closestDistSqr = distSqr;
                closest = candidate;
            }
        }
        return closest;
    }

    private boolean canAfford(LivingEntity owner, ManaBurstTier tier) {
        if (tier.hpCost()) {
            // Must leave at least 1 HP.
            return owner.getHealth() - tier.cost() >= 1.0D;
        }
        IExistence storage = TensuraStorages.getExistenceFrom(owner);
        // An entity with no existence storage can never pay a magicule tier.
        return storage != null && storage.getMagicule() >= tier.cost();
    }

    /**
     * Applies the chosen tier's cost: health, never below 1 HP, or magicule.
     */
    private void payCost(LivingEntity owner, ManaBurstTier tier) {
        if (tier.hpCost()) {
            // Health is clamped so payment never drops it below 1 HP.
            owner.setHealth((float) Math.max(1.0D, owner.getHealth() - tier.cost()));
        } else {
            // `isOutOfEnergy` here spends the magicule; `canAfford` was already checked,
            // so the boolean result is unused.
            EnergyHelper.isOutOfEnergy(owner, 0.0D, tier.cost());
        }
    }

    private void dealBurst(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, ManaBurstTier tier, boolean hit) {
        boolean mastered = isMastered(instance, owner);
        // Mastery picks between the tier's two damage values.
        double damage = mastered ? tier.masteredDamage() : tier.damage();

        // The result of hurt is ignored, so onBurstHit and the effects run even if the damage is
        // refused.
        target.hurt(burstDamageSource(owner), burstDamage(owner, (float) damage));
        onBurstHit(owner, target, hit);

        if (owner.level() instanceof ServerLevel level) {
            var sounds = getSounds();
            var burstSound = hit ? sounds.attackStrong() : sounds.attack();
            level.playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                    burstSound.get(), SoundSource.PLAYERS, 1.5F, 1.0F);

            impactBurst(level, owner, target, hit, tier.hpCost());
        }

        if (owner instanceof Player player) {
            // With true, the message shows on the action bar instead of in chat.
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.skill.mana_burst.trigger"), true);
        }
    }

    // ===== NPC entry points =====
    //
    // The same sounds, particles and damage as the player path, without cost,
    // targeting, mastery or player messages.

    /** NPC charge onset: the charge sound and a spark crackle. */
    public void npcCharge(LivingEntity npc, boolean charged2) {
        if (!(npc.level() instanceof ServerLevel level)) return;
        var sounds = getSounds();
        var chargeSound = charged2 ? sounds.chargeStrong() : sounds.charge();
        level.playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                chargeSound.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        sparkCrackle(level, npc, charged2);
    }

    /**
     * NPC dash: sets the velocity to the given horizontal direction and
     * strength plus a vertical lift, with the dash sound and spark trail.
     */
    public void npcDash(LivingEntity npc, double lookX, double lookZ, double horizontal, double vertical) {
        if (!(npc.level() instanceof ServerLevel level)) return;
        // This replaces the velocity rather than adding to it as requestDash does. The direction
        // components are scaled by horizontal.
        npc.setDeltaMovement(lookX * horizontal, vertical, lookZ * horizontal);
        // Flags the entity so its new velocity is sent to clients.
        npc.hurtMarked = true;
        level.playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.HOSTILE, 1.0F, 1.4F);
        // Spark trail behind the charging NPC, in this skill's base colour/shades.
        double feetY = npc.getY(0.1D);
        var base = getParticleColor();
        var dashCrisp = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), base, 0.5F);
        var dashSoft = new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), base, 0.7F);
        // The trail spawns 0.6 blocks behind the dash direction, at foot height.
        level.sendParticles(dashCrisp, npc.getX() - lookX * 0.6D, feetY, npc.getZ() - lookZ * 0.6D,
                10, 0.6D, 0.4D, 0.6D, 0.09D);
        level.sendParticles(dashSoft, npc.getX() - lookX * 0.6D, feetY, npc.getZ() - lookZ * 0.6D,
                4, 0.5D, 0.25D, 0.5D, 0.04D);
    }

    /**
     * NPC burst: deals {@code dmg} as given, then plays the burst sound and
     * impact particles.
     */
    public void npcBurst(LivingEntity npc, LivingEntity target, float dmg, boolean hit) {
        // Damage and onBurstHit run before the server check, so only sound and particles are
        // server-only.
        target.hurt(burstDamageSource(npc), dmg);
        onBurstHit(npc, target, hit);

        if (!(npc.level() instanceof ServerLevel level)) return;
        var sounds = getSounds();
        var burstSound = hit ? sounds.attackStrong() : sounds.attack();
        level.playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                burstSound.get(), SoundSource.HOSTILE, 1.5F, 1.0F);
        // NPC bursts never use the HP-tier afterglow.
        impactBurst(level, npc, target, hit, false);
    }

    // ===== Server-side dash handler =====

    /**
     * Movement-mode dash: if enabled and the first tier's cost is affordable,
     * pays it and pushes the entity in {@code direction} relative to its
     * facing, with a small lift.
     */
    public void requestDash(ManasSkillInstance instance, LivingEntity owner, Direction direction) {
        if (!(owner.level() instanceof ServerLevel level)) return;
        if (!movementEnabled(instance)) return;
        // The dash always uses and pays tier 1's cost, whatever tier the burst would use.
        ManaBurstTier tier = getTiers()[0];
        if (!canAfford(owner, tier)) return;
        payCost(owner, tier);

        float yaw = owner.getYRot();
        double yawRad = Math.toRadians(yaw);
        // At yaw 0 the look vector is +Z and right is -X; at yaw 90 the look is -X and right is
        // -Z.
        double lookX = -Math.sin(yawRad);
        double lookZ = Math.cos(yawRad);
        double rightX = -Math.cos(yawRad);
        double rightZ = -Math.sin(yawRad);

        double dx = switch (direction) {
            case FORWARD -> lookX;
            case BACKWARD -> -lookX;
            case LEFT -> -rightX;
            case RIGHT -> rightX;
        };
        double dz = switch (direction) {
            case FORWARD -> lookZ;
            case BACKWARD -> -lookZ;
            case LEFT -> -rightZ;
            case RIGHT -> rightZ;
        };

        // This adds to the current velocity, so an existing run carries into the dash. The push is
        // 1.6 horizontally with a 0.1 lift.
        owner.setDeltaMovement(owner.getDeltaMovement().add(
                dx * DASH_STRENGTH, 0.1D, dz * DASH_STRENGTH));
        owner.hurtMarked = true;

        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 1.0F, 1.4F);
        // Spark trail behind the dash, in this skill's base colour/shades.
        double feetY = owner.getY(0.1D);
        var base = getParticleColor();
        var dashCrisp = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), base, 0.5F);
        var dashSoft = new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), base, 0.7F);
        // The trail is placed behind the dash direction, not behind the facing.
        level.sendParticles(dashCrisp, owner.getX() - dx * 0.6D, feetY, owner.getZ() - dz * 0.6D,
                10, 0.6D, 0.4D, 0.6D, 0.09D);
        level.sendParticles(dashSoft, owner.getX() - dx * 0.6D, feetY, owner.getZ() - dz * 0.6D,
                4, 0.5D, 0.25D, 0.5D, 0.04D);
    }

    /** Dash direction relative to the entity's facing. */
    public enum Direction {
        FORWARD, BACKWARD, LEFT, RIGHT;

        /** Resolves an ordinal back to a {@link Direction}, or {@code null} if it's out of range. */
        public static Direction fromOrdinal(int ordinal) {
            Direction[] values = values();
            // Out-of-range ordinals give null, which callers must check.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
        }
    }
}
