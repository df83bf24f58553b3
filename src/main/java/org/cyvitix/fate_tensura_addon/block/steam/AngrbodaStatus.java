/*
 * Server-side handlers behind the Angrboda hub's management panel. assign and cycleGrade share one
 * guard (a hub block entity exists at pos, its owner is this player, and the player is within 12
 * blocks), change hub state, then call open. open reads the hub, its depots, stations and nearby
 * followers into one CompoundTag and sends it only to that player as an AngrbodaPayloads.Open
 * packet, so its tag keys are what the receiving panel reads.
 */
package org.cyvitix.fate_tensura_addon.block.steam;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity;
import org.cyvitix.fate_tensura_addon.network.AngrbodaPayloads;

/** Builds and answers the management-panel sync: quotas, hands and headcounts. */
public final class AngrbodaStatus {

    /** Drafting a worker from farther than this from the hub is refused. */
    public static final double ASSIGN_RANGE = 24.0;

    private AngrbodaStatus() {}

    /** Drafts a nearby demon to tend this hub's stations. */
    public static void assign(ServerPlayer player, BlockPos pos, UUID id) {
        // at can yield null when no hub block entity stands at pos, which the guard below covers.
        AngrbodaBlockEntity hub = AngrbodaBlockEntity.at(player.serverLevel(), pos);
        if (hub == null || hub.getOwner() == null || !hub.getOwner().equals(player.getUUID())
                || player.distanceToSqr(pos.getCenter()) > 12 * 12) {
            return;
        }
        // The UUID comes from the client, so every property is re-checked here; 24 * 24 matches
        // ASSIGN_RANGE squared, keeping this test in line with the candidate filter in open.
        if (player.serverLevel().getEntity(id) instanceof HelterSkelterEntity hs
                && hs.isOwnedBy(player) && hs.getRole() == HelterSkelterEntity.Role.FOLLOW
                && !hs.isRoaming()
                // Draft only who stands near the hub
                && hs.distanceToSqr(pos.getCenter()) <= 24 * 24) {
            hub.enlist(hs);
        }
        // open runs even when no draft happened, so the panel is refreshed either way.
        open(player, hub);
    }

    /** Advances the build grade to the next one the hub can build. */
    public static void cycleGrade(ServerPlayer player, BlockPos pos) {
        AngrbodaBlockEntity hub = AngrbodaBlockEntity.at(player.serverLevel(), pos);
        if (hub == null || hub.getOwner() == null || !hub.getOwner().equals(player.getUUID())
                || player.distanceToSqr(pos.getCenter()) > 12 * 12) {
            return;
        }
        var grades = HelterSkelterEntity.Grade.values();
        for (int step = 1; step <= grades.length; step++) {
            // Steps forward through the grades with wrap-around: with the current ordinal at the
            // last index, step 1 wraps to ordinal 0. The final step lands back on the current
            // grade, and if no grade passes canBuild the grade is left as it was.
            HelterSkelterEntity.Grade next = grades[(hub.buildGrade().ordinal() + step) % grades.length];
            if (hub.canBuild(next)) {
                hub.setBuildGrade(next);
                break;
            }
        }
        open(player, hub);
    }

    /** Sends the hub's status to the player's management panel. */
    public static void open(ServerPlayer player, AngrbodaBlockEntity hub) {
        CompoundTag tag = new CompoundTag();
        // Module counts are packed by ordinal, so the reader must decode them in the enum's
        // declared order.
        int[] modules = new int[AngrbodaBlockEntity.Module.values().length];
        for (AngrbodaBlockEntity.Module m : AngrbodaBlockEntity.Module.values()) {
            modules[m.ordinal()] = hub.modules(m);
        }
        tag.putIntArray("Modules", modules);
        tag.putInt("FurnaceTicks", hub.furnaceInterval());
        tag.putInt("BrewTicks", hub.brewInterval());
        tag.putInt("Radius", hub.linkRadius());
        tag.putInt("Capacity", hub.capacity());
        tag.putInt("Grade", hub.buildGrade().ordinal());
        int used = 0;
        // Counts occupied slots among the first capacity slots of storage, giving the used figure
        // next to Capacity.
        for (int i = 0; i < hub.capacity(); i++) {
            if (!hub.storage().getItem(i).isEmpty()) used++;
        }
        tag.putInt("Used", used);

        tag.putInt("Logs", hub.count(s -> s.is(ItemTags.LOGS_THAT_BURN)));
        tag.putInt("Charcoal", hub.count(s -> s.is(Items.CHARCOAL)));
        // Any item whose id contains "potion", whatever mod adds it
        tag.putInt("Potions", hub.count(s -> BuiltInRegistries.ITEM
                .getKey(s.getItem()).getPath().contains("potion")));
        tag.putInt("Couriers", hub.couriers(player.serverLevel()).size());
        tag.putInt("Crew", hub.crew().size());
        tag.putString("Blocker", hub.produceBlocker());
        // A set so a platform shared by several depots is counted once.
        Set<BlockPos> platforms = new HashSet<>();
        int fleet = 0;
        int out = 0;
        for (BlockPos d : hub.depots()) {
            LocomotiveDepotBlockEntity depot = LocomotiveDepotBlockEntity.at(player.serverLevel(), d);
            // Depot positions without a depot block entity add nothing to the fleet figures but
            // still count toward Depots below.
            if (depot == null) continue;
            fleet += depot.fleet();
            out += depot.outCount();
            platforms.addAll(depot.network());
        }
        tag.putInt("Depots", hub.depots().size());
        tag.putInt("Locomotives", fleet);
        tag.putInt("Out", out);
        tag.putInt("Platforms", platforms.size());

        ListTag stations = new ListTag();
        for (BlockPos p : hub.stations()) {
            WorkingStationBlockEntity st = WorkingStationBlockEntity.at(player.serverLevel(), p);
            // Station positions without a station block entity are left out of the list
            // altogether.
            if (st == null) continue;
            CompoundTag s = new CompoundTag();
            s.putInt("Job", st.job().ordinal());
            s.putInt("X", p.getX());
            s.putInt("Y", p.getY());
            s.putInt("Z", p.getZ());
            s.putInt("Workers", st.count(player.serverLevel(), HelterSkelterEntity.Role.WORK));
            s.putInt("Max", st.maxWorkers());
            s.putInt("Guards", st.count(player.serverLevel(), HelterSkelterEntity.Role.GUARD));
            s.putInt("GuardMax", st.maxGuards());
            s.putInt("Tier", st.tier());
            // MineDone can only be true for a mining station.
            s.putBoolean("MineDone", st.job() == WorkingStationBlock.Job.MINING && st.isMineDone());
            s.putInt("Fuel", st.getFuel());
            s.putBoolean("Greenhouse", st.hasGreenhouse());
            stations.add(s);
        }
        tag.put("Stations", stations);

        // Only owned, non-roaming followers near the hub can be drafted
        ListTag candidates = new ListTag();
        // The inflated box is a cube around the hub block; the distance predicate trims it to a
        // 24-block sphere from the hub centre.
        for (HelterSkelterEntity hs : player.serverLevel().getEntitiesOfClass(HelterSkelterEntity.class,
                new AABB(hub.getBlockPos()).inflate(ASSIGN_RANGE),
                h -> h.isOwnedBy(player) && h.isAlive() && !h.isRoaming()
                        && h.getRole() == HelterSkelterEntity.Role.FOLLOW
                        && h.distanceToSqr(hub.getBlockPos().getCenter()) <= ASSIGN_RANGE * ASSIGN_RANGE)) {
            CompoundTag c = new CompoundTag();
            // The UUID is what the client sends back to assign to draft this follower.
            c.putUUID("Id", hs.getUUID());
            c.putInt("Grade", hs.getGrade().ordinal());
            c.putInt("Tool", hs.getTool().ordinal());
            candidates.add(c);
        }
        tag.put("Candidates", candidates);
        tag.putString("StaffBlocker", hub.staffBlocker());
        PacketDistributor.sendToPlayer(player, new AngrbodaPayloads.Open(hub.getBlockPos(), tag));
    }
}
