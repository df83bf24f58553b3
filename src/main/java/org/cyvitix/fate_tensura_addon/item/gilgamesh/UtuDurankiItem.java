/*
 * Defines a relic bow whose shots are swapped for UtuArrowEntity when the shooter is living, then
 * given 2.5x damage, a pierce level of 3 set by reflection, and a persistent-data flag when
 * critical. use blocks drawing once RelicDurability.broken reports the stack, and durability loss,
 * repair material and the durability tooltip line are handed to RelicDurability.
 */
package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Relic bow: fires its own arrow entity with boosted damage and pierce 3,
 * and flags critical shots.
 */
public class UtuDurankiItem extends BowItem implements GeoItem {

    /**
     * Applied once after the swap, so a carried-over base damage of 2.0 becomes 5.0.
     */
    public static final double DAMAGE_MULTIPLIER = 2.5D;
    /**
     * Passed to the reflected setPierceLevel(byte), boxed to Byte by invoke.
     */
    public static final byte PIERCE = 3;
    /** Persistent-data flag set on critical shots. */
    public static final String STORM = "fate_utu_duranki";

    public UtuDurankiItem() {
        super(new Item.Properties().stacksTo(1).fireResistant()
                .rarity(net.minecraft.world.item.Rarity.EPIC).durability(3000));
    }

    /** A broken relic cannot be drawn. */
    @Override
    public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> use(
            net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        // Failing here stops the draw from starting with a broken stack.
        if (RelicDurability.broken(player.getItemInHand(hand)))
            return net.minecraft.world.InteractionResultHolder.fail(player.getItemInHand(hand));
        return super.use(level, player, hand);
    }

    @Override
    public net.minecraft.world.entity.projectile.AbstractArrow customArrow(
            net.minecraft.world.entity.projectile.AbstractArrow original,
            net.minecraft.world.item.ItemStack projectile, net.minecraft.world.item.ItemStack weapon) {
        // Swap in the relic's own arrow entity when there is a living shooter,
        // carrying over the original's damage, crit state and pickup rule;
        // the relic's own boost stacks on top.
        net.minecraft.world.entity.projectile.AbstractArrow arrow = original;
        // Without a living owner the original arrow is kept and still gets the boost and pierce
        // below.
        if (original.getOwner() instanceof net.minecraft.world.entity.LivingEntity shooter) {
            arrow = new org.cyvitix.fate_tensura_addon.entity.gilgamesh.UtuArrowEntity(
                    original.level(), shooter, projectile.copyWithCount(1), weapon);
            arrow.setBaseDamage(original.getBaseDamage());
            arrow.setCritArrow(original.isCritArrow());
            arrow.pickup = original.pickup;
        }
        // Runs for both the swapped and the kept arrow, after the damage was copied over.
        arrow.setBaseDamage(arrow.getBaseDamage() * DAMAGE_MULTIPLIER);
        try {
            // getDeclaredMethod looks only at methods declared on AbstractArrow itself with that
            // exact name and a byte parameter; any lookup or invoke failure is swallowed and the
            // arrow fires without pierce.
            java.lang.reflect.Method pierce = net.minecraft.world.entity.projectile.AbstractArrow.class
                    .getDeclaredMethod("setPierceLevel", byte.class);
            pierce.setAccessible(true);
            pierce.invoke(arrow, PIERCE);
        } catch (ReflectiveOperationException ignored) {
            // Still keeps its damage boost if the private setter is missing.
        }
        // The crit state here is the one copied from the original, so the flag follows the parent
        // bow's decision.
        if (arrow.isCritArrow()) {
            arrow.getPersistentData().putBoolean(STORM, true);
        }
        return arrow;
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack, Item.TooltipContext context,
                                java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        // Durability line first, then a gold line keyed by the description id plus .tooltip.
        RelicDurability.tooltip(stack, tooltip);
        tooltip.add(net.minecraft.network.chat.Component.translatable(getDescriptionId() + ".tooltip")
                .withStyle(net.minecraft.ChatFormatting.GOLD));
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    // Durability loss goes through RelicDurability's cap.
    @Override
    public <T extends net.minecraft.world.entity.LivingEntity> int damageItem(net.minecraft.world.item.ItemStack stack,
            int amount, T entity, java.util.function.Consumer<net.minecraft.world.item.Item> onBroken) {
        // The amount returned by RelicDurability.cap replaces the incoming amount; onBroken is not
        // called here.
        return RelicDurability.cap(stack, amount);
    }
    @Override public boolean isValidRepairItem(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.ItemStack repairItem) {
        return RelicDurability.repairs(repairItem);
    }
}
