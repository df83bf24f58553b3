/*
 * An unstackable EPIC item holding two public percentage constants, 30 and 10.
 */
package org.cyvitix.fate_tensura_addon.item.steam;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class SteamReactorItem extends Item {
    public static final int REGEN_PERCENT = 30;
    public static final int ATTACK_PERCENT = 10;

    public SteamReactorItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.EPIC));
    }
}
