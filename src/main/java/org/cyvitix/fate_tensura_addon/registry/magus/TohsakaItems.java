/*
 * Registers the Tohsaka gem and jewel content with the mod's deferred registers: raw gems, gem
 * cluster ores, refined and greater jewels, and crafting blocks, some with block entity types and
 * menu types. It also registers one mystic eye item per eye kind, a blueprint, a sword, and
 * decorative blocks. Every registration runs from a static field initializer when the class is
 * loaded. Each block entity supplier reads its block's holder, and each block item wraps a block
 * registered under the same name. The per-kind maps are EnumMaps keyed by GemKind or the eye
 * skill's Kind.
 */
package org.cyvitix.fate_tensura_addon.registry.magus;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.JewelMysticEyesSkill;
import org.cyvitix.fate_tensura_addon.block.tohsaka.ChimneyBlock;
import org.cyvitix.fate_tensura_addon.block.tohsaka.FireplaceBlock;
import org.cyvitix.fate_tensura_addon.block.tohsaka.ObservationLecternBlock;
import org.cyvitix.fate_tensura_addon.block.tohsaka.ThroneBlock;
import org.cyvitix.fate_tensura_addon.item.magus.GemItem;
import org.cyvitix.fate_tensura_addon.item.magus.JewelMysticEyeItem;
import org.cyvitix.fate_tensura_addon.item.magus.JewelSwordZelretchItem;
import org.cyvitix.fate_tensura_addon.item.magus.ZelretchBlueprintItem;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.EyeLatheBlock;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.EyeLatheBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.EyeLatheMenu;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelCrucibleBlock;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelCrucibleBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelCrucibleMenu;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelPedestalBlock;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelPedestalBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelWorkbenchBlock;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelWorkbenchBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelWorkbenchMenu;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeForgeBlock;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeForgeBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeForgeMenu;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaCoreBlock;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.cyvitix.fate_tensura_addon.registry.menu.AllMenus;

/**
 * Static fields initialize top to bottom, so the helper maps and every block holder exist before
 * the fields that use them. The register calls themselves only queue suppliers, and objects are
 * built when the registries fire.
 */
public final class TohsakaItems {

    /**
     * Holds only static registrations, so no instance is ever created.
     */
    private TohsakaItems() {}

    /**
     * Builds the raw gem map by registering one item per GemKind whose modItem() is true, named by
     * the bare k.id() with no suffix. Kinds that fail the check get no entry, so GEMS.get(kind)
     * returns null for them, unlike JEWELS and GREATER_JEWELS, which cover every kind.
     */
    private static Map<GemKind, DeferredItem<Item>> gems() {
        // An EnumMap keeps entries in enum declaration order and rejects null keys, so iterating
        // the result follows GemKind's order.
        Map<GemKind, DeferredItem<Item>> m = new EnumMap<>(GemKind.class);
        for (GemKind k : GemKind.values()) {
            if (!k.modItem()) continue; // only kinds flagged as mod items get a raw gem item here
            // The supplier builds a fresh GemItem with default properties only when the item
            // registry fires. The bare id must stay distinct from the suffixed jewel ids
            // registered by jewels().
            m.put(k, Fate_tensura_addon.ITEMS.register(k.id(), () -> new GemItem(new Item.Properties())));
        }
        return m;
    }

    // Raw gems
    public static final Map<GemKind, DeferredItem<Item>> GEMS = gems();

    // Gem cluster ore blocks
    public static final DeferredBlock<Block> GEM_CLUSTER = Fate_tensura_addon.BLOCKS.register("gem_cluster",
            () -> new DropExperienceBlock(net.minecraft.util.valueproviders.UniformInt.of(2, 5),
                    BlockBehaviour.Properties.of().mapColor(net.minecraft.world.level.material.MapColor.STONE)
                            .requiresCorrectToolForDrops().strength(3.0F, 3.0F).sound(SoundType.AMETHYST_CLUSTER)
                            .lightLevel(s -> 3)));
    /**
     * Deepslate variant of the gem cluster with hardness 4.5 instead of 3.0 and the same blast
     * resistance of 3.0. Both clusters drop between 2 and 5 experience inclusive and give light
     * level 3 in every state.
     */
    public static final DeferredBlock<Block> DEEPSLATE_GEM_CLUSTER = Fate_tensura_addon.BLOCKS.register("deepslate_gem_cluster",
            () -> new DropExperienceBlock(net.minecraft.util.valueproviders.UniformInt.of(2, 5),
                    BlockBehaviour.Properties.of().mapColor(net.minecraft.world.level.material.MapColor.DEEPSLATE)
                            .requiresCorrectToolForDrops().strength(4.5F, 3.0F).sound(SoundType.AMETHYST_CLUSTER)
                            .lightLevel(s -> 3)));
    /**
     * Block items reuse the block's registry name, so the block and its item share one id across
     * the two registries.
     */
    public static final DeferredItem<BlockItem> GEM_CLUSTER_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("gem_cluster", GEM_CLUSTER);
    /**
     * Same pairing for the deepslate cluster, which the initializer order guarantees is already
     * assigned.
     */
    public static final DeferredItem<BlockItem> DEEPSLATE_GEM_CLUSTER_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("deepslate_gem_cluster", DEEPSLATE_GEM_CLUSTER);

    /**
     * Registers one GemItem for every GemKind under k.id() plus the suffix, without the modItem()
     * filter used for raw gems. The rarity is chosen from the suffix text. For "_jewel" the check
     * for "greater" is false, giving default rarity. For "_greater_jewel" it is true, giving
     * Rarity.RARE, so a kind with id x yields x_jewel and x_greater_jewel.
     */
    private static Map<GemKind, DeferredItem<Item>> jewels(String suffix) {
        Map<GemKind, DeferredItem<Item>> m = new EnumMap<>(GemKind.class);
        // Computed once before the loop so the effectively final flag can be captured by every
        // item supplier.
        boolean greater = suffix.contains("greater");
        for (GemKind k : GemKind.values()) {
            // Each suffix yields ids that differ from the bare raw gem ids, so the three maps
            // never register the same name twice.
            m.put(k, Fate_tensura_addon.ITEMS.register(k.id() + suffix,
                    () -> new GemItem(greater ? new Item.Properties().rarity(Rarity.RARE) : new Item.Properties())));
        }
        return m;
    }

    // Refined and greater jewels for every gem kind
    public static final Map<GemKind, DeferredItem<Item>> JEWELS = jewels("_jewel");
    /**
     * Same kinds as JEWELS but marked RARE, because the suffix contains "greater".
     */
    public static final Map<GemKind, DeferredItem<Item>> GREATER_JEWELS = jewels("_greater_jewel");

    // Tohsaka core
    public static final DeferredBlock<TohsakaCoreBlock> TOHSAKA_CORE = Fate_tensura_addon.BLOCKS.register("tohsaka_core",
            () -> new TohsakaCoreBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_RED)
                    .strength(3.5F, 1200.0F).sound(SoundType.AMETHYST)
                    .lightLevel(s -> 7)));
    /**
     * The core block has blast resistance 1200 and light level 7. It omits
     * requiresCorrectToolForDrops, unlike the crucible and pedestal.
     */
    public static final DeferredItem<BlockItem> TOHSAKA_CORE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("tohsaka_core", TOHSAKA_CORE);
    /**
     * The supplier calls TOHSAKA_CORE.get() only when the block entity type registry fires. This
     * relies on blocks being registered before block entity types. The null passed to build is the
     * data fixer type, which is not used here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TohsakaCoreBlockEntity>> TOHSAKA_CORE_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("tohsaka_core",
                    () -> BlockEntityType.Builder.of(TohsakaCoreBlockEntity::new, TOHSAKA_CORE.get()).build(null));

    // Jewel workbench
    public static final DeferredBlock<JewelWorkbenchBlock> JEWEL_WORKBENCH = Fate_tensura_addon.BLOCKS.register("jewel_workbench",
            () -> new JewelWorkbenchBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.WOOD)
                    .strength(2.5F, 6.0F).sound(SoundType.WOOD).noOcclusion()));
    /**
     * Item form of the workbench, which is non-occluding so neighbouring faces still render.
     */
    public static final DeferredItem<BlockItem> JEWEL_WORKBENCH_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("jewel_workbench", JEWEL_WORKBENCH);
    /**
     * Ties the workbench block entity type to exactly this one block, so the type is valid only on
     * that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<JewelWorkbenchBlockEntity>> JEWEL_WORKBENCH_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("jewel_workbench",
                    () -> BlockEntityType.Builder.of(JewelWorkbenchBlockEntity::new, JEWEL_WORKBENCH.get()).build(null));
    /**
     * The menu type wraps the JewelWorkbenchMenu constructor as its factory. It shares the name
     * jewel_workbench with the block, which is allowed because menus and blocks live in separate
     * registries.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<JewelWorkbenchMenu>> JEWEL_WORKBENCH_MENU =
            AllMenus.MENUS.register("jewel_workbench",
                    () -> new MenuType<>(JewelWorkbenchMenu::new, FeatureFlags.DEFAULT_FLAGS));

    // Jewel crucible
    public static final DeferredBlock<JewelCrucibleBlock> JEWEL_CRUCIBLE = Fate_tensura_addon.BLOCKS.register("jewel_crucible",
            () -> new JewelCrucibleBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.GOLD)
                    .requiresCorrectToolForDrops().strength(3.5F, 9.0F).sound(SoundType.METAL)
                    .lightLevel(s -> 9).noOcclusion()));
    /**
     * Item form of the crucible, whose block gives light level 9 and needs the correct tool to
     * drop.
     */
    public static final DeferredItem<BlockItem> JEWEL_CRUCIBLE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("jewel_crucible", JEWEL_CRUCIBLE);
    /**
     * Block entity type bound to the crucible block, resolved lazily like the other block entity
     * suppliers.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<JewelCrucibleBlockEntity>> JEWEL_CRUCIBLE_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("jewel_crucible",
                    () -> BlockEntityType.Builder.of(JewelCrucibleBlockEntity::new, JEWEL_CRUCIBLE.get()).build(null));
    /**
     * Menu type for the crucible, built from the JewelCrucibleMenu constructor with the default
     * feature flags.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<JewelCrucibleMenu>> JEWEL_CRUCIBLE_MENU =
            AllMenus.MENUS.register("jewel_crucible",
                    () -> new MenuType<>(JewelCrucibleMenu::new, FeatureFlags.DEFAULT_FLAGS));

    // Jewel pedestal
    public static final DeferredBlock<JewelPedestalBlock> JEWEL_PEDESTAL = Fate_tensura_addon.BLOCKS.register("jewel_pedestal",
            () -> new JewelPedestalBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.QUARTZ)
                    .requiresCorrectToolForDrops().strength(2.0F, 6.0F).sound(SoundType.STONE)
                    .noOcclusion()));
    /**
     * Item form of the pedestal, which gets a block entity but, unlike the workbench and crucible,
     * no menu type.
     */
    public static final DeferredItem<BlockItem> JEWEL_PEDESTAL_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("jewel_pedestal", JEWEL_PEDESTAL);
    /**
     * Block entity type bound only to the pedestal block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<JewelPedestalBlockEntity>> JEWEL_PEDESTAL_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("jewel_pedestal",
                    () -> BlockEntityType.Builder.of(JewelPedestalBlockEntity::new, JEWEL_PEDESTAL.get()).build(null));

    // Jewel aggregate
    public static final DeferredBlock<Block> JEWEL_AGGREGATE = Fate_tensura_addon.BLOCKS.register("jewel_aggregate",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_MAGENTA)
                    .requiresCorrectToolForDrops().strength(5.0F, 12.0F).sound(SoundType.AMETHYST)
                    .lightLevel(s -> 6)));
    /**
     * Item form of the jewel aggregate, a plain Block with no block entity, hardness 5 and light
     * level 6.
     */
    public static final DeferredItem<BlockItem> JEWEL_AGGREGATE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("jewel_aggregate", JEWEL_AGGREGATE);

    // Eye lathe
    public static final DeferredBlock<EyeLatheBlock> EYE_LATHE = Fate_tensura_addon.BLOCKS.register("eye_lathe",
            () -> new EyeLatheBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                    .requiresCorrectToolForDrops().strength(3.5F, 9.0F).sound(SoundType.METAL)
                    .lightLevel(s -> 7).noOcclusion()));
    /**
     * Item form of the eye lathe, whose block gives light level 7.
     */
    public static final DeferredItem<BlockItem> EYE_LATHE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("eye_lathe", EYE_LATHE);
    /**
     * Block entity type bound only to the eye lathe block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EyeLatheBlockEntity>> EYE_LATHE_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("eye_lathe",
                    () -> BlockEntityType.Builder.of(EyeLatheBlockEntity::new, EYE_LATHE.get()).build(null));
    /**
     * Menu type for the eye lathe, built from the EyeLatheMenu constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<EyeLatheMenu>> EYE_LATHE_MENU =
            AllMenus.MENUS.register("eye_lathe",
                    () -> new MenuType<>(EyeLatheMenu::new, FeatureFlags.DEFAULT_FLAGS));

    // Jewel Mystic Eyes: one single-stack epic item per eye kind
    private static Map<JewelMysticEyesSkill.Kind, DeferredItem<Item>> jewelEyes() {
        // Keyed by the skill's Kind enum, so the entries follow that enum's declaration order.
        Map<JewelMysticEyesSkill.Kind, DeferredItem<Item>> m = new EnumMap<>(JewelMysticEyesSkill.Kind.class);
        for (JewelMysticEyesSkill.Kind k : JewelMysticEyesSkill.Kind.values()) {
            // Each registered name is k.id() plus "_mystic_eye". The enhanced for loop variable is
            // a fresh effectively final value per pass, so each supplier builds a
            // JewelMysticEyeItem tied to its own kind.
            m.put(k, Fate_tensura_addon.ITEMS.register(k.id() + "_mystic_eye",
                    () -> new JewelMysticEyeItem(k, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))));
        }
        return m;
    }
    /**
     * Covers every Kind value, and no filter skips any kind, unlike the raw gem map.
     */
    public static final Map<JewelMysticEyesSkill.Kind, DeferredItem<Item>> JEWEL_EYES = jewelEyes();

    // Zelretch's Blueprint
    public static final DeferredItem<Item> ZELRETCH_BLUEPRINT =
            Fate_tensura_addon.ITEMS.register("zelretch_blueprint",
                    () -> new ZelretchBlueprintItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    // Jewel Sword Zelretch
    public static final DeferredItem<JewelSwordZelretchItem> JEWEL_SWORD =
            Fate_tensura_addon.ITEMS.register("jewel_sword_zelretch", JewelSwordZelretchItem::new);

    // Kaleidoscope forge
    public static final DeferredBlock<KaleidoscopeForgeBlock> KALEIDOSCOPE_FORGE = Fate_tensura_addon.BLOCKS.register(
            "kaleidoscope_forge",
            () -> new KaleidoscopeForgeBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                    .requiresCorrectToolForDrops().strength(5.0F, 12.0F).sound(SoundType.AMETHYST)
                    .lightLevel(s -> 10).noOcclusion()));
    /**
     * Item form of the kaleidoscope forge, whose block gives light level 10, hardness 5 and blast
     * resistance 12.
     */
    public static final DeferredItem<BlockItem> KALEIDOSCOPE_FORGE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("kaleidoscope_forge", KALEIDOSCOPE_FORGE);
    /**
     * Block entity type bound only to the kaleidoscope forge block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KaleidoscopeForgeBlockEntity>> KALEIDOSCOPE_FORGE_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("kaleidoscope_forge",
                    () -> BlockEntityType.Builder.of(KaleidoscopeForgeBlockEntity::new, KALEIDOSCOPE_FORGE.get()).build(null));
    /**
     * Menu type for the forge, built from the KaleidoscopeForgeMenu constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<KaleidoscopeForgeMenu>> KALEIDOSCOPE_FORGE_MENU =
            AllMenus.MENUS.register("kaleidoscope_forge",
                    () -> new MenuType<>(KaleidoscopeForgeMenu::new, FeatureFlags.DEFAULT_FLAGS));

    // Kaleidoscope crystal: unbreakable, drops nothing
    public static final DeferredBlock<Block> KALEIDOSCOPE_CRYSTAL = Fate_tensura_addon.BLOCKS.register(
            "kaleidoscope_crystal",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                    .strength(-1.0F, 3_600_000.0F).sound(SoundType.AMETHYST)
                    .lightLevel(s -> 12).noLootTable()));
    /**
     * A hardness of -1 makes the crystal unbreakable in survival, and a resistance of 3,600,000
     * withstands explosions. The item is still registered, so the block can be placed from a stack
     * even though breaking it yields nothing.
     */
    public static final DeferredItem<BlockItem> KALEIDOSCOPE_CRYSTAL_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("kaleidoscope_crystal", KALEIDOSCOPE_CRYSTAL);

    // Observation Lectern: unbreakable, drops nothing
    public static final DeferredBlock<ObservationLecternBlock> OBSERVATION_LECTERN =
            Fate_tensura_addon.BLOCKS.register("observation_lectern",
                    () -> new ObservationLecternBlock(BlockBehaviour.Properties.of()
                            .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BLACK)
                            .strength(-1.0F, 3_600_000.0F).sound(SoundType.STONE)
                            .lightLevel(s -> 9).noOcclusion().noLootTable()));
    /**
     * Item form of the lectern, which has the same unbreakable strength and empty loot table as
     * the crystal, plus noOcclusion. The observation book block entity type below is bound to this
     * lectern block.
     */
    public static final DeferredItem<BlockItem> OBSERVATION_LECTERN_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("observation_lectern", OBSERVATION_LECTERN);
    /** Book block entity of the observation lectern. */
    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<ObservationLecternBlock.ObservationBookBlockEntity>>
            OBSERVATION_BOOK_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("observation_book",
                    () -> BlockEntityType.Builder.of(ObservationLecternBlock.ObservationBookBlockEntity::new,
                            OBSERVATION_LECTERN.get()).build(null));

    // Kaleidoscope throne
    public static final DeferredBlock<ThroneBlock> KALEIDOSCOPE_THRONE =
            Fate_tensura_addon.BLOCKS.register("kaleidoscope_throne",
                    () -> new ThroneBlock(BlockBehaviour.Properties.of()
                            .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BLACK)
                            .strength(2.5F, 6.0F).sound(SoundType.WOOD).noOcclusion()));
    /**
     * Item form of the throne, which omits requiresCorrectToolForDrops and uses wood sound and
     * hardness.
     */
    public static final DeferredItem<BlockItem> KALEIDOSCOPE_THRONE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("kaleidoscope_throne", KALEIDOSCOPE_THRONE);

    // Fireplace: emits light only while lit
    public static final DeferredBlock<FireplaceBlock> FIREPLACE =
            Fate_tensura_addon.BLOCKS.register("fireplace",
                    () -> new FireplaceBlock(BlockBehaviour.Properties.of()
                            .mapColor(net.minecraft.world.level.material.MapColor.COLOR_RED)
                            .requiresCorrectToolForDrops().strength(2.0F, 6.0F).sound(SoundType.STONE)
                            .lightLevel(s -> s.getValue(FireplaceBlock.LIT) ? 14 : 0)));
    /**
     * Item form of the fireplace. Its light function reads the block's LIT property per state,
     * giving 14 when true and 0 when false, so the property must exist on every fireplace state.
     */
    public static final DeferredItem<BlockItem> FIREPLACE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("fireplace", FIREPLACE);

    // Chimney
    public static final DeferredBlock<ChimneyBlock> CHIMNEY =
            Fate_tensura_addon.BLOCKS.register("chimney",
                    () -> new ChimneyBlock(BlockBehaviour.Properties.of()
                            .mapColor(net.minecraft.world.level.material.MapColor.COLOR_RED)
                            .requiresCorrectToolForDrops().strength(2.0F, 6.0F).sound(SoundType.STONE)));
    /**
     * Item form of the chimney. It sets no lightLevel, so it gives no light, and it keeps full
     * occlusion.
     */
    public static final DeferredItem<BlockItem> CHIMNEY_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("chimney", CHIMNEY);

    /**
     * Has no body. Calling it loads the class, which runs every field initializer and so queues
     * every registration. It must be called before the deferred registers fire, since a
     * DeferredRegister refuses new entries after that.
     */
    public static void init() {}
}
