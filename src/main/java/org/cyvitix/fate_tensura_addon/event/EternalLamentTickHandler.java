package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

/**
 * Server-side tick handler for {@link org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill#ETERNAL_LAMENT}.
 *
 * The skill creates a persistent zone (block-position + owner UUID) stored in the owner's skill tag.
 * This handler applies the zone effects every 10 server ticks:
 *   - Rain (first 10 seconds / 200 ticks): Damage + Curse, blood particles
 *   - Ground carpet (after 2 seconds / 40 ticks throughout): Curse, blood-carpet particles
 *   - Phase boundary: after 10 seconds rain stops, keeping ground carpet only
 *   - Total duration: 20 seconds (400 ticks)
 */
public final class EternalLamentTickHandler {
    private static final int RAIN_PARTICLES_PER_CHECK = 120;
    private static final double RAIN_SPAWN_HEIGHT_ABOVE_GROUND = 10.0;
    private static final int GROUND_PARTICLES_PER_CHECK = 30;

    private EternalLamentTickHandler() {}

    public static void init() {
        EntityEvents.LIVING_POST_TICK.register(EternalLamentTickHandler::tick);
    }

    private static void tick(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel serverLevel)) return;
        LivingEntity owner = entity;
        // Each entity is checked on its own tickCount, every 10 ticks. The 20-tick curse below
        // therefore lasts across two checks and never lapses while the zone holds.
        if (owner.tickCount % 10 != 0) return;

        ManasSkillInstance skillInstance = SkillAPI.getSkillsFrom(owner)
                .getSkill(NoblePhantasmFateSkill.ETERNAL_LAMENT.get())
                .orElse(null);
        if (skillInstance == null) return;

        CompoundTag tag = skillInstance.getOrCreateTag();
        if (!tag.contains("fate_eternal_lament_zone")) return;

        CompoundTag zoneTag = tag.getCompound("fate_eternal_lament_zone");
        UUID zoneOwner = zoneTag.getUUID("owner");
        // A zone tag whose stored owner is a different entity is skipped and left in place, never
        // removed here.
        if (!zoneOwner.equals(owner.getUUID())) return;

        BlockPos center = new BlockPos(
                zoneTag.getInt("x"),
                zoneTag.getInt("y"),
                zoneTag.getInt("z")
        );
        long startTick = zoneTag.getLong("start");
        // Age is taken from world game time rather than tickCount. For example, start 1000 and now
        // 1250 gives age 250, so rain is over (at least 200) and the carpet runs (at least 40).
        long age = serverLevel.getGameTime() - startTick;

        // Zone expired: keep for 20 seconds total
        long zoneDuration = 400L;
        // Expiry is only seen on a check tick, so the tag can outlive 400 ticks by up to 9 ticks.
        if (age >= zoneDuration) {
            tag.remove("fate_eternal_lament_zone");
            return;
        }
        long rainDuration = 200L;
        long curseHoldDuration = 40L;

        // Rain phase: active only while rainDuration is still running.
        if (age < rainDuration) applyRain(serverLevel, owner, center);
        // Ground carpet + curse: active from 2 seconds until the skill ends.
        if (age >= curseHoldDuration) applyGround(serverLevel, owner, center);
    }

    // ── Rain phase ─────────────────────────────────────────────────────────

    private static void applyRain(ServerLevel serverLevel, LivingEntity owner, BlockPos center) {
        double radius = 20.0;
        double r      = radius;
        // Damage + Curse: target must be directly under open sky (no solid block above them)
        AABB aabb = new AABB(center).inflate(r);
        for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class, aabb, e -> e != owner)) {
            // Only apply if the entity has clear sky above their head
            if (!serverLevel.canSeeSky(living.blockPosition())) continue;

            // At 3 damage per check, the roughly 20 checks in the 200-tick rain deal up to about
            // 60 before reductions.
            living.hurt(owner.damageSources().magic(), 3.0f);
            living.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.CURSE),
                    20, 2));
        }

        // Blood rain particles above ground at randomised horizontal positions
        for (double[] pos : sampleGroundPositions(serverLevel, center, r, RAIN_PARTICLES_PER_CHECK)) {
            serverLevel.sendParticles(AllParticles.BLOOD_RAIN.get(),
                    pos[0], pos[1] + RAIN_SPAWN_HEIGHT_ABOVE_GROUND, pos[2], 1, 0, 0, 0, 0);
        }
    }

    // ── Ground carpet phase ────────────────────────────────────────────────

    private static void applyGround(ServerLevel serverLevel, LivingEntity owner, BlockPos center) {
        double radius = 20.0;
        // Curse: no sky check needed
        AABB aabb = new AABB(center).inflate(radius);
        for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class, aabb, e -> e != owner)) {
            living.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.CURSE),
                    20, 1));
        }

        // Blood-carpet particles on the ground — sampled across the whole radius
        for (double[] pos : sampleGroundPositions(serverLevel, center, radius, GROUND_PARTICLES_PER_CHECK)) {
            serverLevel.sendParticles(AllParticles.BLOOD_CARPET.get(), pos[0], pos[1] + 0.05, pos[2], 1, 0, 0, 0, 0);
        }
    }

    // ── Shared utility ─────────────────────────────────────────────────────

    /**
     * Returns a list of {@code [x, groundY, z]} samples inside the zone radius.
     * Draws up to {@code maxSamples} random offsets; offsets outside the circle are skipped.
     */
    private static List<double[]> sampleGroundPositions(ServerLevel serverLevel, BlockPos center, double radius, int maxSamples) {
        List<double[]> result = new ArrayList<>(maxSamples);
        // Random sampling across the square around the center.
        for (int i = 0; i < maxSamples; i++) {
            // Each offset is uniform in [-radius, radius), a square around the center.
            double dx = (serverLevel.random.nextDouble() * 2 - 1) * radius;
            double dz = (serverLevel.random.nextDouble() * 2 - 1) * radius;
            // Keep it inside the circle
            if (dx * dx + dz * dz > radius * radius) continue;

            // The +0.5 measures offsets from the middle of the center block.
            double worldX = center.getX() + 0.5 + dx;
            double worldZ = center.getZ() + 0.5 + dz;
            // Math.floor keeps negative coordinates on the right column, so -0.3 gives -1 where a
            // plain cast would give 0.
            int groundY = serverLevel.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) Math.floor(worldX),
                    (int) Math.floor(worldZ));
            result.add(new double[]{worldX, groundY, worldZ});
        }
        return result;
    }
}
