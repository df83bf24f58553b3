/*
 * Turns each use of the Iga shuriken into one thrown star. The server spawns a ShurikenEntity
 * aimed along the player's view, both sides start a short cooldown, and the held stack loses one
 * star unless the player is in creative. GeckoLib supplies the model through a per-item cache with
 * no animation controllers.
 */
package org.cyvitix.fate_tensura_addon.item.emiya;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.entity.emiya.ShurikenEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Iga shuriken: using it throws one star as a {@link ShurikenEntity}.
 */
public class IgaShurikenItem extends Item implements GeoItem {
    /** Ticks before the next star can be thrown. */
    public static final int COOLDOWN = 4;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public IgaShurikenItem() {
        // Stacks to 16, and each throw spends one star.
        super(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // With a null player, the server sends the sound to every nearby player, the thrower
        // included; on the client this call plays nothing.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THROW.value(),
                SoundSource.PLAYERS, 0.6F, 1.8F);
        // Only the server spawns the star; the client just swings.
        if (!level.isClientSide()) {
            ShurikenEntity star = new ShurikenEntity(AllEntities.SHURIKEN.get(), level);
            star.setOwner(player);
            // Leaves from just below the eyes, as thrown items do.
            star.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
            // The star is given the stack before shrink lowers its count.
            star.setItem(stack);
            // Speed 2.0 with 0.5 inaccuracy, and the thrower's own motion is added to the star's.
            star.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.0F, 0.5F);
            level.addFreshEntity(star);
        }
        // Set on both sides, so the client also greys out the item for 4 ticks, a fifth of a
        // second.
        player.getCooldowns().addCooldown(this, COOLDOWN);
        // Creative players keep the star.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        // On the client this gives SUCCESS, which swings the hand; on the server it gives CONSUME.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.iga_shuriken.tooltip").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // no animations
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
