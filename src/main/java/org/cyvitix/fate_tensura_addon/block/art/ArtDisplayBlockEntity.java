/*
 * Block entity of an art frame, holding one mounted artwork plus runtime casting state that the
 * skill ticker and ArtSpecials read and write. Spell, mode and the storage inventory are written
 * back onto the artwork item, so they travel with it when it is taken down. Each mutation
 * re-registers the frame with ArtSpecials and pushes a block update so clients receive the new
 * art. Only the art item is persisted; spell and mode are re-read from it on load.
 */
package org.cyvitix.fate_tensura_addon.block.art;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.art.ArtSpecials;
import org.cyvitix.fate_tensura_addon.art.Artwork;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one mounted art item plus the casting state of its frame.
 * Stored items are kept on the artwork itself, so they travel with it.
 */
public class ArtDisplayBlockEntity extends BlockEntity {
    /**
     * Never null; ItemStack.EMPTY means the frame is empty.
     */
    private ItemStack art = ItemStack.EMPTY;
    private String spell = "";
    private int mode;

    /** When the frame may cast again. */
    public long nextCast;
    /** End of the cast in progress, 0 if idle. */
    public long castEnd;
    /** When the current cast started. */
    public long castStart;
    /** Target of the current cast, if any. */
    public @Nullable UUID castTarget;
    /** Cooldowns captured before a cast. */
    public @Nullable List<Integer> cooldownsBefore;
    /** Mana captured before a cast. */
    public double mpBefore;
    /** Status effects present before a cast. */
    public final Set<Holder<MobEffect>> effectsBefore = new HashSet<>();
    /**
     * Public runtime state, not saved by saveAdditional.
     */
    public @Nullable UUID hand;
    /** Blessed players and their expiry times. */
    public final Map<UUID, Long> blessed = new HashMap<>();
    /** Storage container, loaded lazily from the art. */
    private @Nullable SimpleContainer storage;

    public ArtDisplayBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) AllBlocks.ART_DISPLAY_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack getArt() {
        return art;
    }

    public void setArt(ItemStack stack) {
        // A single-count copy, so the caller's stack and the mounted one never share state.
        this.art = stack.copyWithCount(1);
        this.spell = stack.isEmpty() ? "" : Artwork.spell(this.art);
        this.mode = stack.isEmpty() ? 0 : Artwork.mode(this.art);
        // Cast timing, storage cache and blessings reset for the new art; nextCast is kept, unlike
        // in setSpell.
        this.castEnd = 0;
        this.castStart = 0;
        this.storage = null;
        this.blessed.clear();
        registerSpecial();
        changed();
    }

    public String getSpell() {
        return spell;
    }

    public int getMode() {
        return mode;
    }

    public void setSpell(String id, int mode) {
        // Null becomes "", so getSpell never returns null.
        this.spell = id == null ? "" : id;
        this.mode = mode;
        // Stored on the art as well, so the spell stays with the item after it is taken down; with
        // no art it lives only on the frame.
        if (!this.art.isEmpty()) Artwork.setSpell(this.art, this.spell, mode);
        this.nextCast = 0;
        this.castEnd = 0;
        this.castStart = 0;
        this.blessed.clear();
        registerSpecial();
        changed();
    }

    /** Keeps ArtSpecials up to date with this frame. */
    private void registerSpecial() {
        // Only on a server level; the client does nothing here.
        if (level instanceof ServerLevel server)
            ArtSpecials.update(server, worldPosition, this);
    }

    public int storageSlots() {
        // SMALL 9, LARGE 54, and any other code, including MEDIUM, 27.
        return switch (Artwork.canvasSize(art)) {
            case Artwork.SMALL -> 9;
            case Artwork.LARGE -> 54;
            default -> 27;
        };
    }

    /** The piece's own container. Writes back into {@link #art} immediately. */
    public SimpleContainer storage() {
        // Built on first use from the art's Storage compound; setArt and loadAdditional reset the
        // cache to null so it is rebuilt.
        if (storage == null) {
            int slots = storageSlots();
            NonNullList<ItemStack> items = NonNullList.withSize(slots, ItemStack.EMPTY);
            // With no level the registries are unavailable, so the container starts with every
            // slot empty.
            if (level != null) ContainerHelper.loadAllItems(Artwork.storage(art), items, level.registryAccess());
            storage = new SimpleContainer(slots) {
                @Override
                public void setChanged() {
                    super.setChanged();
                    saveStorage(this);
                }
            };
            // The field is already assigned here, so any save this triggers writes into the
            // current art.
            for (int i = 0; i < slots; i++) storage.setItem(i, items.get(i));
        }
        return storage;
    }

    private void saveStorage(SimpleContainer container) {
        // With no art there is nothing to write into, so changes stay only in the container.
        if (level == null || art.isEmpty()) return;
        NonNullList<ItemStack> items = NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++) items.set(i, container.getItem(i));
        CompoundTag tag = new CompoundTag();
        ContainerHelper.saveAllItems(tag, items, level.registryAccess());
        // Every slot is rewritten from the container, so a stale Storage tag cannot survive.
        Artwork.setStorage(art, tag);
        // Marks the block entity dirty, because the saved Art tag now includes the new storage.
        setChanged();
    }

    private void changed() {
        setChanged();
        // Sends the block entity to clients on the server side only, using getUpdateTag.
        if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty frame writes no Art key, which loadAdditional reads back as EMPTY.
        if (!art.isEmpty()) tag.put("Art", art.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // An Art tag that fails to parse also leaves the frame empty.
        this.art = tag.contains("Art") ? ItemStack.parse(registries, tag.getCompound("Art")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
        this.spell = this.art.isEmpty() ? "" : Artwork.spell(this.art);
        this.mode = this.art.isEmpty() ? 0 : Artwork.mode(this.art);
        // Clears the cached container so storage() rebuilds it from the newly loaded art.
        this.storage = null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same data as a save, including the mounted art.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
