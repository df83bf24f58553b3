package org.cyvitix.fate_tensura_addon.registry.daikokuten;

import java.util.List;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.daikokuten.RiceBallItem;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowCoreBlock;
import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowSecretBlock;

/** Daikokuten's items, the mice's tools, and the burrow's blocks. */
public final class DaikokutenItems {
    private DaikokutenItems() {}

    /**
     * Both rice balls share one class; only the outstanding flag tells them apart.
     */
    public static final DeferredItem<Item> RICE_BALL = Fate_tensura_addon.ITEMS.register("rice_ball",
            () -> new RiceBallItem(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6F).build()), false));
    public static final DeferredItem<Item> OUTSTANDING_RICE_BALL = Fate_tensura_addon.ITEMS.register("outstanding_rice_ball",
            () -> new RiceBallItem(new Item.Properties().rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8F).alwaysEdible().build()), true));

    /**
     * With netherite's +4 bonus and the base of 1, this gives 1 + 7 + 4 = 12 attack damage. Speed
     * is 4 - 3.0 = 1.0.
     */
    public static final DeferredItem<Item> GOLDEN_MALLET = Fate_tensura_addon.ITEMS.register("golden_mallet",
            () -> new SwordItem(Tiers.NETHERITE, new Item.Properties()
                    .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 7, -3.0F))
                    .stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    /**
     * Tool tiers 0 to 4, the same materials as the pickaxes and hoes in Upgrades.
     */
    private static final Tier[] TIERS = {Tiers.WOOD, Tiers.STONE, Tiers.IRON, Tiers.GOLD, Tiers.DIAMOND};
    private static final String[] MATERIALS = {"wooden", "stone", "iron", "golden", "diamond"};

    /** The mice's kitchen knives, indexed by tier 0 to 4: quick, light blades. */
    public static final List<DeferredItem<Item>> KITCHEN_KNIVES = tools("kitchen_knife", 1, -1.8F);
    /** The mice's scythes, indexed by tier 0 to 4: slow, heavy blades for the harvest. */
    public static final List<DeferredItem<Item>> SCYTHES = tools("scythe", 3, -2.8F);

    private static List<DeferredItem<Item>> tools(String kind, int attack, float speed) {
        DeferredItem<?>[] out = new DeferredItem<?>[TIERS.length];
        for (int i = 0; i < TIERS.length; i++) {
            // The lambda captures this iteration's tier.
            Tier tier = TIERS[i];
            out[i] = Fate_tensura_addon.ITEMS.register(MATERIALS[i] + "_" + kind,
                    () -> new SwordItem(tier, new Item.Properties().attributes(SwordItem.createAttributes(tier, attack, speed))));
        }
        @SuppressWarnings("unchecked")
        List<DeferredItem<Item>> list = List.of((DeferredItem<Item>[]) out);
        return list;
    }

    /**
     * The burrow's false floors and covers. Built into burrows by BurrowPieces, so it has no item.
     */
    public static final DeferredBlock<Block> BURROW_SECRET = Fate_tensura_addon.BLOCKS.register("burrow_secret",
            () -> new BurrowSecretBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DIRT)
                    .strength(0.8F, 3.0F)
                    .sound(SoundType.MUD_BRICKS)));
    /**
     * The block is fetched inside the supplier, so the secret block is registered by then.
     * build(null) attaches no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BurrowSecretBlock.Tile>> BURROW_SECRET_BE =
            AllBlocks.BLOCK_ENTITY_TYPES.register("burrow_secret", () -> BlockEntityType.Builder
                    .of(BurrowSecretBlock.Tile::new, BURROW_SECRET.get()).build(null));

    /**
     * The Shrine Core at every burrow's heart; emits light level 7. Placed by BurrowPieces, so it
     * has no item.
     */
    public static final DeferredBlock<BurrowCoreBlock> BURROW_CORE = Fate_tensura_addon.BLOCKS.register("burrow_core",
            () -> new BurrowCoreBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(3.5F, 1200.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .lightLevel(state -> 7)));

    /** Force static-init. */
    public static void init() {}
}
