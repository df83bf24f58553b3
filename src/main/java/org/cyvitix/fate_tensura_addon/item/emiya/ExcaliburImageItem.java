/*
 * A netherite-tier sword that can be drawn back and charged only inside the user's own marble, and
 * that on release fires a gold beam and is used up. use only starts the charge after the marble
 * check passes. releaseUsing works out the ticks held, checks the marble and energy again, scales
 * the beam damage by the charge and then shrinks the stack. The GeckoLib cache is kept only to
 * meet GeoItem, since no animation controllers are registered.
 */
package org.cyvitix.fate_tensura_addon.item.emiya;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.AbstractSwordOfPromisedVictorySkill;
import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ExcaliburImageItem extends SwordItem implements GeoItem {
    /** Ticks of charge for the weakest beam, and for full beam damage. */
    public static final int MIN_CHARGE = 20;
    /**
     * The beam reaches full damage after this many ticks of charge and grows no stronger past it.
     */
    public static final int FULL_CHARGE = 60;
    /**
     * Beam damage at FULL_CHARGE; shorter charges get a linear share of it.
     */
    public static final double BEAM_DAMAGE = 600.0;
    /** Energy cost of the beam. */
    public static final double BEAM_COST = 50000.0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ExcaliburImageItem() {
        super(Tiers.NETHERITE, new Item.Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 13, -2.4F))
                .rarity(Rarity.EPIC).stacksTo(1));
    }

    /** Can only be charged inside the user's own marble. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The check runs on both sides, so the client and server agree on failing the use. The
        // action-bar message is sent only from the server.
        if (!Projection.inOwnMarble(player)) {
            if (!level.isClientSide())
                player.displayClientMessage(Component.translatable("fate_tensura_addon.excalibur_image.outside").withStyle(ChatFormatting.GOLD), true);
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.SPEAR; // held forward like a lance while you charge
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // With a duration this long, the use ends when the player lets go rather than when a timer
        // runs out, and releaseUsing gets its charge as 72000 minus timeLeft.
        return 72000;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        int charge = this.getUseDuration(stack, entity) - timeLeft;
        // The marble is checked again because the user may have left it while charging. Releases
        // on the client and releases shorter than MIN_CHARGE end here and keep the item.
        if (charge < MIN_CHARGE || !(level instanceof ServerLevel server) || !Projection.inOwnMarble(entity)) return;
        boolean free = entity instanceof Player p && p.getAbilities().instabuild;
        // Instabuild (creative) players skip the check. Anyone else fires nothing when
        // EnergyHelper.isOutOfEnergy reports true for BEAM_COST.
        if (!free && EnergyHelper.isOutOfEnergy(entity, 0, BEAM_COST)) return;
        // For example, 20 ticks gives 600 × 20/60 = 200, 45 ticks gives 450, and 60 or more ticks
        // is capped at 600.
        double amount = BEAM_DAMAGE * Math.min(1.0, charge / (double) FULL_CHARGE);
        AbstractSwordOfPromisedVictorySkill.fireBeam(server, entity, amount, new Vector3f(1.0F, 0.84F, 0.15F), 1.1F);
        Projection.fadeFx(server, entity.getX(), entity.getY() + 1.2, entity.getZ());
        // This is reached only after the beam has fired, so any early return above leaves the item
        // intact.
        stack.shrink(1); // the image is spent by the beam
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.excalibur_image.tooltip").withStyle(ChatFormatting.GRAY));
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
