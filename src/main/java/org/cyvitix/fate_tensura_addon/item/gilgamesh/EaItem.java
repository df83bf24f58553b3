package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Ea — Gilgamesh's sword. As a relic, its wear and repair are handled by {@link RelicDurability}.
 */
public class EaItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public EaItem() {
        // Ea has a 14 attack damage modifier, 10 plus the netherite tier's 4, and -2.8 speed, so
        // it swings 1.2 times per second. Wear goes through damageItem and the relic durability rules.
        super(Tiers.NETHERITE, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 10, -2.8F)));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // Zero transition ticks and no state check, so the spin loop always plays from the first
        // frame.
        controllerRegistrar.add(new AnimationController<>(this, "spin", 0,
                event -> event.setAndContinue(RawAnimation.begin().thenLoop("animation.ea_model.spin"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        RelicDurability.tooltip(stack, tooltip);
        tooltip.add(Component.translatable("item.fate_tensura_addon.ea.tooltip").withStyle(ChatFormatting.DARK_RED));
    }

    /** Damage taken is limited by the relic durability rules. */
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<Item> onBroken) {
        // The stack loses only the amount returned here, not the requested amount.
        return RelicDurability.cap(stack, amount);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        return RelicDurability.repairs(repair);
    }
}
