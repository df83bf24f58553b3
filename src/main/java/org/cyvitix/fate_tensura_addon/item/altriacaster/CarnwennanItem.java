/*
 * Defines an unbreakable netherite-tier sword that GeckoLib renders as an item, with one aqua
 * tooltip line. The constructor fixes its attributes and properties once. The item registers no
 * animation controllers, and getAnimatableInstanceCache returns the single cache created with the
 * item.
 */
package org.cyvitix.fate_tensura_addon.item.altriacaster;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Unbreakable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CarnwennanItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CarnwennanItem() {
        // createAttributes combines the netherite tier's damage bonus with the extra 3 damage and
        // the -1.8 speed modifier. Unlike most weapons, up to four fit in one stack.
        super(Tiers.NETHERITE, new Item.Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -1.8F))
                .stacksTo(4)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .setNoRepair()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        // Reporting the stack as not damageable, together with the UNBREAKABLE component, keeps
        // hits from wearing it down.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.carnwennan.tooltip").withStyle(ChatFormatting.AQUA));
    }

    /**
     * Nothing is registered here, so GeckoLib drives no animations for this item.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
