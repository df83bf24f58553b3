/*
 * Defines a pair of swords that, when used, brace like a shield instead of swinging. Both blades
 * share this class and differ only by the yang flag, which picks the tooltip. Use starts an
 * open-ended block-style use. canPerformAction then reports the standard shield abilities, so
 * blocking logic treats the braced blade as a shield. The static paired and guarding checks let
 * other code ask whether an entity holds both blades and whether it is bracing with one right now.
 */
package org.cyvitix.fate_tensura_addon.item.emiya;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.emiya.EmiyaItems;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Kanshou and Bakuya: a pair of swords. Using either one braces it like a shield.
 */
public class KanshouBakuyaItem extends SwordItem implements GeoItem {

    public static final double PAIR_BONUS = 0.25;

    public static final String OFFHAND_BLOW = "fate_offhand_blow";

    private final boolean yang; // true = Kanshou, false = Bakuya

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public KanshouBakuyaItem(boolean yang) {
        // Stats come from the netherite tier with an attack damage bonus of 15 and an attack speed
        // modifier of -2.0. Each stack holds a single blade.
        super(Tiers.NETHERITE, new Item.Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 15, -2.0F))
                .rarity(Rarity.RARE).stacksTo(1));
        this.yang = yang;
    }

    /** Both blades are in the main/offhand pair (either order). */
    public static boolean paired(LivingEntity entity) {
        // Both hand orders are accepted. Two copies of the same blade, such as two Kanshou, do not
        // count as paired.
        ItemStack main = entity.getMainHandItem();
        ItemStack off = entity.getOffhandItem();
        return (main.is(EmiyaItems.KANSHOU.get()) && off.is(EmiyaItems.BAKUYA.get()))
                || (main.is(EmiyaItems.BAKUYA.get()) && off.is(EmiyaItems.KANSHOU.get()));
    }

    /** The entity is currently bracing with one of the blades. */
    public static boolean guarding(LivingEntity entity) {
        // True for either blade in either hand, but only while it is the item being used, not
        // merely held.
        return entity.isUsingItem() && entity.getUseItem().getItem() instanceof KanshouBakuyaItem;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is an hour at 20 ticks per second, so bracing in practice lasts until the
        // player lets go.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Always start bracing, whether one blade or both are held.
        player.startUsingItem(hand);
        // The sound plays only on the server; the null player argument lets everyone nearby hear
        // it, the user included.
        if (!level.isClientSide()) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 0.8F, 1.5F);
        }
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    /** Bracing with a blade blocks like a shield. */
    @Override
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility action) {
        // The default shield actions are added on top of whatever the sword already supports. A
        // sword-only ability still falls through to the superclass.
        return net.neoforged.neoforge.common.ItemAbilities.DEFAULT_SHIELD_ACTIONS.contains(action)
                || super.canPerformAction(stack, action);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        // The first line uses a per-blade key chosen by yang, and the second is a key shared by
        // both blades.
        tooltip.add(net.minecraft.network.chat.Component.translatable(
                "item.fate_tensura_addon." + (yang ? "kanshou" : "bakuya") + ".tooltip")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(net.minecraft.network.chat.Component.translatable("item.fate_tensura_addon.kanshou_bakuya.tooltip")
                .withStyle(net.minecraft.ChatFormatting.DARK_AQUA));
    }

    public boolean yang() {
        return yang;
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
