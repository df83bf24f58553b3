package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A Matou bug that does not fight. It digs out exposed terrain inside the owner's workshop
 * (interior, plus vault and hall at higher grades), never touching blueprint blocks, and puts
 * the drops into containers next to the core, or drops them where it stands.
 */
public class TunnelingWormEntity extends MatouBugEntity {
    public static final int DIG_TICKS = 30;

    @Nullable
    private BlockPos digTarget;
    @Nullable
    private BlockPos core;
    private int digTicks;
    private int approachTicks;
    /**
     * Why the worm isn't working, shown as a periodic particle hint:
     * 0 = working, 1 = no owned core in range, 2 = nothing left to dig.
     */
    private int idleReason;
    /** Game time before which no new search runs. */
    private long nextSearch;

    /** Per-dimension claim on a block: which worm last worked it, when, and the shared dig progress.
     *  A claim by another worm counts only if it was refreshed within the last 20 ticks. */
    private record Work(UUID worm, long seen, int progress) {}

    /**
     * Static and shared by every worm, keyed by dimension and then by BlockPos.asLong(). Entries
     * go when a block is dug or stops being terrain; stale ones are pruned during search.
     */
    private static final Map<ResourceKey<Level>, Map<Long, Work>> WORK =
            new ConcurrentHashMap<>();

    private static Map<Long, Work> work(ServerLevel level) {
        return WORK.computeIfAbsent(level.dimension(), k -> new ConcurrentHashMap<>());
    }

    private boolean claimedByOther(ServerLevel level, BlockPos p) {
        Work w = work(level).get(p.asLong());
        // A claim goes stale 20 ticks after its last refresh. Both approaching and digging refresh
        // it every tick, so a worm that stops working loses its claim within a second.
        return w != null && !w.worm().equals(getUUID()) && level.getGameTime() - w.seen() < 20;
    }

    private void claim(ServerLevel level, BlockPos p) {
        Work w = work(level).get(p.asLong());
        // A live claim by another worm is left alone. Otherwise this worm takes the claim and
        // keeps any stored progress, so work passes between worms without restarting.
        if (w != null && !w.worm().equals(getUUID()) && level.getGameTime() - w.seen() < 20) return;
        work(level).put(p.asLong(), new Work(getUUID(), level.getGameTime(), w == null ? 0 : w.progress()));
    }

    /**
     * Per worm: block key mapped to the game time until which search ignores that block.
     */
    private final Map<Long, Long> skipped = new HashMap<>();

    public TunnelingWormEntity(EntityType<? extends TunnelingWormEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override public BugKind kind() { return BugKind.TUNNELING_WORM; }

    @Override protected boolean fights() { return false; }

    /**
     * A newly born worm starts out standing, wandering around its birth spot.
     */
    @Override
    public void bornTo(Player owner) {
        super.bornTo(owner);
        setOrderedToSit(false);
        setInSittingPose(false);
        setWandering(true);
        setWanderPos(blockPosition());
    }

    @Override protected boolean busy() { return digTarget != null; }

    /** In work range: within 2.5 blocks horizontally and at most 2 blocks below the worm. */
    private boolean inReach(BlockPos p) {
        double dx = p.getX() + 0.5 - getX();
        double dz = p.getZ() + 0.5 - getZ();
        double dy = p.getY() - getY();
        // 6.25 is 2.5 squared. There is no upper limit, so any block above the worm is in reach if
        // it is close horizontally.
        return dx * dx + dz * dz <= 6.25 && dy >= -2;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || isBullet() || isOrderedToSit()) return;

        if (digTarget == null) {
            // A search runs at most once every 20 ticks, and never before nextSearch.
            if (tickCount % 20 == 0 && level.getGameTime() >= nextSearch) search(level);
            // Idle hint every 40 ticks: red dust without a core, green sparkles when nothing is left.
            if (digTarget == null && tickCount % 40 == 0) {
                if (idleReason == 1) {
                    level.sendParticles(new DustParticleOptions(new Vector3f(1f, 0.05f, 0.05f), 1.6f),
                            getX(), getY() + 0.7, getZ(), 12, 0.2, 0.15, 0.2, 0);
                } else if (idleReason == 2) {
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.6, getZ(), 4, 0.2, 0.1, 0.2, 0);
                }
            }
            return;
        }

        BlockState state = level.getBlockState(digTarget);
        // Checked every tick, since a player or another worm may have changed the block.
        if (!WorkshopBlueprint.Part.terrain(state)) {
            // Target is no longer terrain: drop it.
            work(level).remove(digTarget.asLong());
            digTarget = null;
            return;
        }

        if (!inReach(digTarget)) {
            claim(level, digTarget);
            // Mark the target and the worm while approaching.
            if (tickCount % 10 == 0) {
                level.sendParticles(ParticleTypes.ENCHANTED_HIT,
                        digTarget.getX() + 0.5, digTarget.getY() + 0.5, digTarget.getZ() + 0.5,
                        3, 0.3, 0.3, 0.3, 0);
                level.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.2f), 0.8f),
                        getX(), getY() + 0.2, getZ(), 3, 0.1, 0.05, 0.1, 0);
            }
            // Walk toward the target, at its height or the worm's, whichever is lower.
            if (tickCount % 10 == 0) {
                BlockPos goal = new BlockPos(digTarget.getX(),
                        Math.min(digTarget.getY(), blockPosition().getY()), digTarget.getZ());
                BrainUtils.setMemory(this, MemoryModuleType.WALK_TARGET, new WalkTarget(goal, 1.1F, 1));
            }
            // Only the local counter is cleared; the shared progress in the claim remains.
            digTicks = 0;
            // Stuck check: every 60 ticks of approach try to burrow next to the target;
            // after 300 ticks give up on it for a while.
            if (++approachTicks % 60 == 0 && burrowTo(level, digTarget)) return;
            if (approachTicks > 300) {
                // 6000 ticks is five minutes at 20 ticks per second.
                skipped.put(digTarget.asLong(), level.getGameTime() + 6000); // skipped for 6000 ticks
                digTarget = null;
                approachTicks = 0;
            }
            return;
        }
        approachTicks = 0;

        // Dig: progress is kept in the shared claim, so several worms on one block add up.
        long key = digTarget.asLong();
        Work w = work(level).get(key);
        // Progress is read from any existing claim and written back under this worm, so each worm
        // on the block adds one per tick. Two worms on one block reach DIG_TICKS (30) in 15 ticks.
        int progress = (w == null ? 0 : w.progress()) + 1;
        // This put takes the claim even from a live claim by another worm. Refreshing seen every
        // tick keeps it live.
        work(level).put(key, new Work(getUUID(), level.getGameTime(), progress));
        digTicks = progress;
        getNavigation().stop();
        BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
        getLookControl().setLookAt(digTarget.getX() + 0.5, digTarget.getY() + 0.5, digTarget.getZ() + 0.5);
        // Drill effects every 4 ticks: crumbs from the block and under the worm, hit sound, cracks.
        if (tickCount % 4 == 0) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    digTarget.getX() + 0.5, digTarget.getY() + 0.5, digTarget.getZ() + 0.5,
                    10, 0.35, 0.35, 0.35, 0.08);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    getX(), getY() + 0.3, getZ(), 4, 0.15, 0.1, 0.15, 0.05);
            level.playSound(null, digTarget, state.getSoundType().getHitSound(), SoundSource.BLOCKS, 0.6F, 0.8F);
            // Crack stage 0..9 from the dig progress.
            level.destroyBlockProgress(getId(), digTarget, Math.min(9, digTicks * 10 / DIG_TICKS));
        }
        if (digTicks < DIG_TICKS) return;

        // Progress filled: remove the block and store its drops.
        work(level).remove(key);
        // Drops come from the state read at the start of this tick, with no block entity, and are
        // stored before the block is removed.
        for (ItemStack drop : Block.getDrops(state, level, digTarget, null)) {
            store(level, drop);
        }
        // -1 clears the crack overlay set under this worm's entity id.
        level.destroyBlockProgress(getId(), digTarget, -1);
        // removeBlock spawns no drops, so items are not doubled with the stored ones.
        level.removeBlock(digTarget, false);
        level.playSound(null, digTarget, state.getSoundType().getBreakSound(), SoundSource.BLOCKS, 0.8F, 0.9F);
        digTarget = null;
        digTicks = 0;
    }

    /**
     * Picks the nearest exposed terrain block in the owner's workshop region that is not part of
     * any grade's blueprint. Blocks claimed by other worms are used only as a fallback to help with.
     */
    private void search(ServerLevel level) {
        // Set first, so that finding no core also waits 200 ticks before the next search.
        nextSearch = level.getGameTime() + 200;
        core = MatouCoreBlockEntity.nearestOwned(level, blockPosition(), getOwnerUUID(), 48);
        if (core == null) {
            idleReason = 1; // no owned core within 48 blocks
            return;
        }
        // The interior always comes from the grade 1 blueprint, whatever the core's grade.
        AABB inside = WorkshopBlueprint.forGrade(MagusFamily.MATOU, 1).interior(core);
        // Falls back to north when the block entity at core is not a Matou core.
        Direction front = level.getBlockEntity(core) instanceof MatouCoreBlockEntity c ? c.front() : Direction.NORTH;
        // Shell = every non-door blueprint slot of every grade; those blocks are never dug.
        Set<Long> shell = new HashSet<>();
        for (int g = 1; g <= WorkshopBlueprint.maxGrade(MagusFamily.MATOU); g++) {
            WorkshopBlueprint bp = WorkshopBlueprint.forGrade(MagusFamily.MATOU, g);
            for (WorkshopBlueprint.Slot s : bp.slots()) {
                // Door slots stay out of the shell, so terrain in a doorway can still be dug.
                if (s.part() != WorkshopBlueprint.Part.DOOR) shell.add(bp.worldPos(core, front, s).asLong());
            }
        }

        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Region: interior from core level up, plus the vault (grade 2+) and the hall (grade 3+).
        List<BlockPos> region = new ArrayList<>();
        // betweenClosed is inclusive, so the exclusive AABB maxima are reduced by one. Its
        // positions are reused mutable objects, hence immutable(). The interior starts at the
        // core's own height.
        BlockPos.betweenClosed((int) inside.minX, core.getY(), (int) inside.minZ,
                (int) inside.maxX - 1, (int) inside.maxY - 1, (int) inside.maxZ - 1)
                .forEach(p -> region.add(p.immutable()));
        if (level.getBlockEntity(core) instanceof MatouCoreBlockEntity ce && ce.grade() >= 2) {
            AABB vault = MatouCoreBlockEntity.vaultInside(core);
            // The vault scan starts 14 blocks below the core (y - 15 + 1).
            BlockPos.betweenClosed((int) vault.minX, core.getY() - 15 + 1, (int) vault.minZ,
                    (int) vault.maxX - 1, (int) vault.maxY - 1, (int) vault.maxZ - 1)
                    .forEach(p -> region.add(p.immutable()));
        }
        if (level.getBlockEntity(core) instanceof MatouCoreBlockEntity ceVault && ceVault.grade() >= 3) {
            AABB hall = MatouCoreBlockEntity.hallInside(core);
            // The hall scan starts 34 blocks below the core (y - 35 + 1).
            BlockPos.betweenClosed((int) hall.minX, core.getY() - 35 + 1, (int) hall.minZ,
                    (int) hall.maxX - 1, (int) hall.maxY - 1, (int) hall.maxZ - 1)
                    .forEach(p -> region.add(p.immutable()));
        }
        // Unclaimed blocks are preferred; the nearest block claimed by another worm is kept as a fallback.
        BlockPos help = null;
        double helpD = Double.MAX_VALUE;
        long now = level.getGameTime();
        // Stale claims are pruned only here, when some worm searches.
        work(level).values().removeIf(w -> now - w.seen() > 200); // drop claims not seen for 200 ticks
        for (BlockPos p : region) {
            if (shell.contains(p.asLong())) continue;
            BlockState s = level.getBlockState(p);
            if (!WorkshopBlueprint.Part.terrain(s)) continue;
            if (!exposed(level, p)) continue; // only blocks touching air
            if (claimedByOther(level, p)) {
                // Helping candidates are ranked by horizontal distance only.
                double hx = p.getX() - getX(), hz = p.getZ() - getZ();
                double hd = hx * hx + hz * hz;
                if (hd < helpD) { helpD = hd; help = p.immutable(); }
                continue;
            }
            Long until = skipped.get(p.asLong());
            if (until != null && until > level.getGameTime()) continue;
            double dx = p.getX() - getX(), dz = p.getZ() - getZ();
            // Height term example: a block 4 below the worm lowers the score by 1, and one 4 above
            // raises it by 1.
            double d = dx * dx + dz * dz + (p.getY() - getY()) * 0.25; // lower blocks are slightly preferred
            if (d < bestD) { bestD = d; best = p.immutable(); }
        }
        // The fallback help block is not claimed here. While walking, the claim stays with the
        // other worm; once in reach, the dig step takes it over.
        digTarget = best != null ? best : help;
        approachTicks = 0;
        if (best != null) claim(level, best);
        // With 0, the next search runs on the first tick count divisible by 20 after this target
        // ends, instead of 200 ticks later.
        if (digTarget != null) nextSearch = 0; // found: search again right after this block
        idleReason = digTarget != null ? 0 : 2; // idle: core found but nothing left to dig
        // Drop expired skips.
        skipped.values().removeIf(t -> t <= level.getGameTime());
    }

    /**
     * Teleports the worm to a free spot beside the target, dropping up to 8 blocks down to find
     * ground. False if no neighbour of the target is free.
     */
    private boolean burrowTo(ServerLevel level, BlockPos target) {
        BlockPos spot = null;
        double best = Double.MAX_VALUE;
        // For each free neighbour, go down to the first solid block and stand on it; keep the closest.
        for (Direction d : Direction.values()) {
            BlockPos p = target.relative(d);
            // A neighbour is free when it has no collision shape, not only when it is air.
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) continue;
            BlockPos floor = p.below();
            // Walks down at most to 8 blocks below the free neighbour.
            while (floor.getY() > p.getY() - 8 && level.getBlockState(floor).getCollisionShape(level, floor).isEmpty()) {
                floor = floor.below();
            }
            BlockPos stand = floor.above();
            if (level.getBlockState(stand).getCollisionShape(level, stand).isEmpty()) {
                // Ranked by distance from the worm, not from the target.
                double dist = stand.distSqr(blockPosition());
                if (dist < best) { best = dist; spot = stand; }
            }
        }
        if (spot == null) return false;
        // Block particles at the departure and arrival points.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(target)),
                getX(), getY() + 0.2, getZ(), 12, 0.2, 0.1, 0.2, 0.05);
        teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(target)),
                getX(), getY() + 0.2, getZ(), 12, 0.2, 0.1, 0.2, 0.05);
        level.playSound(null, spot, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.NEUTRAL, 0.8F, 0.7F);
        return true;
    }

    /** True if any of the six neighbours is air. */
    private static boolean exposed(ServerLevel level, BlockPos p) {
        for (Direction d : Direction.values()) {
            // Only air counts. Water or other non-air blocks beside p do not make it exposed.
            if (level.getBlockState(p.relative(d)).isAir()) return true;
        }
        return false;
    }

    private void store(ServerLevel level, ItemStack stack) {
        if (core != null) {
            // Each block touching the core is asked for a handler from the side facing the core.
            // The leftover passes on to the next one.
            for (Direction d : Direction.values()) {
                IItemHandler h = level.getCapability(
                        Capabilities.ItemHandler.BLOCK, core.relative(d), d.getOpposite());
                if (h != null) {
                    stack = ItemHandlerHelper.insertItemStacked(h, stack, false);
                    if (stack.isEmpty()) return;
                }
            }
        }
        // Reached with the remainder when no handler takes everything, or at once when no core is
        // known.
        Block.popResource(level, blockPosition(), stack);
    }
}
