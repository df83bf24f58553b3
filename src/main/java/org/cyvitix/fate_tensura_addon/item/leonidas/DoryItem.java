/*
 * Defines a spear as a GeckoLib-animatable sword that also extends how far the wielder can reach
 * entities. The constructor takes the standard sword attributes for the tier, passes them through
 * withReach to add a main-hand reach bonus, and stores a texture name for texture(). The tooltip
 * adds one fixed gray translated line, and no animation controllers are registered.
 */
package org.cyvitix.fate_tensura_addon.item.leonidas;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Dory spear. A normal sword, plus one extra block of entity interaction range while held
 * in the main hand.
 */
public class DoryItem extends SwordItem implements GeoItem {
    private static final ResourceLocation REACH = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "dory_reach");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String texture;

    public DoryItem(Tier tier, String texture) {
        // With the vanilla sword formula, damage is 6 plus the tier's damage bonus, and the -2.8
        // speed modifier on a base of 4 gives 1.2 attacks per second; the stack size is capped at
        // 1.
        super(tier, new Item.Properties().stacksTo(1).attributes(withReach(SwordItem.createAttributes(tier, 6, -2.8F))));
        this.texture = texture;
    }

    /**
     * Returns a new modifier set with the base sword modifiers kept and one added. The added
     * modifier is +1 entity interaction range in the main hand, so a player's default of 3 becomes
     * 4 while holding it.
     */
    private static ItemAttributeModifiers withReach(ItemAttributeModifiers base) {
        return base.withModifierAdded(Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(REACH, 1.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
    }

    /**
     * Stored only so texture() can return it; this class never reads it itself.
     */
    public String texture() { return texture; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.fate_tensura_addon.dory.tooltip").withStyle(ChatFormatting.GRAY));
    }

    /**
     * No controllers are registered, so the cache has no animations to drive.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar r) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
