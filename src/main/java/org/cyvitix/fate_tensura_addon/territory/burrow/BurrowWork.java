package org.cyvitix.fate_tensura_addon.territory.burrow;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

// Hands out and tracks the work mice do on the pieces of a burrow.
public final class BurrowWork {

    private BurrowWork() {
    }

    public record Job(Burrows.Burrow burrow, Burrows.Piece piece, BurrowPieces.Op op) {
    }

    /**
     * at is the game time when the claim was made.
     */
    private record Claim(UUID mouse, long at) {
    }

    private static final int MAX_TRIES = 3;
    /**
     * 400 ticks, or 20 seconds.
     */
    private static final int CLAIM_TICKS = 20 * 20;
    /**
     * 600 ticks, or 30 seconds without work, before a piece can count as stalled.
     */
    private static final int STALL_TICKS = 30 * 20;

    /**
     * Keyed weakly by piece, so entries vanish once a piece is no longer referenced. LAST holds
     * the game time of the last job worked on each piece.
     */
    private static final Map<Burrows.Piece, Long> LAST = new WeakHashMap<>();
    private static final Map<Burrows.Piece, List<BurrowPieces.Op>> OPS = new WeakHashMap<>();
    private static final Map<Burrows.Piece, List<BurrowPieces.Op>> RAW = new WeakHashMap<>();
    // failed attempts per block, per piece; a block is given up after MAX_TRIES
    private static final Map<Burrows.Piece, Map<BlockPos, Integer>> TRIES = new WeakHashMap<>();
    // which mouse took which block and when; a claim lapses after CLAIM_TICKS
    private static final Map<BlockPos, Claim> CLAIMS = new HashMap<>();

    // The piece's ops with overlaps against the other pieces removed, cached
    // until invalidate.
    public static List<BurrowPieces.Op> ops(Burrows.Burrow b, Burrows.Piece p) {
        List<BurrowPieces.Op> cached = OPS.get(p);
        // The cached list is shared by every caller and reflects b.pieces as it was on the first
        // call.
        if (cached != null) return cached;
        // a shell is dropped where another piece works the same block; a lining
        // is dropped where another piece does real work there, or where an
        // earlier piece already lines it
        Set<BlockPos> others = new HashSet<>();
        Set<BlockPos> work = new HashSet<>();
        Set<BlockPos> earlier = new HashSet<>();
        // Pieces listed before p count as earlier; the flag turns off once p itself is reached.
        boolean before = true;
        for (Burrows.Piece o : b.pieces) {
            if (o == p) { before = false; continue; }
            for (BurrowPieces.Op op : raw(b, o)) {
                // Other pieces' shells never cause anything of p's to be dropped.
                if (op.shell()) continue;
                others.add(op.pos());
                if (!op.lining()) work.add(op.pos());
                else if (before) earlier.add(op.pos());
            }
        }
        List<BurrowPieces.Op> ops = new ArrayList<>();
        for (BurrowPieces.Op op : raw(b, p)) {
            // For example, if p and an earlier piece both line a block, only the earlier piece
            // keeps it. If any other piece digs there, p's lining is dropped as well.
            if (op.shell() ? others.contains(op.pos())
                    : op.lining()
                            && (work.contains(op.pos()) || earlier.contains(op.pos()))) {
                continue;
            }
            ops.add(op);
        }
        OPS.put(p, ops);
        return ops;
    }

    // the piece's unfiltered ops, cached until invalidate
    private static List<BurrowPieces.Op> raw(Burrows.Burrow b, Burrows.Piece p) {
        return RAW.computeIfAbsent(p, k -> BurrowPieces.ops(b, k));
    }

    // drops the cached ops and boxes of every piece of the burrow
    public static void invalidate(Burrows.Burrow b) {
        // Also nulls each box so it is rebuilt; LAST and TRIES are kept.
        for (Burrows.Piece p : b.pieces) {
            OPS.remove(p);
            RAW.remove(p);
            p.box = null;
        }
    }

    // frees every block the mouse has claimed
    public static void release(UUID mouse) {
        CLAIMS.values().removeIf(c -> c.mouse().equals(mouse));
    }

    private static boolean claimed(ServerLevel level, BlockPos pos, UUID mouse) {
        Claim c = CLAIMS.get(pos);
        // Only another mouse's claim younger than CLAIM_TICKS blocks this one; a claim made at
        // tick 1000 lapses at 1400. A mouse's own claim never blocks it.
        return c != null && !c.mouse().equals(mouse)
                && level.getGameTime() - c.at() < CLAIM_TICKS;
    }

    private static boolean givenUp(Burrows.Piece p, BlockPos pos) {
        var tries = TRIES.get(p);
        return tries != null && tries.getOrDefault(pos, 0) >= MAX_TRIES;
    }

    // whether the op still counts as work left on the piece; unloaded blocks always do
    private static boolean todo(ServerLevel level, Burrows.Burrow b, Burrows.Piece p,
                                BurrowPieces.Op op) {
        // Unloaded blocks count as work left, so a piece is never finished while part of it is
        // unloaded.
        if (!level.isLoaded(op.pos())) return true;
        if (givenUp(p, op.pos()) || !BurrowPieces.pending(level, op)) return false;
        // a shell no mouse can reach doesn't keep the piece waiting
        return !op.shell() || reachable(level, b, op.pos());
    }

    // { ops left, ops in all } of the piece, shells not counted
    public static int[] count(ServerLevel level, Burrows.Burrow b, Burrows.Piece p) {
        List<BurrowPieces.Op> ops = ops(b, p);
        int left = 0;
        int all = 0;
        for (BurrowPieces.Op op : ops) {
            if (op.shell()) continue;
            all++;
            // Given-up blocks count as done, so left can reach 0 while some blocks are still
            // unchanged.
            if (todo(level, b, p, op)) left++;
        }
        return new int[] { left, all };
    }

    // The nearest free op a mouse can work from where it stands, in the first
    // unfinished piece that has one; that op is claimed for the mouse.
    @Nullable
    public static Job next(ServerLevel level, Burrows.Burrow b, UUID mouse, BlockPos at) {
        // Dropping the mouse's old claims first keeps it to at most one claim at a time.
        release(mouse);
        for (Burrows.Piece p : b.pieces) {
            if (p.status == Burrows.Status.DONE) continue;
            List<BurrowPieces.Op> ops = ops(b, p);
            boolean digging = false;
            boolean anyLeft = false;
            for (BurrowPieces.Op op : ops) {
                // Only loaded digs set digging, since an unloaded dig can't be worked now.
                if (op.shell() || !todo(level, b, p, op)) continue;
                anyLeft = true;
                if (op.dig() && level.isLoaded(op.pos())) digging = true;
            }
            // A piece with nothing left is finished here, even if it is still PLANNED and was
            // never worked.
            if (!anyLeft) {
                finish(level, b, p);
                continue;
            }
            // a piece stuck for long while nearly done is finished at once
            if (p.status == Burrows.Status.BUILDING && stalled(level, b, p)) {
                finishUp(level, b, p);
                continue;
            }
            BurrowPieces.Op best = null;
            double bestDist = Double.MAX_VALUE;
            for (BurrowPieces.Op op : ops) {
                if (!level.isLoaded(op.pos())) continue;
                if (claimed(level, op.pos(), mouse) || givenUp(p, op.pos())) continue;
                if (!BurrowPieces.pending(level, op)) continue;
                boolean place = !op.shell() && !op.dig();
                // digging needs an open cell at or beside the block, anything
                // else an open cell anywhere around it
                if (!op.dig()
                        ? !near(level, b, op.pos())
                        : !reachable(level, b, op.pos())) continue;
                // Placements and shells avoid cells where a non-mouse creature stands; digs ignore
                // this.
                if (!op.dig() && blocked(level, op.pos())) continue;
                if (!op.dig() && !op.shell() && !op.state().canSurvive(level, op.pos())) continue;
                // shells go first, and placing waits while there is digging left
                double dist = op.pos().distSqr(at) + (op.shell() ? 0.0 : 0.5) + (place && digging ? 24 : 0);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = op;
                }
            }
            if (best != null) {
                CLAIMS.put(best.pos(), new Claim(mouse, level.getGameTime()));
                // The first claimed op moves a PLANNED piece to BUILDING and marks the burrows for
                // saving.
                if (p.status == Burrows.Status.PLANNED) {
                    p.status = Burrows.Status.BUILDING;
                    p.box = null;
                    Burrows.dirty(level.getServer());
                }
                return new Job(b, p, best);
            }
            // nothing free in this piece, try the next one
        }
        // Returns null when no piece has a free op for this mouse.
        return null;
    }

    public static boolean reachable(ServerLevel level, Burrows.Burrow b, BlockPos pos) {
        if (open(level, b, pos)) return true;
        for (Direction d : Direction.values()) {
            if (open(level, b, pos.relative(d))) return true;
        }
        return false;
    }

    // any open cell in the 3x3x3 around the block
    public static boolean near(ServerLevel level, Burrows.Burrow b, BlockPos pos) {
        for (BlockPos q : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (open(level, b, q)) return true;
        }
        return false;
    }

    private static boolean open(ServerLevel level, Burrows.Burrow b, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // secret blocks count as open, mice pass through them
        return (!s.isCollisionShapeFullBlock(level, pos)
                || s.getBlock() instanceof BurrowSecretBlock) && b.contains(Vec3.atCenterOf(pos));
    }

    // a living entity other than a mouse stands in the block
    private static boolean blocked(ServerLevel level, BlockPos pos) {
        return !level.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos), e -> !(e instanceof DaikokuMouseEntity)).isEmpty();
    }

    // no work on the piece for STALL_TICKS and at most 15% of it left
    private static boolean stalled(ServerLevel level, Burrows.Burrow b, Burrows.Piece p) {
        long now = level.getGameTime();
        Long last = LAST.get(p);
        // The first check only starts the clock; work() restarts it on every job.
        if (last == null) { LAST.put(p, now); return false; }
        if (now - last < STALL_TICKS) return false;
        int[] c = count(level, b, p);
        // Integer form of left/all <= 15%: 3 of 20 left (300 <= 300) counts as stalled, 4 of 20
        // does not.
        return c[0] * 100 <= c[1] * 15;
    }

    // applies every remaining loaded op directly, then finishes the piece
    private static void finishUp(ServerLevel level, Burrows.Burrow b, Burrows.Piece p) {
        for (BurrowPieces.Op op : ops(b, p)) {
            if (op.shell() || !level.isLoaded(op.pos()) || !BurrowPieces.pending(level, op)) continue;
            // Placements into cells where a creature stands are skipped and stay undone, yet the
            // piece is still finished.
            if (op.dig() || !blocked(level, op.pos())) BurrowPieces.apply(level, op, b.owner);
        }
        finish(level, b, p);
    }

    // carries out a job on behalf of the burrow's owner
    public static void work(ServerLevel level, Job job) {
        LAST.put(job.piece(), level.getGameTime());
        CLAIMS.remove(job.op().pos());
        BurrowPieces.apply(level, job.op(), job.burrow().owner);
        // progress grows on every attempt, failed ones included.
        job.piece().progress++;
        // an op still pending after being applied counts as a failed try
        if (BurrowPieces.pending(level, job.op())) {
            TRIES.computeIfAbsent(job.piece(), k -> new HashMap<>())
                    .merge(job.op().pos(), 1, Integer::sum);
        }
    }

    private static void finish(ServerLevel level, Burrows.Burrow b, Burrows.Piece p) {
        p.status = Burrows.Status.DONE;
        p.box = null;
        // Given-up marks are cleared here, but LAST is kept.
        TRIES.remove(p);
        Burrows.dirty(level.getServer());
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(b.owner);
        // With the owner offline, the piece is still done, but no message or mastery point is
        // given.
        if (owner == null) return;
        PieceKind kind = p.type();
        owner.displayClientMessage(
                Component.translatable("fate_tensura_addon.burrow.finished",
                        Component.translatable("fate_tensura_addon.burrow.piece." + (kind == null ? p.kind : kind.id))
                ).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        SkillAPI.getSkillsFrom(owner).getSkill(PersonalFateSkill.KINGDOM_OF_MICE.get()).ifPresent(i -> {
            i.addMasteryPoint(owner);
            i.markDirty();
        });
    }
}
