/*
 * Registers the Rogue Core block, its block item and its block-entity type into the mod's shared
 * deferred registers through static initialisers that run when the class loads. Calling init() is
 * what causes that load. The block's light is 9 while its LIT state is true and 0 otherwise. It
 * takes hardness 50 to mine and drops only with the correct tool.
 */
package org.cyvitix.fate_tensura_addon.registry.magus;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueCoreBlock;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;

/** Rogue magus tradition: blocks and their block-entity types. */
public final class RogueItems {

    /**
     * Private so the class is never instantiated; it only holds static registry handles.
     */
    private RogueItems() {}

    // ─── Blocks ─────────────────────────────────────────────────────────────

    /** The Rogue Core. Gives off light while lit. */
    public static final DeferredBlock<RogueCoreBlock> ROGUE_CORE =
            Fate_tensura_addon.BLOCKS.register("rogue_core",
                    () -> new RogueCoreBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(50f, 1200f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.AMETHYST)
                            .lightLevel(s -> s.getValue(RogueCoreBlock.LIT) ? 9 : 0)));

    /**
     * Plain BlockItem with default properties, sharing the id "rogue_core" with the block in the
     * separate item registry.
     */
    public static final DeferredItem<BlockItem> ROGUE_CORE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("rogue_core", ROGUE_CORE);

    /**
     * Ties RogueCoreBlockEntity to the rogue core block only. ROGUE_CORE.get() runs inside the
     * supplier at block-entity registration, after blocks exist. build(null) supplies no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RogueCoreBlockEntity>>
            ROGUE_CORE_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("rogue_core",
            () -> BlockEntityType.Builder.of(RogueCoreBlockEntity::new, ROGUE_CORE.get()).build(null));

    /** Registration is in the statics above; calling this loads the
     *  class and so triggers it. */
    public static void init() {}
}
