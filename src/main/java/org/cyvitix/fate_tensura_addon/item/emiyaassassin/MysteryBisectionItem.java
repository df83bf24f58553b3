/*
 * Melee sword item at netherite tier, built with a +10 attack damage modifier (6 plus the tier's
 * 4) and an attack speed of 2.4 (base 4 minus 1.6). It has epic rarity, resists fire, and carries
 * an unbreakable component that keeps its tooltip line hidden. It renders through GeckoLib, but
 * because it registers no animation controllers the model stays static.
 */
package org.cyvitix.fate_tensura_addon.item.emiyaassassin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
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

/** Mystery Bisection sword. Uses a GeckoLib model. */
public class MysteryBisectionItem extends SwordItem implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Unbreakable(false) stops the item from taking durability damage and hides the "Unbreakable"
     * tooltip line.
     */
    public MysteryBisectionItem() {
        super(Tiers.NETHERITE, new Properties()
                // netherite-tier sword with extra attack damage
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 6, -1.6F))
                .rarity(Rarity.EPIC)
                .fireResistant()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.fate_tensura_addon.mystery_bisection.tooltip")
                .withStyle(ChatFormatting.DARK_RED));
    }

    /**
     * Left empty, so the item has a model but never plays an animation.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
