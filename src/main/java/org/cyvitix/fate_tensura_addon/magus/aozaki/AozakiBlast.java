/*
 * Builds lists of block positions for four terrain shapes and runs them through one shared filter
 * before the world changes. Each public method first checks the mob-griefing rule and the excluded
 * dimensions, then scans a cube around its centre. Crater, shell and tunnel hand their lists to
 * blow, which turns blocks to air; scorch places fire instead. The filter drops unloaded,
 * out-of-bounds and foreign-claimed positions. It puts the rest into the block list of an
 * Explosion object and posts that explosion to ExplosionEvent.Detonate listeners, which can edit
 * the list before anything is set.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.cyvitix.fate_tensura_addon.territory.ChunkClaims;
import org.jetbrains.annotations.Nullable;

/**
 * Terrain damage: craters, shells, tunnels and scorched ground, each filtered through claims and
 * explosion listeners before blocks are changed.
 */
public final class AozakiBlast {

    /**
     * Upper bound on candidate positions for crater and tunnel; the scan stops once the list
     * reaches it.
     */
    public static final int MAX_BLOCKS = 12_000;

    /** Dimensions whose terrain is never broken. */
    private static final Set<String> POCKETS = Set.of("fate_tensura_addon:reality_marble",
            "fate_tensura_addon:observation_room", "fate_tensura_addon:nothingness",
            "fate_tensura_addon:compressed_space", "tensura:labyrinth", "tensura:boss_area");

    private AozakiBlast() {}

    /**
     * Both checks must pass: mob griefing enabled and the dimension id not in POCKETS; otherwise
     * every public method returns without touching blocks.
     */
    private static boolean allowed(ServerLevel level) {
        if (!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) return false;
        return !POCKETS.contains(level.dimension().location().toString());
    }

    /** Blows a roughly spherical, slightly flattened hole of blocks. */
    public static void crater(ServerLevel level, @Nullable Entity owner, Vec3 center, double radius) {
        if (!allowed(level)) return;
        if (radius < 1.0) return;
        List<BlockPos> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        scan:
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    // Vertical offsets are weighted by 1.4, flattening the hole. At radius 5, y=4
                    // gives about 4.73 (kept) and y=5 gives about 5.92 (dropped), while x=5 gives
                    // exactly 5.
                    double d = Math.sqrt(x * x + y * y * 1.4 + z * z);
                    // The cut-off is drawn fresh for each block, between radius-1.2 and radius, so
                    // the rim is ragged rather than a clean sphere.
                    if (d > radius - level.random.nextDouble() * 1.2) continue;
                    blocks.add(c.offset(x, y, z));
                    // The labelled break leaves all three loops at once, so a huge radius yields a
                    // partial scan in x-major order rather than a sparse full one.
                    if (blocks.size() >= MAX_BLOCKS) break scan;
                }
            }
        }
        blow(level, owner, center, (float) radius, blocks);
    }

    /**
     * Blows the blocks between {@code inner} and {@code outer}, leaving the inside untouched. With
     * {@code interior} set the outer edge is randomly roughened.
     */
    public static void shell(ServerLevel level, @Nullable Entity owner, Vec3 center, double inner, double outer,
                             boolean interior) {
        if (!allowed(level)) return;
        // An empty or inverted band has no blocks to remove.
        if (outer <= inner) return;
        List<BlockPos> blocks = new ArrayList<>();
        int r = (int) Math.ceil(outer);
        BlockPos c = BlockPos.containing(center);
        scan:
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    double d = Math.sqrt(x * x + y * y * 1.4 + z * z);
                    // Everything at or inside the inner distance is skipped, so the core stays
                    // solid.
                    if (d <= inner) continue;
                    if (d > outer - (interior ? level.random.nextDouble() * 1.5 : 0.0)) continue;
                    blocks.add(c.offset(x, y, z));
                    // The shell uses a cap of 30,000 positions rather than MAX_BLOCKS.
                    if (blocks.size() >= 30_000) break scan;
                }
            }
        }
        blow(level, owner, center, (float) outer, blocks);
    }

    /** Clears a round tunnel along the segment from {@code from} to {@code to}. */
    public static void tunnel(ServerLevel level, @Nullable Entity owner, Vec3 from, Vec3 to, double radius) {
        if (!allowed(level)) return;
        if (radius < 0.5) return;
        // Spheres sampled along the segment overlap heavily, so a set removes duplicates;
        // insertion order keeps removal running from start to end.
        LinkedHashSet<BlockPos> blocks = new LinkedHashSet<>();
        Vec3 d = to.subtract(from);
        double len = d.length();
        int r = (int) Math.ceil(radius);
        // Samples every 0.7 blocks along the path, which is less than a block, so consecutive
        // spheres leave no gaps. A zero-length segment still samples t=0 once.
        for (double t = 0; t <= len && blocks.size() < MAX_BLOCKS; t += 0.7) {
            // The max guard avoids dividing by zero when from equals to.
            Vec3 p = from.add(d.scale(t / Math.max(1e-6, len)));
            BlockPos c = BlockPos.containing(p);
            for (int x = -r; x <= r; x++) {
                for (int y = -r; y <= r; y++) {
                    for (int z = -r; z <= r; z++) {
                        if (x * x + y * y + z * z <= radius * radius) blocks.add(c.offset(x, y, z));
                    }
                }
            }
        }
        // The explosion is centred on the segment's midpoint, and its radius is at least 1 even
        // for thin tunnels.
        blow(level, owner, from.add(to).scale(0.5), (float) Math.max(1.0, radius), new ArrayList<>(blocks));
    }

    /** Sets fire to about a third of the air blocks within the radius where fire can stay. */
    public static void scorch(ServerLevel level, @Nullable Entity owner, Vec3 center, double radius) {
        if (!allowed(level)) return;
        List<BlockPos> spots = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    BlockPos p = c.offset(x, y, z);
                    if (x * x + y * y + z * z > radius * radius) continue;
                    // Roughly one in three positions within the sphere is tried; the rest are
                    // skipped before any block lookup.
                    if (level.random.nextInt(3) != 0) continue;
                    if (!level.getBlockState(p).isAir()) continue;
                    if (Blocks.FIRE.defaultBlockState().canSurvive(level, p)) spots.add(p);
                }
            }
        }
        // keepAir is true because every spot here is air, which the breakability test would
        // otherwise reject.
        for (BlockPos p : filter(level, owner, center, (float) radius, spots, true)) {
            level.setBlock(p, BaseFireBlock.getState(level, p), 3);
        }
    }

    private static void blow(ServerLevel level, @Nullable Entity owner, Vec3 center, float radius, List<BlockPos> candidates) {
        List<BlockPos> toBlow = filter(level, owner, center, radius, candidates, false);
        BlockState air = Blocks.AIR.defaultBlockState();
        // Flag 2 sends the change to clients and 16 suppresses neighbour shape updates, so
        // thousands of removals do not cascade.
        for (BlockPos pos : toBlow) level.setBlock(pos, air, 16 | 2);
        for (BlockPos pos : toBlow) {
            // About one position in six then gets a neighbour update, so only some nearby blocks
            // react to the new air.
            if (level.random.nextInt(6) == 0) level.blockUpdated(pos, Blocks.AIR);
        }
    }

    /**
     * Keeps the loaded candidates that are breakable (or any, with {@code keepAir}) and not claimed by
     * someone other than the owner, then lets explosion listeners adjust the list.
     */
    private static List<BlockPos> filter(ServerLevel level, @Nullable Entity owner, Vec3 center, float radius,
                                         List<BlockPos> candidates, boolean keepAir) {
        // Only players carry an id. Any other owner, or none, may affect only unclaimed chunks.
        UUID ownerId = owner instanceof Player p ? p.getUUID() : null;
        ChunkClaims claims = ChunkClaims.get(level);
        // The explosion is never detonated; it exists to carry the block list and the source to
        // event listeners.
        Explosion explosion = new Explosion(level, owner, center.x, center.y, center.z, radius,
                false, Explosion.BlockInteraction.DESTROY);
        // Positions are added straight into the explosion's own list, so listener edits show in
        // the returned list.
        List<BlockPos> toBlow = explosion.getToBlow();
        for (BlockPos pos : candidates) {
            if (level.isLoaded(pos) && level.isInWorldBounds(pos)) {
                BlockState state = level.getBlockState(pos);
                // Unless keepAir is set, air, blocks with block entities and unbreakable blocks
                // (negative destroy speed) are skipped.
                if (keepAir || (!state.isAir() && !state.hasBlockEntity() && state.getDestroySpeed(level, pos) >= 0)) {
                    UUID claimed = claims.getOwner(level.dimension(), new ChunkPos(pos));
                    if (claimed == null || claimed.equals(ownerId)) {
                        toBlow.add(pos);
                    }
                }
            }
        }
        // The affected-entity list is empty, so listeners see only blocks.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, new ArrayList<>()));
        return toBlow;
    }
}
