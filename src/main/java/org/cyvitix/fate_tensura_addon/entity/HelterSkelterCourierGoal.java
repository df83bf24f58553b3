package org.cyvitix.fate_tensura_addon.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity;
import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlockEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Courier routine for a Helter Skelter: carries items from its hub to the
 * stations that need them, and brings station surplus back to the hub.
 *
 * <p>A small state machine walks it through the legs. Deliveries are served
 * before collection, and cargo already on board is always unloaded first.
 */
public class HelterSkelterCourierGoal extends Goal {
    private static final double RETURN_DISTANCE = 16.0;

    private final HelterSkelterEntity hs;
    @Nullable private Leg leg;
    @Nullable private BlockPos stationPos;
    private int cooldown;
    private int stuckTicks;
    /** Ticks left until the path to the destination is recomputed. */
    private int repathTicks;
    /**
     * Smallest squared horizontal distance to the destination seen on this walk. It starts at
     * Double.MAX_VALUE so the first tick always counts as progress.
     */
    private double closest;

    public HelterSkelterCourierGoal(HelterSkelterEntity hs) {
        this.hs = hs;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Nullable
    private AngrbodaBlockEntity hub() {
        return hs.getRole() == HelterSkelterEntity.Role.COURIER
                ? AngrbodaBlockEntity.at(hs.level(), hs.getStation())
                : null;
    }

    @Override
    public boolean canUse() {
        if (hs.getRole() != HelterSkelterEntity.Role.COURIER) return false;
        if (hs.getTarget() != null) return false;
        // cooldown only counts down while canUse is polled. Once it reaches zero it resets to 40,
        // so the station scan below runs at most once per 40 polls.
        if (--cooldown > 0) return false;
        cooldown = 40;

        AngrbodaBlockEntity hub = hub();
        if (hub == null || !(hs.level() instanceof ServerLevel level)) return false;

        // Cargo already on board is taken back to the hub first.
        if (hs.hasCargo()) {
            leg = Leg.UNLOAD_AT_HUB;
            return true;
        }

        // Deliveries: the first station with a need the hub can fill.
        for (BlockPos p : hub.stations()) {
            WorkingStationBlockEntity s = WorkingStationBlockEntity.at(level, p);
            // Claiming first keeps other couriers off this station while its needs are checked.
            // The claim is dropped again below if the hub can fill none of them.
            if (s == null || !hub.claim(p, hs.getUUID())) continue;
            for (WorkingStationBlockEntity.Need n : s.needs()) {
                if (hub.count(n.filter()) > 0) {
                    stationPos = p;
                    leg = Leg.LOAD_AT_HUB;
                    return true;
                }
            }
            hub.unclaim(p, hs.getUUID());
        }

        // Collection: the first station with surplus to send.
        for (BlockPos p : hub.stations()) {
            WorkingStationBlockEntity s = WorkingStationBlockEntity.at(level, p);
            // claim is tested last so a station is only claimed when it actually has surplus.
            if (s == null || !s.hasSurplus() || !hub.claim(p, hs.getUUID())) continue;
            stationPos = p;
            leg = Leg.COLLECT_AT_STATION;
            return true;
        }

        return false;
    }

    @Override
    public boolean canContinueToUse() {
        // The goal ends once the routine finishes, a target appears, or the courier loses its hub
        // or role.
        return leg != null && hs.getTarget() == null && hub() != null;
    }

    @Override
    public void start() {
        resetWalk();
    }

    private void resetWalk() {
        stuckTicks = 0;
        repathTicks = 0;
        closest = Double.MAX_VALUE;
    }

    @Override
    public void stop() {
        // Releases any claim still held, whether the goal finished or was interrupted.
        AngrbodaBlockEntity hub = hub();
        if (hub != null && stationPos != null) {
            hub.unclaim(stationPos, hs.getUUID());
        }
        leg = null;
        stationPos = null;
        hs.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        AngrbodaBlockEntity hub = hub();
        if (leg == null || hub == null || !(hs.level() instanceof ServerLevel level)) return;

        boolean toHub = leg == Leg.LOAD_AT_HUB || leg == Leg.UNLOAD_AT_HUB || leg == Leg.RETURN_TO_HUB;
        BlockPos dest = toHub ? hub.getBlockPos() : stationPos;
        if (dest == null) {
            leg = null;
            return;
        }

        Vec3 centre = dest.getCenter();
        // The hub counts as reached from a wider radius than a station.
        double reach = toHub ? 4.8 : 3.0;
        double dx = hs.getX() - centre.x, dz = hs.getZ() - centre.z;
        double horiz = dx * dx + dz * dz;
        // Distances are compared squared: reach 3.0 means within 9.0 squared horizontally. The
        // height must also be within 3 blocks of the destination's Y.
        if (horiz > reach * reach || Math.abs(hs.getY() - dest.getY()) > 3.0) {
            // The journey controller may take over steering; otherwise walk
            // there by navigation.
            if (hs.journey().steer(dest)) {
                resetWalk();
                return;
            }
            // Repath once a second, and count as stuck only when the closest
            // distance reached stops improving.
            if (--repathTicks <= 0) {
                hs.getNavigation().moveTo(centre.x, dest.getY(), centre.z, 1.0);
                repathTicks = 20;
            }
            // 0.25 is in squared units, so tiny jitter does not reset the stuck counter.
            if (horiz < closest - 0.25) {
                closest = horiz;
                stuckTicks = 0;
            } else if (++stuckTicks > 160) {
                // Stuck for too long: hop close to the destination.
                hs.hopNear(dest, toHub ? 4 : 2);
                resetWalk();
            }
            return;
        }

        // While riding, only steer towards the destination.
        if (hs.isPassenger()) {
            hs.journey().steer(dest);
            return;
        }

        // Stop pathing so the courier does not overshoot while handing items over.
        hs.getNavigation().stop();
        hs.getLookControl().setLookAt(centre.x, centre.y, centre.z);
        WorkingStationBlockEntity station = stationPos == null
                ? null : WorkingStationBlockEntity.at(level, stationPos);

        switch (leg) {
            case LOAD_AT_HUB -> {
                // Nothing is loaded for a station that no longer exists.
                boolean loaded = false;
                if (station != null) {
                    for (WorkingStationBlockEntity.Need n : station.needs()) {
                        for (ItemStack s : hub.take(n.filter(), n.amount())) {
                            ItemStack rest = hs.addCargo(s);
                            // Whatever does not fit on board goes straight back into the hub.
                            // loaded is still true after a partial load.
                            if (!rest.isEmpty()) hub.insert(rest);
                            loaded = true;
                        }
                    }
                }
                next(level, loaded ? Leg.UNLOAD_AT_STATION : null);
            }
            case UNLOAD_AT_STATION -> {
                if (station != null) {
                    for (int i = 0; i < hs.cargoSize(); i++) {
                        hs.setCargo(i, station.insert(hs.getCargo(i)));
                    }
                }
                // Anything the station refused is carried back to the hub instead of being kept.
                next(level, hs.hasCargo() ? Leg.UNLOAD_AT_HUB : null);
            }
            case COLLECT_AT_STATION -> {
                boolean collected = false;
                if (station != null) {
                    for (ItemStack s : station.takeSurplus(hs.freeCargoSlots())) {
                        ItemStack rest = hs.addCargo(s);
                        // Surplus that does not fit on board is put back into the station it came
                        // from.
                        if (!rest.isEmpty()) {
                            ItemStack back = station.insert(rest);
                            // Anything the station will not take back is dropped beside the courier.
                            if (!back.isEmpty()) hs.spawnAtLocation(back);
                        }
                        collected = true;
                    }
                }
                next(level, collected ? Leg.UNLOAD_AT_HUB : null);
            }
            case UNLOAD_AT_HUB -> {
                for (int i = 0; i < hs.cargoSize(); i++) {
                    hs.setCargo(i, hub.insert(hs.getCargo(i)));
                }
                // The hub could not take everything: wait longer before trying again.
                if (hs.hasCargo()) cooldown = 200;
                next(level, null);
            }
            case RETURN_TO_HUB -> {
                // Arrival back at the hub ends the routine, with at least 20 polls before the next
                // scan.
                leg = null;
                if (cooldown < 20) cooldown = 20;
            }
        }
    }

    private void next(ServerLevel level, @Nullable Leg after) {
        level.playSound(null, hs.blockPosition(), SoundEvents.BUNDLE_INSERT, SoundSource.NEUTRAL, 0.6F, 0.8F);
        level.sendParticles(ParticleTypes.CLOUD, hs.getX(), hs.getY() + 1.2, hs.getZ(), 3, 0.2, 0.2, 0.2, 0.01);

        AngrbodaBlockEntity hub = hub();
        // An unload at the hub already ends beside the hub, so only station legs more than 16
        // blocks out (256 squared) fly back.
        if (after == null && leg != Leg.UNLOAD_AT_HUB && hub != null
                && hs.distanceToSqr(hub.getBlockPos().getCenter()) > RETURN_DISTANCE * RETURN_DISTANCE) {
            // Done but far from the hub: release the station and fly back.
            if (stationPos != null) hub.unclaim(stationPos, hs.getUUID());
            stationPos = null;
            leg = Leg.RETURN_TO_HUB;
            resetWalk();
            return;
        }
        if (after == null) {
            leg = null;
            if (cooldown < 20) cooldown = 20;
            return;
        }
        leg = after;
        resetWalk();
    }

    private enum Leg {
        LOAD_AT_HUB, UNLOAD_AT_STATION, COLLECT_AT_STATION, UNLOAD_AT_HUB, RETURN_TO_HUB
    }
}
