/*
 * Declares the Paracelsus content as deferred registrations on shared registers: a laboratory core
 * block with its block item and block entity type, three custom items and a sword. Each entry is a
 * supplier, so nothing is built until the registers fire. The empty init method only forces class
 * loading, which creates and queues these static fields. The block entity type needs the block, so
 * it resolves the block holder inside its own supplier rather than at field initialization.
 */
package org.cyvitix.fate_tensura_addon.registry.paracelsus;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.paracelsus.ArtificialSpiritItem;
import org.cyvitix.fate_tensura_addon.item.paracelsus.HomunculusFlaskItem;
import org.cyvitix.fate_tensura_addon.item.paracelsus.PhilosophersStoneItem;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.LaboratoryCoreBlock;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.LaboratoryCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;

// The Paracelsus items and sword, plus the Laboratory Core block, its item and block entity.
public final class ParacelsusItems {

    private ParacelsusItems() {
    }

    // The Laboratory Core block; emits light level 7.
    public static final DeferredBlock<LaboratoryCoreBlock> LABORATORY_CORE =
            Fate_tensura_addon.BLOCKS.register("laboratory_core", () -> new LaboratoryCoreBlock(
                    BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(3.5F, 1200F)
                            .sound(SoundType.AMETHYST).lightLevel(state -> 7)));

    /**
     * Registers an item under the same name that places the core block, using default item
     * properties.
     */
    public static final DeferredItem<BlockItem> LABORATORY_CORE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("laboratory_core", LABORATORY_CORE);

    /**
     * The block entity type is valid only on the core block. LABORATORY_CORE.get() is called
     * inside the supplier because the block exists only after block registration has run.
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaboratoryCoreBlockEntity>> LABORATORY_CORE_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("laboratory_core", () -> BlockEntityType.Builder
                    .of(LaboratoryCoreBlockEntity::new, LABORATORY_CORE.get()).build(null));

    /**
     * The flask stacks to one, and its behaviour lives in HomunculusFlaskItem.
     */
    public static final DeferredItem<Item> HOMUNCULUS_FLASK =
            Fate_tensura_addon.ITEMS.register("homunculus_flask",
                    () -> new HomunculusFlaskItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * The spirit stacks to 16, unlike the flask and stone here, which stack to one.
     */
    public static final DeferredItem<Item> ARTIFICIAL_SPIRIT =
            Fate_tensura_addon.ITEMS.register("artificial_spirit",
                    () -> new ArtificialSpiritItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));

    /**
     * fireResistant keeps the dropped stone from being destroyed by fire or lava, the same as the
     * sword below.
     */
    public static final DeferredItem<Item> PHILOSOPHERS_STONE =
            Fate_tensura_addon.ITEMS.register("philosophers_stone",
                    () -> new PhilosophersStoneItem(new Item.Properties().stacksTo(1)
                            .rarity(Rarity.EPIC).fireResistant()));

    // The Sword of Paracelsus — a netherite-tier sword.
    public static final DeferredItem<Item> SWORD_OF_PARACELSUS =
            Fate_tensura_addon.ITEMS.register("sword_of_paracelsus",
                    () -> new SwordItem(Tiers.NETHERITE,
                            new Item.Properties()
                                    .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 7, -2.4F))
                                    .fireResistant()
                                    .rarity(Rarity.EPIC)));

    public static void init() {
        // Triggers classloading -> DeferredRegister registration above.
    }
}
