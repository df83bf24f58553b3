/*
 * Defines a lance built in two forms chosen by a constructor flag, both unbreakable netherite-tier
 * swords rendered through GeckoLib. The flag picks the damage, attack speed, extra main-hand reach
 * and tooltip key. It is exposed through pierce() so callers can tell the forms apart. A static
 * check reports whether an entity holds one of each form across its two hands.
 */
package org.cyvitix.fate_tensura_addon.item.melusine;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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

/**
 * Ray Horizon lance, in a piercing or a slashing form. Each form has its
 * own damage, attack speed and extra reach; one of each held in the two
 * hands counts as a pair.
 */
public class RayHorizonLanceItem extends SwordItem implements GeoItem {
    public static final double PIERCE_ARMOR = 0.5;
    public static final double SLASH_SPLASH = 0.5;
    public static final double SLASH_RADIUS = 3.0;

    /**
     * Fixed at construction; it decides every per-form value and whether two lances make a pair.
     */
    private final boolean pierce;

    public RayHorizonLanceItem(boolean pierce) {
        // With netherite's damage bonus of 4, pierce gets a damage modifier of 9 and 4 - 2.8 = 1.2
        // attacks per second, while slash gets 8 and 1.6. Reach adds 1.5 blocks to entity
        // interaction range for pierce and 1.0 for slash, only while in the main hand, and each
        // form uses its own modifier id.
        super(Tiers.NETHERITE, new Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE,
                                pierce ? 5 : 4, pierce ? -2.8f : -2.4f)
                        .withModifierAdded(Attributes.ENTITY_INTERACTION_RANGE,
                                new AttributeModifier(ResourceLocation.fromNamespaceAndPath(
                                        "fate_tensura_addon",
                                        pierce ? "ray_horizon_pierce_reach" : "ray_horizon_slash_reach"),
                                        pierce ? 1.5 : 1.0,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND))
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .setNoRepair()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                .durability(0));
        this.pierce = pierce;
    }

    public boolean pierce() {
        return pierce;
    }

    /** True when both hands hold one lance of each kind. */
    public static boolean paired(LivingEntity entity) {
        // Hand order does not matter: pierce in the main hand with slash in the off-hand, or the
        // reverse, both give true; two lances of the same form, or an empty hand, give false.
        return entity.getMainHandItem().getItem() instanceof RayHorizonLanceItem a
                && entity.getOffhandItem().getItem() instanceof RayHorizonLanceItem b
                && a.pierce != b.pierce;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        // Together with the Unbreakable component and zero durability, this keeps the lance from
        // taking wear.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // Picks the form-specific tooltip key; the second, dark-aqua line is shared by both forms.
        String key = pierce ? "ray_horizon_pierce" : "ray_horizon_slash";
        tooltip.add(Component.translatable("item.fate_tensura_addon."
                + key + ".tooltip").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.fate_tensura_addon.ray_horizon.tooltip")
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    /**
     * GeckoLib instance cache; no animation controllers are registered below.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
