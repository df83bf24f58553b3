package org.cyvitix.fate_tensura_addon.registry.magus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.block.tamamo.TalismanTableBlock;
import org.cyvitix.fate_tensura_addon.gate.TreasuryMenu;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.EaItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.GateStaffItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.GateTreasureItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.GoldenArmorItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.HadesCapItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.LevitationTreasureItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.TreasureShieldItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.TreasureWeaponItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.TrueNineLivesItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.UtuDurankiItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.VimanaPieceItem;
import org.cyvitix.fate_tensura_addon.item.magus.CircuitItem;
import org.cyvitix.fate_tensura_addon.item.magus.HomunculusPlanItem;
import org.cyvitix.fate_tensura_addon.item.magus.MagusGuideItem;
import org.cyvitix.fate_tensura_addon.item.magus.OtherworldGuideItem;
import org.cyvitix.fate_tensura_addon.item.magus.PreservedSoulItem;
import org.cyvitix.fate_tensura_addon.item.magus.SealLarvaItem;
import org.cyvitix.fate_tensura_addon.item.magus.WorkshopCharterItem;
import org.cyvitix.fate_tensura_addon.item.medb.CircletOfConchobarItem;
import org.cyvitix.fate_tensura_addon.item.medb.RedMeadItem;
import org.cyvitix.fate_tensura_addon.item.medb.SpiralSwordItem;
import org.cyvitix.fate_tensura_addon.item.servant.AvalonItem;
import org.cyvitix.fate_tensura_addon.item.servant.CatalystItem;
import org.cyvitix.fate_tensura_addon.item.servant.GeoCatalystItem;
import org.cyvitix.fate_tensura_addon.item.servant.IncompleteGrailItem;
import org.cyvitix.fate_tensura_addon.item.tamamo.FoxWeddingSouvenirItem;
import org.cyvitix.fate_tensura_addon.item.tamamo.TalismanItem;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusInventoryMenu;
import org.cyvitix.fate_tensura_addon.magus.matou.BugJarItem;
import org.cyvitix.fate_tensura_addon.magus.matou.InsectPotBlock;
import org.cyvitix.fate_tensura_addon.magus.matou.InsectPotBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.InsectPotMenu;
import org.cyvitix.fate_tensura_addon.magus.matou.MatouCoreBlock;
import org.cyvitix.fate_tensura_addon.magus.matou.MatouCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.MatouDoorBlock;
import org.cyvitix.fate_tensura_addon.magus.work.ForgeLedgerBlock;
import org.cyvitix.fate_tensura_addon.magus.work.ForgeLedgerBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.work.ForgeLedgerMenu;
import org.cyvitix.fate_tensura_addon.magus.work.WorkPostBlock;
import org.cyvitix.fate_tensura_addon.magus.work.WorkPostBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.AlchemicFurnaceBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.AlchemicFurnaceBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.AlchemicFurnaceMenu;
import org.cyvitix.fate_tensura_addon.magus.workshop.CastleGateBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.CastleGateBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.CultivationTankBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.CultivationTankBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.CultivationTankMenu;
import org.cyvitix.fate_tensura_addon.magus.workshop.GrailAltarBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.MagicBatteryBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.MagicBatteryBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.PlanningTableBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.PlanningTableMenu;
import org.cyvitix.fate_tensura_addon.magus.workshop.PowerplantBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.PowerplantBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.SpireFinialBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.menu.AllMenus;

/**
 * The magus registry: the workshop, Matou and territory blocks with their block items, block
 * entity types and menus, and the magecraft, servant-catalyst and gate-treasure items the magus
 * content reads. Everything goes through the shared registers (Fate_tensura_addon.BLOCKS and
 * ITEMS, AllBlocks.BLOCK_ENTITY_TYPES, AllMenus.MENUS), which the mod constructor attaches to the
 * mod bus. Ids are the field names in lower case unless noted.
 */
public final class MagusBlocks {

    /**
     * Holds only registration statics and helpers and is never instantiated.
     */
    private MagusBlocks() {}

    // ─── Einzbern workshop ──────────────────────────────────────────────────

    /** The Einzbern workshop core. Resistance 1200 matches the other family cores. */
    public static final DeferredBlock<WorkshopCoreBlock> WORKSHOP_CORE =
            Fate_tensura_addon.BLOCKS.register("workshop_core",
                    () -> new WorkshopCoreBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SNOW)
                            .strength(3.5F, 1200.0F)
                            .sound(SoundType.CALCITE)
                            .lightLevel(s -> 7)));
    public static final DeferredItem<BlockItem> WORKSHOP_CORE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("workshop_core", WORKSHOP_CORE);
    /**
     * WORKSHOP_CORE.get() stays inside the supplier, because block entity types register after
     * blocks. build(null) attaches no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkshopCoreBlockEntity>> WORKSHOP_CORE_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("workshop_core",
                    () -> BlockEntityType.Builder.of(WorkshopCoreBlockEntity::new, WORKSHOP_CORE.get()).build(null));

    /** The altar the grail vessel's ritual is held at. */
    public static final DeferredBlock<GrailAltarBlock> GRAIL_ALTAR =
            Fate_tensura_addon.BLOCKS.register("grail_altar",
                    () -> new GrailAltarBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .requiresCorrectToolForDrops()
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .lightLevel(s -> 5)
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> GRAIL_ALTAR_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("grail_altar", GRAIL_ALTAR);

    /** The stepped crown of a workshop spire. */
    public static final DeferredBlock<SpireFinialBlock> SPIRE_FINIAL =
            Fate_tensura_addon.BLOCKS.register("spire_finial",
                    () -> new SpireFinialBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GRAY)
                            .requiresCorrectToolForDrops()
                            .strength(2.0F, 6.0F)
                            .sound(SoundType.STONE)
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> SPIRE_FINIAL_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("spire_finial", SPIRE_FINIAL);

    /** Raw castle stone; an alchemist's enchanting ritual turns it into CASTLE_STONE. */
    public static final DeferredBlock<Block> RAW_CASTLE_STONE =
            Fate_tensura_addon.BLOCKS.register("raw_castle_stone",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_GRAY)
                            .requiresCorrectToolForDrops()
                            .strength(2.0F, 6.0F)
                            .sound(SoundType.STONE)));
    public static final DeferredItem<BlockItem> RAW_CASTLE_STONE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("raw_castle_stone", RAW_CASTLE_STONE);
    /** Enchanted castle stone. A block of it inside the grade 2 interior counts for the workshop. */
    public static final DeferredBlock<Block> CASTLE_STONE =
            Fate_tensura_addon.BLOCKS.register("castle_stone",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.QUARTZ)
                            .requiresCorrectToolForDrops()
                            .strength(3.0F, 9.0F)
                            .sound(SoundType.STONE)
                            .lightLevel(s -> 3)));
    public static final DeferredItem<BlockItem> CASTLE_STONE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("castle_stone", CASTLE_STONE);

    /** Roof slate of the Einzbern castle theme, also a Stone Transmutation target. */
    public static final DeferredBlock<Block> EINZBERN_SLATE =
            Fate_tensura_addon.BLOCKS.register("einzbern_slate",
                    () -> new Block(slate()));
    public static final DeferredItem<BlockItem> EINZBERN_SLATE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("einzbern_slate", EINZBERN_SLATE);
    /**
     * The stairs take their base state from EINZBERN_SLATE inside the supplier, after the slate
     * itself has been made; blocks are created in registration order.
     */
    public static final DeferredBlock<StairBlock> EINZBERN_SLATE_STAIRS =
            Fate_tensura_addon.BLOCKS.register("einzbern_slate_stairs",
                    () -> new StairBlock(EINZBERN_SLATE.get().defaultBlockState(), slate()));
    public static final DeferredItem<BlockItem> EINZBERN_SLATE_STAIRS_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("einzbern_slate_stairs", EINZBERN_SLATE_STAIRS);
    public static final DeferredBlock<SlabBlock> EINZBERN_SLATE_SLAB =
            Fate_tensura_addon.BLOCKS.register("einzbern_slate_slab",
                    () -> new SlabBlock(slate()));
    public static final DeferredItem<BlockItem> EINZBERN_SLATE_SLAB_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("einzbern_slate_slab", EINZBERN_SLATE_SLAB);

    /** The three-wide castle gate, four blocks high; its leaves are drawn by CastleGateRenderer. */
    public static final DeferredBlock<CastleGateBlock> CASTLE_GATE =
            Fate_tensura_addon.BLOCKS.register("castle_gate",
                    () -> new CastleGateBlock(gate(MapColor.WOOD), 4, "castle_gate"));
    public static final DeferredItem<BlockItem> CASTLE_GATE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("castle_gate", CASTLE_GATE);
    /** The Matou workshop's door: a castle gate three blocks high with its own texture. */
    public static final DeferredBlock<MatouDoorBlock> MATOU_DOOR =
            Fate_tensura_addon.BLOCKS.register("matou_door",
                    () -> new MatouDoorBlock(gate(MapColor.COLOR_BROWN)));
    public static final DeferredItem<BlockItem> MATOU_DOOR_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("matou_door", MATOU_DOOR);
    /**
     * Shared by both gate blocks. Only a gate's master cell makes an entity of this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CastleGateBlockEntity>> CASTLE_GATE_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("castle_gate",
                    () -> BlockEntityType.Builder.of(CastleGateBlockEntity::new,
                            CASTLE_GATE.get(), MATOU_DOOR.get()).build(null));

    /** A pod a lesser homunculus docks in to pay its battery into the workshop core. */
    public static final DeferredBlock<PowerplantBlock> POWERPLANT =
            Fate_tensura_addon.BLOCKS.register("powerplant",
                    () -> new PowerplantBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .requiresCorrectToolForDrops()
                            .strength(3.5F, 6.0F)
                            .sound(SoundType.METAL)
                            .lightLevel(s -> 4)
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> POWERPLANT_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("powerplant", POWERPLANT);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PowerplantBlockEntity>> POWERPLANT_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("powerplant",
                    () -> BlockEntityType.Builder.of(PowerplantBlockEntity::new, POWERPLANT.get()).build(null));

    /** The alchemic furnace's controller. Gives off light only while it works. */
    public static final DeferredBlock<AlchemicFurnaceBlock> ALCHEMIC_FURNACE =
            Fate_tensura_addon.BLOCKS.register("alchemic_furnace",
                    () -> new AlchemicFurnaceBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GRAY)
                            .requiresCorrectToolForDrops()
                            .strength(3.5F, 6.0F)
                            .sound(SoundType.STONE)
                            .lightLevel(s -> s.getValue(AlchemicFurnaceBlock.LIT) ? 13 : 0)));
    public static final DeferredItem<BlockItem> ALCHEMIC_FURNACE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("alchemic_furnace", ALCHEMIC_FURNACE);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AlchemicFurnaceBlockEntity>> ALCHEMIC_FURNACE_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("alchemic_furnace",
                    () -> BlockEntityType.Builder.of(AlchemicFurnaceBlockEntity::new, ALCHEMIC_FURNACE.get()).build(null));
    /**
     * The client menu reads the furnace's position from the open packet, so this type takes the
     * extra-data factory; the block writes the position when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AlchemicFurnaceMenu>> ALCHEMIC_FURNACE_MENU =
            AllMenus.MENUS.register("alchemic_furnace",
                    () -> IMenuTypeExtension.create(AlchemicFurnaceMenu::new));

    /** The tank homunculi are grown in. */
    public static final DeferredBlock<CultivationTankBlock> CULTIVATION_TANK =
            Fate_tensura_addon.BLOCKS.register("cultivation_tank",
                    () -> new CultivationTankBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_BLUE)
                            .requiresCorrectToolForDrops()
                            .strength(3.0F, 6.0F)
                            .sound(SoundType.GLASS)
                            .lightLevel(s -> 6)
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> CULTIVATION_TANK_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("cultivation_tank", CULTIVATION_TANK);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CultivationTankBlockEntity>> CULTIVATION_TANK_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("cultivation_tank",
                    () -> BlockEntityType.Builder.of(CultivationTankBlockEntity::new, CULTIVATION_TANK.get()).build(null));
    /** The client menu starts from placeholders and is filled by slot and data sync. */
    public static final DeferredHolder<MenuType<?>, MenuType<CultivationTankMenu>> CULTIVATION_TANK_MENU =
            AllMenus.MENUS.register("cultivation_tank",
                    () -> new MenuType<>(CultivationTankMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Shows the figures of the workshop core it stands at; its fill rises with the core's pool. */
    public static final DeferredBlock<MagicBatteryBlock> MAGIC_BATTERY =
            Fate_tensura_addon.BLOCKS.register("magic_battery",
                    () -> new MagicBatteryBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_CYAN)
                            .requiresCorrectToolForDrops()
                            .strength(3.0F, 6.0F)
                            .sound(SoundType.AMETHYST)
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> MAGIC_BATTERY_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("magic_battery", MAGIC_BATTERY);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MagicBatteryBlockEntity>> MAGIC_BATTERY_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("magic_battery",
                    () -> BlockEntityType.Builder.of(MagicBatteryBlockEntity::new, MAGIC_BATTERY.get()).build(null));

    /** The order book of a workshop forge. */
    public static final DeferredBlock<ForgeLedgerBlock> FORGE_LEDGER =
            Fate_tensura_addon.BLOCKS.register("forge_ledger",
                    () -> new ForgeLedgerBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> FORGE_LEDGER_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("forge_ledger", FORGE_LEDGER);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ForgeLedgerBlockEntity>> FORGE_LEDGER_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("forge_ledger",
                    () -> BlockEntityType.Builder.of(ForgeLedgerBlockEntity::new, FORGE_LEDGER.get()).build(null));
    /** Like the furnace menu, the client ledger menu is found through the position in the packet. */
    public static final DeferredHolder<MenuType<?>, MenuType<ForgeLedgerMenu>> FORGE_LEDGER_MENU =
            AllMenus.MENUS.register("forge_ledger",
                    () -> IMenuTypeExtension.create(ForgeLedgerMenu::new));

    /** The mining post homunculi dig from. */
    public static final DeferredBlock<WorkPostBlock> WORK_POST =
            Fate_tensura_addon.BLOCKS.register("work_post",
                    () -> new WorkPostBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> WORK_POST_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("work_post", WORK_POST);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkPostBlockEntity>> WORK_POST_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("work_post",
                    () -> BlockEntityType.Builder.of(WorkPostBlockEntity::new, WORK_POST.get()).build(null));

    /** The table homunculus plans are drafted at; its use opens PLANNING_TABLE_MENU. */
    public static final DeferredBlock<PlanningTableBlock> PLANNING_TABLE =
            Fate_tensura_addon.BLOCKS.register("planning_table",
                    () -> new PlanningTableBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5F)
                            .sound(SoundType.WOOD)));
    public static final DeferredItem<BlockItem> PLANNING_TABLE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("planning_table", PLANNING_TABLE);
    /** The homunculus planning screen; its menu needs no block entity. */
    public static final DeferredHolder<MenuType<?>, MenuType<PlanningTableMenu>> PLANNING_TABLE_MENU =
            AllMenus.MENUS.register("planning_table",
                    () -> new MenuType<>(PlanningTableMenu::new, FeatureFlags.DEFAULT_FLAGS));
    /**
     * The opener writes the entity id of the homunculus or Servant; the client menu binds to that
     * entity when it is a loaded mob, and to placeholder containers otherwise.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<HomunculusInventoryMenu>> HOMUNCULUS_INVENTORY_MENU =
            AllMenus.MENUS.register("homunculus_inventory",
                    () -> IMenuTypeExtension.create((id, inventory, buf) -> new HomunculusInventoryMenu(id, inventory,
                            inventory.player.level().getEntity(buf.readVarInt()) instanceof Mob mob ? mob : null)));

    // ─── Metals and homunculi ───────────────────────────────────────────────

    /** Made in the alchemic furnace from iron and magisteel. */
    public static final DeferredItem<Item> MAGISTEEL_INGOT =
            Fate_tensura_addon.ITEMS.register("magisteel_ingot",
                    () -> new Item(new Item.Properties()));
    /**
     * Each circuit's capacity is the MP per circuit of the plan kinds that use it: 100 for lesser
     * homunculi, 1,000 for homunculi and 10,000 for the greater kinds.
     */
    public static final DeferredItem<Item> LOW_MAGISTEEL_CIRCUIT =
            Fate_tensura_addon.ITEMS.register("low_magisteel_circuit",
                    () -> new CircuitItem(new Item.Properties(), 100));
    public static final DeferredItem<Item> MAGISTEEL_CIRCUIT =
            Fate_tensura_addon.ITEMS.register("magisteel_circuit",
                    () -> new CircuitItem(new Item.Properties().rarity(Rarity.UNCOMMON), 1_000));
    public static final DeferredItem<Item> HIGH_MAGISTEEL_CIRCUIT =
            Fate_tensura_addon.ITEMS.register("high_magisteel_circuit",
                    () -> new CircuitItem(new Item.Properties().rarity(Rarity.RARE), 10_000));
    /** The core a homunculus plan of the higher kinds must be loaded with. */
    public static final DeferredItem<Item> HOMUNCULUS_CORE =
            Fate_tensura_addon.ITEMS.register("homunculus_core",
                    () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /** One plan per stack: the plan is stored on the stack itself. */
    public static final DeferredItem<Item> HOMUNCULUS_PLAN =
            Fate_tensura_addon.ITEMS.register("homunculus_plan",
                    () -> new HomunculusPlanItem(new Item.Properties().stacksTo(1)));
    /** One charter per workshop extension, id kind.key() + "_charter", the key its tooltip uses. */
    public static final DeferredItem<Item> GARDEN_CHARTER = charter(WorkshopExtension.GARDEN);
    public static final DeferredItem<Item> STABLES_CHARTER = charter(WorkshopExtension.STABLES);
    public static final DeferredItem<Item> FORGE_CHARTER = charter(WorkshopExtension.FORGE);

    private static DeferredItem<Item> charter(WorkshopExtension kind) {
        return Fate_tensura_addon.ITEMS.register(kind.key() + "_charter",
                () -> new WorkshopCharterItem(kind, new Item.Properties()));
    }

    // ─── Matou ──────────────────────────────────────────────────────────────

    /** The Matou workshop core. */
    public static final DeferredBlock<MatouCoreBlock> MATOU_CORE =
            Fate_tensura_addon.BLOCKS.register("matou_core",
                    () -> new MatouCoreBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(3.5F, 1200.0F)
                            .sound(SoundType.MUD_BRICKS)
                            .lightLevel(s -> 5)));
    public static final DeferredItem<BlockItem> MATOU_CORE_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("matou_core", MATOU_CORE);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MatouCoreBlockEntity>> MATOU_CORE_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("matou_core",
                    () -> BlockEntityType.Builder.of(MatouCoreBlockEntity::new, MATOU_CORE.get()).build(null));

    /**
     * One pot per tier, ids insect_pot_1 to insect_pot_3 (the block entity's title key is built
     * the same way). The tier sets the pit the pot needs and which bugs it breeds.
     */
    public static final DeferredBlock<InsectPotBlock> INSECT_POT_1 = insectPot(1);
    public static final DeferredBlock<InsectPotBlock> INSECT_POT_2 = insectPot(2);
    public static final DeferredBlock<InsectPotBlock> INSECT_POT_3 = insectPot(3);
    public static final DeferredItem<BlockItem> INSECT_POT_1_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("insect_pot_1", INSECT_POT_1);
    public static final DeferredItem<BlockItem> INSECT_POT_2_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("insect_pot_2", INSECT_POT_2);
    public static final DeferredItem<BlockItem> INSECT_POT_3_ITEM =
            Fate_tensura_addon.ITEMS.registerSimpleBlockItem("insect_pot_3", INSECT_POT_3);
    /** One type for all three tiers; the entity reads its tier from the block it stands on. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InsectPotBlockEntity>> INSECT_POT_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("insect_pot",
                    () -> BlockEntityType.Builder.of(InsectPotBlockEntity::new,
                            INSECT_POT_1.get(), INSECT_POT_2.get(), INSECT_POT_3.get()).build(null));
    public static final DeferredHolder<MenuType<?>, MenuType<InsectPotMenu>> INSECT_POT_MENU =
            AllMenus.MENUS.register("insect_pot",
                    () -> new MenuType<>(InsectPotMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** A jar holding one bug; the kind lives in the stack's custom data. */
    public static final DeferredItem<Item> BUG_JAR =
            Fate_tensura_addon.ITEMS.register("bug_jar",
                    () -> new BugJarItem(new Item.Properties().stacksTo(16)));
    /** The command-seal larvae; the flag marks the superior one. */
    public static final DeferredItem<Item> SEAL_LARVA =
            Fate_tensura_addon.ITEMS.register("seal_larva",
                    () -> new SealLarvaItem(false, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> SUPERIOR_SEAL_LARVA =
            Fate_tensura_addon.ITEMS.register("superior_seal_larva",
                    () -> new SealLarvaItem(true, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    // ─── Guides and other magus items ───────────────────────────────────────

    /**
     * One guide per family, id family.id() + "_guide", the key the guide screen's title uses. The
     * page count is the length of the family's guide in GuideClient; Paracelsus reads the Tohsaka
     * guide, and Aozaki has no guide entries yet.
     */
    private static Map<MagusFamily, DeferredItem<Item>> guides() {
        Map<MagusFamily, DeferredItem<Item>> m = new EnumMap<>(MagusFamily.class);
        for (MagusFamily family : MagusFamily.values()) {
            int pages = switch (family) {
                case EINZBERN -> 49;
                case MATOU -> 40;
                case TOHSAKA, PARACELSUS -> 46;
                case AOZAKI -> 0;
            };
            m.put(family, Fate_tensura_addon.ITEMS.register(family.id() + "_guide",
                    () -> new MagusGuideItem(family, pages, new Item.Properties().stacksTo(1))));
        }
        return m;
    }
    private static final Map<MagusFamily, DeferredItem<Item>> GUIDES = guides();

    /** The Otherworld guide, which belongs to no family. */
    public static final DeferredItem<Item> OTHERWORLD_GUIDE =
            Fate_tensura_addon.ITEMS.register("otherworld_guide",
                    () -> new OtherworldGuideItem(new Item.Properties().stacksTo(1)));

    /** The guidebook of a family. Read only after registration, like any holder. */
    public static Item guide(MagusFamily family) {
        return GUIDES.get(family).get();
    }

    /** A soul kept in a vessel; the stack records whose. */
    public static final DeferredItem<Item> PRESERVED_SOUL =
            Fate_tensura_addon.ITEMS.register("preserved_soul",
                    () -> new PreservedSoulItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    /** Dropped by the demon boar. */
    public static final DeferredItem<Item> DEMON_BOAR_MEAT =
            Fate_tensura_addon.ITEMS.register("demon_boar_meat",
                    () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(6).saturationModifier(0.6F).build())));

    // ─── Tamamo ─────────────────────────────────────────────────────────────

    /**
     * The five talisman ranks, 0 to 4 in TalismanRanks order. The ids end in "talisman", which
     * the creative tabs sort into magecraft.
     */
    public static final DeferredItem<Item> TALISMAN = talisman("talisman", 0, Rarity.COMMON);
    public static final DeferredItem<Item> GLOWING_TALISMAN = talisman("glowing_talisman", 1, Rarity.COMMON);
    public static final DeferredItem<Item> MAGIC_TALISMAN = talisman("magic_talisman", 2, Rarity.UNCOMMON);
    public static final DeferredItem<Item> HIGH_MAGIC_TALISMAN = talisman("high_magic_talisman", 3, Rarity.RARE);
    public static final DeferredItem<Item> PURE_MAGIC_TALISMAN = talisman("pure_magic_talisman", 4, Rarity.EPIC);
    /** Inks for the three upper ranks; the two lowest use vanilla ink sacs. */
    public static final DeferredItem<Item> MAGIC_INK =
            Fate_tensura_addon.ITEMS.register("magic_ink", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> HIGH_MAGIC_INK =
            Fate_tensura_addon.ITEMS.register("high_magic_ink",
                    () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> PURE_MAGIC_INK =
            Fate_tensura_addon.ITEMS.register("pure_magic_ink",
                    () -> new Item(new Item.Properties().rarity(Rarity.RARE)));

    /**
     * Marks the centre of a Tamamo territory. The territory places and removes it, so it cannot be
     * mined and drops nothing; no item is registered for it.
     */
    public static final DeferredBlock<TalismanTableBlock> TALISMAN_TABLE =
            Fate_tensura_addon.BLOCKS.register("talisman_table",
                    () -> new TalismanTableBlock(territory(MapColor.COLOR_RED, SoundType.WOOD, 0).noOcclusion()));

    /** Amaterasu's mirror, front and back faces; items drawn by the mirror's renderer. */
    public static final DeferredItem<Item> AMATERASU_MIRROR =
            Fate_tensura_addon.ITEMS.register("amaterasu_mirror",
                    () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> AMATERASU_MIRROR_BACK =
            Fate_tensura_addon.ITEMS.register("amaterasu_mirror_back",
                    () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> FOX_WEDDING_SOUVENIR =
            Fate_tensura_addon.ITEMS.register("fox_wedding_souvenir", FoxWeddingSouvenirItem::new);

    // ─── Territories ────────────────────────────────────────────────────────

    /**
     * The walls of Uruk. Only the territory's owner may break them and explosions never do, so
     * they drop nothing and have no item.
     */
    public static final DeferredBlock<Block> URUK_WALL =
            Fate_tensura_addon.BLOCKS.register("uruk_wall",
                    () -> new Block(uruk()));
    /** The glazed top rows and merlons of the same wall. */
    public static final DeferredBlock<Block> URUK_WALL_GLAZED =
            Fate_tensura_addon.BLOCKS.register("uruk_wall_glazed",
                    () -> new Block(uruk()));

    /** The haunted land's gate frame, raised and cleared by HauntedLand. */
    public static final DeferredBlock<Block> HAUNTED_GATE_FRAME =
            Fate_tensura_addon.BLOCKS.register("haunted_gate_frame",
                    () -> new Block(territory(MapColor.COLOR_BLACK, SoundType.DEEPSLATE_BRICKS, 3)));
    /**
     * The gate's face. It lies along a horizontal axis, which HauntedLand sets from the caster's
     * facing; it has no collision, so the gate can be walked through.
     */
    public static final DeferredBlock<Block> HAUNTED_GATE =
            Fate_tensura_addon.BLOCKS.register("haunted_gate",
                    () -> new Block(territory(MapColor.COLOR_PURPLE, SoundType.GLASS, 9)
                            .noOcclusion().noCollission()) {
                        {
                            registerDefaultState(stateDefinition.any()
                                    .setValue(BlockStateProperties.HORIZONTAL_AXIS, Direction.Axis.X));
                        }

                        @Override
                        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                            builder.add(BlockStateProperties.HORIZONTAL_AXIS);
                        }
                    });

    // ─── Grails and servant catalysts ───────────────────────────────────────

    /** Avalon, a kept catalyst for Altria, made from AVALON_FRAGMENTs. */
    public static final DeferredItem<Item> AVALON =
            Fate_tensura_addon.ITEMS.register("avalon",
                    () -> new AvalonItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));
    /**
     * The grail the war's last master or the vessel's ritual yields. It shares the grail model and
     * renderer with the incomplete grail, which is the grail item class the project has.
     */
    public static final DeferredItem<Item> TRUE_GRAIL =
            Fate_tensura_addon.ITEMS.register("true_grail",
                    () -> new IncompleteGrailItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> INCOMPLETE_GRAIL =
            Fate_tensura_addon.ITEMS.register("incomplete_grail",
                    () -> new IncompleteGrailItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.RARE)));

    /**
     * Consumed catalysts. Each names the servant ids it calls (ids of Servants); fragments stack,
     * since the Avalon restoration counts them.
     */
    public static final DeferredItem<Item> AVALON_FRAGMENT = catalyst("avalon_fragment", "altria");
    /** The knights' own call; Servants adds the fae knights for a fae summoner. */
    public static final DeferredItem<Item> ROUND_TABLE_SHARD = catalyst("round_table_shard", "altria", "gawain", "tristan");
    public static final DeferredItem<Item> GORGON_SCALE = catalyst("gorgon_scale", "medusa");
    public static final DeferredItem<Item> SKULL_MASK = catalyst("skull_mask", "hassan");
    public static final DeferredItem<Item> NEMEAN_LION_HIDE = catalyst("nemean_lion_hide", "heracles");
    public static final DeferredItem<Item> WALLACHIAN_STAKE = catalyst("wallachian_stake", "vlad");
    public static final DeferredItem<Item> ATSUMORI_FAN = catalyst("atsumori_fan", "nobunaga");
    public static final DeferredItem<Item> MOZART_SCORE = catalyst("mozart_score", "mozart");
    public static final DeferredItem<Item> TENGU_FEATHER = catalyst("tengu_feather", "ushiwakamaru");
    public static final DeferredItem<Item> GOLDEN_ROSE = catalyst("golden_rose", "nero");
    public static final DeferredItem<Item> CALIGULA_DENARIUS = catalyst("caligula_denarius", "caligula");
    public static final DeferredItem<Item> YU_POPPY = catalyst("yu_poppy", "consort_yu");
    public static final DeferredItem<Item> PALADIN_CREST = catalyst("paladin_crest", "roland");
    public static final DeferredItem<Item> KILLING_STONE_FRAGMENT = catalyst("killing_stone_fragment", "tamamo");
    public static final DeferredItem<Item> RED_PENDANT = catalyst("red_pendant", "emiya");
    public static final DeferredItem<Item> VIAL_OF_AZOTH = catalyst("vial_of_azoth", "paracelsus");
    public static final DeferredItem<Item> SPENT_ORIGIN_CASING = catalyst("spent_origin_casing", "emiya_assassin");
    public static final DeferredItem<Item> SCORCHED_GOLDEN_GOURD = catalyst("scorched_golden_gourd", "chacha");
    public static final DeferredItem<Item> PRESSED_SPIDER_LILY = catalyst("pressed_spider_lily", "nobukatsu");
    public static final DeferredItem<Item> DANDARA_HAORI_SCRAP = catalyst("dandara_haori_scrap", "okita");
    public static final DeferredItem<Item> GUNBAI_OF_KAI = catalyst("gunbai_of_kai", "takeda");
    public static final DeferredItem<Item> BLOODIED_JUMONJI_HEAD = catalyst("bloodied_jumonji_head", "mori");
    public static final DeferredItem<Item> HOUNDS_EARRING = catalyst("hounds_earring", "cu_lancer", "cu_caster", "cu_alter");
    public static final DeferredItem<Item> SEVERED_HARP_STRING = catalyst("severed_harp_string", "tristan");
    public static final DeferredItem<Item> GREEN_GIRDLE = catalyst("green_girdle", "gawain");
    public static final DeferredItem<Item> BROKEN_HORN_TIP = catalyst("broken_horn_tip", "barghest");
    public static final DeferredItem<Item> CRIMSON_FAIRY_HEEL = catalyst("crimson_fairy_heel", "baobhan");
    public static final DeferredItem<Item> LAKE_DRAGON_SCALE = catalyst("lake_dragon_scale", "melusine");
    public static final DeferredItem<Item> SELECTION_TASSEL = catalyst("selection_tassel", "altria_caster");
    public static final DeferredItem<Item> BRIDAL_THREAD_SPOOL = catalyst("bridal_thread_spool", "habetrot");
    public static final DeferredItem<Item> WATER_MIRROR_SHARD = catalyst("water_mirror_shard", "morgan");
    public static final DeferredItem<Item> EVENING_BELL_CLAPPER = catalyst("evening_bell_clapper", "king_hassan");
    public static final DeferredItem<Item> FEATHER_OF_THE_ANGEL = catalyst("feather_of_the_angel", "azrael");
    public static final DeferredItem<Item> KAIENTAI_PENNANT = catalyst("kaientai_pennant", "ryouma");
    public static final DeferredItem<Item> HOT_GATES_SHARD = catalyst("hot_gates_shard", "leonidas");
    public static final DeferredItem<Item> RICE_BALE_BADGE = catalyst("rice_bale_badge", "daikokuten");
    /** A catalyst with its own GeckoLib model, so it is not a plain CatalystItem. */
    public static final DeferredItem<Item> SEVERED_ONI_ARM =
            Fate_tensura_addon.ITEMS.register("severed_oni_arm",
                    () -> new GeoCatalystItem(List.of("ibaraki"), new Item.Properties().rarity(Rarity.RARE)));

    /** Medb's three relics; red mead and the circlet are catalysts for her. */
    public static final DeferredItem<Item> RED_MEAD =
            Fate_tensura_addon.ITEMS.register("red_mead",
                    () -> new RedMeadItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> CIRCLET_OF_CONCHOBAR =
            Fate_tensura_addon.ITEMS.register("circlet_of_conchobar",
                    () -> new CircletOfConchobarItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> SPIRAL_SWORD =
            Fate_tensura_addon.ITEMS.register("spiral_sword",
                    () -> new SpiralSwordItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * Takes the entity holder, so the egg can be made before the entity type is bound. The
     * colours are Nero's crimson and gold.
     */
    public static final DeferredItem<Item> NERO_SERVANT_SPAWN_EGG =
            Fate_tensura_addon.ITEMS.register("nero_servant_spawn_egg",
                    () -> new DeferredSpawnEggItem(AllEntities.NERO_SERVANT, 0xA0142A, 0xE8C25A,
                            new Item.Properties()));

    // ─── Gilgamesh: the Gate of Babylon ─────────────────────────────────────

    /** The golden armour, granted with the treasury's starting kit. */
    public static final DeferredItem<Item> GOLDEN_ARMOR_HELMET =
            Fate_tensura_addon.ITEMS.register("golden_armor_helmet", () -> new GoldenArmorItem(ArmorItem.Type.HELMET));
    public static final DeferredItem<Item> GOLDEN_ARMOR_CHESTPLATE =
            Fate_tensura_addon.ITEMS.register("golden_armor_chestplate", () -> new GoldenArmorItem(ArmorItem.Type.CHESTPLATE));
    public static final DeferredItem<Item> GOLDEN_ARMOR_LEGGINGS =
            Fate_tensura_addon.ITEMS.register("golden_armor_leggings", () -> new GoldenArmorItem(ArmorItem.Type.LEGGINGS));
    public static final DeferredItem<Item> GOLDEN_ARMOR_BOOTS =
            Fate_tensura_addon.ITEMS.register("golden_armor_boots", () -> new GoldenArmorItem(ArmorItem.Type.BOOTS));
    public static final DeferredItem<Item> EA =
            Fate_tensura_addon.ITEMS.register("ea", EaItem::new);
    /** Locked in the treasury; the only gate treasure that also calls a servant. */
    public static final DeferredItem<Item> ENKIDU_CHAINS =
            Fate_tensura_addon.ITEMS.register("enkidu_chains",
                    () -> new GateTreasureItem(GateTreasureItem.Kind.CARRIED, List.of("enkidu")));
    public static final DeferredItem<Item> RETRIEVAL_TREASURE = treasure("retrieval_treasure", GateTreasureItem.Kind.CARRIED);
    public static final DeferredItem<Item> LEVITATION_TREASURE =
            Fate_tensura_addon.ITEMS.register("levitation_treasure", LevitationTreasureItem::new);

    /** Carried treasures: each works by being held or carried, checked by the gate events. */
    public static final DeferredItem<Item> ARROW_AMULET = treasure("arrow_amulet", GateTreasureItem.Kind.CARRIED);
    public static final DeferredItem<Item> DINGIR_TABLET = treasure("dingir_tablet", GateTreasureItem.Kind.CARRIED);
    public static final DeferredItem<Item> TABLET_OF_DESTINIES = treasure("tablet_of_destinies", GateTreasureItem.Kind.CARRIED);
    public static final DeferredItem<Item> POISON_TASTER = treasure("poison_taster", GateTreasureItem.Kind.CARRIED);
    public static final DeferredItem<Item> WARDING_RING = treasure("warding_ring", GateTreasureItem.Kind.CARRIED);
    public static final DeferredItem<Item> GRAIL_OF_URUK = treasure("grail_of_uruk", GateTreasureItem.Kind.CARRIED);
    /** Used treasures: the kind selects what a right click does. */
    public static final DeferredItem<Item> VIEWING_LENS = treasure("viewing_lens", GateTreasureItem.Kind.VIEWING_LENS);
    public static final DeferredItem<Item> HERB_OF_IMMORTALITY = treasure("herb_of_immortality", GateTreasureItem.Kind.HERB);
    public static final DeferredItem<Item> POTION_OF_YOUTH = treasure("potion_of_youth", GateTreasureItem.Kind.YOUTH);
    public static final DeferredItem<Item> INVISIBILITY_POTION = treasure("invisibility_potion", GateTreasureItem.Kind.INVISIBILITY);
    public static final DeferredItem<Item> TABLE_CLOTH = treasure("table_cloth", GateTreasureItem.Kind.TABLE_CLOTH);
    public static final DeferredItem<Item> REPLICATING_MEAT = treasure("replicating_meat", GateTreasureItem.Kind.MEAT);
    public static final DeferredItem<Item> AUTOMATIC_COOKER = treasure("automatic_cooker", GateTreasureItem.Kind.COOKER);
    public static final DeferredItem<Item> CURTAIN_OF_NIGHT = treasure("curtain_of_night", GateTreasureItem.Kind.NIGHT);
    public static final DeferredItem<Item> AUTODEFENSORS = treasure("autodefensors", GateTreasureItem.Kind.AUTODEFENSORS);
    public static final DeferredItem<Item> BULLWORKER = treasure("bullworker", GateTreasureItem.Kind.BULLWORKER);
    public static final DeferredItem<Item> FORTUNE_GLOVES = treasure("fortune_gloves", GateTreasureItem.Kind.FORTUNE_GLOVES);
    public static final DeferredItem<Item> BOTTLE_OF_REASON = treasure("bottle_of_reason", GateTreasureItem.Kind.BOTTLE_OF_REASON);
    /** The Hydra set; Treasury scores it as one relic once all five are held. */
    public static final DeferredItem<Item> HYDRA_FLESH = treasure("hydra_flesh", GateTreasureItem.Kind.HYDRA_FLESH);
    public static final DeferredItem<Item> HYDRA_SKIN = treasure("hydra_skin", GateTreasureItem.Kind.HYDRA_SKIN);
    public static final DeferredItem<Item> HYDRA_BLOOD = treasure("hydra_blood", GateTreasureItem.Kind.HYDRA_BLOOD);
    public static final DeferredItem<Item> HYDRA_VENOM = treasure("hydra_venom", GateTreasureItem.Kind.HYDRA_VENOM);
    public static final DeferredItem<Item> HYDRA_ANTIVENOM = treasure("hydra_antivenom", GateTreasureItem.Kind.HYDRA_ANTIVENOM);
    public static final DeferredItem<Item> HADES_CAP =
            Fate_tensura_addon.ITEMS.register("hades_cap", HadesCapItem::new);

    /** The assembled Vimana, made from a full set of VIMANA_PIECES; kept as a carried treasure. */
    public static final DeferredItem<Item> VIMANA = treasure("vimana", GateTreasureItem.Kind.CARRIED);
    /** Pieces 1 to VimanaPieceItem.PIECES, ids vimana_piece_1 onward, in index order. */
    private static List<DeferredItem<Item>> vimanaPieces() {
        List<DeferredItem<Item>> pieces = new ArrayList<>();
        for (int i = 1; i <= VimanaPieceItem.PIECES; i++) {
            // Each pass has its own index, so every supplier builds its own piece.
            int index = i;
            pieces.add(Fate_tensura_addon.ITEMS.register("vimana_piece_" + index, () -> new VimanaPieceItem(index)));
        }
        return Collections.unmodifiableList(pieces);
    }
    public static final List<DeferredItem<Item>> VIMANA_PIECES = vimanaPieces();

    /** The three staves, one spell each. */
    public static final DeferredItem<Item> STAFF_OF_FLAME =
            Fate_tensura_addon.ITEMS.register("staff_of_flame", () -> new GateStaffItem(GateStaffItem.Spell.FLAME));
    public static final DeferredItem<Item> STAFF_OF_THUNDER =
            Fate_tensura_addon.ITEMS.register("staff_of_thunder", () -> new GateStaffItem(GateStaffItem.Spell.THUNDER));
    public static final DeferredItem<Item> STAFF_OF_GALE =
            Fate_tensura_addon.ITEMS.register("staff_of_gale", () -> new GateStaffItem(GateStaffItem.Spell.GALE));

    /** Weapon relics; the kind sets tier, damage, speed and reach. */
    public static final DeferredItem<Item> HARPE = weapon("harpe", TreasureWeaponItem.Kind.HARPE);
    public static final DeferredItem<Item> EROSION = weapon("erosion", TreasureWeaponItem.Kind.EROSION);
    public static final DeferredItem<Item> DAINSLEIF = weapon("dainsleif", TreasureWeaponItem.Kind.DAINSLEIF);
    public static final DeferredItem<Item> VAJRA = weapon("vajra", TreasureWeaponItem.Kind.VAJRA);
    public static final DeferredItem<Item> DURANDAL = weapon("durandal", TreasureWeaponItem.Kind.DURANDAL);
    public static final DeferredItem<Item> GAE_BOLG_PROTOTYPE = weapon("gae_bolg_prototype", TreasureWeaponItem.Kind.GAE_BOLG);
    public static final DeferredItem<Item> GRAM = weapon("gram", TreasureWeaponItem.Kind.GRAM);
    public static final DeferredItem<Item> HALBERD = weapon("halberd", TreasureWeaponItem.Kind.HALBERD);
    public static final DeferredItem<Item> IG_ALIMA = weapon("ig_alima", TreasureWeaponItem.Kind.IG_ALIMA);
    public static final DeferredItem<Item> MERODACH = weapon("merodach", TreasureWeaponItem.Kind.MERODACH);
    public static final DeferredItem<Item> SUL_SAGANA = weapon("sul_sagana", TreasureWeaponItem.Kind.SUL_SAGANA);
    public static final DeferredItem<Item> UNKNOWN_SCYTHE = weapon("unknown_scythe", TreasureWeaponItem.Kind.SCYTHE);
    public static final DeferredItem<Item> UNKNOWN_DRILL_LANCE = weapon("unknown_drill_lance", TreasureWeaponItem.Kind.DRILL_LANCE);
    public static final DeferredItem<Item> UNKNOWN_GOLDEN_AXE = weapon("unknown_golden_axe", TreasureWeaponItem.Kind.GOLDEN_AXE);
    public static final DeferredItem<Item> UNKNOWN_GOLDEN_SWORD = weapon("unknown_golden_sword", TreasureWeaponItem.Kind.GOLDEN);
    public static final DeferredItem<Item> UNKNOWN_GREATSWORD = weapon("unknown_greatsword", TreasureWeaponItem.Kind.GREATSWORD);
    public static final DeferredItem<Item> UNKNOWN_INVISIBLE_SWORD = weapon("unknown_invisible_sword", TreasureWeaponItem.Kind.INVISIBLE);
    public static final DeferredItem<Item> UNKNOWN_LABRYS = weapon("unknown_labrys", TreasureWeaponItem.Kind.LABRYS);
    public static final DeferredItem<Item> UNKNOWN_LANCE = weapon("unknown_lance", TreasureWeaponItem.Kind.LANCE);
    public static final DeferredItem<Item> UNKNOWN_LARGE_HAMMER = weapon("unknown_large_hammer", TreasureWeaponItem.Kind.LARGE_HAMMER);
    public static final DeferredItem<Item> UNKNOWN_MOUNTAIN_PIERCER = weapon("unknown_mountain_piercer", TreasureWeaponItem.Kind.MOUNTAIN_PIERCER);
    public static final DeferredItem<Item> UNKNOWN_ICE_SWORD = weapon("unknown_ice_sword", TreasureWeaponItem.Kind.ICE);
    public static final DeferredItem<Item> UNKNOWN_THREE_EDGED_SWORD = weapon("unknown_three_edged_sword", TreasureWeaponItem.Kind.THREE_EDGED);

    /**
     * The homing set. The form picks the gold shape a launch flies as (3 sword, 4 spear, 5
     * hammer); the plain homing weapon keeps the default spear.
     */
    public static final DeferredItem<Item> HOMING_WEAPON = weapon("homing_weapon", TreasureWeaponItem.Kind.HOMING);
    public static final DeferredItem<Item> HOMING_SWORD =
            Fate_tensura_addon.ITEMS.register("homing_sword",
                    () -> new TreasureWeaponItem(TreasureWeaponItem.Kind.HOMING, TreasureWeaponItem.Bane.NONE, 3));
    public static final DeferredItem<Item> HOMING_AXE =
            Fate_tensura_addon.ITEMS.register("homing_axe",
                    () -> new TreasureWeaponItem(TreasureWeaponItem.Kind.HOMING, TreasureWeaponItem.Bane.NONE, 5));

    /** The golden sword set, one sword fitted against each kind of foe. */
    public static final DeferredItem<Item> GOLDEN_SWORD_UNDEAD = goldenSword("golden_sword_undead", TreasureWeaponItem.Bane.UNDEAD);
    public static final DeferredItem<Item> GOLDEN_SWORD_ARTHROPOD = goldenSword("golden_sword_arthropod", TreasureWeaponItem.Bane.ARTHROPOD);
    public static final DeferredItem<Item> GOLDEN_SWORD_DRAGON = goldenSword("golden_sword_dragon", TreasureWeaponItem.Bane.DRAGON);
    public static final DeferredItem<Item> GOLDEN_SWORD_DEMON = goldenSword("golden_sword_demon", TreasureWeaponItem.Bane.DEMON);
    public static final DeferredItem<Item> GOLDEN_SWORD_GIANT = goldenSword("golden_sword_giant", TreasureWeaponItem.Bane.GIANT);

    public static final DeferredItem<Item> UTU_DURANKI =
            Fate_tensura_addon.ITEMS.register("utu_duranki", UtuDurankiItem::new);
    public static final DeferredItem<Item> TRUE_NINE_LIVES =
            Fate_tensura_addon.ITEMS.register("true_nine_lives", TrueNineLivesItem::new);

    /** The shields; the treasury shields form a set. */
    public static final DeferredItem<Item> GOD_SHIELD = shield("god_shield", TreasureShieldItem.Kind.GOD);
    public static final DeferredItem<Item> MIRROR_SHIELD = shield("mirror_shield", TreasureShieldItem.Kind.MIRROR);
    public static final DeferredItem<Item> BARRIER_SHIELD = shield("barrier_shield", TreasureShieldItem.Kind.BARRIER);
    public static final DeferredItem<Item> TREASURY_SHIELD_THORNS = shield("treasury_shield_thorns", TreasureShieldItem.Kind.THORNS);
    public static final DeferredItem<Item> TREASURY_SHIELD_FLAME = shield("treasury_shield_flame", TreasureShieldItem.Kind.FLAME);
    public static final DeferredItem<Item> TREASURY_SHIELD_FROST = shield("treasury_shield_frost", TreasureShieldItem.Kind.FROST);
    public static final DeferredItem<Item> TREASURY_SHIELD_BASTION = shield("treasury_shield_bastion", TreasureShieldItem.Kind.BASTION);

    /**
     * The treasury's paged view. The buffer form is the client's; it reads nothing, so the menu
     * also opens without extra data.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TreasuryMenu>> TREASURY_MENU =
            AllMenus.MENUS.register("treasury",
                    () -> IMenuTypeExtension.create(TreasuryMenu::new));

    // ─── Helpers ────────────────────────────────────────────────────────────

    /** Shared slate properties for the slate, its stairs and its slab. */
    private static BlockBehaviour.Properties slate() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.DEEPSLATE)
                .requiresCorrectToolForDrops()
                .strength(2.0F, 6.0F)
                .sound(SoundType.DEEPSLATE_TILES);
    }

    /** Heavy gate properties: wood that pistons cannot move, drawn only by its renderer. */
    private static BlockBehaviour.Properties gate(MapColor colour) {
        return BlockBehaviour.Properties.of()
                .mapColor(colour)
                .strength(5.0F, 12.0F)
                .sound(SoundType.WOOD)
                .pushReaction(PushReaction.BLOCK)
                .noOcclusion();
    }

    /**
     * Unbreakable, loot-free blocks that territories place and remove themselves. A destroy time
     * of -1 cannot be mined; 3,600,000 resistance matches bedrock.
     */
    private static BlockBehaviour.Properties territory(MapColor colour, SoundType sound, int light) {
        return BlockBehaviour.Properties.of()
                .mapColor(colour)
                .strength(-1.0F, 3_600_000.0F)
                .noLootTable()
                .sound(sound)
                .lightLevel(state -> light)
                .pushReaction(PushReaction.BLOCK);
    }

    /** Mud-brick wall properties; the wall drops nothing when its owner breaks it. */
    private static BlockBehaviour.Properties uruk() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.SAND)
                .requiresCorrectToolForDrops()
                .strength(4.0F, 6.0F)
                .noLootTable()
                .sound(SoundType.MUD_BRICKS);
    }

    private static DeferredBlock<InsectPotBlock> insectPot(int tier) {
        return Fate_tensura_addon.BLOCKS.register("insect_pot_" + tier,
                () -> new InsectPotBlock(tier, BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_BROWN)
                        .requiresCorrectToolForDrops()
                        .strength(3.0F, 6.0F)
                        .sound(SoundType.MUD_BRICKS)));
    }

    private static DeferredItem<Item> talisman(String id, int tier, Rarity rarity) {
        return Fate_tensura_addon.ITEMS.register(id,
                () -> new TalismanItem(tier, new Item.Properties().rarity(rarity)));
    }

    /** A consumed catalyst with no loyalty bonus, calling the given servant ids. */
    private static DeferredItem<Item> catalyst(String id, String... servants) {
        List<String> calls = List.of(servants);
        return Fate_tensura_addon.ITEMS.register(id,
                () -> new CatalystItem(calls, new Item.Properties().rarity(Rarity.RARE)));
    }

    private static DeferredItem<Item> treasure(String id, GateTreasureItem.Kind kind) {
        return Fate_tensura_addon.ITEMS.register(id, () -> new GateTreasureItem(kind));
    }

    private static DeferredItem<Item> weapon(String id, TreasureWeaponItem.Kind kind) {
        return Fate_tensura_addon.ITEMS.register(id, () -> new TreasureWeaponItem(kind));
    }

    /** Form 3 is the gold sword shape. */
    private static DeferredItem<Item> goldenSword(String id, TreasureWeaponItem.Bane bane) {
        return Fate_tensura_addon.ITEMS.register(id,
                () -> new TreasureWeaponItem(TreasureWeaponItem.Kind.GOLDEN, bane, 3));
    }

    private static DeferredItem<Item> shield(String id, TreasureShieldItem.Kind kind) {
        return Fate_tensura_addon.ITEMS.register(id, () -> new TreasureShieldItem(kind));
    }

    /**
     * Calling this loads the class, which runs every register call above. It has to run while the
     * deferred registers still accept entries.
     */
    public static void init() {
    }
}
