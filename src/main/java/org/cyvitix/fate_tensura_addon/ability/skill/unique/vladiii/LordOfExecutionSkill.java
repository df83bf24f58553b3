/*
 * A held skill that lays a straight line of ground spikes ahead of the caster. Every held tick
 * checks energy, and magicule cost is quoted per tick and drops to zero inside a chunk the caster
 * has claimed. Every second tick one spike goes down one spacing further along the caster's
 * current horizontal look direction, up to 15 spikes. Each spike is followed by a one-off
 * corrosion hit on valid targets near its spawn point. The hold ends when the line is complete or
 * energy runs out.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.KazikliBeySpikeEntity;
import org.cyvitix.fate_tensura_addon.territory.ChunkClaims;

public class LordOfExecutionSkill extends Skill {
    /**
     * 15 spikes, one every 2 ticks and each 2 blocks further out, puts the last spike 30 blocks
     * ahead after 28 ticks.
     */
    private static final int SPIKE_INTERVAL_TICKS = 2;
    private static final double SPIKE_SPACING = 2.0;
    private static final int MAX_LINE_SPIKES = 15;
    private static final double MAX_RANGE = 30.0;
    private static final float SPIKE_DAMAGE = 10.0F;
    private static final float SPIKE_HEIGHT = 2.0F;
    /**
     * 600 ticks, which is 30 seconds.
     */
    private static final int SPIKE_LIFETIME_TICKS = 20 * 30;
    private static final double MAGICULE_COST_PER_SECOND = 500.0;
    private static final double MASTERED_MAGICULE_COST_PER_SECOND = 250.0;
    /**
     * 500 / 20 = 25 magicules per tick, or 12.5 when mastered.
     */
    private static final double MAGICULE_COST_PER_TICK = MAGICULE_COST_PER_SECOND / 20.0;
    private static final double MASTERED_MAGICULE_COST_PER_TICK = MASTERED_MAGICULE_COST_PER_SECOND / 20.0;
    private static final float CORROSION_BONUS_DAMAGE = 5.0F;
    private static final float MASTERED_CORROSION_BONUS_DAMAGE = 10.0F;
    /**
     * Half-size of the corrosion box, so each check covers a 3 × 3 × 3 cube.
     */
    private static final double CORROSION_CHECK_RADIUS = 1.5;

    public LordOfExecutionSkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/lord_of_execution.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.lord_of_execution");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.lord_of_execution.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int level) {
        return 0.0;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Claimed chunks owned by the caster make the hold free regardless of mastery.
        if (isInOwnTerritory(entity)) {
            return 0.0;
        }
        return instance.isMastered(entity) ? MASTERED_MAGICULE_COST_PER_TICK : MAGICULE_COST_PER_TICK;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean onHeld(ManasSkillInstance skillInstance, LivingEntity entity, int ticks, int mode) {
        if (!(entity instanceof ServerPlayer caster)) {
            return false;
        }

        // Integer division maps ticks 0–1 to spike 0 and ticks 28–29 to spike 14, and tick 30
        // gives 15, which ends the hold.
        int spikeIndex = ticks / SPIKE_INTERVAL_TICKS;
        if (spikeIndex >= MAX_LINE_SPIKES) {
            return false;
        }
        // Checked on every held tick, including odd ticks that spawn nothing.
        if (EnergyHelper.isOutOfEnergy(caster, skillInstance, mode)) {
            return false;
        }

        // Tick 0 occurs only once per hold, so each hold earns one mastery point.
        if (ticks == 0) {
            skillInstance.addMasteryPoint(caster);
        }

        if (ticks % SPIKE_INTERVAL_TICKS == 0) {
            net.minecraft.server.level.ServerLevel level = caster.serverLevel();
            Vec3 lookDir = caster.getLookAngle();
            // Y is dropped to keep the line level. Looking straight up or down leaves a zero
            // vector, which normalize returns as zero, so every spike lands in the caster's own
            // column.
            Vec3 horizontal = new Vec3(lookDir.x, 0, lookDir.z).normalize();
            // Using spikeIndex + 1 puts the first spike 2 blocks ahead rather than under the
            // caster. The look direction is re-read on each spawn, so turning while holding bends
            // the line.
            Vec3 spawnPoint = caster.position().add(horizontal.scale(SPIKE_SPACING * (spikeIndex + 1)));
            // Flooring picks the containing block column; for example, x = -0.3 becomes -1, not 0.
            int cellX = net.minecraft.util.Mth.floor(spawnPoint.x);
            int cellZ = net.minecraft.util.Mth.floor(spawnPoint.z);
            // Resolve the ground per cell so each spike sits on the terrain beneath it.
            KazikliBeySpikeEntity spike = KazikliBeySpikes.spawnAlongGround(level, caster, skillInstance, this,
                    cellX, cellZ, SPIKE_DAMAGE, SPIKE_HEIGHT, SPIKE_LIFETIME_TICKS);
            // Corrode valid targets near the spawned cell.
            applyCorrosionBonus(level, caster, skillInstance, spike, spawnPoint);
        }
        // Returning true keeps the hold active for the next tick.
        return true;
    }

    /**
     * Deals a one-shot corrosion hit to valid targets near the spike spawn point. The damage
     * source comes from the spike entity, which carries the caster's skill through
     * {@link org.cyvitix.fate_tensura_addon.entity.KazikliBeySpikeEntity#setSkill}. Mastery doubles
     * the bonus damage.
     */
    private void applyCorrosionBonus(net.minecraft.server.level.ServerLevel level, ServerPlayer caster, ManasSkillInstance skillInstance, org.cyvitix.fate_tensura_addon.entity.KazikliBeySpikeEntity spike, Vec3 spawnPos) {
        // A zero-size box at the point, inflated by 1.5 on every side.
        AABB region = new AABB(spawnPos, spawnPos).inflate(CORROSION_CHECK_RADIUS);
        // Target filtering is delegated to KazikliBeyAntiArmySkill.isValidTarget, so this skill
        // hits the same set of targets as that one.
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, region, candidate -> KazikliBeyAntiArmySkill.isValidTarget(candidate, caster));
        if (nearby.isEmpty()) {
            return;
        }
        float bonusDamage = skillInstance.isMastered(caster) ? MASTERED_CORROSION_BONUS_DAMAGE : CORROSION_BONUS_DAMAGE;
        // One damage source, built from the new spike, is shared by every target hit in this call.
        DamageSource corrosionSource = spike.getDamageSource(TensuraDamageTypes.CORROSION, bonusDamage);
        for (LivingEntity hostile : nearby) {
            hostile.hurt(corrosionSource, bonusDamage);
        }
    }

    private boolean isInOwnTerritory(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            ServerLevel level = player.serverLevel();
            ChunkClaims claims = ChunkClaims.get(level);
            // Ownership is checked for the chunk holding the player's block, in the player's
            // current dimension, against the player's UUID; entities that are not players never
            // count as being in their own territory.
            return claims.isOwnedBy(level.dimension(), new net.minecraft.world.level.ChunkPos(player.blockPosition()), player.getUUID());
        }
        return false;
    }
}
