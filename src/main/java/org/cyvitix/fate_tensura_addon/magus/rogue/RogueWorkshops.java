/*
 * Keeps a per-dimension set of protected boxes on the server, each keyed by a core block, and uses
 * them to slow block breaking and to keep blocks out of explosions. add and remove change the
 * server map and, only when something really changed, resend the whole box list for that dimension
 * to every player in it. Login, dimension change and respawn send the list to just that player. On
 * the client, accept rebuilds a separate flat list, so guarded answers from whichever side calls
 * it. The server map is emptied when the server stops.
 */
package org.cyvitix.fate_tensura_addon.magus.rogue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class RogueWorkshops {
    /**
     * Outer key is the dimension id string, inner key is the core's BlockPos.asLong, so each core
     * holds at most one box and adding the same core again replaces its box.
     */
    private static final Map<String, Map<Long, AABB>> ACTIVE = new HashMap<>();
    /**
     * Always replaced as a whole by an immutable list in accept and never edited in place, so
     * readers in guarded see either the old list or the new one.
     */
    private static volatile List<AABB> client = List.of();

    private RogueWorkshops() {}

    private static String dim(Level level) { return level.dimension().location().toString(); }

    public static void add(ServerLevel level, BlockPos core, AABB area) {
        // put returns the previous box or null, and area.equals(null) is false, so the first add
        // always syncs, while re-adding an identical box for the same core sends no packet.
        AABB old = ACTIVE.computeIfAbsent(dim(level), k -> new HashMap<>()).put(core.asLong(), area);
        if (!area.equals(old)) sync(level);
    }

    public static void remove(ServerLevel level, BlockPos core) {
        Map<Long, AABB> m = ACTIVE.get(dim(level));
        // Syncs only when an entry was actually removed; removing an unknown core or dimension
        // does nothing.
        if (m != null && m.remove(core.asLong()) != null) sync(level);
    }

    /** Whether the block lies inside an active workshop area. Server+client safe. */
    public static boolean guarded(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            // Tests the block's centre point, e.g. block (9,64,2) is checked at (9.5,64.5,2.5), so
            // a box from 0 to 10 on each axis contains it.
            for (AABB box : client) if (box.contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)) return true;
            return false;
        }
        // A dimension that has never had a workshop has no map, which means nothing is guarded
        // there.
        Map<Long, AABB> m = ACTIVE.get(dim(level));
        if (m == null) return false;
        for (AABB box : m.values()) if (box.contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)) return true;
        return false;
    }

    // ---- sync --------------------------------------------------------------

    private static AozakiPayloads.RogueAreas payload(Level level) {
        List<Integer> out = new ArrayList<>();
        Map<Long, AABB> m = ACTIVE.get(dim(level));
        if (m != null) for (AABB b : m.values()) {
            // Each box is flattened to six ints in the order minX, minY, minZ, maxX, maxY, maxZ;
            // the cast truncates toward zero, so a bound of -3.7 is sent as -3.
            out.add((int) b.minX); out.add((int) b.minY); out.add((int) b.minZ);
            out.add((int) b.maxX); out.add((int) b.maxY); out.add((int) b.maxZ);
        }
        return new AozakiPayloads.RogueAreas(out);
    }

    private static void sync(ServerLevel level) {
        PacketDistributor.sendToPlayersInDimension(level, payload(level));
    }

    public static void accept(AozakiPayloads.RogueAreas p) {
        List<AABB> list = new ArrayList<>();
        List<Integer> b = p.bounds();
        // Reads whole groups of six only; a list of 14 ints gives two boxes and the 2 leftover
        // values are ignored.
        for (int i = 0; i + 5 < b.size(); i += 6)
            list.add(new AABB(b.get(i), b.get(i + 1), b.get(i + 2),
                    b.get(i + 3), b.get(i + 4), b.get(i + 5)));
        client = List.copyOf(list);
    }

    private static void send(PlayerEvent e) {
        // Only server-side players get a packet, and it holds the boxes of the level the player is
        // in when the event fires.
        if (e.getEntity() instanceof ServerPlayer sp)
            PacketDistributor.sendToPlayer(sp, payload(sp.level()));
    }

    @SubscribeEvent public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) { send(e); }
    @SubscribeEvent public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) { send(e); }
    @SubscribeEvent public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) { send(e); }

    // ---- break/explosion guard --------------------------------------------

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed e) {
        // With no position given the speed is left alone; otherwise breaking inside a workshop
        // runs at a tenth of the speed, e.g. 5.0 becomes 0.5, so it is slowed but not blocked.
        if (e.getPosition().isPresent() && guarded(e.getEntity().level(), e.getPosition().get()))
            e.setNewSpeed(e.getNewSpeed() * 0.1F);
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate e) {
        // Runs only on the server and only removes guarded positions from the block list, so those
        // blocks survive while the rest of the explosion goes ahead.
        if (!e.getLevel().isClientSide())
            e.getAffectedBlocks().removeIf(pos -> guarded(e.getLevel(), pos));
    }

    /**
     * Empties the server map so a later server in the same process starts with no workshops; the
     * client list is not touched here.
     */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) { ACTIVE.clear(); }
}
