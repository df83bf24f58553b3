/*
 * Builds the mod's entry point. Static DeferredRegister fields hold the blocks, items,
 * loot-modifier codec and creative tabs defined here, and the constructor attaches these and many
 * other registers to the mod event bus. The constructor also calls init() on the per-character
 * registry, skill and event classes, and registers the race configs and the common config spec.
 * Mod-bus listeners then add item capabilities, default entity attributes and one vanilla tab
 * entry, while tabOf sorts every ITEMS entry into one of six mod tabs. Static fields initialize in
 * source order, so the registers come first and the tab holders last, and a nested client-only
 * class logs on setup and tints the lake platform.
 */
package org.cyvitix.fate_tensura_addon;

import com.mojang.logging.LogUtils;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.cyvitix.fate_tensura_addon.config.race.AltriaCasterConfig;
import org.cyvitix.fate_tensura_addon.config.race.AltriaConfig;
import org.cyvitix.fate_tensura_addon.config.race.AozakiConfig;
import org.cyvitix.fate_tensura_addon.config.race.ArjunaConfig;
import org.cyvitix.fate_tensura_addon.config.race.AzraelConfig;
import org.cyvitix.fate_tensura_addon.config.race.BabbageConfig;
import org.cyvitix.fate_tensura_addon.config.race.BaobhanConfig;
import org.cyvitix.fate_tensura_addon.config.race.BarghestConfig;
import org.cyvitix.fate_tensura_addon.config.race.CaligulaConfig;
import org.cyvitix.fate_tensura_addon.config.race.ChachaConfig;
import org.cyvitix.fate_tensura_addon.config.race.ConsortYuConfig;
import org.cyvitix.fate_tensura_addon.config.race.CuChulainnConfig;
import org.cyvitix.fate_tensura_addon.config.race.DaikokutenConfig;
import org.cyvitix.fate_tensura_addon.config.race.EinzbernConfig;
import org.cyvitix.fate_tensura_addon.config.race.EmiyaAssassinConfig;
import org.cyvitix.fate_tensura_addon.config.race.EmiyaConfig;
import org.cyvitix.fate_tensura_addon.config.race.EnkiduConfig;
import org.cyvitix.fate_tensura_addon.config.race.GawainConfig;
import org.cyvitix.fate_tensura_addon.config.race.GilgameshConfig;
import org.cyvitix.fate_tensura_addon.config.race.HabetrotConfig;
import org.cyvitix.fate_tensura_addon.config.race.HassanConfig;
import org.cyvitix.fate_tensura_addon.config.race.HeraclesConfig;
import org.cyvitix.fate_tensura_addon.config.race.HundredFaceConfig;
import org.cyvitix.fate_tensura_addon.config.race.IbarakiConfig;
import org.cyvitix.fate_tensura_addon.config.race.KarnaConfig;
import org.cyvitix.fate_tensura_addon.config.race.LeonidasConfig;
import org.cyvitix.fate_tensura_addon.config.race.MatouConfig;
import org.cyvitix.fate_tensura_addon.config.race.MedbConfig;
import org.cyvitix.fate_tensura_addon.config.race.MedusaConfig;
import org.cyvitix.fate_tensura_addon.config.race.MelusineConfig;
import org.cyvitix.fate_tensura_addon.config.race.MorganConfig;
import org.cyvitix.fate_tensura_addon.config.race.MoriConfig;
import org.cyvitix.fate_tensura_addon.config.race.MozartConfig;
import org.cyvitix.fate_tensura_addon.config.race.NeroConfig;
import org.cyvitix.fate_tensura_addon.config.race.NobukatsuConfig;
import org.cyvitix.fate_tensura_addon.config.race.NobunagaConfig;
import org.cyvitix.fate_tensura_addon.config.race.OkitaConfig;
import org.cyvitix.fate_tensura_addon.config.race.ParacelsusConfig;
import org.cyvitix.fate_tensura_addon.config.race.RolandConfig;
import org.cyvitix.fate_tensura_addon.config.race.RyoumaConfig;
import org.cyvitix.fate_tensura_addon.config.race.SerenityConfig;
import org.cyvitix.fate_tensura_addon.config.race.TakedaConfig;
import org.cyvitix.fate_tensura_addon.config.race.TamamoConfig;
import org.cyvitix.fate_tensura_addon.config.race.TohsakaConfig;
import org.cyvitix.fate_tensura_addon.config.race.TristanConfig;
import org.cyvitix.fate_tensura_addon.config.race.UshiwakamaruConfig;
import org.cyvitix.fate_tensura_addon.config.race.VanGoghConfig;
import org.cyvitix.fate_tensura_addon.config.race.VladIIIConfig;
import org.cyvitix.fate_tensura_addon.item.CorruptedGrailItem;
import org.cyvitix.fate_tensura_addon.item.SaintGrailItem;
import org.slf4j.Logger;

@Mod(Fate_tensura_addon.MODID)
public class Fate_tensura_addon {
    /**
     * Namespace of every id registered in this class and part of the creative tab translation keys
     * built in tab(). Changing it renames every registered id, so blocks and items saved under the
     * old namespace would no longer resolve.
     */
    public static final String MODID = "fate_tensura_addon";
    /**
     * Shared by commonSetup, onServerStarting and ClientModEvents.onClientSetup; the nested class
     * can read this private field because it is declared inside this class.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Must stay above every field that registers a block, because static initializers run top to
     * bottom and station() and the block fields below dereference it. Entries only queue up here;
     * the blocks themselves are created when the block registry event fires after
     * BLOCKS.register(modEventBus).
     */
    public static final net.neoforged.neoforge.registries.DeferredRegister.Blocks BLOCKS =
            net.neoforged.neoforge.registries.DeferredRegister.createBlocks(MODID);
    /**
     * Besides registering items, this register drives the mod's creative tabs: tab() walks
     * ITEMS.getEntries() in registration order, so the order of the ITEMS.register calls in this
     * class is the order items appear inside each tab.
     */
    public static final net.neoforged.neoforge.registries.DeferredRegister.Items ITEMS =
            net.neoforged.neoforge.registries.DeferredRegister.createItems(MODID);

    /**
     * Holds loot modifier codecs rather than modifier instances. A global loot modifier data file
     * names its codec by id, here fate_tensura_addon:golden_rule, and that codec decodes the rest
     * of the file. The constructor attaches this register to the bus among the config
     * registrations.
     */
    public static final net.neoforged.neoforge.registries.DeferredRegister<
            com.mojang.serialization.MapCodec<? extends net.neoforged.neoforge.common.loot.IGlobalLootModifier>>
            GLOBAL_LOOT_MODIFIERS = net.neoforged.neoforge.registries.DeferredRegister.create(
                    net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    MODID);
    /**
     * The supplier hands back GoldenRuleLootModifier.CODEC itself, so the registry entry and the
     * class share one codec object. The holder's value is readable only after the loot modifier
     * serializer registry has been filled.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            com.mojang.serialization.MapCodec<? extends net.neoforged.neoforge.common.loot.IGlobalLootModifier>,
            com.mojang.serialization.MapCodec<org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh
                    .GoldenRuleLootModifier>> GOLDEN_RULE_LOOT =
            GLOBAL_LOOT_MODIFIERS.register("golden_rule",
                    () -> org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh
                            .GoldenRuleLootModifier.CODEC);
    /**
     * Declared ahead of the six tab holders at the end of the class so that tab() finds it
     * assigned when FATE_TAB and the others initialize. Each tab is only queued there and is built
     * from its supplier when the creative tab registry fills.
     */
    public static final net.neoforged.neoforge.registries.DeferredRegister<
            net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TABS =
            net.neoforged.neoforge.registries.DeferredRegister.create(
                    net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Plain block with stone map color and default strength. Its item is the one mod entry that
     * addCreative adds to the vanilla building blocks tab, and tab() filters it out of the mod's
     * own tabs.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block>
            EXAMPLE_BLOCK = BLOCKS.registerSimpleBlock("example_block",
                    net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                            .mapColor(net.minecraft.world.level.material.MapColor.STONE));
    /**
     * registerSimpleBlockItem makes a BlockItem with default properties under the block's id.
     * Blocks and items live in separate registries, so sharing the id does not clash, and the same
     * holds for the other block and item pairs below.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            EXAMPLE_BLOCK_ITEM = ITEMS.registerSimpleBlockItem("example_block", EXAMPLE_BLOCK);

    /**
     * alwaysEdible lets the food be eaten even on a full hunger bar. Nutrition 1 with saturation
     * modifier 2 gives saturation 1 × 2 × 2 = 4 under the platform's saturation formula. tab()
     * skips this entry and addCreative never adds it, so it shows in no creative tab.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            EXAMPLE_ITEM = ITEMS.registerSimpleItem("example_item", new net.minecraft.world.item.Item.Properties().food(
                    new net.minecraft.world.food.FoodProperties.Builder().alwaysEdible().nutrition(1)
                            .saturationModifier(2f).build()));

    /**
     * Registered as holy_grail, the same id HOLY_GRAIL uses in the item registry. Destroy time 5
     * lets players mine it while resistance 3,600,000 means explosions effectively never break it.
     * PushReaction.BLOCK stops pistons from moving it, and noOcclusion keeps it from hiding
     * neighbouring block faces.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.SaintGrailBlock> SAINT_GRAIL_BLOCK =
            BLOCKS.register("holy_grail",
                    () -> new org.cyvitix.fate_tensura_addon.block.SaintGrailBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.GOLD).strength(5f, 3_600_000f)
                                    .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK)
                                    .noOcclusion().sound(net.minecraft.world.level.block.SoundType.AMETHYST)));

    /**
     * SAINT_GRAIL_BLOCK.get() sits inside the supplier, which runs only while the item registry
     * fills. Blocks are registered before items, so the block is bound by then, whereas calling
     * get() during static initialization would fail because the entry is not yet filled.
     * stacksTo(1) makes the grail unstackable.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<
            org.cyvitix.fate_tensura_addon.item.SaintGrailItem> HOLY_GRAIL =
            ITEMS.register("holy_grail",
                    () -> new org.cyvitix.fate_tensura_addon.item.SaintGrailItem(SAINT_GRAIL_BLOCK.get(),
                            new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * Also capped at one per stack. This item supplies the FATE_TAB icon, and tabOf sends it to
     * the relics tab through its CorruptedGrailItem type.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            CORRUPTED_GRAIL = ITEMS.register("corrupted_grail",
                    () -> new org.cyvitix.fate_tensura_addon.item.CorruptedGrailItem(
                            new net.minecraft.world.item.Item.Properties().stacksTo(1)));
    /**
     * Built by a no-argument constructor, so no Item.Properties are passed from here; stack size
     * and other settings are left to TreasureChestItem.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            TREASURE_CHEST = ITEMS.register("treasure_chest",
                    () -> new org.cyvitix.fate_tensura_addon.item.TreasureChestItem());

    /**
     * Also the WEAPONS_TAB icon, read lazily through a supplier. The item itself lands in
     * whichever tab tabOf chooses for its class and default attribute modifiers.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            EXCALIBUR_ITEM = ITEMS.register("excalibur",
                    () -> new org.cyvitix.fate_tensura_addon.item.ExcaliburItem(
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            EXCALIBUR_MORGAN_ITEM = ITEMS.register("excalibur_morgan",
                    () -> new org.cyvitix.fate_tensura_addon.item.ExcaliburMorganItem(
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            USUMIDORI_ITEM = ITEMS.register("usumidori",
                    () -> new org.cyvitix.fate_tensura_addon.item.UsumidoriItem(
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            BREAKER_GORGON_ITEM = ITEMS.register("breaker_gorgon",
                    () -> new org.cyvitix.fate_tensura_addon.item.BreakerGorgonItem(
                            new net.minecraft.world.item.Item.Properties()));
    /**
     * Gets plain default properties; like most items here, its tab is decided entirely by tabOf.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item> BEAST_CROWN =
            ITEMS.register("beast_crown",
                    () -> new org.cyvitix.fate_tensura_addon.item.BeastCrownItem(
                            new net.minecraft.world.item.Item.Properties()));
    /**
     * tabOf sends this item to WEAPONS by an explicit type check, before the attack damage test,
     * so its tab does not depend on what modifiers it carries.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            BELLEROPHON_ITEM = ITEMS.register("bellerophon",
                    () -> new org.cyvitix.fate_tensura_addon.item.BellerophonItem(
                            new net.minecraft.world.item.Item.Properties()));

    /**
     * The four Kavacha pieces share KavachaArmorItem and differ only by the armor slot type passed
     * in. Their registry ids (kundala, kavacha, kavacha_greaves, kavacha_boots) are what recipes,
     * loot tables and saved stacks refer to, not the field names. If KavachaArmorItem is an
     * ArmorItem, tabOf places the pieces in the weapons tab.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item> KAVACHA_HEAD_ITEM =
            ITEMS.register("kundala",
                    () -> new org.cyvitix.fate_tensura_addon.item.KavachaArmorItem(
                            net.minecraft.world.item.ArmorItem.Type.HELMET,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            KAVACHA_CHEST_ITEM = ITEMS.register("kavacha",
                    () -> new org.cyvitix.fate_tensura_addon.item.KavachaArmorItem(
                            net.minecraft.world.item.ArmorItem.Type.CHESTPLATE,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            KAVACHA_LEGS_ITEM = ITEMS.register("kavacha_greaves",
                    () -> new org.cyvitix.fate_tensura_addon.item.KavachaArmorItem(
                            net.minecraft.world.item.ArmorItem.Type.LEGGINGS,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            KAVACHA_FEET_ITEM = ITEMS.register("kavacha_boots",
                    () -> new org.cyvitix.fate_tensura_addon.item.KavachaArmorItem(
                            net.minecraft.world.item.ArmorItem.Type.BOOTS,
                            new net.minecraft.world.item.Item.Properties()));
    /**
     * Created with default properties; no stack size or durability is set from here.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            AGNI_GANDIVA_ITEM = ITEMS.register("agni_gandiva",
                    () -> new org.cyvitix.fate_tensura_addon.item.AgniGandivaItem(
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            VASAVI_SHAKTI_ITEM = ITEMS.register("vasavi_shakti",
                    () -> new org.cyvitix.fate_tensura_addon.item.VasaviShaktiItem(
                            new net.minecraft.world.item.Item.Properties()));

    /**
     * The base dirk uses DirkItem's no-argument constructor, while the magisteel dirks below use a
     * second constructor that takes a Tensura tool tier and a float.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            DIRK = ITEMS.register("dirk", () -> new org.cyvitix.fate_tensura_addon.item.DirkItem());

    /**
     * A constructor reference works as the registry supplier because DurandalItem has a
     * no-argument constructor. The register calls the supplier once, when the item registry fills.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            ROLAND_DURANDAL = ITEMS.register("roland_durandal", org.cyvitix.fate_tensura_addon.item.DurandalItem::new);

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            BONE_SWORD = ITEMS.register("bone_sword", org.cyvitix.fate_tensura_addon.item.BoneSwordItem::new);

    /**
     * Base kunai from the no-argument constructor; the three tiered kunai follow with explicit
     * tier and number.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            SERENITY_KUNAI = ITEMS.register("serenity_kunai",
                    () -> new org.cyvitix.fate_tensura_addon.item.SerenityKunaiItem());

    /**
     * The three magisteel kunai pair the low, high and pure Tensura tiers with 10, 13 and 16,
     * rising by 3 per tier. The magisteel dirks below repeat exactly the same tier and number
     * pairs.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            LOW_MAGISTEEL_SERENITY_KUNAI = ITEMS.register("low_magisteel_serenity_kunai",
                    () -> new org.cyvitix.fate_tensura_addon.item.SerenityKunaiItem(
                            io.github.manasmods.tensura.item.TensuraToolTiers.LOW_MAGISTEEL, 10.0F));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            HIGH_MAGISTEEL_SERENITY_KUNAI = ITEMS.register("high_magisteel_serenity_kunai",
                    () -> new org.cyvitix.fate_tensura_addon.item.SerenityKunaiItem(
                            io.github.manasmods.tensura.item.TensuraToolTiers.HIGH_MAGISTEEL, 13.0F));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            PURE_MAGISTEEL_SERENITY_KUNAI = ITEMS.register("pure_magisteel_serenity_kunai",
                    () -> new org.cyvitix.fate_tensura_addon.item.SerenityKunaiItem(
                            io.github.manasmods.tensura.item.TensuraToolTiers.PURE_MAGISTEEL, 16.0F));

    /**
     * Same tier-to-number pairing as the kunai above. The two weapon lines match only because
     * these literals are repeated, so editing one set leaves the other unchanged.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            LOW_MAGISTEEL_DIRK = ITEMS.register("low_magisteel_dirk",
                    () -> new org.cyvitix.fate_tensura_addon.item.DirkItem(
                            io.github.manasmods.tensura.item.TensuraToolTiers.LOW_MAGISTEEL, 10.0F));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            HIGH_MAGISTEEL_DIRK = ITEMS.register("high_magisteel_dirk",
                    () -> new org.cyvitix.fate_tensura_addon.item.DirkItem(
                            io.github.manasmods.tensura.item.TensuraToolTiers.HIGH_MAGISTEEL, 13.0F));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            PURE_MAGISTEEL_DIRK = ITEMS.register("pure_magisteel_dirk",
                    () -> new org.cyvitix.fate_tensura_addon.item.DirkItem(
                            io.github.manasmods.tensura.item.TensuraToolTiers.PURE_MAGISTEEL, 16.0F));

    /**
     * Created with default properties; what a graft part does is decided inside GraftPartItem.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            GRAFT_PART = ITEMS.register("graft_part",
                    () -> new org.cyvitix.fate_tensura_addon.item.GraftPartItem(
                            new net.minecraft.world.item.Item.Properties()));

    /**
     * The servant weapons from the item.servant package use no-argument constructors through
     * method references, so their properties are fixed inside those classes.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            HERACLES_AXE_SWORD =
            ITEMS.register("heracles_axe_sword", org.cyvitix.fate_tensura_addon.item.servant.HeraclesAxeSwordItem::new);

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            VLAD_LANCE = ITEMS.register("vlad_lance", org.cyvitix.fate_tensura_addon.item.servant.VladLanceItem::new);

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            AESTUS_ESTUS = ITEMS.register("aestus_estus", org.cyvitix.fate_tensura_addon.item.servant.AestusEstusItem::new);

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            CONSORT_YU_JIAN = ITEMS.register("consort_yu_jian",
                    org.cyvitix.fate_tensura_addon.item.servant.ConsortYuJianItem::new);

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            MOZART_BATON = ITEMS.register("mozart_baton", org.cyvitix.fate_tensura_addon.item.servant.MozartBatonItem::new);

    /**
     * Created with default properties and sorted by tabOf like any other item.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            ZABANIYA_HEART = ITEMS.register("zabaniya_heart",
                    () -> new org.cyvitix.fate_tensura_addon.item.ZabaniyaHeartItem(
                            new net.minecraft.world.item.Item.Properties()));

    /**
     * Canvases stack to 16 and carry a size index: 0 here, 1 for the plain canvas and 2 for the
     * large one. The easels and art frames below receive the same index for their matching sizes,
     * so small, plain and large line up across all three kinds.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            BLANK_CANVAS_SMALL = ITEMS.register("blank_canvas_small",
                    () -> new org.cyvitix.fate_tensura_addon.item.BlankCanvasItem(
                            new net.minecraft.world.item.Item.Properties().stacksTo(16), 0));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            BLANK_CANVAS = ITEMS.register("blank_canvas",
                    () -> new org.cyvitix.fate_tensura_addon.item.BlankCanvasItem(
                            new net.minecraft.world.item.Item.Properties().stacksTo(16), 1));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            BLANK_CANVAS_LARGE = ITEMS.register("blank_canvas_large",
                    () -> new org.cyvitix.fate_tensura_addon.item.BlankCanvasItem(
                            new net.minecraft.world.item.Item.Properties().stacksTo(16), 2));
    /**
     * Unstackable, one artwork per stack.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            ARTWORK = ITEMS.register("artwork",
                    () -> new org.cyvitix.fate_tensura_addon.item.ArtworkItem(
                            new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * Easels are wooden blocks whose single strength value of 1 sets both mining time and
     * explosion resistance to 1, with noOcclusion so they hide no neighbouring faces. The trailing
     * 0 is the small size index shared with BLANK_CANVAS_SMALL and ART_FRAME_SMALL.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.art.EaselBlock> EASEL_SMALL =
            BLOCKS.register("easel_small",
                    () -> new org.cyvitix.fate_tensura_addon.block.art.EaselBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.WOOD).strength(1.0F)
                                    .sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion(), 0));
    /**
     * A simple BlockItem under the easel's id. Because it is a BlockItem, tabOf places it in the
     * blocks tab once the spawn egg and relic checks have failed.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            EASEL_SMALL_ITEM = ITEMS.registerSimpleBlockItem("easel_small", EASEL_SMALL);
    /**
     * Frames add noCollission so entities pass through them, and use gold map color with wood
     * sound. Size index 0 matches the small canvas and easel.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.art.ArtFrameBlock> ART_FRAME_SMALL =
            BLOCKS.register("art_frame_small",
                    () -> new org.cyvitix.fate_tensura_addon.block.art.ArtFrameBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.GOLD).strength(1.0F)
                                    .sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion().noCollission(),
                            0));
    /**
     * Simple BlockItem for the small frame, sorted into the blocks tab like the other block items.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            ART_FRAME_SMALL_ITEM = ITEMS.registerSimpleBlockItem("art_frame_small", ART_FRAME_SMALL);

    /**
     * Middle-size easel with index 1, otherwise identical to the small one.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.art.EaselBlock> EASEL =
            BLOCKS.register("easel",
                    () -> new org.cyvitix.fate_tensura_addon.block.art.EaselBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.WOOD).strength(1.0F)
                                    .sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion(), 1));
    /**
     * Block item for the middle easel under the same id.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            EASEL_ITEM = ITEMS.registerSimpleBlockItem("easel", EASEL);
    /**
     * Middle-size frame with index 1, matching BLANK_CANVAS and EASEL.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.art.ArtFrameBlock> ART_FRAME =
            BLOCKS.register("art_frame",
                    () -> new org.cyvitix.fate_tensura_addon.block.art.ArtFrameBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.GOLD).strength(1.0F)
                                    .sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion().noCollission(),
                            1));
    /**
     * Block item for the middle frame under the same id.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            ART_FRAME_ITEM = ITEMS.registerSimpleBlockItem("art_frame", ART_FRAME);

    /**
     * Large easel with index 2, matching BLANK_CANVAS_LARGE.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.art.EaselBlock> EASEL_LARGE =
            BLOCKS.register("easel_large",
                    () -> new org.cyvitix.fate_tensura_addon.block.art.EaselBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.WOOD).strength(1.0F)
                                    .sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion(), 2));
    /**
     * Block item for the large easel under the same id.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            EASEL_LARGE_ITEM = ITEMS.registerSimpleBlockItem("easel_large", EASEL_LARGE);
    /**
     * Large frame with index 2, completing the three sizes of canvas, easel and frame.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.art.ArtFrameBlock> ART_FRAME_LARGE =
            BLOCKS.register("art_frame_large",
                    () -> new org.cyvitix.fate_tensura_addon.block.art.ArtFrameBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.GOLD).strength(1.0F)
                                    .sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion().noCollission(),
                            2));
    /**
     * Block item for the large frame under the same id.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            ART_FRAME_LARGE_ITEM = ITEMS.registerSimpleBlockItem("art_frame_large", ART_FRAME_LARGE);

    /**
     * tabOf returns ITEMS for the drill, chainsaw and tractor before it ever checks attack damage,
     * so these tools stay out of the weapons tab whatever modifiers they carry.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            STEAM_DRILL = ITEMS.register("steam_drill",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamDrillItem(
                            new net.minecraft.world.item.Item.Properties()));
    /**
     * Unlike the drill, chainsaw and tractor, the sword and gun have no early case in tabOf, so
     * their tab comes from the projectile, armor, shield and attack damage checks near its end.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            STEAM_POWER_SWORD = ITEMS.register("steam_power_sword",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamPowerSwordItem(
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            STEAM_CHAINSAW = ITEMS.register("steam_chainsaw",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamChainsawItem(
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            STEAM_TRACTOR = ITEMS.register("steam_tractor",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamTractorItem(
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            STEAM_GUN = ITEMS.register("steam_gun",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamGunItem(
                            new net.minecraft.world.item.Item.Properties()));
    /**
     * Medicine module is its own class, separate from the SteamModuleItem kinds registered further
     * down.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            MEDICINE_MODULE = ITEMS.register("medicine_module",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.MedicineModuleItem(
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            STEAM_REACTOR = ITEMS.register("steam_reactor",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamReactorItem(
                            new net.minecraft.world.item.Item.Properties()));
    /**
     * Cores pass a HelterSkelterEntity grade. The gold core is registered after the armor plating,
     * so in tab order it follows the plating rather than the silver core.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            HELTER_SKELTER_CORE_BRONZE = ITEMS.register("helter_skelter_core_bronze",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.HelterSkelterCoreItem(
                            org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Grade.BRONZE,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            HELTER_SKELTER_CORE_SILVER = ITEMS.register("helter_skelter_core_silver",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.HelterSkelterCoreItem(
                            org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Grade.SILVER,
                            new net.minecraft.world.item.Item.Properties()));
    /**
     * Plating takes its mark number, 1, 2 or 3, as the first constructor argument.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            ARMOR_PLATING_MK1 = ITEMS.register("armor_plating_mk1",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.ArmorPlatingItem(1,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            ARMOR_PLATING_MK2 = ITEMS.register("armor_plating_mk2",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.ArmorPlatingItem(2,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            ARMOR_PLATING_MK3 = ITEMS.register("armor_plating_mk3",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.ArmorPlatingItem(3,
                            new net.minecraft.world.item.Item.Properties()));
    /**
     * Gold grade core; it appears after ARMOR_PLATING_MK3 in whichever tab tabOf picks, because
     * tab contents follow registration order.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            HELTER_SKELTER_CORE_GOLD = ITEMS.register("helter_skelter_core_gold",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.HelterSkelterCoreItem(
                            org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Grade.GOLD,
                            new net.minecraft.world.item.Item.Properties()));

    /**
     * The four stations differ only by their WorkingStationBlock.Job and share the properties set
     * in station(). Calling station() from a static initializer works because BLOCKS is assigned
     * earlier in the class.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock> MINING_STATION =
            station("mining_station", org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock.Job.MINING);
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock> LUMBER_STATION =
            station("lumber_station", org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock.Job.LUMBER);
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock> FARMING_STATION =
            station("farming_station", org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock.Job.FARMING);
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock> GUARD_POST =
            station("guard_post", org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock.Job.GUARD);
    /**
     * Each call queues one deferred block whose supplier captures job, so the block is built with
     * that job only when the block registry fills. Strength 3.5 to mine and 6 against explosions,
     * requiresCorrectToolForDrops so breaking by hand yields no drop, copper sound and orange map
     * color. Their BlockItems are registered just below.
     */
    private static net.neoforged.neoforge.registries.DeferredBlock<org.cyvitix
            .fate_tensura_addon.block.steam.WorkingStationBlock> station(
            String id, org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock.Job job) {
        return BLOCKS.register(id,
                () -> new org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock(job,
                        net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                .mapColor(net.minecraft.world.level.material.MapColor.COLOR_ORANGE).strength(3.5F, 6.0F)
                                .requiresCorrectToolForDrops().noOcclusion()
                                .sound(net.minecraft.world.level.block.SoundType.COPPER)));
    }
    /**
     * Simple BlockItems for the four stations, each under the id of its block.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            MINING_STATION_ITEM = ITEMS.registerSimpleBlockItem("mining_station", MINING_STATION);
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            LUMBER_STATION_ITEM = ITEMS.registerSimpleBlockItem("lumber_station", LUMBER_STATION);
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            FARMING_STATION_ITEM = ITEMS.registerSimpleBlockItem("farming_station", FARMING_STATION);
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            GUARD_POST_ITEM = ITEMS.registerSimpleBlockItem("guard_post", GUARD_POST);

    /**
     * Core block that AngrbodaPartBlock.core resolves part positions to. Destroy time 80 makes it
     * slow to mine and resistance 3,600,000 makes it blast-proof in practice, while lightLevel(s
     * -> 9) emits light 9 in every block state. registerCapabilities exposes the storage of the
     * AngrbodaBlockEntity found at this block's position.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlock> STEAM_ENGINE_ANGRBODA =
            BLOCKS.register("steam_engine_angrboda",
                    () -> new org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                                    .strength(80.0F, 3_600_000.0F).requiresCorrectToolForDrops().noOcclusion()
                                    .sound(net.minecraft.world.level.block.SoundType.NETHERITE_BLOCK)
                                    .lightLevel(s -> 9)));
    /**
     * Matches the core's strength and resistance but has noLootTable, so breaking a part drops
     * nothing by itself, and it emits no light. No item is registered for it here. Item capability
     * queries at a part are forwarded to the core's storage in registerCapabilities.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.steam.AngrbodaPartBlock> ANGRBODA_PART =
            BLOCKS.register("angrboda_part",
                    () -> new org.cyvitix.fate_tensura_addon.block.steam.AngrbodaPartBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                                    .strength(80.0F, 3_600_000.0F).requiresCorrectToolForDrops().noOcclusion()
                                    .noLootTable().sound(net.minecraft.world.level.block.SoundType.NETHERITE_BLOCK)));
    /**
     * Uses AngrbodaItem instead of a simple BlockItem, with the block fetched inside the supplier
     * so it resolves after block registration. tabOf puts it in the blocks tab only if
     * AngrbodaItem is a BlockItem.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            STEAM_ENGINE_ANGRBODA_ITEM = ITEMS.register("steam_engine_angrboda",
                    () -> new org.cyvitix.fate_tensura_addon.block.steam.AngrbodaItem(
                            STEAM_ENGINE_ANGRBODA.get(),
                            new net.minecraft.world.item.Item.Properties()));

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            STEAM_LOCOMOTIVE = ITEMS.register("steam_locomotive",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamLocomotiveItem(
                            new net.minecraft.world.item.Item.Properties()));

    /**
     * Lit at level 12 in every state, with the same 3.5 and 6 strength pair as the working
     * stations and a lantern sound.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.steam.SteamPlatformBlock> STEAM_PLATFORM =
            BLOCKS.register("steam_platform",
                    () -> new org.cyvitix.fate_tensura_addon.block.steam.SteamPlatformBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BROWN)
                                    .strength(3.5F, 6.0F).requiresCorrectToolForDrops().noOcclusion()
                                    .sound(net.minecraft.world.level.block.SoundType.LANTERN)
                                    .lightLevel(s -> 12)));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            STEAM_PLATFORM_ITEM = ITEMS.registerSimpleBlockItem("steam_platform", STEAM_PLATFORM);

    /**
     * No collision box, strength 0.7 for both mining and explosions, and metal sound. Unlike the
     * other steam blocks it sets no map color and does not require a tool for drops.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.steam.SteamJunctionRailBlock> STEAM_JUNCTION_RAIL =
            BLOCKS.register("steam_junction_rail",
                    () -> new org.cyvitix.fate_tensura_addon.block.steam.SteamJunctionRailBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .noCollission().strength(0.7F).sound(net.minecraft.world.level.block.SoundType.METAL)));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>
            STEAM_JUNCTION_RAIL_ITEM = ITEMS.registerSimpleBlockItem("steam_junction_rail",
                    STEAM_JUNCTION_RAIL);

    /**
     * Depot core with strength 20 and resistance 1200, light level 7 and a tool requirement for
     * drops; its part block below shares the strength but drops nothing.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlock> LOCOMOTIVE_DEPOT =
            BLOCKS.register("locomotive_depot",
                    () -> new org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                                    .strength(20.0F, 1200.0F).requiresCorrectToolForDrops().noOcclusion()
                                    .sound(net.minecraft.world.level.block.SoundType.NETHERITE_BLOCK)
                                    .lightLevel(s -> 7)));
    /**
     * noLootTable means a broken depot part yields no item; only the core has an item form,
     * registered just below.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotPartBlock> LOCOMOTIVE_DEPOT_PART =
            BLOCKS.register("locomotive_depot_part",
                    () -> new org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotPartBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                                    .strength(20.0F, 1200.0F).requiresCorrectToolForDrops().noOcclusion()
                                    .noLootTable().sound(net.minecraft.world.level.block.SoundType.NETHERITE_BLOCK)));
    /**
     * Custom LocomotiveDepotItem rather than a simple BlockItem; the block is read inside the
     * supplier so it is bound by the time the item is built.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            LOCOMOTIVE_DEPOT_ITEM = ITEMS.register("locomotive_depot",
                    () -> new org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotItem(
                            LOCOMOTIVE_DEPOT.get(),
                            new net.minecraft.world.item.Item.Properties()));

    /**
     * The eleven entries from here to HIPOKUTE_GREENHOUSE are one SteamModuleItem class told apart
     * by a Kind constant. Each registry id and its Kind are paired only by these lines.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            FURNACE_MODULE = ITEMS.register("furnace_module",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.FURNACE,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            STORAGE_MODULE = ITEMS.register("storage_module",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.STORAGE,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            NETWORK_MODULE = ITEMS.register("network_module",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.NETWORK,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            COOKING_MODULE = ITEMS.register("cooking_module",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.COOKING,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            GRINDING_MODULE = ITEMS.register("grinding_module",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.GRINDING,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            SILVER_ASSEMBLY_MODULE = ITEMS.register("silver_assembly_module",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.SILVER_ASSEMBLY,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            GOLD_ASSEMBLY_MODULE = ITEMS.register("gold_assembly_module",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.GOLD_ASSEMBLY,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            TRASH_MODULE = ITEMS.register("trash_module",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.TRASH,
                            new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            COMPOST_MODULE = ITEMS.register("compost_module",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.COMPOST,
                            new net.minecraft.world.item.Item.Properties()));
    /**
     * Registered as station_expansion but built with Kind.EXPANSION, so the id and the Kind name
     * differ here.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            STATION_EXPANSION = ITEMS.register("station_expansion",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.EXPANSION,
                            new net.minecraft.world.item.Item.Properties()));
    /**
     * Registered as hipokute_greenhouse with Kind.GREENHOUSE.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            HIPOKUTE_GREENHOUSE = ITEMS.register("hipokute_greenhouse",
                    () -> new org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem(
                            org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem.Kind.GREENHOUSE,
                            new net.minecraft.world.item.Item.Properties()));

    /**
     * Destroy time -1 makes the block unbreakable by players, and with resistance 3,600,000 and
     * noLootTable it neither blasts apart nor drops anything. No BlockItem is registered for it
     * here. On the client, registerBlockColors tints it with the local biome water color.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block>
            LADY_OF_THE_LAKE_PLATFORM = BLOCKS.registerSimpleBlock("lady_of_the_lake_platform",
            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.WATER).noOcclusion().noLootTable()
                    .strength(-1.0F, 3_600_000.0F).sound(net.minecraft.world.level.block.SoundType.GLASS));

    /**
     * Planted only by the Manjusaka fields and the Billionfold marble, which also take the lilies
     * back, so it has no block item and drops nothing. noCollission lets entities walk through
     * the field, and instabreak lets a single hit clear one.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<
            org.cyvitix.fate_tensura_addon.block.nobukatsu.SpiderLilyBlock> SPIDER_LILY =
            BLOCKS.register("spider_lily",
                    () -> new org.cyvitix.fate_tensura_addon.block.nobukatsu.SpiderLilyBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_RED)
                                    .noCollission().instabreak().noLootTable()
                                    .sound(net.minecraft.world.level.block.SoundType.GRASS)
                                    .pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));

    /**
     * Runs once at mod construction, in this order: mod-bus listeners, per-character registry
     * init() calls, attaching the shared registers, the game-bus subscription with the skill and
     * event init() calls, then configs. Entries can be added to a DeferredRegister only until its
     * registry event fires, so registration belongs here or in static initialization, never in a
     * later setup event.
     */
    public Fate_tensura_addon(IEventBus modEventBus, ModContainer modContainer) {
        // addListener takes the event type from the method's parameter, here FMLCommonSetupEvent.
        modEventBus.addListener(this::commonSetup);
        // The event this listener handles is taken from the parameter type of
        // CastleChunks.register.
        modEventBus.addListener(org.cyvitix.fate_tensura_addon.magus.workshop.CastleChunks::register);
        // These init() calls run before BLOCKS, ITEMS and CREATIVE_MODE_TABS are attached below.
        // Calling a static method also initializes its class, so any static registrations those
        // classes hold are made at this point.
        org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.init();
        org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems.init();
        org.cyvitix.fate_tensura_addon.registry.emiya.EmiyaItems.init();
        org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems.init();
        org.cyvitix.fate_tensura_addon.registry.chacha.ChachaItems.init();
        org.cyvitix.fate_tensura_addon.registry.gawain.GawainItems.init();
        org.cyvitix.fate_tensura_addon.registry.ryouma.RyoumaItems.init();
        org.cyvitix.fate_tensura_addon.registry.leonidas.LeonidasItems.init();
        org.cyvitix.fate_tensura_addon.registry.padoru.PadoruItems.init();
        org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems.init();
        org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems.init();
        org.cyvitix.fate_tensura_addon.registry.cuchulainn.CuItems.init();
        org.cyvitix.fate_tensura_addon.registry.daikokuten.DaikokutenItems.init();
        org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems.init();
        org.cyvitix.fate_tensura_addon.registry.magus.RogueItems.init();
        org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems.init();
        org.cyvitix.fate_tensura_addon.registry.azrael.AzraelItems.init();
        org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems.init();
        org.cyvitix.fate_tensura_addon.registry.melusine.MelusineItems.init();
        // MorganBlocks is initialized before MorganItems, the same blocks-then-items order used
        // for the magus classes at the top.
        org.cyvitix.fate_tensura_addon.registry.morgan.MorganBlocks.init();
        org.cyvitix.fate_tensura_addon.registry.morgan.MorganItems.init();
        org.cyvitix.fate_tensura_addon.registry.mori.MoriItems.init();
        org.cyvitix.fate_tensura_addon.registry.nobukatsu.NobukatsuItems.init();
        org.cyvitix.fate_tensura_addon.registry.okita.OkitaItems.init();
        org.cyvitix.fate_tensura_addon.registry.takeda.TakedaItems.init();
        org.cyvitix.fate_tensura_addon.registry.tristan.TristanItems.init();

        // Attaching a DeferredRegister only subscribes it to the registry event; the objects are
        // created later when that event fires, in the platform's registry order with blocks before
        // items.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        // The six tab holders at the end of the class are already queued by static initialization
        // when this runs.
        CREATIVE_MODE_TABS.register(modEventBus);

        // Entity types must be registered for the AllEntities holders read in
        // registerEntityAttributes to resolve; the attribute listener is added right after.
        org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(this::registerEntityAttributes);
        // The capability event fires after registration has finished, so the handler can call
        // get() on MagusBlocks.INSECT_POT_BE and AllBlocks.ANGRBODA_BLOCK_ENTITY.
        modEventBus.addListener(this::registerCapabilities);
        // Menus, block entity types, particles, sounds, effects, armor materials, Body attachments
        // and structure types and pieces each have their own register and are attached here the
        // same way.
        org.cyvitix.fate_tensura_addon.registry.menu.AllMenus.MENUS.register(modEventBus);
        org.cyvitix.fate_tensura_addon.registry.block.AllBlocks.BLOCK_ENTITY_TYPES.register(modEventBus);
        org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.PARTICLE_TYPES.register(modEventBus);
        org.cyvitix.fate_tensura_addon.registry.sound.AllSounds.SOUND_EVENTS.register(modEventBus);
        org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.MOB_EFFECTS.register(modEventBus);
        org.cyvitix.fate_tensura_addon.registry.item.AllArmorMaterials.ARMOR_MATERIALS.register(modEventBus);
        org.cyvitix.fate_tensura_addon.body.Body.ATTACHMENTS.register(modEventBus);
        org.cyvitix.fate_tensura_addon.worldgen.AllStructures.STRUCTURE_TYPES.register(modEventBus);
        org.cyvitix.fate_tensura_addon.worldgen.AllStructures.PIECES.register(modEventBus);

        // Registering the instance subscribes its non-static @SubscribeEvent methods, here
        // onServerStarting, on the game bus. The mod-bus handlers above were added with
        // addListener, so they need no annotation.
        NeoForge.EVENT_BUS.register(this);
        // Skill and event classes are initialized after the game-bus subscription; each init()
        // below is called exactly once in this constructor, and what it hooks up is decided in its
        // own class.
        org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill.init();
        org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.init();
        org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.init();
        org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.init();
        org.cyvitix.fate_tensura_addon.event.MagusEvents.init();
        org.cyvitix.fate_tensura_addon.event.TohsakaEvents.init();
        org.cyvitix.fate_tensura_addon.event.ParacelsusEvents.init();
        org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.CircuitLock.init();
        org.cyvitix.fate_tensura_addon.event.ChachaEvents.init();
        org.cyvitix.fate_tensura_addon.event.RyoumaEvents.init();
        org.cyvitix.fate_tensura_addon.event.MagicResistanceDamageHandler.init();
        org.cyvitix.fate_tensura_addon.event.MagicResistanceEffectHandler.init();
        org.cyvitix.fate_tensura_addon.event.HinataServantEvents.init();
        org.cyvitix.fate_tensura_addon.event.SwordsmanshipDamageHandler.init();
        org.cyvitix.fate_tensura_addon.event.TactiqueDamageHandler.init();
        org.cyvitix.fate_tensura_addon.event.DemonicDefenderOverlayTickHandler.init();
        org.cyvitix.fate_tensura_addon.event.InnocentMonsterAnimalFleeHandler.init();
        org.cyvitix.fate_tensura_addon.event.KazikliBeyTickHandler.init();
        org.cyvitix.fate_tensura_addon.event.KazikliBeyGrudgeTracker.init();
        org.cyvitix.fate_tensura_addon.event.MadEnhancementBloodGainHandler.init();
        org.cyvitix.fate_tensura_addon.event.ShapeshifterDamageImmunityHandler.init();
        org.cyvitix.fate_tensura_addon.event.ShapeshifterTickHandler.init();
        org.cyvitix.fate_tensura_addon.event.GodHandDamageHandler.init();
        org.cyvitix.fate_tensura_addon.event.ConsortYuAbsorptionBuffHandler.init();
        org.cyvitix.fate_tensura_addon.event.ConsortYuPresenceConcealmentHandler.init();
        org.cyvitix.fate_tensura_addon.event.IncarnatedSpiritRegenHandler.init();
        org.cyvitix.fate_tensura_addon.event.IncarnatedSpiritGrowthHandler.init();
        org.cyvitix.fate_tensura_addon.event.EternalLamentTickHandler.init();
        org.cyvitix.fate_tensura_addon.event.ExcaliburEngraveBlockHandler.init();
        org.cyvitix.fate_tensura_addon.event.ExcaliburBindingHandler.init();
        org.cyvitix.fate_tensura_addon.event.CorruptedGrailLoginSyncHandler.init();
        org.cyvitix.fate_tensura_addon.event.LadyOfTheLakeTickHandler.init();
        org.cyvitix.fate_tensura_addon.event.AltriaCharismaExpiryHandler.init();
        org.cyvitix.fate_tensura_addon.event.InvisibleAirTickHandler.init();
        org.cyvitix.fate_tensura_addon.event.UshiwakamaruEvents.init();
        org.cyvitix.fate_tensura_addon.event.CaligulaEvents.init();
        org.cyvitix.fate_tensura_addon.event.MedusaEvents.init();
        org.cyvitix.fate_tensura_addon.event.KarnaEvents.init();
        org.cyvitix.fate_tensura_addon.event.ArjunaEvents.init();
        org.cyvitix.fate_tensura_addon.magus.magic.HeavensFeel.init();
        org.cyvitix.fate_tensura_addon.magus.fae.FaePacts.init();
        org.cyvitix.fate_tensura_addon.magus.field.BoundedFields.init();
        org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.MahapralayaCommands.init();
        org.cyvitix.fate_tensura_addon.registry.FateGameRules.init();
        org.cyvitix.fate_tensura_addon.barghest.BarghestMadness.init();
        org.cyvitix.fate_tensura_addon.event.AozakiEvents.init();
        org.cyvitix.fate_tensura_addon.event.AzraelEvents.init();
        org.cyvitix.fate_tensura_addon.event.ConcealmentRevealHandler.init();
        org.cyvitix.fate_tensura_addon.event.DaikokutenEvents.init();
        org.cyvitix.fate_tensura_addon.event.HundredFaceEvents.init();
        org.cyvitix.fate_tensura_addon.event.MoriEvents.init();
        org.cyvitix.fate_tensura_addon.event.NobukatsuEvents.init();
        org.cyvitix.fate_tensura_addon.event.TristanEvents.init();
        org.cyvitix.fate_tensura_addon.magus.rune.RuneEvents.init();

        // One instance of each race config class goes to the ManasCore ConfigRegistry. The Altria,
        // Einzbern, Matou, Tohsaka, Aozaki, Altria Caster and Cu Chulainn configs follow after the
        // loot register line, and all of them are registered before commonSetup queues
        // ReincarnationMenu.CONFIG.load().
        ConfigRegistry.registerConfig(new VladIIIConfig());
        ConfigRegistry.registerConfig(new HeraclesConfig());
        ConfigRegistry.registerConfig(new NobunagaConfig());
        ConfigRegistry.registerConfig(new MozartConfig());
        ConfigRegistry.registerConfig(new UshiwakamaruConfig());
        ConfigRegistry.registerConfig(new CaligulaConfig());
        ConfigRegistry.registerConfig(new MedusaConfig());
        ConfigRegistry.registerConfig(new KarnaConfig());
        ConfigRegistry.registerConfig(new BabbageConfig());
        ConfigRegistry.registerConfig(new HassanConfig());
        ConfigRegistry.registerConfig(new NeroConfig());
        ConfigRegistry.registerConfig(new VanGoghConfig());
        ConfigRegistry.registerConfig(new ArjunaConfig());
        ConfigRegistry.registerConfig(new MedbConfig());
        ConfigRegistry.registerConfig(new ConsortYuConfig());
        ConfigRegistry.registerConfig(new EnkiduConfig());
        ConfigRegistry.registerConfig(new GilgameshConfig());
        ConfigRegistry.registerConfig(new SerenityConfig());
        ConfigRegistry.registerConfig(new IbarakiConfig());
        ConfigRegistry.registerConfig(new ChachaConfig());
        ConfigRegistry.registerConfig(new GawainConfig());
        ConfigRegistry.registerConfig(new RyoumaConfig());
        ConfigRegistry.registerConfig(new LeonidasConfig());
        ConfigRegistry.registerConfig(new RolandConfig());
        ConfigRegistry.registerConfig(new EmiyaConfig());
        ConfigRegistry.registerConfig(new ParacelsusConfig());
        ConfigRegistry.registerConfig(new EmiyaAssassinConfig());
        ConfigRegistry.registerConfig(new TamamoConfig());
        ConfigRegistry.registerConfig(new AzraelConfig());
        ConfigRegistry.registerConfig(new TakedaConfig());
        ConfigRegistry.registerConfig(new OkitaConfig());
        ConfigRegistry.registerConfig(new TristanConfig());
        ConfigRegistry.registerConfig(new BarghestConfig());
        ConfigRegistry.registerConfig(new BaobhanConfig());
        ConfigRegistry.registerConfig(new MelusineConfig());
        ConfigRegistry.registerConfig(new HabetrotConfig());
        ConfigRegistry.registerConfig(new MorganConfig());
        ConfigRegistry.registerConfig(new MoriConfig());
        ConfigRegistry.registerConfig(new DaikokutenConfig());
        ConfigRegistry.registerConfig(new NobukatsuConfig());
        ConfigRegistry.registerConfig(new HundredFaceConfig());

        // Attaches the register that holds GOLDEN_RULE_LOOT. Its place among the config calls does
        // not change when the codec is registered, since that happens when the registry event
        // fires.
        GLOBAL_LOOT_MODIFIERS.register(modEventBus);

        ConfigRegistry.registerConfig(new AltriaConfig());
        ConfigRegistry.registerConfig(new EinzbernConfig());
        ConfigRegistry.registerConfig(new MatouConfig());
        ConfigRegistry.registerConfig(new TohsakaConfig());
        ConfigRegistry.registerConfig(new AozakiConfig());
        ConfigRegistry.registerConfig(new AltriaCasterConfig());
        ConfigRegistry.registerConfig(new CuChulainnConfig());
        // Adds addCreative, which puts the example block item into a vanilla tab.
        modEventBus.addListener(this::addCreative);
        // Registers Config.SPEC as the common config; commonSetup reads static fields of Config
        // afterwards.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Runs on the mod bus during common setup, possibly in parallel with other mods' setup. It
     * logs a greeting, the dirt block id when Config.logDirtBlock is set, the introduction text
     * joined with the magic number, and one line per entry in Config.items, then defers the
     * reincarnation menu config load.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("HELLO FROM COMMON SETUP");

        if (Config.logDirtBlock)
            LOGGER.info("DIRT BLOCK >> {}", BuiltInRegistries.BLOCK.getKey(Blocks.DIRT));

        // Plain string concatenation: no separator is inserted, so any spacing between the text
        // and the number must be part of the introduction string itself.
        LOGGER.info(Config.magicNumberIntroduction + Config.magicNumber);

        // Logs item.toString() once for each element; an empty collection logs nothing.
        Config.items.forEach((item) -> LOGGER.info("ITEM >> {}", item.toString()));

        // enqueueWork defers the load to the main thread after the parallel setup stage, so
        // ReincarnationMenu.CONFIG.load() does not run at the same time as other mods' setup code.
        // The race configs registered in the constructor are in place by then.
        event.enqueueWork(() -> ReincarnationMenu.CONFIG.load());
    }

    /**
     * Exposes item handlers at three kinds of position: the insect pot block entity, the Angrboda
     * core block entity and any Angrboda part block. Each provider ignores the side argument, so
     * every face returns the same handler.
     */
    private void registerCapabilities(net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent event) {
        // InvWrapper adapts the container from pot.input(), so that container is the only
        // inventory reachable through this capability.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.INSECT_POT_BE.get(),
                (pot, side) -> new net.neoforged.neoforge.items.wrapper.InvWrapper(pot.input()));
        // RangedWrapper limits access to slots from 0 up to but excluding hub.capacity(). With a
        // capacity of 18, slots 0 to 17 are visible and any later slots of storage() stay hidden.
        // capacity() is read each time the provider runs, so it is not fixed at registration.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                org.cyvitix.fate_tensura_addon.registry.block.AllBlocks.ANGRBODA_BLOCK_ENTITY.get(),
                (hub, side) -> new net.neoforged.neoforge.items.wrapper.RangedWrapper(
                        new net.neoforged.neoforge.items.wrapper.InvWrapper(hub.storage()), 0, hub.capacity()));
        // registerBlock works without a block entity at the queried position, so part blocks can
        // still answer queries. The provider finds the core and returns the same ranged view the
        // core itself gives.
        event.registerBlock(Capabilities.ItemHandler.BLOCK,
                (level, pos, state, be, side) -> {
                    // A null core, or a block entity of another type at the core position, falls
                    // through to the null return; the null check comes first so no lookup is made
                    // at a null position.
                    BlockPos core = org.cyvitix.fate_tensura_addon.block.steam.AngrbodaPartBlock.core(level, pos);
                    if (core != null && level.getBlockEntity(core)
                            instanceof org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity hub)
                        return new net.neoforged.neoforge.items.wrapper.RangedWrapper(
                                new net.neoforged.neoforge.items.wrapper.InvWrapper(hub.storage()),
                                0, hub.capacity());
                    // Returning null means the part exposes no item handler at all.
                    return null;
                },
                ANGRBODA_PART.get());
    }

    /**
     * Only the vanilla building blocks tab gets an entry, the example block item; every other tab
     * event passes through untouched. Mod items reach their own tabs through the displayItems
     * generators built in tab().
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS)
            event.accept(EXAMPLE_BLOCK_ITEM);
    }

    /**
     * Gives each listed entity type its default attribute set; a living entity type with no entry
     * here starts without default attributes. Most servants share ServantEntity.createAttributes
     * and differ only in the PROFILE passed in, while several other types reuse another class's
     * builder.
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.VLAD_WITHER_SUBORDINATE.get(),
                org.cyvitix.fate_tensura_addon.entity.VladWitherSubordinateEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.MEDB_CHARIOT.get(),
                org.cyvitix.fate_tensura_addon.entity.medb.MedbChariotEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.VIMANA.get(),
                org.cyvitix.fate_tensura_addon.entity.gilgamesh.VimanaEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.BLOOD_SOLDIER.get(),
                org.cyvitix.fate_tensura_addon.entity.medb.BloodSoldierEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.PADORU.get(),
                org.cyvitix.fate_tensura_addon.entity.padoru.PadoruEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.SPARTAN.get(),
                org.cyvitix.fate_tensura_addon.entity.leonidas.SpartanEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.TOYOTOMI_REVENANT.get(),
                org.cyvitix.fate_tensura_addon.entity.chacha.ToyotomiRevenantEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.PARALLEL_SELF.get(),
                org.cyvitix.fate_tensura_addon.entity.tohsaka.ParallelSelfEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.PSEUDO_ANGEL.get(),
                org.cyvitix.fate_tensura_addon.entity.PseudoAngelEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.WIRE_EAGLE.get(),
                org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity.eagleAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.EXPERIMENT.get(),
                org.cyvitix.fate_tensura_addon.entity.magus.ExperimentEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.LARVA.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.LarvaEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.BLOOD_WORM.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.BloodWormEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.BLADE_WORM.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.BladeWormEntity.createAttributes().build());
        // Each FaeKind constant supplies its own entity type and attribute builder, so adding a
        // constant registers its attributes here without another put call. The BeastKind loop
        // below works the same way.
        for (org.cyvitix.fate_tensura_addon.magus.fae.FaeKind k
                : org.cyvitix.fate_tensura_addon.magus.fae.FaeKind.values())
            event.put(k.type(), k.attributes().build());
        for (org.cyvitix.fate_tensura_addon.magus.beast.BeastKind k
                : org.cyvitix.fate_tensura_addon.magus.beast.BeastKind.values())
            event.put(k.type(), k.attributes().build());
        // The swarm reuses BladeWormEntity's builder, so it starts from the same base values as a
        // single blade worm.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.BLADE_WORM_SWARM.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.BladeWormEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.NECRO_WORM.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.NecroWormEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.HIVE_WORM.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.HiveWormEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.WASP_WORM.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.WaspWormEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.GIANT_WORM.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.GiantWormEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.BLADE_ABERRATION.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.BladeAberrationEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.LARGE_BLADE_LARVA.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.LargeBladeLarvaEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.GIANT_LARVA.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.GiantLarvaEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.HEART_WORM.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.HeartWormEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.BLOOD_LARVA.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.BloodLarvaEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.BLADE_LARVA.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.BladeLarvaEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.LARGE_LARVA.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.LargeLarvaEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.TUNNELING_WORM.get(),
                org.cyvitix.fate_tensura_addon.magus.matou.TunnelingWormEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.JADE_BIRD.get(),
                org.cyvitix.fate_tensura_addon.entity.tohsaka.JadeBirdEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ELEMENTAL.get(),
                org.cyvitix.fate_tensura_addon.entity.paracelsus.ElementalEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.PARACELSUS_HOMUNCULUS.get(),
                org.cyvitix.fate_tensura_addon.entity.paracelsus.ParacelsusHomunculusEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.LESSER_HOMUNCULUS.get(),
                org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.HOMUNCULUS.get(),
                org.cyvitix.fate_tensura_addon.entity.magus.HomunculusEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.GREATER_HOMUNCULUS.get(),
                org.cyvitix.fate_tensura_addon.entity.magus.GreaterHomunculusEntity.createAttributes().build());
        // Servant types go through ServantEntity.createAttributes with the PROFILE constant of
        // their own class; the profile supplies the values, so the calls differ only in that
        // argument.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ALTRIA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.AltriaServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.MEDUSA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.MedusaServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.HASSAN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.HassanServantEntity.PROFILE).build());
        // Adding SCALE 1.6 after the profile builder sets the base scale to 1.6 instead of the
        // default 1.0, so this servant is 60% larger in size and hitbox.
        // AttributeSupplier.Builder.add replaces an existing entry, so this value wins over any
        // scale the profile set.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.HERACLES_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.HeraclesServantEntity.PROFILE)
                        .add(Attributes.SCALE, 1.6D).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.VLAD_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.VladServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.NOBUNAGA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.NobunagaServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.MOZART_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.MozartServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.USHIWAKAMARU_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.UshiwakamaruServantEntity.PROFILE)
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.NERO_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.NeroServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.CALIGULA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.CaligulaServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ENKIDU_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.EnkiduServantEntity.PROFILE).build());
        // The shadow giant uses its own class's builder rather than a servant profile.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.SHADOW_GIANT.get(),
                org.cyvitix.fate_tensura_addon.entity.tamamo.ShadowGiantEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.EMIYA_ASSASSIN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.EmiyaAssassinServantEntity.PROFILE)
                        .build());
        // Oryou's class is not in the servant package, but it still goes through the servant
        // attribute path with OryouEntity.PROFILE.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ORYOU.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.ryouma.OryouEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.LEONIDAS_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.LeonidasServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.RYOUMA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.RyoumaServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.GAWAIN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.GawainServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.CHACHA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.ChachaServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.PARACELSUS_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.ParacelsusServantEntity.PROFILE)
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.EMIYA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.EmiyaServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.TAMAMO_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.TamamoServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ROLAND_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.RolandServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.IBARAKI_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.IbarakiServantEntity.PROFILE).build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.SERENITY_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.SerenityServantEntity.PROFILE)
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.GILGAMESH_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.GilgameshServantEntity.PROFILE)
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.CONSORT_YU_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.ConsortYuServantEntity.PROFILE)
                        .build());
        // Shares GreaterHomunculusEntity's builder with GREATER_HOMUNCULUS, so both types start
        // from identical base values.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.GRAIL_VESSEL.get(),
                org.cyvitix.fate_tensura_addon.entity.magus.GreaterHomunculusEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.JUBSTACHEIT.get(),
                org.cyvitix.fate_tensura_addon.entity.magus.JubstacheitEntity.createAttributes().build());
        // WireFamiliarEntity provides two separate builders, eagleAttributes for WIRE_EAGLE and
        // birdAttributes here, so one class backs two entity types.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.WIRE_BIRD.get(),
                org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity.birdAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.HELTER_SKELTER.get(),
                org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.FLOWER_SPIRIT.get(),
                org.cyvitix.fate_tensura_addon.entity.FlowerSpiritEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ART_CASTER.get(),
                org.cyvitix.fate_tensura_addon.entity.ArtCasterEntity.createAttributes().build());
        // LesserPuppetEntity extends LesserHomunculusEntity and shares its attributes; the puppet's
        // parts add their stats on top at run time.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.LESSER_PUPPET.get(),
                org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ROGUE_MAGUS.get(),
                org.cyvitix.fate_tensura_addon.entity.rogue.RogueMagusEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ETHER_CAT.get(),
                org.cyvitix.fate_tensura_addon.entity.aozaki.EtherCatEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.BIRD_PROJECTOR.get(),
                org.cyvitix.fate_tensura_addon.entity.aozaki.BirdProjectorEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.SIMULACRUM.get(),
                org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.LUGH.get(),
                org.cyvitix.fate_tensura_addon.entity.aozaki.LughEntity.createAttributes().build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.RUBY_GOLEM.get(),
                org.cyvitix.fate_tensura_addon.entity.rogue.RubyGolemEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.CRYSTAL_DAMSELFLY.get(),
                org.cyvitix.fate_tensura_addon.entity.aozaki.CrystalDamselflyEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.DAIKOKUTEN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.DaikokutenServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.OKITA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.OkitaServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.TAKEDA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.TakedaServantEntity.PROFILE)
                                .build());
        // The three Cu Chulainn forms are separate entity types whose profiles sit on the nested
        // Lancer, Caster and Alter classes of CuServantEntity.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.CU_LANCER_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.CuServantEntity.Lancer.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.CU_CASTER_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.CuServantEntity.Caster.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.CU_ALTER_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.CuServantEntity.Alter.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.BARGHEST_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.BarghestServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.BAOBHAN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.BaobhanServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ALTRIA_CASTER_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.AltriaCasterServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.KING_HASSAN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.KingHassanServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.AZRAEL_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.AzraelServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.MORGAN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.MorganServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.HABETROT_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.HabetrotServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.MELUSINE_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.MelusineServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.TRISTAN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.TristanServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.MORI_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.MoriServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.NOBUKATSU_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.NobukatsuServantEntity.PROFILE)
                                .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.HUNDRED_FACE_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity.createAttributes(
                        org.cyvitix.fate_tensura_addon.entity.servant.HundredFaceServantEntity.PROFILE)
                                .build());
        // From here on, summons and companions use their own class's createAttributes rather than
        // a servant profile, apart from the thoughtform's reuse noted below.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.FAIRY_KNIGHT.get(),
                org.cyvitix.fate_tensura_addon.entity.altriacaster.FairyKnightEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.PERSONA.get(),
                org.cyvitix.fate_tensura_addon.entity.hundredface.PersonaEntity.createAttributes()
                        .build());
        // ThoughtformEntity extends ParallelSelfEntity and shares its attributes; its health cap is
        // a modifier applied at run time.
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.THOUGHTFORM.get(),
                org.cyvitix.fate_tensura_addon.entity.tohsaka.ParallelSelfEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.NOBBU.get(),
                org.cyvitix.fate_tensura_addon.entity.nobukatsu.NobbuEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.DAIKOKU_MOUSE.get(),
                org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.KUROKUMO.get(),
                org.cyvitix.fate_tensura_addon.entity.takeda.KurokumoEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.SPINNING_WHEEL.get(),
                org.cyvitix.fate_tensura_addon.entity.habetrot.SpinningWheelEntity.createAttributes()
                        .build());
        event.put(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.FIERY_CAVALRY.get(),
                org.cyvitix.fate_tensura_addon.entity.takeda.FieryCavalryEntity.createAttributes()
                        .build());
    }

    /**
     * One constant for each mod creative tab. ITEMS uses the base translation key
     * itemGroup.fate_tensura_addon, while the other constants add their lowercased name as a
     * suffix.
     */
    public enum TabKind { ITEMS, WEAPONS, RELICS, MAGECRAFT, BLOCKS, EGGS }

    /**
     * Picks exactly one tab by testing in a fixed order and returning at the first match, so an
     * item that fits several rules lands in the earliest. The order is spawn eggs, relics, block
     * items, guide and steam tool exceptions, Bellerophon and Emiya assassin gear, registry path
     * keywords, combat traits and the magus package, with ITEMS as the fallback. It reads the item
     * registry, so it must run after items are registered.
     */
    public static TabKind tabOf(net.minecraft.world.item.Item item) {
        // Spawn eggs are tested first, so an egg whose class sits in a magus or gilgamesh package
        // still goes to the eggs tab.
        if (item instanceof net.minecraft.world.item.SpawnEggItem) return TabKind.EGGS;
        // Relic tests run before the BlockItem test, so a relic that is also a BlockItem lands in
        // RELICS rather than BLOCKS. The gilgamesh rule matches by class name, so any item class
        // whose full name contains .item.gilgamesh. counts, including ones added to that package
        // later.
        if (item instanceof org.cyvitix.fate_tensura_addon.item.servant.Catalyst
                || item.getClass().getName().contains(".item.gilgamesh.")
                || item instanceof org.cyvitix.fate_tensura_addon.item.servant.AvalonItem
                || item instanceof org.cyvitix.fate_tensura_addon.item.servant.IncompleteGrailItem
                || item instanceof SaintGrailItem
                || item instanceof CorruptedGrailItem)
            return TabKind.RELICS;
        // Every remaining BlockItem goes to BLOCKS, including the simple block items for easels,
        // frames, stations, platform and rail, before any path keyword or class-name rule is
        // tried.
        if (item instanceof net.minecraft.world.item.BlockItem) return TabKind.BLOCKS;
        // The guide classes live in the item.magus package, so without this early return their
        // class names would match the .magus. rule further down and send them to MAGECRAFT; here
        // they stay in ITEMS.
        if (item instanceof org.cyvitix.fate_tensura_addon.item.magus.MagusGuideItem
                || item instanceof org.cyvitix.fate_tensura_addon.item.magus.OtherworldGuideItem)
            return TabKind.ITEMS;
        // Returned as ITEMS before the combat test, so attack damage modifiers on these three
        // tools cannot move them to WEAPONS.
        if (item instanceof org.cyvitix.fate_tensura_addon.item.steam.SteamDrillItem
                || item instanceof org.cyvitix.fate_tensura_addon.item.steam.SteamChainsawItem
                || item instanceof org.cyvitix.fate_tensura_addon.item.steam.SteamTractorItem)
            return TabKind.ITEMS;

        if (item instanceof org.cyvitix.fate_tensura_addon.item.BellerophonItem)
            return TabKind.WEAPONS;

        // Anything in the item.emiyaassassin package, plus every item in KiritsuguItems.ammo(),
        // counts as a weapon; the ammo check matches items by membership, whatever package their
        // class is in.
        if (item.getClass().getName().contains(".item.emiyaassassin.")
                || org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems.ammo().contains(item))
            return TabKind.WEAPONS;

        // Registry path only, without the namespace: for
        // fate_tensura_addon:lesser_homunculus_flask the path is lesser_homunculus_flask.
        String path = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).getPath();
        // Keyword rules on that path: homunculus anywhere, or a path ending in _circuit, magic_ink
        // or talisman. So fire_talisman and lesser_homunculus_flask go to MAGECRAFT, but
        // talisman_case does not, because talisman must be the ending. A homunculus spawn egg
        // never gets here, having returned EGGS at the top.
        if (path.contains("homunculus")
                || path.endsWith("_circuit") || path.endsWith("magic_ink") || path.endsWith("talisman"))
            return TabKind.MAGECRAFT;
        // The default stack carries the item's default components, so the attack damage test sees
        // only the modifiers the item declares up front, not ones added to a particular stack
        // later.
        net.minecraft.world.item.ItemStack stack = item.getDefaultInstance();
        // Projectile weapons such as bows and crossbows, armor pieces and shields count as combat
        // gear by type. Any other item counts when one of its default attribute modifiers targets
        // attack damage, as swords and axes do.
        boolean combat = item instanceof net.minecraft.world.item.ProjectileWeaponItem
                || item instanceof net.minecraft.world.item.ArmorItem
                || item instanceof net.minecraft.world.item.ShieldItem
                || stack.getAttributeModifiers().modifiers().stream()
                .anyMatch(e -> e.attribute().is(Attributes.ATTACK_DAMAGE));
        if (combat) return TabKind.WEAPONS;
        // Matches any class whose package path has a magus segment, such as magus.matou or
        // item.magus; combat items in those packages were already sent to WEAPONS one line
        // earlier.
        if (item.getClass().getName().contains(".magus.")) return TabKind.MAGECRAFT;
        // Fallback for everything no rule claimed, including the steam modules unless a path or
        // combat rule matched them first.
        return TabKind.ITEMS;
    }

    /**
     * Queues one creative tab whose contents come from tabOf, so no item list is kept by hand.
     * When the tab's contents are built, every ITEMS entry except the two example entries is
     * tested and accepted when its kind matches. Only this class's ITEMS register is walked, so
     * items held on another register are listed by none of these tabs.
     */
    private static net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> tab(
            String id, TabKind kind, java.util.function.Supplier<net.minecraft.world.item.Item> icon,
            net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab> after) {
        return CREATIVE_MODE_TABS.register(id,
                () -> net.minecraft.world.item.CreativeModeTab.builder()
                        .title(net.minecraft.network.chat.Component.translatable(
                                kind == TabKind.ITEMS ? "itemGroup." + MODID
                                        : "itemGroup." + MODID + "." + kind.name().toLowerCase(java.util.Locale.ROOT)))
                        .withTabsBefore(after)
                        .icon(() -> icon.get().getDefaultInstance())
                        .displayItems((parameters, output) -> {
                            // Iterates in registration order, so items appear within a tab in the
                            // order their register calls ran. getEntries returns the same holder
                            // objects the fields hold, which lets the example checks below compare
                            // by identity.
                            for (net.neoforged.neoforge.registries.DeferredHolder<
                                    net.minecraft.world.item.Item, ? extends net.minecraft.world.item.Item> entry
                                    : ITEMS.getEntries()) {
                                // Both example entries are excluded before tabOf runs, so neither
                                // reaches any mod tab. Every other entry gets exactly one kind
                                // from tabOf, and each kind has a tab below, so it shows in
                                // exactly one of the six tabs.
                                if (entry != EXAMPLE_ITEM && entry != EXAMPLE_BLOCK_ITEM
                                        && Fate_tensura_addon.tabOf(entry.get()) == kind)
                                    output.accept(entry.get());
                            }
                        })
                        .build());
    }

    /**
     * Builds the key of one of this mod's tabs from its id, so a tab can be ordered after another
     * mod tab by key alone; tabKey("fate_tab") yields fate_tensura_addon:fate_tab, the id FATE_TAB
     * registers under.
     */
    private static net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab> tabKey(String id) {
        return net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MODID, id));
    }

    /**
     * The tabs form a chain: fate_tab after the vanilla combat tab, then weapons, relics,
     * magecraft, blocks and eggs, each placed after the one before it by key. Renaming a tab id
     * means updating the tabKey string in the next tab, or that tab points at a key no tab
     * registers.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> FATE_TAB =
            tab("fate_tab", TabKind.ITEMS, () -> CORRUPTED_GRAIL.get(),
                    net.minecraft.world.item.CreativeModeTabs.COMBAT);

    /**
     * Icons are suppliers read when the tab is displayed, so the holders they call get() on are
     * filled by then.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> WEAPONS_TAB =
            tab("fate_weapons", TabKind.WEAPONS, () -> EXCALIBUR_ITEM.get(), tabKey("fate_tab"));
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> RELICS_TAB =
            tab("fate_relics", TabKind.RELICS, () -> HOLY_GRAIL.get(), tabKey("fate_weapons"));
    /**
     * The magecraft, blocks and eggs icons come from MagusBlocks holders, but the items listed in
     * these tabs still come only from this class's ITEMS.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> MAGECRAFT_TAB =
            tab("fate_magecraft", TabKind.MAGECRAFT, () -> org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.BUG_JAR.get(), tabKey("fate_relics"));
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> BLOCKS_TAB =
            tab("fate_blocks", TabKind.BLOCKS, () -> org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.MATOU_CORE_ITEM.get(), tabKey("fate_magecraft"));
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> EGGS_TAB =
            tab("fate_eggs", TabKind.EGGS, () -> org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.NERO_SERVANT_SPAWN_EGG.get(), tabKey("fate_blocks"));

    /**
     * Game-bus handler reached through NeoForge.EVENT_BUS.register(this) in the constructor; the
     * annotation alone would not subscribe an instance method.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("HELLO from server starting");
    }

    /**
     * Subscribed automatically on the mod bus for the physical client only, so its references to
     * Minecraft and BiomeColors are never loaded on a dedicated server.
     */
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            LOGGER.info("HELLO FROM CLIENT SETUP");
            // Reads the name of the signed-in user from the client's session and writes it to the
            // log.
            LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
        }

        @SubscribeEvent
        public static void registerBlockColors(net.neoforged.neoforge.client.event.RegisterColorHandlersEvent.Block event) {
            // Tints the lake platform with the biome water color averaged across nearby biomes at
            // pos. When level or pos is null, as when the block is drawn without a world position,
            // it returns -1, the value meaning no tint.
            event.register((state, level, pos, tintIndex) -> level != null && pos != null
                            ? BiomeColors.getAverageWaterColor(level, pos) : -1,
                    LADY_OF_THE_LAKE_PLATFORM.get());
        }
    }
}
