package org.cyvitix.fate_tensura_addon.magus.aozaki;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.item.aozaki.SealedBoxItem;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;

/**
 * A placed sealed box holding a charge between 0 and 1.
 */
public class SealedBoxBlockEntity extends BlockEntity {

    /** Charge held, 0..1. A break or pickup drops exactly this much back out. */
    private double charge;
    /** Set once the block is gone (dropped or taken) — teardown must not drop it a second time. */
    private boolean taken;

    public SealedBoxBlockEntity(BlockPos pos, BlockState state) {
        super(AozakiItems.SEALED_BOX_BE.get(), pos, state);
    }

    public double charge() {
        return charge;
    }

    public void setCharge(double charge) {
        // The charge is clamped, so 1.4 becomes 1 and -0.2 becomes 0. setChanged marks the new
        // value for saving.
        this.charge = Math.max(0, Math.min(1, charge));
        setChanged();
    }

    private boolean demon() {
        return getBlockState().getValue(SealedBoxBlock.DEMON);
    }

    /** The item form carrying the current charge. */
    private ItemStack asItem() {
        return SealedBoxItem.of(demon(), charge);
    }

    /** Picks the box up into the player's inventory — the charge rides along in the item. */
    public void takeUp(Player player) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // The item is built first, while the state and charge still belong to the placed box.
        ItemStack box = asItem();
        // taken is set before the block is removed, so any teardown during removal sees the box as
        // already taken.
        taken = true;
        server.removeBlock(worldPosition, false);
        // With a full inventory, the box drops at the player's feet instead.
        if (!player.addItem(box)) {
            player.drop(box, false);
        }
        server.playSound(null, worldPosition, SoundEvents.CHEST_CLOSE, SoundSource.PLAYERS, 0.8f, 0.6f);
    }

    /** Removed without being taken up — drop the box so it does not vanish. */
    public void dropIfBroken() {
        // Once taken is set, later calls drop nothing.
        if (!taken && level instanceof ServerLevel) {
            taken = true;
            Block.popResource(level, worldPosition, asItem());
        }
    }

    /** Closes the lid and zeroes the charge. */
    public void closeAfterFeeding() {
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        if (state.getBlock() instanceof SealedBoxBlock) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(worldPosition, state.setValue(SealedBoxBlock.OPEN, false), 3);
        }
        // The charge is zeroed even if the block is no longer a sealed box.
        setCharge(0);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putDouble("Charge", charge);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0. The loaded value is not clamped.
        charge = tag.getDouble("Charge");
    }
}
