package org.cyvitix.fate_tensura_addon.magus.workshop;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * A workshop powerplant pod. A lesser homunculus can dock here and the pod
 * pays its battery output into the nearby workshop core.
 */
public class PowerplantBlockEntity extends BlockEntity {
    /** Positions of every loaded pod, so queries need not scan the area. */
    private static final Set<GlobalPos> LOADED = ConcurrentHashMap.newKeySet();

    /**
     * Only this UUID is saved. missingChecks and lastOutput start at 0 after a load.
     */
    @Nullable
    private UUID docked;
    /** Consecutive checks the docked entity wasn't found — tolerates chunk blinks. */
    private int missingChecks;
    /** The last output paid into the core. */
    private int lastOutput;

    public PowerplantBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) MagusBlocks.POWERPLANT_BE.get(), pos, state);
    }

    // ---- the load registry ----

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server-side pods are registered. Entries are keyed by dimension plus position and
        // are removed on removal or chunk unload.
        if (this.level != null && !this.level.isClientSide) {
            LOADED.add(GlobalPos.of(this.level.dimension(), this.worldPosition));
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (this.level != null) {
            LOADED.remove(GlobalPos.of(this.level.dimension(), this.worldPosition));
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (this.level != null) {
            LOADED.remove(GlobalPos.of(this.level.dimension(), this.worldPosition));
        }
    }

    // ---- static queries ----

    /**
     * The nearest free pod within range whose workshop core belongs to the owner.
     */
    @Nullable
    public static PowerplantBlockEntity nearestFree(ServerLevel level, BlockPos from, double maxDistance, UUID owner) {
        PowerplantBlockEntity best = null;
        // Distances are compared squared. A pod exactly at maxDistance is excluded, and on a tie
        // the first one found is kept.
        double bestD = maxDistance * maxDistance;
        for (GlobalPos k : LOADED) {
            if (!k.dimension().equals(level.dimension())) continue;
            double d = k.pos().distSqr(from);
            // The cheap distance test comes before the block-entity and core lookups.
            if (d >= bestD) continue;
            // Stale registry entries whose block entity is gone are skipped here.
            if (!(level.getBlockEntity(k.pos()) instanceof PowerplantBlockEntity pod) || !pod.isFree()) continue;
            WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(level, k.pos());
            if (core == null || !owner.equals(core.owner())) continue;
            best = pod;
            bestD = d;
        }
        return best;
    }

    /** Count of loaded pods within range whose workshop core belongs to {@code owner}. */
    public static int count(ServerLevel level, BlockPos from, double maxDistance, UUID owner) {
        int n = 0;
        for (GlobalPos k : LOADED) {
            if (!k.dimension().equals(level.dimension())) continue;
            if (k.pos().distSqr(from) >= maxDistance * maxDistance) continue;
            // Unlike nearestFree, occupied pods count too.
            if (!(level.getBlockEntity(k.pos()) instanceof PowerplantBlockEntity)) continue;
            WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(level, k.pos());
            if (core != null && owner.equals(core.owner())) n++;
        }
        return n;
    }

    // ---- docking ----

    public boolean isFree() {
        return this.docked == null;
    }

    @Nullable
    public UUID docked() {
        return this.docked;
    }

    public int lastOutput() {
        return this.lastOutput;
    }

    /** @return whether the docking took; only fails if something already hangs here. */
    public boolean dock(LesserHomunculusEntity homunculus) {
        // An occupied pod never takes a second homunculus and never overwrites its UUID.
        if (this.docked != null) return false;
        this.docked = homunculus.getUUID();
        this.missingChecks = 0;
        homunculus.dockAt(this.worldPosition);
        setChanged();
        return true;
    }

    /** Detach the occupant, if any. */
    public void undock(ServerLevel level) {
        // The homunculus's own dock is cleared only if it is loaded. The pod is freed either way.
        if (this.docked != null && level.getEntity(this.docked) instanceof LesserHomunculusEntity ph) {
            ph.dockAt(null);
        }
        this.docked = null;
        this.lastOutput = 0;
        setChanged();
    }

    // ---- ticking ----

    /** Runs once a second. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PowerplantBlockEntity pod) {
        if (!(level instanceof ServerLevel sl)) return;
        // Work happens only while docked, and only on game ticks divisible by 20.
        if (pod.docked == null || level.getGameTime() % 20 != 0) return;

        Entity occupant = sl.getEntity(pod.docked);
        // The homunculus must still name this pos as its dock. A live one docked elsewhere frees
        // the pod.
        if (occupant instanceof LesserHomunculusEntity ph && ph.isAlive() && pos.equals(ph.dock())) {
            pod.missingChecks = 0;
            // No core = nowhere to pay the charge into.
            WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(sl, pos);
            // lastOutput is whatever the core reports it took. With no core it is 0.
            pod.lastOutput = core == null ? 0 : core.charge(ph.batteryOutput());
            if (pod.lastOutput > 0) {
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        pos.getX() + 0.5, pos.getY() + 1.9, pos.getZ() + 0.5,
                        3, 0.15D, 0.05D, 0.15D, 0.02D);
            }
        } else if (occupant != null || ++pod.missingChecks > 10) {
            // The occupant is no longer docked here, or has been missing for
            // more than ten checks: the pod goes free again.
            pod.docked = null;
            pod.lastOutput = 0;
            pod.setChanged();
        }
        // else: the occupant wasn't found — hold the docking and wait.
    }

    // ---- nbt ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.docked != null) tag.putUUID("Docked", this.docked);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // With no saved UUID the pod loads free.
        this.docked = tag.hasUUID("Docked") ? tag.getUUID("Docked") : null;
    }
}
