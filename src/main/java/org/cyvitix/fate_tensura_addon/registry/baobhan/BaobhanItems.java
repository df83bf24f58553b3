/*
 * Registers Baobhan's items, two blocks with their block items, and the trophy shelf's block
 * entity type while the class loads. It uses the mod's ITEMS and BLOCKS registers plus
 * AllBlocks.BLOCK_ENTITY_TYPES. Each block item is a plain BlockItem linked to its deferred block
 * under the same name. The block entity supplier resolves TROPHY_SHELF only when it runs, so it
 * relies on blocks being registered before block entity types. init() only forces loading.
 */
package org.cyvitix.fate_tensura_addon.registry.baobhan;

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
import org.cyvitix.fate_tensura_addon.baobhan.TrophyShelfBlock;
import org.cyvitix.fate_tensura_addon.baobhan.TrophyShelfBlockEntity;
import org.cyvitix.fate_tensura_addon.baobhan.WorkshopHeartBlock;
import org.cyvitix.fate_tensura_addon.item.baobhan.FeetTrophyItem;
import org.cyvitix.fate_tensura_addon.item.baobhan.FetchFailnaughtItem;
import org.cyvitix.fate_tensura_addon.item.baobhan.FleshPieceItem;
import org.cyvitix.fate_tensura_addon.item.baobhan.LamentRelicItem;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;

/** Baobhan items, blocks and block entities. */
public final class BaobhanItems {
    private BaobhanItems() {}

    public static final DeferredItem<Item> FETCH_FAILNAUGHT = Fate_tensura_addon.ITEMS.register("fetch_failnaught",
            FetchFailnaughtItem::new);

    /**
     * Mineable at hardness 3.5 but blast-resistant at 1200, and it glows at light level 6. Unlike
     * the shelf, it has no noOcclusion, so it culls neighbouring faces like a full block.
     */
    public static final DeferredBlock<WorkshopHeartBlock> WORKSHOP_HEART = Fate_tensura_addon.BLOCKS.register("fairy_workshop_heart",
            () -> new WorkshopHeartBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(3.5f, 1200.0f)
                    .sound(SoundType.AMETHYST)
                    .lightLevel(s -> 6)));
    /**
     * Registers a plain BlockItem under the block's own name, so the block can be held and placed.
     */
    public static final DeferredItem<BlockItem> WORKSHOP_HEART_ITEM = Fate_tensura_addon.ITEMS.registerSimpleBlockItem(
            "fairy_workshop_heart", WORKSHOP_HEART);

    /**
     * A soft wooden shelf with hardness 2 and resistance 3. noOcclusion keeps adjacent faces
     * rendered next to it.
     */
    public static final DeferredBlock<TrophyShelfBlock> TROPHY_SHELF = Fate_tensura_addon.BLOCKS.register("trophy_shelf",
            () -> new TrophyShelfBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(2f, 3f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));
    public static final DeferredItem<BlockItem> TROPHY_SHELF_ITEM = Fate_tensura_addon.ITEMS.registerSimpleBlockItem(
            "trophy_shelf", TROPHY_SHELF);
    /**
     * The type is valid only on TROPHY_SHELF. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TrophyShelfBlockEntity>>
            TROPHY_SHELF_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("trophy_shelf",
            () -> BlockEntityType.Builder.of(TrophyShelfBlockEntity::new, TROPHY_SHELF.get()).build(null));

    public static final DeferredItem<Item> FLESH_PIECE = Fate_tensura_addon.ITEMS.register("flesh_piece", FleshPieceItem::new);

    public static final DeferredItem<Item> FEET_TROPHY = Fate_tensura_addon.ITEMS.register("feet_trophy", FeetTrophyItem::new);

    /**
     * SwordItem.createAttributes on the iron tier, with a damage bonus of 4 and speed -3.0, gives
     * the hammer its melee stats. The trailing string passed to LamentRelicItem matches the
     * registry name.
     */
    public static final DeferredItem<Item> LAMENT_HAMMER = Fate_tensura_addon.ITEMS.register("lament_hammer",
            () -> new LamentRelicItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)
                    .attributes(SwordItem.createAttributes(Tiers.IRON, 4, -3.0f)), "lament_hammer"));

    /**
     * Registered without attribute modifiers, so this relic gets no melee bonus here. It stacks to
     * one like the hammer, but at EPIC rarity.
     */
    public static final DeferredItem<Item> FAIRY_NAIL = Fate_tensura_addon.ITEMS.register("fairy_nail",
            () -> new LamentRelicItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC), "fairy_nail"));

    /** Force static-init. */
    public static void init() {}
}
