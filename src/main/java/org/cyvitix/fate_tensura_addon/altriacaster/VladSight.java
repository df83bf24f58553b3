/*
 * Each tick, finds living entities near a player that stand in chunks claimed by that player and
 * sends that player alone a copy of their shared flags with the glowing bit set. The ids sent this
 * tick are stored per player. On the next tick, any id no longer in the set gets its real flags
 * re-sent, which turns the glow off.
 */
package org.cyvitix.fate_tensura_addon.altriacaster;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;

import org.cyvitix.fate_tensura_addon.mixin.EntitySharedFlagsAccessor;
import org.cyvitix.fate_tensura_addon.territory.ChunkClaims;

/**
 * Makes living entities within range that stand in chunks the player owns glow for that
 * player only, and clears the glow once they leave.
 */
public final class VladSight {
    /**
     * Applied as an inflation of the player's bounding box, so the search covers a cube reaching
     * 64 blocks along each axis, not a sphere.
     */
    public static final double RANGE = 64.0;
    private VladSight() {}
    /**
     * Per-player ids of entities shown glowing on the last tick, used to find which ones need
     * clearing.
     */
    private static final Map<UUID, Set<Integer>> SHOWN = new ConcurrentHashMap<>();

    public static void tick(ServerPlayer vlad) {
        ServerLevel level = vlad.serverLevel();
        ChunkClaims claims = ChunkClaims.get(level);
        Set<Integer> now = new HashSet<>();
        // The player is excluded, and only living entities are kept.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                vlad.getBoundingBox().inflate(RANGE), other -> other != vlad && other.isAlive())) {
            if (!claims.isOwnedBy(level.dimension(), new ChunkPos(e.blockPosition()), vlad.getUUID())) continue;
            now.add(e.getId());
            send(vlad, e, true);
        }
        // The first tick for a player has no earlier set, so nothing needs clearing.
        Set<Integer> before = SHOWN.put(vlad.getUUID(), now);
        if (before == null) return;
        for (int id : before) {
            if (now.contains(id)) continue;
            Entity e = level.getEntity(id);
            // An id that no longer resolves to a living entity in this level gets no packet.
            if (e instanceof LivingEntity l) send(vlad, l, false);
        }
    }

    /** Sends the entity's shared flags to one player, with the glowing bit added if asked. */
    private static void send(ServerPlayer to, LivingEntity e, boolean glow) {
        EntityDataAccessor<Byte> key = EntitySharedFlagsAccessor.fate$sharedFlags();
        byte flags = e.getEntityData().get(key);
        // 0x40 is the glowing bit. The other flags come from the entity's current data, so
        // on-fire, sneaking and similar states still show correctly.
        if (glow) flags |= 0x40;
        to.connection.send(new ClientboundSetEntityDataPacket(e.getId(), List.of(
                SynchedEntityData.DataValue.create(key, flags))));
    }
}
