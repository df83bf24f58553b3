/*
 * Block entity that holds a fixed order book of six lines, each a one-item template slot with an
 * owed count, plus nine repair slots. It also keeps per-line status strings and a list of
 * schematic ids. `setTemplate`, `setCount` and `made` keep each count within 0..999 and empty a
 * line's template when its count reaches zero. `lineFor` and `openOrders` read the lines back.
 * Only the status strings go into the client update tag and packet. The containers, counts and
 * schematics are written and read through `saveAdditional`/`loadAdditional`, and the containers'
 * `setChanged` overrides mark the block entity dirty so their edits are saved.
 */
package org.cyvitix.fate_tensura_addon.magus.work;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * An order book: repair slots for damaged items, and order lines of one template item each with a count still owed. Also keeps a copy of a player's known schematics.
 */
public class ForgeLedgerBlockEntity extends BlockEntity {
    /**
     * `ORDERS` sizes the template container and the `counts`, `status` and `statusArg` arrays,
     * which all share the same line index.
     */
    public static final int ORDERS = 6;
    public static final int REPAIRS = 9;
    /**
     * Upper clamp for a line's owed count in `setCount`.
     */
    public static final int MAX_COUNT = 999;

    /**
     * Status key and argument per order line, synced to clients.
     */
    private final String[] status = new String[ORDERS];
    /**
     * Parallel to `status` by line index; null means no argument.
     */
    private final String[] statusArg = new String[ORDERS];

    /**
     * Forwards slot changes to the block entity, so edits made straight through the container
     * still mark the block entity dirty and get saved.
     */
    private final SimpleContainer repairs = new SimpleContainer(REPAIRS) {
        @Override
        public void setChanged() {
            super.setChanged();
            ForgeLedgerBlockEntity.this.setChanged();
        }
    };
    private final SimpleContainer templates = new SimpleContainer(ORDERS) {
        @Override
        public void setChanged() {
            super.setChanged();
            ForgeLedgerBlockEntity.this.setChanged();
        }
    };
    /**
     * Owed count per line; 0 means the line is closed.
     */
    private final int[] counts = new int[ORDERS];

    /**
     * Schematics copied from a player's known schematics.
     */
    private final List<ResourceLocation> schematics = new ArrayList<>();

    public ForgeLedgerBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) MagusBlocks.FORGE_LEDGER_BE.get(), pos, state);
    }

    public SimpleContainer repairs() {
        return repairs;
    }

    public SimpleContainer templates() {
        return templates;
    }

    /**
     * `line` must be 0..5; any other index throws `ArrayIndexOutOfBoundsException`, as with all
     * the per-line accessors.
     */
    public int count(int line) {
        return counts[line];
    }

    public void setCount(int line, int count) {
        // For example, 1200 is stored as 999 and -5 as 0. A count of zero also empties the
        // template, so a finished line clears itself.
        counts[line] = Math.max(0, Math.min(MAX_COUNT, count));
        if (counts[line] == 0) {
            templates.setItem(line, ItemStack.EMPTY);
        }
        setChanged();
    }

    /**
     * Sets a line's template to a single copy of {@code stack}; an empty stack clears the count, otherwise an empty line starts at 1.
     */
    public void setTemplate(int line, ItemStack stack) {
        // Stores a one-item copy, so the template does not share the caller's stack or its count.
        templates.setItem(line, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        if (stack.isEmpty()) {
            counts[line] = 0;
        } else if (counts[line] == 0) {
            counts[line] = 1;
        }
        setChanged();
    }

    /**
     * The open line a made item feeds, or -1.
     */
    public int lineFor(ItemStack made) {
        for (int i = 0; i < ORDERS; i++) {
            // The first open line wins. `isSameItem` compares only the item, not its components,
            // so differently enchanted or named copies match the same line.
            if (counts[i] > 0 && ItemStack.isSameItem(templates.getItem(i), made)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts a made item against its line; the count never goes below zero.
     */
    public void made(ItemStack made) {
        // For example, a line owing 5 fed a stack of 3 drops to 2. Fed 8, it would go to -3, which
        // clamps to 0 and clears the template.
        int line = lineFor(made);
        if (line >= 0) {
            setCount(line, counts[line] - made.getCount());
        }
    }

    /**
     * The lines still owing, as copies the size of their remaining count.
     */
    public List<ItemStack> openOrders() {
        // Returns copies, so changing the returned stacks does not touch the templates.
        List<ItemStack> list = new ArrayList<>();
        for (int i = 0; i < ORDERS; i++) {
            if (counts[i] > 0 && !templates.getItem(i).isEmpty()) {
                list.add(templates.getItem(i).copyWithCount(counts[i]));
            }
        }
        return list;
    }

    public String status(int line) {
        return status[line];
    }

    public String statusArg(int line) {
        return statusArg[line];
    }

    /**
     * Updates one line's status, pushing the block to clients only on an actual change.
     */
    public void setStatus(int line, @Nullable String key, @Nullable String arg) {
        // `Objects.equals` lets null keys and arguments compare equal, so setting an already-null
        // status does nothing.
        if (Objects.equals(status[line], key) && Objects.equals(statusArg[line], arg)) {
            return;
        }
        status[line] = key;
        statusArg[line] = arg;
        // Status is only pushed to clients and is never marked dirty or written by
        // `saveAdditional`, so it exists only in memory and the client sync.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Always writes six line compounds; a null key or argument is simply left out of its
        // compound.
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (int i = 0; i < ORDERS; i++) {
            CompoundTag line = new CompoundTag();
            if (status[i] != null) {
                line.putString("Key", status[i]);
            }
            if (statusArg[i] != null) {
                line.putString("Arg", statusArg[i]);
            }
            list.add(line);
        }
        tag.put("Status", list);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries `getUpdateTag()`, so it too carries only the status lines.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        readStatus(tag);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        readStatus(packet.getTag());
    }

    private void readStatus(CompoundTag tag) {
        ListTag list = tag.getList("Status", Tag.TAG_COMPOUND);
        for (int i = 0; i < ORDERS; i++) {
            // Lines missing from the list read as an empty compound, so their key and argument
            // become null.
            CompoundTag line = i < list.size() ? list.getCompound(i) : new CompoundTag();
            status[i] = line.contains("Key") ? line.getString("Key") : null;
            statusArg[i] = line.contains("Arg") ? line.getString("Arg") : null;
        }
    }

    public List<ResourceLocation> schematics() {
        // Returns the live list.
        return schematics;
    }

    /**
     * Replaces the stored schematics with the player's known ones.
     */
    public void learnFrom(Player player) {
        ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player);
        // When no player data is found, the stored schematics stay as they were.
        if (data == null) {
            return;
        }
        schematics.clear();
        schematics.addAll(data.getKnownSchematics());
        setChanged();
    }

    /**
     * The first damaged item in the repair slots, or null.
     */
    @Nullable
    public ItemStack firstDamaged() {
        // Returns the live stack in the slot, not a copy.
        for (int i = 0; i < REPAIRS; i++) {
            ItemStack stack = repairs.getItem(i);
            if (!stack.isEmpty() && stack.isDamaged()) {
                return stack;
            }
        }
        return null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Each container is written into its own fresh compound.
        tag.put("Repairs", ContainerHelper.saveAllItems(new CompoundTag(), repairs.getItems(), registries));
        tag.put("Templates", ContainerHelper.saveAllItems(new CompoundTag(), templates.getItems(), registries));
        tag.putIntArray("Counts", counts);
        ListTag known = new ListTag();
        for (ResourceLocation id : schematics) {
            known.add(StringTag.valueOf(id.toString()));
        }
        tag.put("Schematics", known);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ContainerHelper.loadAllItems(tag.getCompound("Repairs"), repairs.getItems(), registries);
        ContainerHelper.loadAllItems(tag.getCompound("Templates"), templates.getItems(), registries);
        // A missing tag gives an empty array, so every count becomes 0; values beyond six are
        // ignored.
        int[] saved = tag.getIntArray("Counts");
        for (int i = 0; i < ORDERS; i++) {
            counts[i] = i < saved.length ? saved[i] : 0;
        }
        schematics.clear();
        for (Tag t : tag.getList("Schematics", Tag.TAG_STRING)) {
            // `tryParse` returns null for a malformed id, and such entries are dropped.
            ResourceLocation id = ResourceLocation.tryParse(t.getAsString());
            if (id != null) {
                schematics.add(id);
            }
        }
    }
}
