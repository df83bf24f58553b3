// Stand-in for Minecraft's ChestBlockEntity: a chest's 27 slots, the menu a player opens on them, and the loot
// table (with its seed) it is filled from when first opened.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public class ChestBlockEntity extends BaseContainerBlockEntity implements MenuProvider {
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state, 27);
    }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
        setChanged();
    }

    /**
     * Fills the chest from its loot table once (the table is then cleared), rolled with its seed (the
     * level's randomness for none), the chest's centre and the player opening it.
     */
    public void unpackLootTable(Player player) {
        if (lootTable == null || !(level instanceof ServerLevel server)) return;
        LootTable table = server.getServer().reloadableRegistries().getLootTable(lootTable);
        Map<LootContextParam<?>, Object> params = new HashMap<>();
        params.put(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition));
        if (player != null) params.put(LootContextParams.THIS_ENTITY, player);
        LootContext context = new LootContext(server, lootTableSeed == 0L ? server.getRandom() : RandomSource.create(lootTableSeed),
                params, lootTable.location());
        lootTable = null;
        table.fill(this, context);
        setChanged();
    }

    @Override
    public Component getDisplayName() { return Component.translatable("container.chest"); }

    /** The chest's menu for the player opening it, after its loot is unpacked. */
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        unpackLootTable(player);
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, this, 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.location().toString());
            if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        lootTable = tag.contains("LootTable")
                ? ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable"))) : null;
        lootTableSeed = tag.getLong("LootTableSeed");
    }
}
