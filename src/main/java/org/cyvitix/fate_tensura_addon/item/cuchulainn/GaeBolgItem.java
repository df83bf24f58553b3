package org.cyvitix.fate_tensura_addon.item.cuchulainn;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

import org.cyvitix.fate_tensura_addon.item.gilgamesh.RelicDurability;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Gáe Bolg and Gáe Bolg Alter. The curse the spear lays is {@link GaeBolgCurse}; this class is
 * the spear.
 */
public class GaeBolgItem extends SwordItem implements GeoItem {
    private static final ResourceLocation REACH = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gae_bolg_reach");

    /** True for Gáe Bolg Alter: more damage, a deeper wound, and recoil on the wielder. */
    public final boolean alter;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GaeBolgItem(boolean alter) {
        super(Tiers.NETHERITE, new Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)
                .durability(4000)
                .attributes(withReach(SwordItem.createAttributes(Tiers.NETHERITE, alter ? 14 : 10, alter ? -2.8F : -2.6F))));
        // The constructor reads the parameter, not this field, since the field is set only after
        // super returns.
        this.alter = alter;
    }

    /** Adds 1.5 entity interaction range while held in the main hand. */
    private static ItemAttributeModifiers withReach(ItemAttributeModifiers base) {
        // The modifier counts only in the MAINHAND group. The fixed REACH id keeps it a single
        // modifier.
        return base.withModifierAdded(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(REACH, 1.5, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
    }

    /** No sword-sweep — a spear strikes in a line, not a crescent. */
    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility action) {
        // Every other ability is left to the sword's own rules.
        return action != ItemAbilities.SWORD_SWEEP && super.canPerformAction(stack, action);
    }

    /** Durability loss is limited by {@link RelicDurability}. */
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<Item> onBroken) {
        // The loss actually applied is whatever RelicDurability.cap returns for this stack and
        // amount.
        return RelicDurability.cap(stack, amount);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // Which items repair the spear is decided only by RelicDurability.repairs, regardless of
        // tier.
        return RelicDurability.repairs(repair);
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        // The tiered parent sets the tier's durability after the given properties.
        return 4000;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.gae_bolg.tooltip").withStyle(ChatFormatting.DARK_RED));
        if (alter) {
            // The Alter shows both lines: the shared one first, then its own.
            tooltip.add(Component.translatable("item.fate_tensura_addon.gae_bolg_alter.tooltip").withStyle(ChatFormatting.GRAY));
        }
        RelicDurability.tooltip(stack, tooltip);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Static
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
