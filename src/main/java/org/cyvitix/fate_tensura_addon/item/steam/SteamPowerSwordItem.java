package org.cyvitix.fate_tensura_addon.item.steam;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

/** A steam-driven power sword; a Helter Skelter holding it fights with it as a blade. */
public class SteamPowerSwordItem extends SwordItem {

    public SteamPowerSwordItem(Item.Properties properties) {
        // Netherite sword with attack bonus 6 and speed modifier -2.6. Fire resistance keeps the
        // dropped item from burning.
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 6, -2.6F))
                .rarity(Rarity.RARE).fireResistant());
    }
}
