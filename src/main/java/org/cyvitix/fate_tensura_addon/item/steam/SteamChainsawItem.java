/*
 * A netherite-tier, fire-resistant, RARE axe whose damage and speed attributes come from
 * AxeItem.createAttributes with 6.0 and -3.0.
 */
package org.cyvitix.fate_tensura_addon.item.steam;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;

public class SteamChainsawItem extends AxeItem {
    public static final int MAX_LOGS = 96;

    public SteamChainsawItem(Item.Properties properties) {
        super(Tiers.NETHERITE, properties.attributes(AxeItem.createAttributes(Tiers.NETHERITE, 6.0F, -3.0F))
                .rarity(Rarity.RARE).fireResistant());
    }
}
