/*
 * A helmet relic on the golden armour material: one per stack, fire-resistant, with helmet
 * durability scaled from 60. Its broken tooltip line, wear limit and repair rule all go through
 * RelicDurability, and GeckoLib animation support comes from an instance cache with no controllers
 * registered.
 */
package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.registry.item.AllArmorMaterials;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HadesCapItem extends ArmorItem implements GeoItem {
    public HadesCapItem() {
        super(AllArmorMaterials.GILGAMESH_GOLDEN, Type.HELMET,
                new Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)
                        .durability(Type.HELMET.getDurability(60)));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The broken line is added first, so it appears above the gold description line.
        RelicDurability.tooltip(stack, tooltip);
        tooltip.add(Component.translatable(this.getDescriptionId() + ".tooltip").withStyle(ChatFormatting.GOLD));
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
                                                   Consumer<Item> onBroken) {
        // Wear is trimmed to leave one point. For example, with max 100 and damage 97, a hit of 10
        // becomes min(10, 2) = 2, leaving the helmet counted as broken but not destroyed.
        return RelicDurability.cap(stack, amount);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // Only the repair stack is checked, so the helmet's own state never matters.
        return RelicDurability.repairs(repair);
    }
}
