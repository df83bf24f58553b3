/*
 * Temporarily stands in for another block: hold records the block state to bring back and the game
 * tick at which to do it, serverTick polls the clock, and open writes the remembered state back
 * into the world. Both values are saved to and loaded from NBT, so a pending wall survives a
 * reload.
 */
package org.cyvitix.fate_tensura_addon.block.aozaki;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;

public class SpaceWallBlockEntity extends BlockEntity {
    /**
     * Defaults to air, which is what open places if hold was never called.
     */
    private BlockState was = Blocks.AIR.defaultBlockState();
    private long until;

    public SpaceWallBlockEntity(BlockPos pos, BlockState st) {
        super((BlockEntityType<?>) AozakiItems.SPACE_WALL_BE.get(), pos, st);
    }

    public void hold(BlockState heldState, long untilTick) {
        this.was = heldState;
        this.until = untilTick;
        setChanged();
    }

    public void open() {
        if (level != null) {
            level.setBlock(worldPosition, was, 3);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState st, SpaceWallBlockEntity be) {
        // Only every tenth game tick is checked, so restoring can trail the deadline by up to nine
        // ticks: with until at 105, the block reopens at tick 110.
        if (level.getGameTime() % 10 != 0) return;
        if (level.getGameTime() >= be.until) be.open();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Was", NbtUtils.writeBlockState(was));
        tag.putLong("Until", until);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        was = NbtUtils.readBlockState(
                registries.lookupOrThrow(Registries.BLOCK),
                tag.getCompound("Was"));
        until = tag.getLong("Until");
    }
}
