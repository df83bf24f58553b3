/*
 * Defines a relic bow that multiplies arrow damage by 1.6 and, when a player on the server
 * releases at full draw, spawns two extra crit arrows angled left and right of the normal shot.
 * use blocks drawing once RelicDurability.broken reports the stack, customArrow boosts the centre
 * arrow the parent bow fires, and releaseUsing fires the parent shot before adding the flanking
 * pair. Durability loss, repair material and the durability tooltip line are handed to
 * RelicDurability.
 */
package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Relic bow: boosted arrow damage, and a full-power release fires two extra
 * arrows to the left and right at once.
 */
public class TrueNineLivesItem extends BowItem implements GeoItem {

    /**
     * Applied once per arrow, in customArrow for the centre shot and in the loop for the extras: a
     * base damage of 2.0 becomes 3.2.
     */
    public static final double DAMAGE_MULTIPLIER = 1.6D;
    /**
     * The loop only tells i == 0 apart, so any count above 2 would put every further arrow on the
     * +SPREAD side.
     */
    public static final int EXTRA_ARROWS = 2;
    /** Side offset of the two flanking arrows, degrees. */
    public static final float SPREAD = 7.0F;

    public TrueNineLivesItem() {
        super(new Item.Properties().stacksTo(1).fireResistant()
                .rarity(net.minecraft.world.item.Rarity.EPIC).durability(3000));
    }

    /** A broken relic cannot be drawn. */
    @Override
    public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> use(
            net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        // Failing here stops the draw from starting, so releaseUsing is never reached with a
        // broken stack.
        if (RelicDurability.broken(player.getItemInHand(hand)))
            return net.minecraft.world.InteractionResultHolder.fail(player.getItemInHand(hand));
        return super.use(level, player, hand);
    }

    @Override
    public net.minecraft.world.entity.projectile.AbstractArrow customArrow(net.minecraft.world.entity.projectile.AbstractArrow arrow,
            net.minecraft.world.item.ItemStack projectile, net.minecraft.world.item.ItemStack weapon) {
        arrow.setBaseDamage(arrow.getBaseDamage() * DAMAGE_MULTIPLIER);
        return arrow;
    }

    @Override
    public void releaseUsing(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.Level level,
            net.minecraft.world.entity.LivingEntity entity, int timeLeft) {
        // Read before super.releaseUsing because the parent consumes ammo; shooting the last arrow
        // would otherwise leave getProjectile empty and cancel the flanking pair.
        boolean armed = entity instanceof net.minecraft.world.entity.player.Player player
                && (player.getAbilities().instabuild || !player.getProjectile(stack).isEmpty());
        // For example, 10 draw ticks give (0.25 + 1.0) / 3 ≈ 0.42; only 20 or more ticks reach the
        // 1.0 the extras need.
        float power = BowItem.getPowerForTime(getUseDuration(stack, entity) - timeLeft);

        // Let the normal fire (consumes the ammo + fires the centre arrow) run first.
        super.releaseUsing(stack, level, entity, timeLeft);
        if (!armed || power < 1.0F || !(level instanceof net.minecraft.server.level.ServerLevel)
                || !(entity instanceof net.minecraft.world.entity.player.Player player)) return;

        for (int i = 0; i < EXTRA_ARROWS; i++) {
            // A fresh plain arrow stack each time, so the extras take nothing from the inventory
            // and ignore the ammo type actually loaded.
            net.minecraft.world.item.ItemStack ammo =
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ARROW);
            net.minecraft.world.entity.projectile.AbstractArrow arrow =
                    ((net.minecraft.world.item.ArrowItem) net.minecraft.world.item.Items.ARROW)
                            .createArrow(level, ammo, player, stack);
            // The first arrow turns 7 degrees left in yaw and the second 7 right; speed is power *
            // 3, so 3.0 at full draw.
            arrow.shootFromRotation(player, player.getXRot(),
                    player.getYRot() + (i == 0 ? -SPREAD : SPREAD), 0.0F, power * 3.0F, 1.0F);
            arrow.setCritArrow(true);
            arrow.setBaseDamage(arrow.getBaseDamage() * DAMAGE_MULTIPLIER);
            arrow.pickup = net.minecraft.world.entity.projectile.AbstractArrow.Pickup.CREATIVE_ONLY;
            level.addFreshEntity(arrow);
        }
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
