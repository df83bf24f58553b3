/*
 * A netherite-tier, fire-resistant digging tool whose speed bonus applies to the blocks in the
 * MINEABLE tag, with attributes from DiggerItem.createAttributes with 3.0 and -2.8.
 */
package org.cyvitix.fate_tensura_addon.item.steam;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Block;

/** Mines the blocks named by the {@code mineable/steam_drill} tag. */
public class SteamDrillItem extends DiggerItem {
    /**
     * The tag lives in the mod's namespace, so which blocks count as drillable is decided by data
     * files rather than by this class.
     */
    public static final TagKey<Block> MINEABLE = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mineable/steam_drill"));

    public SteamDrillItem(Item.Properties properties) {
        super(Tiers.NETHERITE, MINEABLE, properties
                .attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 3.0F, -2.8F))
                .rarity(Rarity.RARE).fireResistant());
    }
}
