package org.cyvitix.fate_tensura_addon.altriacaster;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.cyvitix.fate_tensura_addon.entity.altriacaster.FairyKnightEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Tracks the fairy knight summoned for each player's Avalon trial, and whether that player has
 * already beaten it. A beaten knight is not summoned again until the trial is ended.
 */
public final class AvalonBoss {
    private AvalonBoss() {
    }

    /**
     * Both collections live only in memory and nothing here is saved. After a server restart, no
     * knight is tracked and no victory is remembered.
     */
    private static final Map<UUID, FairyKnightEntity> KNIGHTS = new ConcurrentHashMap<>();
    private static final Set<UUID> BEATEN = ConcurrentHashMap.newKeySet();

    /** Wake the fair knight for this trial. */
    public static void start(ServerLevel level, ServerPlayer player, BlockPos centre) {
        // Ending first clears any earlier victory and discards an old knight, so every trial
        // starts with one fresh knight.
        end(player);
        summon(level, player, centre);
    }

    private static void summon(ServerLevel level, ServerPlayer player, BlockPos centre) {
        FairyKnightEntity knight = new FairyKnightEntity(AllEntities.FAIRY_KNIGHT.get(), level);
        knight.setup(player, centre);
        level.addFreshEntity(knight);
        // This replaces any earlier reference without discarding it. Callers only summon when the
        // old knight is gone or has just been ended.
        KNIGHTS.put(player.getUUID(), knight);
    }

    /**
     * Re-summons the knight if it is missing or removed, unless the player has already beaten it.
     */
    public static void ensure(ServerLevel level, ServerPlayer player, BlockPos centre) {
        if (BEATEN.contains(player.getUUID())) {
            return;
        }
        FairyKnightEntity knight = KNIGHTS.get(player.getUUID());
        // Any removed knight counts as missing, not only a slain one.
        if (knight == null || knight.isRemoved()) {
            summon(level, player, centre);
        }
    }

    /** Whether the player is currently in the trial. */
    public static boolean fighting(ServerPlayer player) {
        return AvalonTrial.inTrial(player);
    }

    /** The knight fell: mark the player as the victor and stop tracking the knight. */
    public static void won(ServerPlayer player) {
        // From now on, ensure does nothing for this player until end clears the mark.
        BEATEN.add(player.getUUID());
        KNIGHTS.remove(player.getUUID());
    }

    public static boolean beaten(ServerPlayer player) {
        return BEATEN.contains(player.getUUID());
    }

    /** The trial is over: clear the victory mark and discard the knight if it still exists. */
    public static void end(ServerPlayer player) {
        BEATEN.remove(player.getUUID());
        FairyKnightEntity knight = KNIGHTS.remove(player.getUUID());
        if (knight != null && !knight.isRemoved()) {
            knight.discard();
        }
    }
}
