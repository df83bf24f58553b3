/*
 * Defines a throwable kunai whose held attack attributes are a short sword's instead of the ones
 * KunaiItem would assign. The constructor passes in a Properties subclass whose attributes method
 * always substitutes a precomputed short-sword modifier set, discarding whatever value it is
 * given. Stacks hold up to 16, and a fixed grey tooltip line is added.
 */
package org.cyvitix.fate_tensura_addon.item;

import io.github.manasmods.tensura.item.weapon.TensuraSwordItem;
import io.github.manasmods.tensura.item.weapon.ranged.KunaiItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Dirk: a throwable kunai that, in hand, carries short-sword attributes.
 */
public class DirkItem extends KunaiItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    public DirkItem() {
        // Iron tier, 7 thrown damage.
        this(Tiers.IRON, 7.0f);
    }

    public DirkItem(Tier tier, float thrownDamage) {
        // shortSwordProperties must be built before the super call, because the parent receives
        // these properties and any attributes call it makes goes through the override.
        super(tier, thrownDamage, shortSwordProperties(tier));
    }

    /**
     * Properties whose attributes are always the short-sword modifiers, whatever
     * attributes the parent constructor tries to set.
     */
    private static Item.Properties shortSwordProperties(Tier tier) {
        // Built once per call and captured by the anonymous class, so every attributes call on
        // that Properties stores this same set; the numeric arguments go to
        // TensuraSwordItem.createAttributes as they stand.
        ItemAttributeModifiers shortSword = TensuraSwordItem.createAttributes(
            tier, 1, -2.0f, -0.75, -1.0, 0.0, 0.5);
        return new Item.Properties() {
            @Override
            public Properties attributes(ItemAttributeModifiers ignored) {
                // Passing the captured set to super instead of the argument is what makes the
                // swap; without this override, whatever attributes were set last would win.
                return super.attributes(shortSword);
            }
        }.stacksTo(16);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.dirk.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
