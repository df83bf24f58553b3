package org.cyvitix.fate_tensura_addon.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlockEntity;
import org.jetbrains.annotations.Nullable;

/**
 * The whole driver. Every so often, while the station has a chest, space and fuel, find one
 * thing to do: a block to mine, a tree to fell, a crop to harvest. Walk to it, use it,
 * then look for the next one.
 */
public class HelterSkelterWorkGoal extends Goal {

    private enum Task { MINE, FELL, SAPLING, WATER, HARVEST, TILL, SOW, SOW_HIPOKUTE, TEND, FERTILIZE, FILL, CLEAR }

    private static final Predicate<ItemStack> SAPLINGS = s -> s.is(ItemTags.SAPLINGS)
        && s.getItem() instanceof BlockItem;
    private static final Predicate<ItemStack> SEEDS = s -> s.getItem() instanceof BlockItem i
        && i.getBlock() instanceof CropBlock;

    private final HelterSkelterEntity hs;
    @Nullable private BlockPos target;
    @Nullable private Task task;
    private int workTicks;
    private int stuckTicks;
    private int repathTicks;
    private int cooldown;
    private double closest;
    /**
     * A hipokute at this age or above is harvested rather than tended.
     */
    private static final int HIPOKUTE_GROWN = 2;
    private static final int MAX_LEAVES = 160;

    public HelterSkelterWorkGoal(HelterSkelterEntity hs) {
        this.hs = hs;
        // With MOVE and LOOK claimed, other goals using these flags cannot run at the same time as
        // this one.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Nullable
    private WorkingStationBlockEntity station() {
        return hs.getRole() == HelterSkelterEntity.Role.WORK
            ? WorkingStationBlockEntity.at(hs.level(), hs.getStation()) : null;
    }

    @Override
    public boolean canUse() {
        // A combat target pre-empts work.
        if (hs.getRole() != HelterSkelterEntity.Role.WORK || hs.getTarget() != null) return false;
        // Only scan for work once a second.
        if (--cooldown > 0) return false;
        cooldown = 20;

        WorkingStationBlockEntity station = station();
        if (station == null || !(hs.level() instanceof ServerLevel level)) return false;
        if (!station.hasChest() || !station.hasSpace() || !station.hasFuel()) return false;

        switch (hs.getTool()) {
            case DRILL -> {
                target = station.mineTarget(hs.getUUID());
                task = target == null ? null : Task.MINE;
            }
            case CHAINSAW -> {
                collect(level, station);
                findLumber(level, station);
            }
            case TRACTOR -> findFarming(level, station);
            default -> target = null;
        }
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        // tick() clears target when a job is done, which ends the goal, so stop() runs and
        // releases any mining claim.
        return target != null && hs.getTarget() == null && station() != null;
    }

    @Override
    public void start() {
        // A fell takes four times as long as any other job, whatever tier the worker is.
        this.workTicks = hs.getGrade().workTicks * (task == Task.FELL ? 4 : 1);
        this.stuckTicks = 0;
        this.repathTicks = 0;
        this.closest = Double.MAX_VALUE;
    }

    @Override
    public void stop() {
        if (task == Task.MINE) {
            // This calls at() directly rather than station(), so the claim is still released when
            // the role is no longer WORK.
            WorkingStationBlockEntity station = WorkingStationBlockEntity.at(hs.level(), hs.getStation());
            if (station != null) station.releaseClaim(hs.getUUID());
        }
        target = null;
        task = null;
        hs.setWorking(false);
        hs.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (target == null || task == null) return;
        Vec3 centre = target.getCenter();
        hs.getLookControl().setLookAt(centre.x, centre.y, centre.z);

        // Reach is compared squared. For example, 4.5 becomes 20.25.
        double reach = task == Task.MINE ? 4.5 : 3.2;
        double distance = hs.distanceToSqr(centre);
        if (distance > reach * reach) {
            hs.setWorking(false);
            if (--repathTicks <= 0) {
                hs.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 1.0);
                repathTicks = 20;
            }
            // Track progress towards the target; any real approach resets the stuck counter.
            if (distance < closest - 0.25) {
                closest = distance;
                stuckTicks = 0;
            } else {
                stuckTicks++;
                boolean lumber = task == Task.FELL || task == Task.SAPLING;
                // Lumber jobs try cutting the leaves in the way every second before giving up.
                if (lumber && stuckTicks % 20 == 0 && clearLeaves(target)) {
                    stuckTicks = 0;
                    repathTicks = 0;
                } else if (stuckTicks > (lumber ? 300 : 100)) {
                    // Stuck too long: teleport next to the target.
                    hopNear(target);
                    stuckTicks = 0;
                    // closest is reset so that progress is measured again from the new spot.
                    closest = Double.MAX_VALUE;
                }
            }
            return;
        }

        hs.getNavigation().stop();
        hs.setWorking(true);

        if (hs.level() instanceof ServerLevel level && hs.tickCount % 6 == 0) {
            level.sendParticles(ParticleTypes.CLOUD, centre.x, centre.y + 0.4, centre.z, 1, 0.2, 0.1, 0.2, 0.01);
        }

        // workTicks only counts down while in reach. Walking does not use it up.
        if (--workTicks > 0) return;

        WorkingStationBlockEntity station = station();
        if (station != null && hs.level() instanceof ServerLevel level) {
            // Fuel is checked again because the job was picked some ticks ago. Fuel is burned only
            // when the job actually happened.
            if (station.hasFuel() && perform(level, station, target, task)) station.burn();
        }

        target = null;
        // Look for the next job right away.
        cooldown = 0;
    }

    /**
     * Breaks leaves in a short line from the worker towards the goal, up to three blocks
     * high. Returns whether any were cleared.
     */
    private boolean clearLeaves(BlockPos goal) {
        if (!(hs.level() instanceof ServerLevel level)) return false;
        Vec3 from = hs.position();
        Vec3 dir = new Vec3(goal.getX() + 0.5 - from.x, 0, goal.getZ() + 0.5 - from.z);
        // When the worker stands on the goal's column, the flat direction is almost zero, so the
        // look direction is used instead. Only its x and z parts matter below.
        if (dir.lengthSqr() < 1.0E-4) dir = hs.getLookAngle();
        dir = dir.normalize();

        int cleared = 0;
        // The cap is checked once per column, so one column can push the total past six, up to
        // eight. Step 0 is the worker's own column.
        for (int step = 0; step <= 3 && cleared < 6; step++) {
            BlockPos column = BlockPos.containing(from.x + dir.x * step, from.y, from.z + dir.z * step);
            for (int dy = 0; dy <= 2; dy++) {
                BlockPos p = column.above(dy);
                if (level.getBlockState(p).is(BlockTags.LEAVES)) {
                    level.destroyBlock(p, true, hs);
                    cleared++;
                }
            }
        }
        return cleared > 0;
    }

    /**
     * Teleports the worker to the nearest standable spot within two blocks of the target.
     */
    private void hopNear(BlockPos pos) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // This checks a 5x5x5 box of 125 spots. Ties keep the first spot found.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2))) {
            if (!standable(p)) continue;
            double d = p.distSqr(pos);
            if (d < bestDistance) {
                bestDistance = d;
                // betweenClosed reuses one mutable position, so the kept one must be copied.
                best = p.immutable();
            }
        }
        if (best == null) return;

        if (hs.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CLOUD, hs.getX(), hs.getY() + 1.0, hs.getZ(), 8, 0.3, 0.5, 0.3, 0.02);
        }
        hs.teleportTo(best.getX() + 0.5, best.getY(), best.getZ() + 0.5);
        hs.getNavigation().stop();
    }

    private boolean standable(BlockPos p) {
        Level level = hs.level();
        if (!level.getFluidState(p).isEmpty()) return false;
        // The spot must be free of fluid and have a sturdy top face beneath it.
        if (!level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) return false;
        return level.noCollision(hs, hs.getDimensions(hs.getPose()).makeBoundingBox(p.getX() + 0.5, p.getY(), p.getZ() + 0.5));
    }

    /**
     * Does the work. Returns whether the job was carried out, since the target was
     * looked at some ticks ago and may have changed since.
     */
    private boolean perform(ServerLevel level, WorkingStationBlockEntity station, BlockPos pos, Task job) {
        BlockState state = level.getBlockState(pos);
        switch (job) {
            case MINE -> {
                // Negative destroy speed means unbreakable. The claim is released on every path,
                // whether the mine succeeds or not.
                if (state.isAir() || state.getDestroySpeed(level, pos) < 0) {
                    station.releaseClaim(hs.getUUID());
                    return false;
                }
                // harvest() must run before the block is destroyed, because it reads the block
                // entity and state still in place. The destroy then passes false so the drops are
                // not duplicated.
                harvest(level, station, pos, state);
                level.destroyBlock(pos, false, hs);
                station.releaseClaim(hs.getUUID());
                return true;
            }
            case FELL -> {
                if (!state.is(BlockTags.LOGS)) return false;
                fell(level, station, pos, state);
                return true;
            }
            case SAPLING -> {
                ItemStack sapling = station.takeOne(SAPLINGS, null);
                if (sapling.isEmpty()) return false;
                return plant(level, station, pos, sapling);
            }
            case WATER -> {
                BlockPos above = pos.above();
                // A block above is broken with its drops falling into the world. They are not
                // stored.
                if (!level.getBlockState(above).isAir()) level.destroyBlock(above, true, hs);
                level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.BUCKET_EMPTY,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.6f, 1.0f);
                return true;
            }
            case HARVEST -> {
                if (state.getBlock() instanceof io.github.manasmods.tensura.block.HipokuteGrass hipokute) {
                    if (hipokute.getAge(state) < HIPOKUTE_GROWN) return false;
                    for (ItemStack drop : net.minecraft.world.level.block.Block.getDrops(state, level, pos,
                            null, hs, hs.getMainHandItem())) station.store(drop);
                    level.levelEvent(2001, pos, net.minecraft.world.level.block.Block.getId(state));
                    level.setBlockAndUpdate(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                    station.hipokuteGone(pos);
                    return true;
                }
                if (!(state.getBlock() instanceof CropBlock crop) || !crop.isMaxAge(state)) return false;
                java.util.List<ItemStack> drops = net.minecraft.world.level.block.Block.getDrops(
                    state, level, pos, null, hs, hs.getMainHandItem());
                // Keep one seed back for replanting and put everything else in the chest.
                ItemStack seed = crop.getCloneItemStack(level, pos, state);
                boolean replant = false;
                for (ItemStack drop : drops) {
                    // Only the first stack that matches the seed loses one item. For example,
                    // wheat with two seeds keeps one for replanting and stores the other. If no
                    // seed dropped, the crop is not replanted and the spot becomes air.
                    if (!replant && ItemStack.isSameItem(drop, seed)) {
                        drop.shrink(1);
                        replant = true;
                    }
                    if (!drop.isEmpty()) station.store(drop);
                }
                level.levelEvent(2001, pos, net.minecraft.world.level.block.Block.getId(state));
                // The replanted crop starts at age 0 from the kept drop. No seed is taken from the
                // station.
                level.setBlockAndUpdate(pos, replant ? crop.getStateForAge(0)
                    : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                return true;
            }
            case TILL -> {
                BlockPos above = pos.above();
                if (!level.getBlockState(above).isAir()) level.destroyBlock(above, true, hs);
                level.setBlockAndUpdate(pos, Blocks.FARMLAND.defaultBlockState());
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.HOE_TILL,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
                return true;
            }
            case SOW -> {
                BlockPos crop = pos.above();
                if (!level.getBlockState(crop).isAir()) return false;
                if (!level.getBlockState(pos).is(Blocks.FARMLAND)) return false;
                ItemStack seed = station.takeOne(SEEDS, null);
                if (seed.isEmpty() || !(seed.getItem() instanceof BlockItem item)) return false;
                BlockState planted = item.getBlock().defaultBlockState();
                if (!planted.canSurvive(level, crop)) {
                    // The seed cannot grow here, so it goes back into the chest.
                    station.store(seed);
                    return false;
                }
                level.setBlockAndUpdate(crop, planted);
                level.playSound(null, crop, net.minecraft.sounds.SoundEvents.CROP_PLANTED,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
                return true;
            }
            case SOW_HIPOKUTE -> {
                BlockPos crop = pos.above();
                if (!level.getBlockState(crop).isAir()) return false;
                if (!level.getBlockState(pos).is(Blocks.FARMLAND)) return false;
                // Needs a magic crystal as well as a seed.
                if (station.count(WorkingStationBlockEntity.MAGIC_CRYSTALS) <= 0) return false;
                ItemStack seed = station.takeOne(WorkingStationBlockEntity.HIPOKUTE_SEEDS, null);
                if (seed.isEmpty() || !(seed.getItem() instanceof net.minecraft.world.item.BlockItem item)) return false;
                BlockState planted = item.getBlock().defaultBlockState();
                if (!planted.canSurvive(level, crop)) { station.store(seed); return false; }
                station.takeOne(WorkingStationBlockEntity.MAGIC_CRYSTALS, null);
                level.setBlockAndUpdate(crop, planted);
                station.hipokuteChanged(crop);
                level.playSound(null, crop, net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.2f);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    crop.getX() + 0.5, crop.getY() + 0.4, crop.getZ() + 0.5, 4, 0.2, 0.2, 0.2, 0.0);
                return true;
            }
            case TEND -> {
                if (!(state.getBlock() instanceof io.github.manasmods.tensura.block.HipokuteGrass hipokute)) return false;
                // Advances a growing hipokute by one stage once the station says it is ready.
                int age = hipokute.getAge(state);
                if (age >= HIPOKUTE_GROWN) return false;
                if (!station.hipokuteReady(pos)) return false;
                // Age 0 goes to 1. Age 1 goes at random to 2 or 3, both at or above
                // HIPOKUTE_GROWN, so two tends make a plant harvestable.
                level.setBlockAndUpdate(pos, hipokute.getStateForAge(age == 0 ? 1 : (level.random.nextBoolean() ? 2 : 3)));
                station.hipokuteChanged(pos);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5, 3, 0.2, 0.2, 0.2, 0.0);
                return true;
            }
            case FERTILIZE -> {
                if (!(state.getBlock() instanceof CropBlock crop)) return false;
                if (crop.isMaxAge(state)) return false;
                if (!crop.isValidBonemealTarget(level, pos, state)) return false;
                if (station.takeOne(WorkingStationBlockEntity.BONE_MEAL, null).isEmpty()) return false;
                crop.performBonemeal(level, level.random, pos, state);
                level.levelEvent(1505, pos, 15);
                return true;
            }
            case CLEAR -> {
                if (state.isAir() || state.getDestroySpeed(level, pos) < 0
                    || level.getBlockEntity(pos) != null) return false;
                harvest(level, station, pos, state);
                level.destroyBlock(pos, false, hs);
                return true;
            }
            case FILL -> {
                if (station.takeOne(s -> s.is(net.minecraft.world.item.Items.DIRT), null).isEmpty()) return false;
                // Replaceable blocks such as plants or snow are overwritten without collecting
                // them.
                if (!state.isAir() && !state.canBeReplaced()) harvest(level, station, pos, state);
                // Whatever was there goes to the chest and the spot becomes dirt.
                level.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.ROOTED_DIRT_PLACE,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
                return true;
            }
        }
        return false;
    }

    /** Stores the block's drops in the station. */
    private void harvest(ServerLevel level, WorkingStationBlockEntity station, BlockPos pos, BlockState state) {
        BlockEntity be = level.getBlockEntity(pos);
        for (ItemStack drop : net.minecraft.world.level.block.Block.getDrops(state, level, pos, be, hs, hs.getMainHandItem())) {
            station.store(drop);
        }
    }

    private static final int MAX_LOGS = 96;

    /**
     * Takes every connected log of the tree rather than only the one asked for, stores the
     * drops and replants a matching sapling from the station if there is one.
     */
    private void fell(ServerLevel level, WorkingStationBlockEntity station, BlockPos base, BlockState baseState) {
        List<BlockPos> logs = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        java.util.ArrayDeque<BlockPos> queue = new java.util.ArrayDeque<>();
        queue.add(base);
        seen.add(base);
        // Breadth-first search from the base, stopping at MAX_LOGS logs. The base itself is always
        // the first entry.
        while (!queue.isEmpty() && logs.size() < MAX_LOGS) {
            BlockPos pos = queue.poll();
            logs.add(pos);
            // Neighbours on the same level and one above, diagonals included.
            for (int dx = -1; dx <= 1; dx++) {
                // dy never goes below 0, so the search never takes logs lower than the one it came
                // from.
                for (int dy = 0; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos next = pos.offset(dx, dy, dz);
                        // Stay within seven blocks of the trunk horizontally.
                        if (Math.abs(next.getX() - base.getX()) > 7 || Math.abs(next.getZ() - base.getZ()) > 7) continue;
                        // Every probed position goes into seen, logs or not, so each block is read
                        // at most once.
                        if (seen.add(next) && level.getBlockState(next).is(BlockTags.LOGS)) queue.add(next);
                    }
                }
            }
        }

        // The leaves go before the logs, while the logs still mark the shape of the tree.
        if (station.clearsLeaves()) clearLeaves(level, station, logs);

        for (BlockPos pos : logs) {
            BlockState state = level.getBlockState(pos);
            harvest(level, station, pos, state);
            // The drops already went to the station.
            level.destroyBlock(pos, false, hs);
        }
        level.playSound(null, base, net.minecraft.sounds.SoundEvents.AXE_STRIP,
            net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 0.7f);

        // Derive the matching sapling from the log's registry name; mangrove uses a propagule.
        String wood = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(baseState.getBlock()).getPath()
            .replace("stripped_", "").replace("_log", "").replace("_wood", "");
        String sapling = wood.equals("mangrove") ? "mangrove_propagule" : wood + "_sapling";
        ItemStack stack = station.takeOne(SAPLINGS,
            s -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().equals(sapling));
        if (!stack.isEmpty()) plant(level, station, base, stack);
    }

    /**
     * Takes the tree's leaves: starting next to its logs and spreading only through leaves
     * within five blocks (Manhattan) of one of them, up to a fixed limit.
     */
    private void clearLeaves(ServerLevel level, WorkingStationBlockEntity station, List<BlockPos> logs) {
        // The search is seeded from the six faces of every log, so leaves are only reached through
        // contact with the tree.
        Set<BlockPos> seen = new HashSet<>();
        java.util.ArrayDeque<BlockPos> queue = new java.util.ArrayDeque<>();
        for (BlockPos log : logs) {
            for (Direction d : Direction.values()) {
                BlockPos p = log.relative(d);
                if (seen.add(p) && level.getBlockState(p).is(BlockTags.LEAVES)) queue.add(p);
            }
        }
        int cleared = 0;
        while (!queue.isEmpty() && cleared < MAX_LEAVES) {
            BlockPos pos = queue.poll();
            BlockState state = level.getBlockState(pos);
            if (!state.is(BlockTags.LEAVES)) continue;
            // The leaf block itself is stored as well as its drops.
            station.store(new ItemStack(state.getBlock()));
            harvest(level, station, pos, state);
            level.destroyBlock(pos, false, hs);
            cleared++;
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                if (next.distManhattan(pos) <= 0) continue;
                if (seen.add(next) && level.getBlockState(next).is(BlockTags.LEAVES)
                    && nearAny(next, logs)) queue.add(next);
            }
        }
    }

    /** Whether the position is within five blocks (Manhattan) of any of the logs. */
    private static boolean nearAny(BlockPos pos, List<BlockPos> logs) {
        // This is a linear scan over up to MAX_LOGS logs for each leaf that is queued.
        for (BlockPos log : logs) if (log.distManhattan(pos) <= 5) return true;
        return false;
    }

    private boolean plant(ServerLevel level, WorkingStationBlockEntity station, BlockPos pos, ItemStack sapling) {
        // The cast relies on the stack being a BlockItem. SAPLINGS only admits BlockItems.
        BlockState state = ((BlockItem) sapling.getItem()).getBlock().defaultBlockState();
        if (!level.getBlockState(pos).canBeReplaced() || !level.getFluidState(pos).isEmpty()
            || !state.canSurvive(level, pos)) {
            station.store(sapling);
            return false;
        }
        level.setBlockAndUpdate(pos, state);
        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.GRASS_PLACE,
            net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
        return true;
    }

    private void choose(BlockPos pos, Task job) {
        // The target closest to the worker wins. On a tie the earlier one stays.
        if (target == null || hs.distanceToSqr(pos.getCenter()) < hs.distanceToSqr(target.getCenter())) {
            target = pos.immutable();
            task = job;
        }
    }

    /**
     * Picks up dropped tree items around the station and stores them, only during the
     * first part of every 100-tick cycle.
     */
    private void collect(ServerLevel level, WorkingStationBlockEntity station) {
        // Collection runs only while tickCount mod 100 is between 0 and 20. canUse scans about
        // every 20 calls, so this happens once or twice per cycle.
        if (hs.tickCount % 100 > 20) return;
        int r = station.lumberRadius() + 2;
        AABB area = new AABB(station.getBlockPos()).inflate(r, 8, r);
        for (net.minecraft.world.entity.item.ItemEntity item : level.getEntitiesOfClass(
                net.minecraft.world.entity.item.ItemEntity.class, area,
                e -> {
                    // Only what a tree drops.
                    ItemStack s = e.getItem();
                    return s.is(ItemTags.SAPLINGS) || s.is(ItemTags.LOGS)
                        || s.is(Items.APPLE) || s.is(Items.STICK);
                })) {
            // The item is copied into the station before the entity is discarded.
            station.store(item.getItem().copy());
            item.discard();
        }
    }

    private void findLumber(ServerLevel level, WorkingStationBlockEntity station) {
        target = null;
        BlockPos c = station.getBlockPos();
        int r = station.lumberRadius();

        // Only the base of a trunk standing on dirt, so each tree is one job rather than one per log.
        for (BlockPos pos : BlockPos.betweenClosed(c.offset(-r, -4, -r), c.offset(r, 8, r))) {
            if (!level.getBlockState(pos).is(BlockTags.LOGS)) continue;
            // This keeps only the lowest log of a stack. A trunk standing on another log is
            // skipped.
            if (level.getBlockState(pos.below()).is(BlockTags.LOGS)) continue;
            if (!level.getBlockState(pos.below()).is(BlockTags.DIRT)) continue;
            // Logs without leaves near the top are not a tree.
            if (!isTree(level, pos)) continue;
            choose(pos, Task.FELL);
        }

        // Felling comes before planting.
        if (target != null) return;

        if (station.count(SAPLINGS) == 0) return;

        // Saplings go on a grid every four blocks, searching each column downwards for
        // free space above dirt.
        int grid = ((r - 2) / 4) * 4;
        for (int dx = -grid; dx <= grid; dx += 4)
            for (int dz = -grid; dz <= grid; dz += 4) {
                // Keep the area right around the station free.
                if (Math.abs(dx) < 4 && Math.abs(dz) < 4) continue;
                // The column is searched from three above the station down to four below, stopping
                // at the first solid block.
                for (int dy = 3; dy >= -4; dy--) {
                    BlockPos pos = c.offset(dx, dy, dz);
                    BlockState here = level.getBlockState(pos);
                    if (level.getBlockState(pos.below()).is(BlockTags.DIRT) && here.canBeReplaced()
                        && level.getFluidState(pos).isEmpty() && !here.is(BlockTags.SAPLINGS)
                        && level.getBlockState(pos.above()).canBeReplaced()) {
                        choose(pos, Task.SAPLING);
                        break;
                    }
                    // Solid ground that is not dirt ends the search in this column.
                    if (!here.canBeReplaced()) break;
                }
            }
    }

    private void findFarming(ServerLevel level, WorkingStationBlockEntity station) {
        target = null;
        BlockPos c = station.getBlockPos();

        // Only Gold workers sow hipokute, and only with seeds and magic crystals in stock.
        boolean hipokute = hs.getGrade() == HelterSkelterEntity.Grade.GOLD && station.growsHipokute()
            && station.count(WorkingStationBlockEntity.HIPOKUTE_SEEDS) > 0
            && station.count(WorkingStationBlockEntity.MAGIC_CRYSTALS) > 0;
        boolean seeds = hipokute || station.count(SEEDS) > 0;
        // Gold workers also tend growing hipokute.
        boolean tender = hs.getGrade() == HelterSkelterEntity.Grade.GOLD && station.growsHipokute();
        boolean boneMeal = station.count(WorkingStationBlockEntity.BONE_MEAL) > 0;
        // Filling takes a dirt from the chests, so soil is refilled only while dirt is in stock.
        boolean dirt = station.count(s -> s.is(net.minecraft.world.item.Items.DIRT)) > 0;
        int r = station.fieldRadius();

        // Every cell is sorted into its job list in a single pass over the field.
        List<BlockPos> water = new ArrayList<>();       // soil with no water
        List<BlockPos> harvest = new ArrayList<>();     // mature crop
        List<BlockPos> tend = new ArrayList<>();        // hipokute not yet grown
        List<BlockPos> till = new ArrayList<>();        // open dirt
        List<BlockPos> sow = new ArrayList<>();         // tilled, empty
        List<BlockPos> fertilize = new ArrayList<>();   // growing
        List<BlockPos> terraform = new ArrayList<>();
        java.util.Map<BlockPos, Task> shaping = new HashMap<>();

        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                // Skip the 3x3 around the station.
                if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) continue;

                // The soil layer is one block below the station. The crop layer is the station's
                // own level.
                BlockPos soil = c.offset(dx, -1, dz);
                BlockPos crop = soil.above();
                BlockState soilState = level.getBlockState(soil);
                BlockState cropState = level.getBlockState(crop);

                // Leave block entities alone.
                if (level.getBlockEntity(soil) != null || level.getBlockEntity(crop) != null) continue;

                // Cells at 2 mod 4 on both axes are kept as water.
                boolean waterCell = Math.abs(dx) % 4 == 2 && Math.abs(dz) % 4 == 2;

                // Breakable soil that is neither tillable nor an existing water cell is refilled with dirt.
                if (dirt && !(waterCell && soilState.is(Blocks.WATER)) && !tillable(soilState)
                    && soilState.getDestroySpeed(level, soil) >= 0) {
                    terraform.add(soil);
                    shaping.put(soil, Task.FILL);
                    continue;
                }

                // Anything solid and breakable in the crop layer that is not a crop is cleared.
                if (!cropState.isAir() && !cropState.canBeReplaced() && !(cropState.getBlock() instanceof CropBlock)
                    && !(cropState.getBlock() instanceof io.github.manasmods.tensura.block.HipokuteGrass)
                    && cropState.getDestroySpeed(level, crop) >= 0) {
                    terraform.add(crop);
                    shaping.put(crop, Task.CLEAR);
                    continue;
                }

                if (waterCell) {
                    // Water is only placed where enclosed() holds, so it cannot flow out of its
                    // cell into the field.
                    if (!soilState.is(Blocks.WATER) && tillable(soilState) && cropState.canBeReplaced()
                        && enclosed(level, soil)) water.add(soil);
                    continue;
                }

                if (cropState.getBlock() instanceof CropBlock crops && crops.isMaxAge(cropState)) {
                    harvest.add(crop);
                    continue;
                }
                if (cropState.getBlock() instanceof io.github.manasmods.tensura.block.HipokuteGrass grass) {
                    if (grass.getAge(cropState) >= HIPOKUTE_GROWN) harvest.add(crop);
                    else if (tender && station.hipokuteReady(crop)) tend.add(crop);
                    continue;
                }

                if (boneMeal && cropState.getBlock() instanceof CropBlock crops1
                    && crops1.isValidBonemealTarget(level, crop, cropState)) {
                    fertilize.add(crop);
                    continue;
                }

                // A fluid in the crop layer blocks tilling.
                if (tillable(soilState) && !soilState.is(Blocks.FARMLAND) && cropState.canBeReplaced()
                    && level.getFluidState(crop).isEmpty()) till.add(soil);
                else if (seeds && soilState.is(Blocks.FARMLAND) && cropState.isAir()) sow.add(soil);
            }

        // Terraforming comes first, then the other jobs in priority order.
        for (BlockPos pos : terraform) choose(pos, shaping.get(pos));
        // choose() already set the task. Looking it up again works because BlockPos keys compare
        // by coordinates, so the immutable copy finds the entry.
        if (target != null) { task = shaping.get(target); return; }

        for (List<BlockPos> list : List.of(water, harvest, tend, till, sow, fertilize)) {
            // The lists are told apart by identity, not equals, because two empty ArrayLists are
            // equal and would all map to the first job. List.of keeps the same references, so ==
            // matches each list to its own job.
            Task job = list == water ? Task.WATER : list == harvest ? Task.HARVEST
                : list == tend ? Task.TEND
                : list == till ? Task.TILL : list == fertilize ? Task.FERTILIZE
                : hipokute ? Task.SOW_HIPOKUTE : Task.SOW;
            for (BlockPos pos : list) choose(pos, job);
            if (target != null) return;
        }
    }

    /** A vertical run of logs with leaves near its top counts as a tree. */
    private static boolean isTree(ServerLevel level, BlockPos base) {
        BlockPos top = base;
        // The loop climbs at most 24 logs. top ends on the highest log found.
        for (int i = 0; i < 24 && level.getBlockState(top.above()).is(BlockTags.LOGS); i++) {
            top = top.above();
        }
        // Leaves are looked for in a 5x5 box from one block below the top log to two above it.
        for (BlockPos p : BlockPos.betweenClosed(top.offset(-2, -1, -2), top.offset(2, 2, 2))) {
            if (level.getBlockState(p).is(BlockTags.LEAVES)) return true;
        }
        return false;
    }

    private static boolean tillable(BlockState state) {
        return state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK)
            || state.is(Blocks.DIRT_PATH) || state.is(Blocks.FARMLAND);
    }

    /**
     * Whether the soil is hemmed in: no horizontal neighbour is replaceable, other than
     * water, so water placed here will not spread.
     */
    private static boolean enclosed(ServerLevel level, BlockPos pos) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockState side = level.getBlockState(pos.relative(d));
            // Neighbouring water is allowed, so this cell can join water already present. Air on
            // any side counts as open.
            if (side.canBeReplaced() && !side.is(Blocks.WATER)) return false;
        }
        return true;
    }
}
