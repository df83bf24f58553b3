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
 * Serenity's kunai: a throwable kunai that, in hand, carries short-sword attributes, like the
 * Dirk. The magisteel variants pass their own tier and thrown damage.
 */
public class SerenityKunaiItem extends KunaiItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SerenityKunaiItem() {
        // Iron tier, 7 thrown damage, the same base as the Dirk.
        this(Tiers.IRON, 7.0f);
    }

    public SerenityKunaiItem(Tier tier, float thrownDamage) {
        super(tier, thrownDamage, shortSwordProperties(tier));
    }

    /**
     * Properties whose attributes are always the short-sword modifiers, whatever attributes the
     * parent constructor tries to set.
     */
    private static Item.Properties shortSwordProperties(Tier tier) {
        ItemAttributeModifiers shortSword = TensuraSwordItem.createAttributes(
            tier, 1, -2.0f, -0.75, -1.0, 0.0, 0.5);
        // The anonymous subclass replaces any attributes set later, including the parent's.
        return new Item.Properties() {
            @Override
            public Properties attributes(ItemAttributeModifiers ignored) {
                // Must call super here; calling attributes(shortSword) would recurse without end.
                return super.attributes(shortSword);
            }
        }.stacksTo(16);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.serenity_kunai.tooltip").withStyle(ChatFormatting.GRAY));
    }

    /**
     * No controllers, so the kunai renders unanimated.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
