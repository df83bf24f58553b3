package org.cyvitix.fate_tensura_addon.magus.workshop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.WorkshopShellsPayload;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks which blocks belong to workshop shells and who owns them, and syncs
 * that map to clients.
 */
public final class WorkshopShells {
    public static final float OWNER_BREAK_SPEED = 0.5F;
    public static final float OTHER_BREAK_SPEED = 0.1F;

    /** Per dimension: {@code block-long → owner}. */
    private static Map<String, Map<Long, UUID>> cache;
    public static int playerBreaking;
    private static boolean dirty;

    private WorkshopShells() {}

    /**
     * Drops the cache so the next read rebuilds it, and flags a resync for the next tick.
     */
    public static void invalidate() {
        cache = null;
        dirty = true;
    }

    /** Re-syncs every player once after the workshops changed. */
    public static void tick(MinecraftServer server) {
        // However many changes came in, players are resynced at most once per tick.
        if (!dirty) return;
        dirty = false;
        syncAll(server);
    }

    private static Map<String, Map<Long, UUID>> cache(MinecraftServer server) {
        // Built from every entry on first use and kept until invalidate() is called.
        if (cache != null) return cache;
        Map<String, Map<Long, UUID>> built = new HashMap<>();
        for (Workshops.Entry entry : Workshops.all(server)) {
            Map<Long, UUID> blocks = built.computeIfAbsent(entry.dimension(), d -> new HashMap<>());
            blocks.put(entry.core().asLong(), entry.owner());
            int top = WorkshopBlueprint.maxGrade(entry.family());
            // Walks one grade past the built one so its doors and hollows are cut out of the shell too.
            for (int grade = 1; grade <= Math.min(entry.grade() + 1, top); grade++) {
                // Walls of the unbuilt next grade are not added; that grade only cuts out its
                // openings.
                boolean done = grade <= entry.grade();
                WorkshopBlueprint blueprint = WorkshopBlueprint.forGrade(entry.family(), grade);
                for (WorkshopBlueprint.Slot slot : blueprint.slots()) {
                    long pos = blueprint.worldPos(entry.core(), entry.front(), slot).asLong();
                    // Grades run upward, so a later grade's door removes an earlier grade's wall,
                    // and a built later grade's wall puts a block back.
                    if (slot.part() != WorkshopBlueprint.Part.DOOR && slot.part() != WorkshopBlueprint.Part.HOLLOW) {
                        if (done) blocks.put(pos, entry.owner());
                        continue;
                    }
                    // Openings are not part of the shell, but the core always is.
                    if (pos != entry.core().asLong()) blocks.remove(pos);
                }
            }
        }
        cache = built;
        return built;
    }

    /** What the client knows: the player's own blocks, and everyone else's. */
    private static final Map<Long, Boolean> CLIENT = new HashMap<>();
    /** Grade-3 Einzbern cores on the client's level: true for the player's own. */
    public static final Map<Long, Boolean> CLIENT_WINTER = new HashMap<>();
    /**
     * Replaces the client's whole view; nothing is merged with what was there before.
     */
    public static void acceptClient(long[] own, long[] others, long[] winterOwn, long[] winterOthers) {
        CLIENT.clear();
        for (long p : own) CLIENT.put(p, true);
        for (long p : others) CLIENT.put(p, false);
        CLIENT_WINTER.clear();
        for (long p : winterOwn) CLIENT_WINTER.put(p, true);
        for (long p : winterOthers) CLIENT_WINTER.put(p, false);
    }

    /** Does this position belong to a shell, and whose. Null on open space. */
    @Nullable
    public static Boolean clientOwn(BlockPos pos) {
        return CLIENT.get(pos.asLong());
    }

    /** Sends one client the shell blocks on the level they stand in. */
    public static void sync(ServerPlayer player) {
        if (player.getServer() == null) return;
        Map<Long, UUID> blocks = cache(player.getServer())
                .getOrDefault(player.level().dimension().location().toString(), Map.of());
        UUID who = player.getUUID();
        // Splits every shell block in the dimension by whether the player owns it.
        long[] own = blocks.entrySet().stream().filter(e -> e.getValue().equals(who))
                .mapToLong(Map.Entry::getKey).toArray();
        long[] others = blocks.entrySet().stream().filter(e -> !e.getValue().equals(who))
                .mapToLong(Map.Entry::getKey).toArray();
        // Every grade-3 Einzbern core on this level announces its zone.
        String dim = player.level().dimension().location().toString();
        // Read straight from the workshop entries, not from the shell cache.
        List<Workshops.Entry> winters = Workshops.all(player.getServer()).stream()
                .filter(e -> e.grade() >= 3 && e.einzbern() && e.dimension().equals(dim)).toList();
        long[] winterOwn = winters.stream().filter(e -> e.owner().equals(who))
                .mapToLong(e -> e.core().asLong()).toArray();
        long[] winterOthers = winters.stream().filter(e -> !e.owner().equals(who))
                .mapToLong(e -> e.core().asLong()).toArray();
        PacketDistributor.sendToPlayer(player,
                new WorkshopShellsPayload(own, others, winterOwn, winterOthers));
    }

    /** Re-sends every online player their blocks. */
    public static void syncAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sync(player);
        }
    }

    /** How many shell blocks stand within a square of the core. */
    public static int reinforcedAround(Level level, BlockPos core, int radius) {
        // Counts in a square of the given radius in X and Z and within 40 blocks vertically; every
        // shell block in the dimension is scanned.
        if (level.getServer() == null) return 0;
        Map<Long, UUID> blocks = cache(level.getServer()).get(level.dimension().location().toString());
        if (blocks == null) return 0;
        int n = 0;
        for (long p : blocks.keySet()) {
            BlockPos b = BlockPos.of(p);
            if (Math.abs(b.getX() - core.getX()) <= radius && Math.abs(b.getZ() - core.getZ()) <= radius
                    && Math.abs(b.getY() - core.getY()) <= 40) n++;
        }
        return n;
    }

    /** The owner of the shell block at this position; null when none is there or off the server. */
    @Nullable
    public static UUID ownerOf(Level level, BlockPos pos) {
        if (level.getServer() == null) return null;
        Map<Long, UUID> blocks = cache(level.getServer()).get(level.dimension().location().toString());
        return blocks == null ? null : blocks.get(pos.asLong());
    }
}
