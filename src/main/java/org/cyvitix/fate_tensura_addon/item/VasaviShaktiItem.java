/*
 * Netherite-tier sword whose progression stage, an int from 0 to 4, is kept in the stack's custom
 * data under STAGE_KEY. getStage reads and clamps it, setStage writes it, isAwakened tests it, and
 * STAGE_DAMAGE maps each stage to an extra damage value for callers to apply.
 */
package org.cyvitix.fate_tensura_addon.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Vasavi Shakti — Karna's weapon. Its stage (0 to 4) is persisted in the
 * item's custom data; stage 3 and above counts as awakened.
 */
public class VasaviShaktiItem extends SwordItem implements GeoItem {

    private static final Tier TIER = Tiers.NETHERITE;

    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);

    public static final String STAGE_KEY = "fate_vasavi_stage";

    public VasaviShaktiItem(Item.Properties properties) {
        // Base attack is 7 plus netherite's bonus of 4 plus the player's base of 1, giving 12
        // damage, and -2.6 leaves 1.4 attacks per second.
        super(TIER, properties
                .attributes(SwordItem.createAttributes(TIER, 7, -2.6F))
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    /** {@code stage} → extra bonus damage. */
    public static final double[] STAGE_DAMAGE = {0, 6, 12, 20, 30};

    public static int getStage(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A missing component or key reads as 0, and stored values are clamped, so a stored 9
        // reads as 4 and -2 as 0; the result is always a valid index into the five-entry
        // STAGE_DAMAGE.
        return data == null ? 0 : Math.max(0, Math.min(4, data.copyTag().getInt(STAGE_KEY)));
    }

    public static void setStage(ItemStack stack, int stage) {
        // Skipping an unchanged stage avoids rewriting the custom data component.
        if (getStage(stack) == stage) return;
        net.minecraft.world.item.component.CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(STAGE_KEY, stage));
    }

    /** An awakened weapon is one at stage 3 or higher. */
    public static boolean isAwakened(ItemStack stack) {
        // For example, stage 3 maps to 20 in STAGE_DAMAGE and returns true here, while stage 2
        // maps to 12 and returns false.
        return getStage(stack) >= 3;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animatableCache;
    }
}
