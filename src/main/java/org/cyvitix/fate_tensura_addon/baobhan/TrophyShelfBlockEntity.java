package org.cyvitix.fate_tensura_addon.baobhan;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.item.baobhan.FeetTrophyItem;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;

/**
 * Holds the trophies set out on one shelf. The workshop counts the distinct victim keys of every
 * shelf inside it, so two trophies of the same victim count once.
 */
public class TrophyShelfBlockEntity extends BlockEntity {
    /**
     * Trophies one shelf holds. The renderer draws one spot per slot, so both must change
     * together.
     */
    public static final int SIZE = 1;

    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    public TrophyShelfBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) BaobhanItems.TROPHY_SHELF_BE.get(), pos, state);
    }

    /** The shelf's slots; changes must go through {@link #put} and {@link #take}. */
    public NonNullList<ItemStack> items() {
        return items;
    }

    /** Victim keys of the trophies on this shelf; stacks without a key add nothing. */
    public Set<String> keys() {
        Set<String> keys = new LinkedHashSet<>();
        for (ItemStack stack : items) {
            String key = FeetTrophyItem.key(stack);
            if (key != null) keys.add(key);
        }
        return keys;
    }

    /** Index of the first empty slot, or -1 when the shelf is full. */
    public int free() {
        for (int i = 0; i < SIZE; i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /** Sets one trophy on the first empty slot. The caller's stack is left as it is. */
    public boolean put(ItemStack stack) {
        int slot = free();
        if (slot < 0) return false;
        items.set(slot, stack.copyWithCount(1));
        changed();
        return true;
    }

    /** Takes the last trophy set out, or EMPTY when the shelf is bare. */
    public ItemStack take() {
        for (int i = SIZE - 1; i >= 0; i--) {
            if (!items.get(i).isEmpty()) {
                ItemStack out = items.get(i);
                items.set(i, ItemStack.EMPTY);
                changed();
                return out;
            }
        }
        return ItemStack.EMPTY;
    }

    private void changed() {
        setChanged();
        // Clients draw the trophies, so every change is resent with the full tag.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared first, so a slot missing from the tag does not keep an old trophy.
        for (int i = 0; i < SIZE; i++) items.set(i, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
