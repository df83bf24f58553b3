/*
 * The server side of the working-station screen. open prunes the station's worker roster and packs
 * a CompoundTag snapshot, sent as one Open payload, holding the station's counters and flags, one
 * entry per rostered helper, and the nearby helpers that could be posted. handle takes a button
 * press back from the client and checks the station, the player's reach and ownership, and the
 * helper. It then posts or dismisses the helper and, once those checks pass, sends a fresh
 * snapshot so the screen reflects the change. All lasting state lives in the station block entity
 * and the helper entities.
 */
package org.cyvitix.fate_tensura_addon.block.steam;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity;
import org.cyvitix.fate_tensura_addon.network.WorkingStationPayloads;

/**
 * The station screen, server side: the client renders from a snapshot sent
 * on every open, and its buttons come back here as actions.
 */
public final class WorkingStationMenu {

    /**
     * The action codes arrive as plain ints in the Action payload, and handle's switch matches on
     * them. Any other value does nothing.
     */
    public static final int ACTION_WORK = 0;
    public static final int ACTION_GUARD = 1;
    public static final int ACTION_DISMISS = 2;

    /** How far from the station a helper may be to be offered for posting. */
    public static final double CANDIDATE_RANGE = 24.0;

    private WorkingStationMenu() {}

    /** Builds the snapshot and sends it as one packet. */
    public static void open(ServerPlayer player, WorkingStationBlockEntity station) {
        PacketDistributor.sendToPlayer(player,
                new WorkingStationPayloads.Open(station.getBlockPos(), snapshot(player, station)));
    }

    private static CompoundTag snapshot(ServerPlayer player, WorkingStationBlockEntity station) {
        ServerLevel level = player.serverLevel();
        // Pruning comes first so the counts and the roster below skip ids the station drops.
        station.pruneWorkers(level);

        CompoundTag tag = new CompoundTag();
        tag.putInt("Fuel", station.getFuel());
        // Enums travel as ordinals, so the client must read them back with the same constant
        // order.
        tag.putInt("Job", station.job().ordinal());
        tag.putBoolean("Greenhouse", station.hasGreenhouse());
        tag.putBoolean("Hipokute", station.growsHipokute());
        tag.putInt("HipokuteSeeds", station.count(WorkingStationBlockEntity.HIPOKUTE_SEEDS));
        tag.putInt("Crystals", station.count(WorkingStationBlockEntity.MAGIC_CRYSTALS));
        // Gold-grade helpers currently posted here as workers
        int gold = 0;
        // Only helpers loaded in this level can be checked, so gold workers who are away are not
        // counted.
        for (UUID id : station.workers()) {
            if (level.getEntity(id) instanceof HelterSkelterEntity hs
                    && hs.getRole() == HelterSkelterEntity.Role.WORK
                    && hs.getGrade() == HelterSkelterEntity.Grade.GOLD) gold++;
        }
        tag.putInt("GoldWorkers", gold);
        tag.putInt("Charcoal", station.count(WorkingStationBlockEntity::isFuel));
        tag.putInt("Saplings", station.count(s -> s.is(ItemTags.SAPLINGS)));
        tag.putInt("Seeds", station.count(s -> s.getItem() instanceof BlockItem bi
                && bi.getBlock() instanceof CropBlock));
        tag.putBoolean("HasChest", station.hasChest());
        // Full is true only when a chest exists and has no room left. Without a chest it stays
        // false.
        tag.putBoolean("Full", station.hasChest() && !station.hasSpace());
        tag.putInt("MineDepth", station.mineDepth());
        tag.putInt("MineTotal", station.mineTotal());
        tag.putBoolean("MineDone", station.isMineDone());
        tag.putInt("Max", station.maxWorkers());
        tag.putInt("GuardMax", station.maxGuards());
        tag.putInt("Tier", station.tier());
        tag.putBoolean("Compost", station.clearsLeaves());
        tag.putInt("WorkerCount", station.count(level, HelterSkelterEntity.Role.WORK));
        tag.putInt("GuardCount", station.count(level, HelterSkelterEntity.Role.GUARD));
        // Loose bone meal in the station's own storage
        tag.putInt("BoneMeal", station.count(WorkingStationBlockEntity.BONE_MEAL));

        ListTag workers = new ListTag();
        for (UUID id : station.workers()) {
            CompoundTag w = new CompoundTag();
            w.putUUID("Id", id);
            if (level.getEntity(id) instanceof HelterSkelterEntity hs) {
                w.putInt("Grade", hs.getGrade().ordinal());
                w.putInt("Tool", hs.getTool().ordinal());
                w.putInt("Role", hs.getRole().ordinal());
                w.putBoolean("Working", hs.isWorking());
            } else {
                // Helpers not loaded here send only their id and this flag, and none of the grade,
                // tool or role fields.
                w.putBoolean("Away", true);  // not loaded in this level
            }
            workers.add(w);
        }
        tag.put("Workers", workers);

        ListTag candidates = new ListTag();
        for (HelterSkelterEntity hs : candidates(player, station)) {
            // A candidate is listed if the current job accepts its tool, or if the tool is a
            // weapon and so fits a guard post.
            if (!station.job().accepts(hs.getTool()) && !hs.getTool().isWeapon()) continue;
            CompoundTag c = new CompoundTag();
            c.putUUID("Id", hs.getUUID());
            c.putInt("Grade", hs.getGrade().ordinal());
            c.putInt("Tool", hs.getTool().ordinal());
            candidates.add(c);
        }
        tag.put("Candidates", candidates);
        return tag;
    }

    /** Nearby, owned, following helpers with a tool who could be posted. */
    private static List<HelterSkelterEntity> candidates(ServerPlayer player,
                                                        WorkingStationBlockEntity station) {
        // The one-block box grows by 24 on every side, making a cube about 49 wide rather than a
        // sphere. A helper near a corner, up to about 41.6 blocks away, can be listed here yet
        // still fail the 24-block distance check in handle.
        return player.serverLevel().getEntitiesOfClass(HelterSkelterEntity.class,
                new AABB(station.getBlockPos()).inflate(CANDIDATE_RANGE),
                hs -> hs.isOwnedBy(player) && hs.isAlive()
                        && !hs.isRoaming()
                        && hs.getRole() == HelterSkelterEntity.Role.FOLLOW   // never re-assign a posted helper
                        && hs.getTool() != HelterSkelterEntity.Tool.NONE);
    }

    /** The screen's buttons, server side: post or dismiss a helper. */
    public static void handle(ServerPlayer player, WorkingStationPayloads.Action action) {
        ServerLevel level = player.serverLevel();
        WorkingStationBlockEntity station = WorkingStationBlockEntity.at(level, action.pos());
        // A missing station, a player out of reach, or a station owned by someone else ends the
        // call with no reply and no refresh. An unowned station accepts anyone.
        if (station == null || !station.inReach(player)
                || (station.getOwner() != null && !station.getOwner().equals(player.getUUID()))) return;

        // The helper is either not loaded in this level or belongs to someone else.
        if (!(level.getEntity(action.worker()) instanceof HelterSkelterEntity hs)
                || !hs.isOwnedBy(player)) {
            // The helper isn't reachable here — still take them off the roster.
            if (action.action() == ACTION_DISMISS) station.removeWorker(action.worker());
            open(player, station);
            return;
        }
        switch (action.action()) {
            case ACTION_WORK, ACTION_GUARD -> {
                boolean work = action.action() == ACTION_WORK;
                HelterSkelterEntity.Role role = work ? HelterSkelterEntity.Role.WORK : HelterSkelterEntity.Role.GUARD;
                // Only following helpers within range can be posted
                if (hs.getRole() == HelterSkelterEntity.Role.FOLLOW
                        && !(hs.distanceToSqr(station.getBlockPos().getCenter()) > 576.0)) {
                    // Room is checked before the tool, so a full station reports no_room even when
                    // the tool is also wrong.
                    if (!station.hasRoomFor(player.serverLevel(), role)) {
                        player.displayClientMessage(Component.translatable(
                                "fate_tensura_addon.working_station.no_room").withStyle(ChatFormatting.RED), true);
                    } else if (!station.job().canPost(hs.getTool(), role)) {
                        player.displayClientMessage(Component.translatable(
                                "fate_tensura_addon.working_station.wrong_tool."
                                        + (work ? station.job().name().toLowerCase(Locale.ROOT) : "guard"))
                                .withStyle(ChatFormatting.RED), true);
                    } else {
                        // The helper is told its post before its id joins the station roster. Both
                        // must happen together, or the two sides disagree.
                        hs.postTo(station.getBlockPos(), role);
                        station.addWorker(hs.getUUID());
                    }
                }
            }
            case ACTION_DISMISS -> {
                // Only release the helper if they are posted to this station.
                if (station.getBlockPos().equals(hs.getStation())) hs.leaveStation();
                station.removeWorker(hs.getUUID());
            }
            default -> {}
        }
        // Every validated action ends here, including one that changed nothing, so the screen
        // always gets a fresh snapshot.
        open(player, station);  // send the updated view
    }
}
