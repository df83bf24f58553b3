// Stand-in for Minecraft's ItemTags: the vanilla tag keys this project checks (contents come from bound tags).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Holds only these thirteen keys. Minecraft's ItemTags also has PICKAXES and SHOVELS beside AXES
 * and SWORDS, but this stub does not.
 */
public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> COALS = create("coals");
    public static final TagKey<Item> FLOWERS = create("flowers");
    public static final TagKey<Item> LEAVES = create("leaves");
    public static final TagKey<Item> LOGS = create("logs");
    public static final TagKey<Item> LOGS_THAT_BURN = create("logs_that_burn");
    public static final TagKey<Item> PLANKS = create("planks");
    public static final TagKey<Item> SAPLINGS = create("saplings");
    public static final TagKey<Item> SMELTS_TO_GLASS = create("smelts_to_glass");
    public static final TagKey<Item> STONE_BRICKS = create("stone_bricks");
    public static final TagKey<Item> STONE_CRAFTING_MATERIALS = create("stone_crafting_materials");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> SWORD_ENCHANTABLE = create("enchantable/sword");

    private static TagKey<Item> create(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(path));
    }
}
