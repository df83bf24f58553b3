/*
 * Turns a workshop core's built plans into a list of rebuild jobs for the core's current theme,
 * and hands the jobs out one at a time. `jobs()` keeps one cached survey per core in a static map
 * and calls `scan()` when a new survey is needed. `scan()` walks every slot of every built
 * blueprint and compares the loaded world block with the theme's block. `has()` reports whether
 * any work is waiting. `next()` picks the nearest job that a caller's predicate accepts and
 * removes it from the cached list, so a later call before the rescan does not return it again.
 */
package org.cyvitix.fate_tensura_addon.magus.work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

import org.cyvitix.fate_tensura_addon.magus.workshop.CastleTheme;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Finds blocks of the built castle that do not match the chosen theme, or stairs that are turned wrong, and hands them out as jobs. Surveys are cached per core and rescanned every 200 ticks or when the theme changes.
 */
public final class Architect {
    private Architect() {
    }

    /**
     * A single unit of work; `want` is the theme's block, and `turn` is true when the block is
     * already right and only its stair facing or half is wrong, false when the block itself must
     * be replaced.
     */
    public record Job(BlockPos pos, WorkshopBlueprint.Slot slot, Block want, boolean turn) {
    }

    /**
     * `at` is the game time of the scan and `theme` the theme it was made for; keeping the theme
     * lets a theme change invalidate the survey early.
     */
    private record Survey(long at, CastleTheme theme, List<Job> jobs) {
    }

    /**
     * Keyed by dimension id plus the core's packed position; entries are only added or replaced
     * here, never removed.
     */
    private static final Map<String, Survey> SURVEYS = new HashMap<>();

    private static List<Job> jobs(ServerLevel level, WorkshopCoreBlockEntity core) {
        // The dimension is part of the key so that cores at the same coordinates in different
        // dimensions keep separate surveys.
        String key = level.dimension().location() + "@" + core.getBlockPos().asLong();
        Survey survey = SURVEYS.get(key);
        // For example, a survey taken at tick 1000 is reused through tick 1199, and tick 1200
        // triggers a rescan.
        if (survey == null || survey.theme() != core.theme() || level.getGameTime() - survey.at() >= 200) {
            survey = new Survey(level.getGameTime(), core.theme(), scan(level, core));
            SURVEYS.put(key, survey);
        }
        return survey.jobs();
    }

    /**
     * Returns a fresh mutable list; under `AS_BUILT` it is empty because nothing is retargeted.
     */
    private static List<Job> scan(ServerLevel level, WorkshopCoreBlockEntity core) {
        List<Job> jobs = new ArrayList<>();
        CastleTheme theme = core.theme();
        if (theme == CastleTheme.AS_BUILT) {
            return jobs;
        }
        Direction front = core.front();
        for (WorkshopBlueprint bp : core.builtPlans()) {
            for (WorkshopBlueprint.Slot slot : bp.slots()) {
                if (bp.overriddenAt(slot)) {
                    //overridden slots are left alone
                    continue;
                }
                // A null block means the theme has nothing for this slot, so the slot is skipped.
                Block want = theme.blockFor(slot);
                if (want == null) {
                    continue;
                }
                // Maps the slot's blueprint-relative position into world space from the core's
                // position and facing.
                BlockPos pos = bp.worldPos(core.getBlockPos(), front, slot);
                // Unloaded positions are skipped rather than read; they can still be picked up by
                // a later rescan once loaded.
                if (!level.isLoaded(pos)) {
                    continue;
                }
                BlockState current = level.getBlockState(pos);
                if (current.is(want)) {
                    //right block - only wrong when it is a stair facing the wrong way or upside down
                    if (slot.facing() != null
                            && current.getBlock() instanceof StairBlock
                            && (current.getValue(StairBlock.FACING)
                            != WorkshopBlueprint.worldFacing(front, slot.facing())
                            || current.getValue(StairBlock.HALF) != Half.BOTTOM)) {
                        // The job keeps the same target block and is flagged as a turn.
                        jobs.add(new Job(pos.immutable(), slot, want, true));
                    }
                    continue;
                }
                if (current.isAir()
                        || current.canBeReplaced()
                        || current.hasBlockEntity()
                        || current.getDestroySpeed(level, pos) < 0.0F) {
                    //air, replaceable, block entities and unbreakable blocks are not swapped
                    continue;
                }
                // A swap job is only queued if the slot's part accepts the theme block's default
                // state at this position.
                if (slot.part().accepts(level, pos, want.defaultBlockState())) {
                    jobs.add(new Job(pos.immutable(), slot, want, false));
                }
            }
        }
        return jobs;
    }

    public static boolean has(ServerLevel level, WorkshopCoreBlockEntity core) {
        // The `AS_BUILT` check short-circuits, so no survey is built or cached for unthemed cores.
        return core.theme() != CastleTheme.AS_BUILT && !jobs(level, core).isEmpty();
    }

    @Nullable
    public static Job next(ServerLevel level, WorkshopCoreBlockEntity core, BlockPos near, Predicate<Job> can) {
        List<Job> jobs = jobs(level, core);
        Job best = null;
        double bestD = Double.MAX_VALUE;
        for (Job job : jobs) {
            if (!can.test(job)) {
                continue;
            }
            double d = job.pos().distSqr(near);
            if (d < bestD) {
                bestD = d;
                best = job;
            }
        }
        if (best != null) {
            //a taken job stays out of the cached list until the next rescan
            jobs.remove(best);
        }
        return best;
    }
}
