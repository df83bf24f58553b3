/*
 * Declares the Altria/Caster route's items and blocks, registering them into the mod's shared
 * ITEMS and BLOCKS registers while the class loads. Static fields and static blocks run in textual
 * order, so the TOOLS loop can reuse CARNWENNAN. Bells.IDS drives one item per bell index, and all
 * of those items place the same PILGRIMAGE_BELL block with a different BELL property. init() does
 * nothing except trigger this class loading.
 */
package org.cyvitix.fate_tensura_addon.registry.altriacaster;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.altriacaster.Bells;
import org.cyvitix.fate_tensura_addon.altriacaster.CasterTools;
import org.cyvitix.fate_tensura_addon.block.altriacaster.CamelotWallBlock;
import org.cyvitix.fate_tensura_addon.block.altriacaster.PilgrimageBellBlock;
import org.cyvitix.fate_tensura_addon.block.altriacaster.SiteOfSelectionBlock;
import org.cyvitix.fate_tensura_addon.item.altriacaster.CarnwennanItem;
import org.cyvitix.fate_tensura_addon.item.altriacaster.CasterToolItem;
import org.cyvitix.fate_tensura_addon.item.altriacaster.MarmyadoseItem;
import org.cyvitix.fate_tensura_addon.item.altriacaster.StaffOfSelectionItem;

/** Items & blocks of the Altria/Caster route. */
public final class AltriaCasterItems {
    private AltriaCasterItems() {}

    /**
     * These are registered before the TOOLS loop below, so CARNWENNAN is already set when that
     * loop reuses it.
     */
    public static final DeferredItem<Item> STAFF_OF_SELECTION = Fate_tensura_addon.ITEMS.register("staff_of_selection",
            StaffOfSelectionItem::new);
    public static final DeferredItem<Item> MARMYADOSE = Fate_tensura_addon.ITEMS.register("marmyadose", MarmyadoseItem::new);
    public static final DeferredItem<Item> CARNWENNAN = Fate_tensura_addon.ITEMS.register("carnwennan", CarnwennanItem::new);

    /** One item per caster tool kind; Carnwennan reuses the item above. */
    public static final Map<CasterTools.Kind, DeferredItem<Item>> TOOLS = new EnumMap<>(CasterTools.Kind.class);

    static {
        // Every Kind gets an entry, so a TOOLS lookup by any Kind finds a holder. Each Kind other
        // than CARNWENNAN registers under its own kind.id, so those ids must be distinct registry
        // names.
        for (CasterTools.Kind kind : CasterTools.Kind.values()) {
            if (kind == CasterTools.Kind.CARNWENNAN) {
                // Reuses the holder already registered as carnwennan instead of registering
                // kind.id a second time, so there is a single Carnwennan item.
                TOOLS.put(kind, CARNWENNAN);
            } else {
                // The consecrated stone is a plain item, not a tool.
                TOOLS.put(kind, kind == CasterTools.Kind.CONSECRATED_STONE
                        ? Fate_tensura_addon.ITEMS.register(kind.id, () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)))
                        : Fate_tensura_addon.ITEMS.register(kind.id, () -> new CasterToolItem(kind)));
            }
        }
    }

    // ---- blocks ----

    /** Camelot's walls: unbreakable and drop nothing. */
    public static final DeferredBlock<CamelotWallBlock> CAMELOT_WALL = Fate_tensura_addon.BLOCKS.register("camelot_wall",
            () -> new CamelotWallBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    // -1 hardness = bedrock-like, cannot be mined.
                    .strength(-1.0f, 3600000.0f)
                    .noLootTable()
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((s, l, p) -> true)
                    .isValidSpawn((s, l, p, t) -> false)
                    .dynamicShape()
                    .pushReaction(PushReaction.BLOCK)
                    .sound(SoundType.STONE)));

    /**
     * Like the wall, it cannot be mined, drops nothing and blocks pistons. It emits full light
     * level 15, and noOcclusion keeps neighbouring faces rendered.
     */
    public static final DeferredBlock<SiteOfSelectionBlock> SITE_OF_SELECTION = Fate_tensura_addon.BLOCKS.register("site_of_selection",
            () -> new SiteOfSelectionBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.QUARTZ)
                    .strength(-1.0f, 3600000.0f)
                    .noLootTable()
                    .noOcclusion()
                    .lightLevel(s -> 15)
                    .pushReaction(PushReaction.BLOCK)
                    .sound(SoundType.STONE)));

    /**
     * Shares the unmineable, lootless, piston-proof setup, with light level 10 and anvil sounds.
     * BELL_ITEMS below are the only items that place it.
     */
    public static final DeferredBlock<PilgrimageBellBlock> PILGRIMAGE_BELL = Fate_tensura_addon.BLOCKS.register("pilgrimage_bell",
            () -> new PilgrimageBellBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(-1.0f, 3600000.0f)
                    .noLootTable()
                    .noOcclusion()
                    .lightLevel(s -> 10)
                    .pushReaction(PushReaction.BLOCK)
                    .sound(SoundType.ANVIL)));

    /** One item per bell id, each placing the bell block with its own BELL value. */
    public static final List<DeferredItem<Item>> BELL_ITEMS = new ArrayList<>();

    static {
        // The index i becomes the BELL value, so the order of Bells.IDS fixes which item places
        // which bell. For example, IDS[2] yields the item "pilgrimage_bell_" plus that id, which
        // places BELL=2.
        for (int i = 0; i < Bells.IDS.length; i++) {
            // These copies give the anonymous class effectively final values to capture for each
            // iteration.
            final int bell = i;
            final String id = Bells.IDS[i];
            // PILGRIMAGE_BELL.get() runs only inside the supplier when the item is built, not
            // while this loop runs.
            BELL_ITEMS.add(Fate_tensura_addon.ITEMS.register("pilgrimage_bell_" + id, () -> new BlockItem(
                    PILGRIMAGE_BELL.get(), new Item.Properties()) {
                @Override
                protected BlockState getPlacementState(BlockPlaceContext context) {
                    // super returns null when placement is not allowed. That null is passed
                    // straight through, so placement stays cancelled instead of failing on
                    // setValue.
                    BlockState state = super.getPlacementState(context);
                    return state == null ? null : state.setValue(PilgrimageBellBlock.BELL, bell);
                }

                // Each bell item takes its name from its own translation key rather than the
                // shared block's name.
                @Override
                public net.minecraft.network.chat.Component getName(
                        net.minecraft.world.item.ItemStack stack) {
                    return net.minecraft.network.chat.Component.translatable(
                            "fate_tensura_addon.bell." + id);
                }

                // Only the first bell item is mapped as the block's item.
                @Override
                public void registerBlocks(java.util.Map<net.minecraft.world.level.block.Block, Item> map,
                                           Item item) {
                    // Only index 0 enters the block-to-item map, so looking up an item from the
                    // bell block gives the first bell item whatever the BELL value. Each later
                    // item would otherwise replace that map entry in turn.
                    if (bell == 0) super.registerBlocks(map, item);
                }
            }));
        }
    }

    /** Force static-init. */
    public static void init() {}
}
