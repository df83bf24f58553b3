package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * While an entity with Lady of the Lake is sprinting, turns surface water sources within
 * a small radius into platform blocks. Each platform expires 15 ticks after it was last
 * refreshed and is turned back into water.
 */
public class LadyOfTheLakeTickHandler {

    /** Platform radius in blocks. */
    private static final int RADIUS = 2;
    /**
     * A platform reverts 15 ticks after its last refresh.
     */
    private static final long DURATION_TICKS = 15L;
    /**
     * Keyed by GlobalPos so identical coordinates in different dimensions stay separate. The value
     * is the server tick at which the platform expires.
     */
    private static final Map<GlobalPos, Long> ACTIVE_PLATFORMS = new HashMap<>();
    /**
     * Starting at -1 makes the first tick always sweep.
     */
    private static long lastSweepTick = -1L;

    private LadyOfTheLakeTickHandler() {}

    public static void init() {
        // Runs after every living entity's tick.
        EntityEvents.LIVING_POST_TICK.register(LadyOfTheLakeTickHandler::tick);
    }

    private static void tick(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        MinecraftServer server = level.getServer();

        // Expired platforms are swept once per server tick.
        long now = server.getTickCount();
        // Many entities tick each server tick. This guard limits the sweep to once per tick.
        if (now != lastSweepTick) {
            lastSweepTick = now;
            sweepExpired(server, now);
        }

        // Only sprinting entities with the skill raise platforms.
        if (!entity.isSprinting()) return;
        // The cheap sprint check runs before the skill lookup.
        if (SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.LADY_OF_THE_LAKE.get()).isEmpty()) return;

        int centerX = entity.getBlockX();
        int centerZ = entity.getBlockZ();
        // Refreshed every tick while sprinting, so a platform placed at tick 100 expires at 115
        // unless refreshed again.
        long expireAt = now + DURATION_TICKS;

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // Keeps a disc instead of a square: radius 2 covers 13 columns.
                if (dx * dx + dz * dz > RADIUS * RADIUS) continue;
                tryPlacePlatform(level, centerX + dx, centerZ + dz, expireAt);
            }
        }
    }

    /**
     * Turns the topmost block of this (x, z) column into a platform if it is a water
     * source with air above it. Otherwise no-op.
     */
    private static void tryPlacePlatform(ServerLevel level, int x, int z, long expireAt) {
        // Water counts as motion-blocking, so this is the first position above the topmost water
        // or solid block. The y of 0 passed in is ignored.
        BlockPos feetPos = level.getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, 0, z)
        );
        BlockPos surfacePos = feetPos.below();
        GlobalPos key = GlobalPos.of(level.dimension(), surfacePos);

        // If we already have a platform here, just refresh its expiry.
        if (ACTIVE_PLATFORMS.containsKey(key)) {
            ACTIVE_PLATFORMS.put(key, expireAt);
            return;
        }

        boolean feetSpotIsAir = level.getBlockState(feetPos).isAir();
        net.minecraft.world.level.material.FluidState surfaceFluid = level.getFluidState(surfacePos);
        boolean isWaterSource =
                surfaceFluid.is(net.minecraft.tags.FluidTags.WATER)
                        && surfaceFluid.isSource();

        // Only a water source with air directly above becomes a platform. Flowing or covered water
        // is skipped.
        if (!feetSpotIsAir) return;
        if (!isWaterSource) return;

        level.setBlockAndUpdate(surfacePos, Fate_tensura_addon.LADY_OF_THE_LAKE_PLATFORM.get().defaultBlockState());
        ACTIVE_PLATFORMS.put(key, expireAt);
    }

    /**
     * Drain expired platforms, converting them back to water.
     */
    private static void sweepExpired(MinecraftServer server, long now) {
        // Removing through the iterator avoids concurrent modification while iterating.
        java.util.Iterator<Map.Entry<GlobalPos, Long>> it = ACTIVE_PLATFORMS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<GlobalPos, Long> entry = it.next();
            // Expiry is inclusive: an entry expiring at 115 is swept at tick 115.
            if (now < entry.getValue()) continue;

            GlobalPos pos = entry.getKey();
            ServerLevel level = server.getLevel(pos.dimension());
            // Water is restored only if the platform block is still there. A replaced block is
            // left alone, and an entry for a missing level is just dropped.
            if (level != null && level.getBlockState(pos.pos()).is(Fate_tensura_addon.LADY_OF_THE_LAKE_PLATFORM.get())) {
                level.setBlockAndUpdate(pos.pos(), Blocks.WATER.defaultBlockState());
            }
            it.remove();
        }
    }
}
