/*
 * A held magecraft that, on the server, collects drainable targets each held tick and draws
 * particle streams from them every third tick. Every 20 held ticks it strips magicule from each
 * target and returns part of it to the caster. The looked-at entity in a tier-based range is
 * always considered, and tier 3 adds everyone within a fixed radius. The tier given to the
 * constructor indexes every per-tier table and gates who may be drained, life drain and
 * max-magicule growth. onHeld returns true on the normal path, heldTicks < 10 when nothing is in
 * reach, and, on a dry pulse, true only when the tier has life drain.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.insect;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.FamilyTierSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.joml.Vector3f;

/**
 * Absorption — Matou insect magecraft: drains magicule from targets while held.
 *
 * <ul>
 *   <li>Tier 0: passive beings or your own subordinates only.</li>
 *   <li>Tier 1: any non-player, non-spirit being; drained mobs without a target turn on the caster.</li>
 *   <li>Tier 2: also players, plus life drain and growth of the caster's max magicule.</li>
 *   <li>Tier 3: also spirits, plus an area drain around the caster.</li>
 * </ul>
 */
public class AbsorptionMatouSkill extends Magecraft implements FamilyTierSkill {

    /** Drain pulses every N ticks. */
    public static final int INTERVAL_TICKS = 20;

    /**
     * Both tables are indexed by tier, so only tiers 0 to 3 are valid. DRAIN is the whole pulse
     * budget before affinity and is split across targets; RANGE is the look-target reach.
     */
    private static final double[] DRAIN = { 40.0, 150.0, 400.0, 1000.0 };
    private static final double[] RANGE = {  6.0,  10.0,  12.0,  14.0 };
    /** Periodic life-drain at Medium+ (0 at Lesser). */
    private static final float[] LIFE_DRAIN = { 0.0F, 0.0F, 4.0F, 8.0F };
    /**
     * Mastery per pulse is total / MP_PER_POINT * factor * affinity speed. For example, tier 0
     * draining 40 earns 40 / 20 * 2 = 4 points, and tier 3 draining 1000 earns 6.25.
     */
    private static final double[] TIER_MASTERY_FACTOR = { 2.0, 0.5, 0.25, 0.125 };
    private static final double MP_PER_POINT = 20.0;
    /** Greater's AoE drain bubble radius. */
    public static final double GREATER_RADIUS = 6.0;
    /** Magicule returned to the caster per unit drained. */
    private static final double KEPT = 0.80;
    /** Fraction of the drained total added to the caster's max magicule (tier 2+). */
    private static final double EXISTENCE = 0.020;

    /**
     * Dust particle used by flow for the streams from target to caster.
     */
    private static final DustParticleOptions FLOW =
            new DustParticleOptions(new Vector3f(0.45F, 0.60F, 0.25F), 0.9F);

    /**
     * Fixed per instance; it selects the per-tier tables and the gates in canDrain and onHeld.
     */
    private final int tier;

    public AbsorptionMatouSkill(final int tier) {
        this.tier = tier;
    }

    @Override public int tier() { return tier; }
    @Override public MagusFamily family() { return MagusFamily.MATOU; }
    @Override public MagecraftField field() { return MagecraftField.INSECT; }
    @Override public MagecraftCategory category() { return MagecraftCategory.MAGECRAFT; }
    /**
     * The mode is ignored: tier 3 or more maps to GREATER, tier 2 to MEDIUM, and anything lower to
     * LESSER.
     */
    @Override public FateMagicTier magicTier(final int mode) {
        return tier >= 3 ? FateMagicTier.GREATER : (tier == 2 ? FateMagicTier.MEDIUM : FateMagicTier.LESSER);
    }
    @Override public boolean isInnate() { return true; }

    /**
     * Whether {@code target} is drainable at this tier. Spirits are off-limits
     * until Greater; players are ok at Medium+ (non-creative, non-spectator).
     */
    public boolean canDrain(final LivingEntity caster, final LivingEntity target) {
        // The caster and dead entities are rejected before any tier rule applies.
        if (target == caster || !target.isAlive()) return false;
        // The spirit check runs before the player check, so a spirit player below tier 3 is
        // refused too.
        if (tier < 3 && FateTraits.has(target, FateTrait.SPIRIT)) return false;
        if (target instanceof Player player) {
            // Players return here and never reach the passive or subordinate rule, so at tiers 0
            // and 1 even a subordinate player is refused.
            return tier >= 2 && !player.isCreative() && !player.isSpectator();
        }
        // At tier 0 only passive beings or the caster's own subordinates qualify; from tier 1
        // every remaining non-player is allowed.
        return tier >= 1 || passive(target) || subordinate(caster, target);
    }

    private static boolean passive(final LivingEntity e) {
        // Any living entity that is not an Enemy counts as passive, unless it is a Mob that
        // currently has a target.
        return !(e instanceof Enemy) && (!(e instanceof Mob mob) || mob.getTarget() == null);
    }

    /**
     * Ownership by a matching owner UUID, or subordination as reported by SubordinateHelper.
     */
    private static boolean subordinate(final LivingEntity caster, final LivingEntity e) {
        return (e instanceof OwnableEntity owned && caster.getUUID().equals(owned.getOwnerUUID()))
                || SubordinateHelper.isSubordinate(caster, e);
    }

    /** All drainable targets this pulse: the looked-at one, plus a caster-centered AoE at Greater. */
    private List<LivingEntity> targets(final LivingEntity caster) {
        final List<LivingEntity> out = new ArrayList<>();
        // lookTarget may return null, which leaves only the tier 3 area search.
        final LivingEntity looked = MagecraftHelper.lookTarget(caster, RANGE[tier]);
        if (looked != null && this.canDrain(caster, looked)) out.add(looked);
        if (tier >= 3) {
            // The box is inflated by 6 and then cut to a sphere of squared distance 36. The
            // looked-at target is skipped so it is not drained twice. Owned pets are left out here
            // even though canDrain accepts them.
            for (final LivingEntity e : caster.level().getEntitiesOfClass(LivingEntity.class,
                    caster.getBoundingBox().inflate(GREATER_RADIUS),
                    e -> !out.contains(e) && e.distanceToSqr(caster) <= GREATER_RADIUS * GREATER_RADIUS
                            && this.canDrain(caster, e)
                            && !(e instanceof OwnableEntity owned && caster.getUUID().equals(owned.getOwnerUUID())))) {
                out.add(e);
            }
        }
        return out;
    }

    @Override
    public boolean onHeld(final ManasSkillInstance instance, final LivingEntity entity, final int heldTicks, final int mode) {
        // On the client the hold continues but does nothing.
        if (!(entity.level() instanceof ServerLevel level)) return true;
        final List<LivingEntity> targets = this.targets(entity);
        if (targets.isEmpty()) {
            // The message is shown only on the first tick. The key suffix is min(tier, 2), so
            // tiers 2 and 3 share a message.
            if (heldTicks == 0) {
                actionBar(entity, Component.translatable("fate_tensura_addon.magecraft.absorption.no_target." + Math.min(tier, 2))
                        .withStyle(ChatFormatting.RED));
            }
            // An empty hold keeps going for ticks 0 to 9, then returns false.
            return heldTicks < 10;
        }

        if (heldTicks % 3 == 0) {
            for (final LivingEntity t : targets) flow(level, t, entity);
        }

        // Tick 0 is skipped, so the first drain happens at heldTicks 20, then at 40, 60 and so on.
        if (heldTicks == 0 || heldTicks % INTERVAL_TICKS != 0) return true;
        // The per-pulse drain is split across all targets.
        final double rate = DRAIN[tier] * this.affinity(entity).speedMultiplier / targets.size();
        double total = 0.0;
        for (final LivingEntity target : targets) {
            final IExistence existence = TensuraStorages.getExistenceFrom(target);
            // A target cannot drop below zero. If it holds 30 against a share of 50, only 30 is
            // taken, and the unused 20 is not passed to other targets.
            final double take = Math.min(existence.getMagicule(), rate);
            if (take > 0.0) {
                existence.setMagicule(existence.getMagicule() - take);
                existence.markDirty();
                total += take;
            }
            // Life drain hits even when no magicule was taken. The caster heals half of the damage
            // only when hurt reports a hit, so tier 2 deals 4 and heals 2.
            if (LIFE_DRAIN[tier] > 0.0F && target.hurt(entity.damageSources().indirectMagic(entity, entity), LIFE_DRAIN[tier])) {
                entity.heal(LIFE_DRAIN[tier] * 0.5F);
            }
            // From tier 1, any drained mob without a target is turned on the caster at each pulse.
            if (target instanceof Mob mob && tier >= 1 && mob.getTarget() == null) mob.setTarget(entity);
        }
        // When nothing is drained, tiers 0 and 1 end the hold, while tiers 2 and 3 keep it for
        // their life drain.
        if (total <= 0.0) {
            actionBar(entity, Component.translatable("fate_tensura_addon.magecraft.absorption.dry").withStyle(ChatFormatting.GRAY));
            return LIFE_DRAIN[tier] > 0.0F;
        }

        // Only 80% comes back to the caster, so a drained total of 150 restores 120.
        EnergyHelper.gainMagicule(entity, total * KEPT, EnergyHelper.GainType.NORMAL);
        if (tier >= 2) {
            // Growth is added to the base max rather than the current value. For example, a total
            // of 400 raises it by 8.
            EnergyHelper.setMaxMagicule(entity, EnergyHelper.getBaseMaxMagicule(entity) + total * EXISTENCE);
        }
        // Mastery points stop accruing once the skill is mastered.
        if (!instance.isMastered(entity)) {
            addMasteryPoint(instance, entity,
                    total / MP_PER_POINT * TIER_MASTERY_FACTOR[tier] * this.affinity(entity).speedMultiplier);
        }
        // Pitch rises with tier, from 0.6 at tier 0 to 1.05 at tier 3.
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.SILVERFISH_AMBIENT,
                SoundSource.PLAYERS, 0.6F, 0.6F + 0.15F * tier);
        return true;
    }

    /**
     * Places four particles at random points on the segment between the two bounding-box centres.
     */
    private static void flow(final ServerLevel level, final LivingEntity from, final LivingEntity to) {
        final Vec3 a = from.getBoundingBox().getCenter();
        final Vec3 b = to.getBoundingBox().getCenter();
        for (int k = 0; k < 4; k++) {
            final Vec3 p = a.lerp(b, level.random.nextDouble());
            level.sendParticles(FLOW, p.x, p.y, p.z, 1, 0.08, 0.08, 0.08, 0.0);
        }
    }

    /**
     * Non-player casters get no feedback.
     */
    private static void actionBar(final LivingEntity entity, final Component message) {
        if (entity instanceof Player player) player.displayClientMessage(message, true);
    }
}
