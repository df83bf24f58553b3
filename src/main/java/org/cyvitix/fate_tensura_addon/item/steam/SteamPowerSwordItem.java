package org.cyvitix.fate_tensura_addon.item.steam;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

/** A steam-driven power sword; each landed blow vents a puff of steam. */
public class SteamPowerSwordItem extends SwordItem {

    public SteamPowerSwordItem(Item.Properties properties) {
        // Netherite sword with attack bonus 6 and speed modifier -2.6. Fire resistance keeps the
        // dropped item from burning.
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 6, -2.6F))
                .rarity(Rarity.RARE).fireResistant());
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        SteamItems.puff(target, 4);
        return super.hurtEnemy(stack, target, attacker);
    }
}
