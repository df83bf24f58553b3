// Stand-in for Minecraft's Items: the vanilla items the project names, registered under "minecraft:".
// Block items are tied to their block where the stand-in's Blocks has it; tools, food, stack sizes and
// rarities carry the game's plain numbers. The vanilla item tags the project checks are bound to the
// items here that belong to them.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.Tags;

/**
 * Registers each item field into the item registry as the class loads, binds a few item tags to
 * those items, then gives a BlockItem to each remaining minecraft block. Java runs the field
 * initializers and both static blocks in the order they are written. That order is needed: the
 * loop at the end skips any block whose id or block already has an item, so it depends on the
 * fields above being registered first.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * Buckets, bottles, ender pearls, snowballs, flint and steel, the elytra and the other items
     * that Minecraft gives their own item class (BucketItem, EnderpearlItem, ElytraItem and the
     * like) are plain Items in this stub, so none of those classes' use behavior comes with them.
     */
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    /**
     * Several items that Minecraft makes BlockItems, such as amethyst_block, beacon, diamond_block
     * and obsidian, are plain Items here. Their id is already taken, so the loop below does not
     * replace them, and in this stub they are tied to no block.
     */
    public static final Item AMETHYST_BLOCK = register("amethyst_block", new Item(new Item.Properties()));
    public static final Item AMETHYST_CLUSTER = register("amethyst_cluster", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", new Item(new Item.Properties().fireResistant()));
    public static final Item ANVIL = register("anvil", new BlockItem(Blocks.ANVIL, new Item.Properties()));
    /**
     * The food values here carry nutrition, saturation and the always-edible flag only. None of
     * the status effects that Minecraft attaches to some foods come with them, such as the golden
     * apples' regeneration or rotten flesh's hunger.
     */
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(food(4, 0.3F, false))));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item BAKED_POTATO = register("baked_potato", new Item(new Item.Properties().food(food(5, 0.6F, false))));
    public static final Item BARRIER = register("barrier", new BlockItem(Blocks.BARRIER, new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item BEACON = register("beacon", new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final Item BEDROCK = register("bedrock", new Item(new Item.Properties()));
    public static final Item BEEF = register("beef", new Item(new Item.Properties().food(food(3, 0.3F, false))));
    public static final Item BIRCH_PLANKS = register("birch_planks", new BlockItem(Blocks.BIRCH_PLANKS, new Item.Properties()));
    public static final Item BLAST_FURNACE = register("blast_furnace", new BlockItem(Blocks.BLAST_FURNACE, new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item BONE_BLOCK = register("bone_block", new BlockItem(Blocks.BONE_BLOCK, new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(food(5, 0.6F, false))));
    public static final Item BREWING_STAND = register("brewing_stand", new BlockItem(Blocks.BREWING_STAND, new Item.Properties()));
    public static final Item BRICKS = register("bricks", new BlockItem(Blocks.BRICKS, new Item.Properties()));
    public static final Item BUNDLE = register("bundle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item CAKE = register("cake", new Item(new Item.Properties().stacksTo(1)));
    public static final Item CALCITE = register("calcite", new BlockItem(Blocks.CALCITE, new Item.Properties()));
    public static final Item CAMPFIRE = register("campfire", new BlockItem(Blocks.CAMPFIRE, new Item.Properties()));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, new Item.Properties()));
    public static final Item CHICKEN = register("chicken", new Item(new Item.Properties().food(food(2, 0.3F, false))));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COAL_BLOCK = register("coal_block", new BlockItem(Blocks.COAL_BLOCK, new Item.Properties()));
    public static final Item COBBLED_DEEPSLATE = register("cobbled_deepslate", new BlockItem(Blocks.COBBLED_DEEPSLATE, new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, new Item.Properties()));
    public static final Item COMMAND_BLOCK_MINECART = register("command_block_minecart", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final Item COMPOSTER = register("composter", new BlockItem(Blocks.COMPOSTER, new Item.Properties()));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(food(8, 0.8F, false))));
    public static final Item COPPER_BLOCK = register("copper_block", new BlockItem(Blocks.COPPER_BLOCK, new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item DIAMOND_BLOCK = register("diamond_block", new Item(new Item.Properties()));
    /**
     * Hoes, pickaxes and the shovel are plain DiggerItems tied to the matching mineable tag, not
     * Minecraft's HoeItem, PickaxeItem and ShovelItem, so tilling soil and flattening paths are
     * absent. The axe keeps an AxeItem of its own.
     */
    public static final Item DIAMOND_HOE = register("diamond_hoe", new DiggerItem(Tiers.DIAMOND, BlockTags.MINEABLE_WITH_HOE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.DIAMOND, -3.0F, 0.0F))));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new DiggerItem(Tiers.DIAMOND, BlockTags.MINEABLE_WITH_PICKAXE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.DIAMOND, 1.0F, -2.8F))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    public static final Item DIRT = register("dirt", new BlockItem(Blocks.DIRT, new Item.Properties()));
    public static final Item DRAGON_HEAD = register("dragon_head", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432).rarity(Rarity.EPIC)));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item EMERALD_BLOCK = register("emerald_block", new Item(new Item.Properties()));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(new Item.Properties().rarity(Rarity.EPIC).food(food(4, 1.2F, true))));
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item END_PORTAL_FRAME = register("end_portal_frame", new Item(new Item.Properties()));
    public static final Item FEATHER = register("feather", new Item(new Item.Properties()));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item FURNACE = register("furnace", new BlockItem(Blocks.FURNACE, new Item.Properties()));
    public static final Item GLASS = register("glass", new BlockItem(Blocks.GLASS, new Item.Properties()));
    public static final Item GLISTERING_MELON_SLICE = register("glistering_melon_slice", new Item(new Item.Properties()));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item GLOW_BERRIES = register("glow_berries", new Item(new Item.Properties().food(food(2, 0.1F, false))));
    public static final Item GLOW_INK_SAC = register("glow_ink_sac", new Item(new Item.Properties()));
    public static final Item GOAT_HORN = register("goat_horn", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE).food(food(4, 1.2F, true))));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item(new Item.Properties().food(food(6, 1.2F, false))));
    public static final Item GOLDEN_HOE = register("golden_hoe", new DiggerItem(Tiers.GOLD, BlockTags.MINEABLE_WITH_HOE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.GOLD, 0.0F, -3.0F))));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", new DiggerItem(Tiers.GOLD, BlockTags.MINEABLE_WITH_PICKAXE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.GOLD, 1.0F, -2.8F))));
    public static final Item GOLD_BLOCK = register("gold_block", new BlockItem(Blocks.GOLD_BLOCK, new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item GRAVEL = register("gravel", new BlockItem(Blocks.GRAVEL, new Item.Properties()));
    public static final Item GRINDSTONE = register("grindstone", new BlockItem(Blocks.GRINDSTONE, new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item HONEYCOMB_BLOCK = register("honeycomb_block", new BlockItem(Blocks.HONEYCOMB_BLOCK, new Item.Properties()));
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item(new Item.Properties().stacksTo(16).food(food(6, 0.1F, false)).craftRemainder(GLASS_BOTTLE)));
    public static final Item INK_SAC = register("ink_sac", new Item(new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))));
    public static final Item IRON_BLOCK = register("iron_block", new BlockItem(Blocks.IRON_BLOCK, new Item.Properties()));
    public static final Item IRON_HOE = register("iron_hoe", new DiggerItem(Tiers.IRON, BlockTags.MINEABLE_WITH_HOE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, -2.0F, -1.0F))));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem(Tiers.IRON, BlockTags.MINEABLE_WITH_PICKAXE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 1.0F, -2.8F))));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item JIGSAW = register("jigsaw", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item LANTERN = register("lantern", new BlockItem(Blocks.LANTERN, new Item.Properties()));
    public static final Item LAPIS_BLOCK = register("lapis_block", new Item(new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item LIGHT = register("light", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item LILY_OF_THE_VALLEY = register("lily_of_the_valley", new BlockItem(Blocks.LILY_OF_THE_VALLEY, new Item.Properties()));
    public static final Item LOOM = register("loom", new Item(new Item.Properties()));
    public static final Item MINECART = register("minecart", new Item(new Item.Properties().stacksTo(1)));
    public static final Item MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new BlockItem(Blocks.MOSSY_STONE_BRICKS, new Item.Properties()));
    public static final Item MUD_BRICKS = register("mud_bricks", new BlockItem(Blocks.MUD_BRICKS, new Item.Properties()));
    public static final Item MUTTON = register("mutton", new Item(new Item.Properties().food(food(2, 0.3F, false))));
    public static final Item NETHERITE_BLOCK = register("netherite_block", new Item(new Item.Properties().fireResistant()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final Item OAK_SAPLING = register("oak_sapling", new Item(new Item.Properties()));
    public static final Item OBSIDIAN = register("obsidian", new Item(new Item.Properties()));
    public static final Item PACKED_MUD = register("packed_mud", new BlockItem(Blocks.PACKED_MUD, new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item PETRIFIED_OAK_SLAB = register("petrified_oak_slab", new Item(new Item.Properties()));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item(new Item.Properties()));
    public static final Item PINK_PETALS = register("pink_petals", new BlockItem(Blocks.PINK_PETALS, new Item.Properties()));
    public static final Item PINK_WOOL = register("pink_wool", new BlockItem(Blocks.PINK_WOOL, new Item.Properties()));
    public static final Item POPPY = register("poppy", new Item(new Item.Properties()));
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals", new Item(new Item.Properties()));
    public static final Item QUARTZ_BLOCK = register("quartz_block", new BlockItem(Blocks.QUARTZ_BLOCK, new Item.Properties()));
    public static final Item RAIL = register("rail", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_GOLD_BLOCK = register("raw_gold_block", new BlockItem(Blocks.RAW_GOLD_BLOCK, new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item REDSTONE_BLOCK = register("redstone_block", new BlockItem(Blocks.REDSTONE_BLOCK, new Item.Properties()));
    public static final Item RED_TERRACOTTA = register("red_terracotta", new BlockItem(Blocks.RED_TERRACOTTA, new Item.Properties()));
    public static final Item REINFORCED_DEEPSLATE = register("reinforced_deepslate", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(food(4, 0.1F, false))));
    public static final Item SAND = register("sand", new BlockItem(Blocks.SAND, new Item.Properties()));
    public static final Item SMITHING_TABLE = register("smithing_table", new BlockItem(Blocks.SMITHING_TABLE, new Item.Properties()));
    public static final Item SMOKER = register("smoker", new BlockItem(Blocks.SMOKER, new Item.Properties()));
    public static final Item SMOOTH_STONE = register("smooth_stone", new BlockItem(Blocks.SMOOTH_STONE, new Item.Properties()));
    public static final Item SNOWBALL = register("snowball", new Item(new Item.Properties().stacksTo(16)));
    public static final Item SOUL_SAND = register("soul_sand", new Item(new Item.Properties()));
    public static final Item SPAWNER = register("spawner", new Item(new Item.Properties()));
    public static final Item SPIDER_EYE = register("spider_eye", new Item(new Item.Properties().food(food(2, 0.8F, false))));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item STONE_HOE = register("stone_hoe", new DiggerItem(Tiers.STONE, BlockTags.MINEABLE_WITH_HOE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.STONE, -1.0F, -2.0F))));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new DiggerItem(Tiers.STONE, BlockTags.MINEABLE_WITH_PICKAXE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.STONE, 1.0F, -2.8F))));
    public static final Item STONE_SWORD = register("stone_sword", new SwordItem(Tiers.STONE, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.STONE, 3, -2.4F))));
    public static final Item STRING = register("string", new BlockItem(Blocks.TRIPWIRE, new Item.Properties()));
    public static final Item STRUCTURE_BLOCK = register("structure_block", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item STRUCTURE_VOID = register("structure_void", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item SUNFLOWER = register("sunflower", new BlockItem(Blocks.SUNFLOWER, new Item.Properties()));
    public static final Item SWEET_BERRIES = register("sweet_berries", new Item(new Item.Properties().food(food(2, 0.1F, false))));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item TRIAL_SPAWNER = register("trial_spawner", new Item(new Item.Properties()));
    public static final Item TUFF = register("tuff", new BlockItem(Blocks.TUFF, new Item.Properties()));
    public static final Item VAULT = register("vault", new Item(new Item.Properties()));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new BlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item WHITE_WOOL = register("white_wool", new BlockItem(Blocks.WHITE_WOOL, new Item.Properties()));
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final Item WOODEN_HOE = register("wooden_hoe", new DiggerItem(Tiers.WOOD, BlockTags.MINEABLE_WITH_HOE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.WOOD, 0.0F, -3.0F))));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new DiggerItem(Tiers.WOOD, BlockTags.MINEABLE_WITH_PICKAXE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.WOOD, 1.0F, -2.8F))));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", new DiggerItem(Tiers.WOOD, BlockTags.MINEABLE_WITH_SHOVEL, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.WOOD, 1.5F, -3.0F))));

    static {
        bind(ItemTags.SWORDS, STONE_SWORD, IRON_SWORD, DIAMOND_SWORD, NETHERITE_SWORD);
        bind(ItemTags.SWORD_ENCHANTABLE, STONE_SWORD, IRON_SWORD, DIAMOND_SWORD, NETHERITE_SWORD);
        bind(ItemTags.AXES, IRON_AXE);
        bind(ItemTags.COALS, COAL, CHARCOAL);
        bind(ItemTags.SAPLINGS, OAK_SAPLING);
        bind(ItemTags.PLANKS, BIRCH_PLANKS);
        bind(ItemTags.STONE_BRICKS, MOSSY_STONE_BRICKS);
        bind(ItemTags.FLOWERS, POPPY, SUNFLOWER, LILY_OF_THE_VALLEY, PINK_PETALS);
        bind(ItemTags.SMELTS_TO_GLASS, SAND);
        bind(ItemTags.STONE_CRAFTING_MATERIALS, COBBLESTONE, COBBLED_DEEPSLATE);
        bind(Tags.Items.COBBLESTONES, COBBLESTONE, COBBLED_DEEPSLATE);
        bind(Tags.Items.STONES, STONE, TUFF);
        bind(Tags.Items.ORES, ANCIENT_DEBRIS);
        bind(Tags.Items.RAW_MATERIALS, RAW_GOLD);
    }

    /** The blocks the game gives no item of their own: air, fluids, fire, a filled cauldron, potted plants, a cocoa pod. */
    private static final Set<Block> NO_ITEM = Set.of(Blocks.CAVE_AIR, Blocks.WATER, Blocks.LAVA, Blocks.FIRE, Blocks.WATER_CAULDRON,
            Blocks.POTTED_AZALEA, Blocks.POTTED_BAMBOO, Blocks.POTTED_CHERRY_SAPLING, Blocks.POTTED_CRIMSON_ROOTS,
            Blocks.POTTED_RED_TULIP, Blocks.POTTED_WHITE_TULIP, Blocks.COCOA);

    static {
        // As the host's bootstrap does, every other block gets the item that places it, under the block's own id:
        // those not tied to an item above, unless the id is a plain item's (wheat's item is the harvest, its seeds
        // place the crop).
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (!id.getNamespace().equals("minecraft") || NO_ITEM.contains(block) || Item.BY_BLOCK.containsKey(block)
                    || BuiltInRegistries.ITEM.containsKey(id)) continue;
            // Each block that gets its item from this loop receives a plain BlockItem with default
            // Properties. Block items that Minecraft makes special lose that here: beds and
            // shulker boxes, for example, would stack to the default size instead of 1, and signs
            // or doors get no item class of their own.
            Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        }
    }

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    private static void bind(TagKey<Item> tag, Item... items) {
        BuiltInRegistries.ITEM.bindTag(tag, List.of(items));
    }

    private static FoodProperties food(int nutrition, float saturationModifier, boolean alwaysEdible) {
        FoodProperties.Builder food = new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier);
        return (alwaysEdible ? food.alwaysEdible() : food).build();
    }
}
