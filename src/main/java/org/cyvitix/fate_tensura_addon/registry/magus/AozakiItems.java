/*
 * Registers the Aozaki blocks, block items, plain items, block-entity types and menus into the
 * mod's deferred registers through static field initialisers, which run in textual order when the
 * class is first loaded. Calling the empty init() is what loads the class. Each registration
 * stores only a supplier. Every block-entity type supplier calls get() on a block holder declared
 * above it, so it depends on block-entity types being built after blocks have been registered. The
 * two bench blocks share one block-entity type, and puppet part items are created in a loop over
 * the PuppetPart enum.
 */
package org.cyvitix.fate_tensura_addon.registry.magus;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.block.aozaki.SpaceWallBlock;
import org.cyvitix.fate_tensura_addon.block.aozaki.SpaceWallBlockEntity;
import org.cyvitix.fate_tensura_addon.item.aozaki.BirdProjectorItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.CompressedSpaceBoxItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.CrystalDamselflyItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.ExtractedMysticEyeItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.MagicPhoneItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.ProjectorCaseItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.ProstheticArmItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.PuppetCaseItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.PuppetPartItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.RuneCigarettesItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.SealedBoxItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.TrinketGlassesItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.TrinketItem;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AtelierCoreBlock;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AtelierCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.ProjectorCaseBlock;
import org.cyvitix.fate_tensura_addon.magus.aozaki.ProjectorCaseBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetPart;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetStandBlock;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetStandBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetStandMenu;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetWorkbenchBlock;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetWorkbenchBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetWorkbenchMenu;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SealedBoxBlock;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SealedBoxBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.TinkerBenchBlock;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.cyvitix.fate_tensura_addon.registry.menu.AllMenus;

/** Aozaki magus tradition: items, blocks, and their block-entity
 *  types and menus. */
public final class AozakiItems {

    /**
     * Private so the class is never instantiated; it only holds static registry handles.
     */
    private AozakiItems() {}

    // ─── Blocks ─────────────────────────────────────────────────────────────

    /** The Atelier Core. Gives off light while its grade is above zero. */
    public static final DeferredBlock<AtelierCoreBlock> ATELIER_CORE =
            Fate_tensura_addon.BLOCKS.register("atelier_core",
                    () -> new AtelierCoreBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLUE)
                            .strength(3.5f, 1200f)
                            .sound(SoundType.WOOD)
                            .lightLevel(s -> s.getValue(AtelierCoreBlock.GRADE) > 0 ? 7 : 0)));

    /**
     * Builds a plain BlockItem with default properties for the atelier core. It reuses the id
     * "atelier_core", which is allowed because items and blocks live in separate registries.
     */
    public static final DeferredItem<BlockItem> ATELIER_CORE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("atelier_core", ATELIER_CORE);

    /**
     * Ties AtelierCoreBlockEntity to the atelier core block alone. ATELIER_CORE.get() is evaluated
     * only inside the supplier, at block-entity registration time. build(null) passes no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AtelierCoreBlockEntity>>
            ATELIER_CORE_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("atelier_core",
            () -> BlockEntityType.Builder.of(AtelierCoreBlockEntity::new, ATELIER_CORE.get()).build(null));

    /** The Puppet Workbench. */
    public static final DeferredBlock<PuppetWorkbenchBlock> PUPPET_WORKBENCH =
            Fate_tensura_addon.BLOCKS.register("puppet_workbench",
                    () -> new PuppetWorkbenchBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));

    /**
     * Simple block item for the workbench, using the same id as its block.
     */
    public static final DeferredItem<BlockItem> PUPPET_WORKBENCH_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("puppet_workbench", PUPPET_WORKBENCH);

    /** The Tinker Bench. Same block properties as the Puppet Workbench. */
    public static final DeferredBlock<TinkerBenchBlock> TINKER_BENCH =
            Fate_tensura_addon.BLOCKS.register("tinker_bench",
                    () -> new TinkerBenchBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));

    /**
     * Simple block item for the tinker bench, using the same id as its block.
     */
    public static final DeferredItem<BlockItem> TINKER_BENCH_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("tinker_bench", TINKER_BENCH);

    /** One block-entity type shared by the Puppet Workbench and the
     *  Tinker Bench. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PuppetWorkbenchBlockEntity>>
            PUPPET_WORKBENCH_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("puppet_workbench",
            () -> BlockEntityType.Builder.of(PuppetWorkbenchBlockEntity::new,
                            PUPPET_WORKBENCH.get(), TINKER_BENCH.get()).build(null));

    // ─── Puppet parts (carved pieces) ───────────────────────────────────────

    /** One item per carved {@link PuppetPart}. */
    public static final Map<PuppetPart, DeferredItem<PuppetPartItem>> PUPPET_PARTS =
            new EnumMap<>(PuppetPart.class);

    static {
        // Runs after PUPPET_PARTS has been assigned because it sits below that field; if it were
        // moved above, put() would hit a null map. Parts are visited in enum declaration order,
        // which is also the EnumMap's iteration order. Each carved part becomes an item named
        // "puppet_" + part.id(), so id() must differ between carved parts or the item names
        // collide.
        for (PuppetPart part : PuppetPart.values()) {
            // parts that aren't carved get no item
            if (!part.carved()) continue;
            // The enhanced-for variable is a fresh effectively-final binding on each pass. Each
            // supplier therefore captures its own part, and a part such as the first carved one
            // gets a PuppetPartItem built for that part, not for the last one in the loop.
            PUPPET_PARTS.put(part, Fate_tensura_addon.ITEMS.register(
                    "puppet_" + part.id(), () -> new PuppetPartItem(part, new Item.Properties())));
        }
    }

    // ─── Workbench menu ─────────────────────────────────────────────────────

    public static final DeferredHolder<MenuType<?>, MenuType<PuppetWorkbenchMenu>> PUPPET_WORKBENCH_MENU =
            AllMenus.MENUS.register("puppet_workbench",
                    () -> new MenuType<>(PuppetWorkbenchMenu::new, FeatureFlags.DEFAULT_FLAGS));

    // ─── Items ──────────────────────────────────────────────────────────────

    public static final DeferredItem<CrystalDamselflyItem> CRYSTAL_DAMSELFLY =
            Fate_tensura_addon.ITEMS.register("crystal_damselfly",
                    () -> new CrystalDamselflyItem(new Item.Properties().stacksTo(16)));

    /** Trinket glasses. */
    public static final DeferredItem<TrinketGlassesItem> MYSTIC_EYE_KILLERS =
            Fate_tensura_addon.ITEMS.register("mystic_eye_killers",
                    () -> new TrinketGlassesItem(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * Uses the same item class as MYSTIC_EYE_KILLERS but keeps the default rarity instead of
     * UNCOMMON.
     */
    public static final DeferredItem<TrinketGlassesItem> TOUKOS_GLASSES =
            Fate_tensura_addon.ITEMS.register("toukos_glasses",
                    () -> new TrinketGlassesItem(new Item.Properties()));

    /**
     * Uncommon rarity only changes how the name is displayed; stack size stays at the default.
     */
    public static final DeferredItem<ProstheticArmItem> PROSTHETIC_ARM =
            Fate_tensura_addon.ITEMS.register("prosthetic_arm",
                    () -> new ProstheticArmItem(new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<MagicPhoneItem> MAGIC_PHONE =
            Fate_tensura_addon.ITEMS.register("magic_phone",
                    () -> new MagicPhoneItem(new Item.Properties()));

    /**
     * Marked rare, which is the same rarity as the projector case, bird projector and extracted
     * eye.
     */
    public static final DeferredItem<CompressedSpaceBoxItem> COMPRESSED_SPACE_BOX =
            Fate_tensura_addon.ITEMS.register("compressed_space_box",
                    () -> new CompressedSpaceBoxItem(new Item.Properties().rarity(Rarity.RARE)));

    /**
     * stacksTo(1) makes each glove its own stack, unlike the other trinket-style items here, which
     * keep the default stack size.
     */
    public static final DeferredItem<TrinketItem> SALAMANDER_GLOVES =
            Fate_tensura_addon.ITEMS.register("salamander_gloves",
                    () -> new TrinketItem(new Item.Properties().stacksTo(1)));

    /**
     * Registered with default properties: common rarity and the default stack size.
     */
    public static final DeferredItem<RuneCigarettesItem> RUNE_CIGARETTES =
            Fate_tensura_addon.ITEMS.register("rune_cigarettes",
                    () -> new RuneCigarettesItem(new Item.Properties()));

    /**
     * Uncommon rarity, with no stack limit set here.
     */
    public static final DeferredItem<PuppetCaseItem> PUPPET_CASE =
            Fate_tensura_addon.ITEMS.register("puppet_case",
                    () -> new PuppetCaseItem(new Item.Properties().rarity(Rarity.UNCOMMON)));

    // ─── Projector ──────────────────────────────────────────────────────────

    public static final DeferredBlock<ProjectorCaseBlock> PROJECTOR =
            Fate_tensura_addon.BLOCKS.register("projector",
                    () -> new ProjectorCaseBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(25f, 1200f)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));

    /**
     * Not created by registerSimpleBlockItem. It is its own item class under the id
     * "projector_case", while the block is registered as "projector". Any link between the two
     * comes from ProjectorCaseItem, not from a shared id.
     */
    public static final DeferredItem<ProjectorCaseItem> PROJECTOR_CASE =
            Fate_tensura_addon.ITEMS.register("projector_case",
                    () -> new ProjectorCaseItem(new Item.Properties().rarity(Rarity.RARE)));

    /**
     * Binds ProjectorCaseBlockEntity to the projector block. That block has hardness 25 and
     * resistance 1200, making it the toughest Aozaki block to mine apart from the space wall.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProjectorCaseBlockEntity>>
            PROJECTOR_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("projector",
            () -> BlockEntityType.Builder.of(ProjectorCaseBlockEntity::new, PROJECTOR.get()).build(null));

    // ─── Birds ──────────────────────────────────────────────────────────────

    public static final DeferredItem<BirdProjectorItem> BIRD_PROJECTOR =
            Fate_tensura_addon.ITEMS.register("bird_projector",
                    () -> new BirdProjectorItem(new Item.Properties().rarity(Rarity.RARE)));

    // ─── Sealed Box ─────────────────────────────────────────────────────────

    public static final DeferredBlock<SealedBoxBlock> SEALED_BOX_BLOCK =
            Fate_tensura_addon.BLOCKS.register("sealed_box",
                    () -> new SealedBoxBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BROWN)
                            .strength(3f, 600f)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));

    /**
     * Ties SealedBoxBlockEntity to the sealed box block. Block, block-entity type and item all use
     * the id "sealed_box", each in its own registry, and the item is a custom SealedBoxItem at
     * epic rarity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SealedBoxBlockEntity>>
            SEALED_BOX_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("sealed_box",
            () -> BlockEntityType.Builder.of(SealedBoxBlockEntity::new, SEALED_BOX_BLOCK.get()).build(null));

    public static final DeferredItem<SealedBoxItem> SEALED_BOX =
            Fate_tensura_addon.ITEMS.register("sealed_box",
                    () -> new SealedBoxItem(new Item.Properties().rarity(Rarity.EPIC)));

    /**
     * The false flag passed to ExtractedMysticEyeItem separates this variant from
     * COPIED_MYSTIC_EYE below, which passes true. Rarity also differs: rare here, uncommon there.
     */
    public static final DeferredItem<ExtractedMysticEyeItem> EXTRACTED_MYSTIC_EYE =
            Fate_tensura_addon.ITEMS.register("extracted_mystic_eye",
                    () -> new ExtractedMysticEyeItem(false,
                            new Item.Properties().rarity(Rarity.RARE)));
    /**
     * Same item class with the flag set to true and one rarity step lower.
     */
    public static final DeferredItem<ExtractedMysticEyeItem> COPIED_MYSTIC_EYE =
            Fate_tensura_addon.ITEMS.register("copied_mystic_eye",
                    () -> new ExtractedMysticEyeItem(true,
                            new Item.Properties().rarity(Rarity.UNCOMMON)));

    // ─── Space Wall ─────────────────────────────────────────────────────────

    public static final DeferredBlock<SpaceWallBlock> SPACE_WALL =
            Fate_tensura_addon.BLOCKS.register("space_wall",
                    () -> new SpaceWallBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLUE)
                            .strength(-1f, 3_600_000f)
                            .noLootTable()
                            .noOcclusion()
                            .lightLevel(s -> 5)
                            .sound(SoundType.AMETHYST)));

    /**
     * Ties SpaceWallBlockEntity to the space wall block. That block has destroy time -1, so mining
     * never breaks it, plus blast resistance 3,600,000, no loot table, and a constant light level
     * of 5 whatever its state.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpaceWallBlockEntity>>
            SPACE_WALL_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("space_wall",
            () -> BlockEntityType.Builder.of(SpaceWallBlockEntity::new, SPACE_WALL.get()).build(null));

    // ─── Puppet Stand ───────────────────────────────────────────────────────

    public static final DeferredBlock<PuppetStandBlock> PUPPET_STAND =
            Fate_tensura_addon.BLOCKS.register("puppet_stand",
                    () -> new PuppetStandBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2f)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));

    /**
     * Simple block item for the puppet stand, under the block's id.
     */
    public static final DeferredItem<BlockItem> PUPPET_STAND_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("puppet_stand", PUPPET_STAND);

    /**
     * Binds PuppetStandBlockEntity to the puppet stand block. The supplier resolves PUPPET_STAND
     * only when block-entity types are registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PuppetStandBlockEntity>>
            PUPPET_STAND_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("puppet_stand",
            () -> BlockEntityType.Builder.of(PuppetStandBlockEntity::new, PUPPET_STAND.get()).build(null));

    /**
     * Registers the stand's menu type with PuppetStandMenu::new as its factory. DEFAULT_FLAGS
     * keeps it enabled without any feature flag.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PuppetStandMenu>> PUPPET_STAND_MENU =
            AllMenus.MENUS.register("puppet_stand",
                    () -> new MenuType<>(PuppetStandMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Registration is in the statics above; calling this loads the
     *  class and so triggers it. */
    public static void init() {}
}
