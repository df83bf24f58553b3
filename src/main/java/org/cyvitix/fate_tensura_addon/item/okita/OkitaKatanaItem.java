/*
 * Defines a GeckoLib-rendered netherite sword whose attack bonus and speed come from the
 * constructor and whose unbreakable component keeps it from losing durability. The name given at
 * construction is returned by modelName and builds the tooltip translation key, so one class can
 * serve several differently named katanas.
 */
package org.cyvitix.fate_tensura_addon.item.okita;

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

/** Unbreakable GeckoLib katana identified by its name. */
public class OkitaKatanaItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String name;

    public OkitaKatanaItem(String name, int attack, float speed) {
        super(Tiers.NETHERITE, new Item.Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, attack, speed))
                .stacksTo(1).rarity(Rarity.EPIC)
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
        this.name = name;
    }

    /** Name shared by the model and the tooltip translation key. */
    public String modelName() { return this.name; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // Example: a name of katana gives the key item.fate_tensura_addon.katana.tooltip, shown in
        // gray.
        tooltip.add(Component.translatable("item.fate_tensura_addon." + this.name + ".tooltip")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * No animation controllers are registered, so the cache below drives no animations.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
