/*
 * Mirrors a nearby workshop core's figures for display and reports its own presence to that core.
 * All work happens in the static serverTick, once a second. It copies the core's pool, capacity
 * and per-second figures into fields, sets the FILL block state from them and pushes the fields to
 * clients when any of them changed. Clients read those fields through getUpdateTag and
 * handleUpdateTag, and the getters return these copies.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Once a second, mirrors the stored, capacity, generated and used figures of the workshop core at
 * or near it, shows the fill level on its block state, and syncs the figures to clients.
 */
public class MagicBatteryBlockEntity extends BlockEntity {
    private boolean connected;
    private int stored;
    private int capacity;
    private int generated;
    private int used;

    public MagicBatteryBlockEntity(BlockPos pos, BlockState state) {
        super(MagusBlocks.MAGIC_BATTERY_BE.get(), pos, state);
    }

    public boolean connected() {
        return connected;
    }

    public int stored() {
        return stored;
    }

    public int capacity() {
        return capacity;
    }

    public int generated() {
        return generated;
    }

    public int used() {
        return used;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MagicBatteryBlockEntity battery) {
        // Only server ticks where the game time is 3, 23, 43 and so on get past this, which is
        // once every 20 ticks.
        if (!(level instanceof ServerLevel server) || level.getGameTime() % 20 != 3) {
            return;
        }
        WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(server, pos);
        boolean was = battery.connected;
        // These zeroes stay when no core is found, so a disconnected battery shows 0 everywhere
        // and a fill of 0.
        int s = 0;
        int c = 0;
        int g = 0;
        int u = 0;
        if (core != null) {
            core.batteryStandsBy(pos, level.getGameTime()); // lets the core know this battery is there
            s = core.pool();
            c = core.capacity();
            g = core.generatedPerSecond();
            u = core.usedPerSecond();
        }
        battery.connected = core != null;
        // The new figures must be compared before the fields are overwritten below, or nothing
        // would ever count as changed.
        boolean changed = was != battery.connected
                || s != battery.stored || c != battery.capacity
                || g != battery.generated || u != battery.used;
        battery.stored = s;
        battery.capacity = c;
        battery.generated = g;
        battery.used = u;

        // Rounds up to quarters and caps at 4, e.g. 30 of 100 gives ceil(1.2) = 2, and any stored
        // amount above 0 shows at least 1. A capacity of 0 or less gives 0 instead of dividing by
        // it.
        int fill = c <= 0 ? 0 : Math.min(4, (int) Math.ceil(4.0 * s / c));
        // The block is set only when the fill differs, so a steady battery makes no block updates.
        if (state.getValue(MagicBatteryBlock.FILL) != fill) {
            level.setBlock(pos, state.setValue(MagicBatteryBlock.FILL, fill), Block.UPDATE_ALL);
        }
        if (changed) {
            // The old and new state are the same because only block entity data changed; this
            // makes the server send getUpdatePacket.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The keys written here must match those read in handleUpdateTag.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putBoolean("Connected", connected);
        tag.putInt("Stored", stored);
        tag.putInt("Capacity", capacity);
        tag.putInt("Generated", generated);
        tag.putInt("Used", used);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        // Keys that are missing read as false or 0.
        this.connected = tag.getBoolean("Connected");
        this.stored = tag.getInt("Stored");
        this.capacity = tag.getInt("Capacity");
        this.generated = tag.getInt("Generated");
        this.used = tag.getInt("Used");
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        // Packets are routed through the same reader as the tag sent when the chunk loads.
        handleUpdateTag(packet.getTag(), registries);
    }
}
