/*
 * Implements a melee staff that builds a damage bonus while right-click is held. use starts the
 * hold and resets the charge in the player's persistent data. onUseTick adds one point per server
 * tick while energy lasts, up to MAX_CHARGE, and releaseUsing stamps an expiry so the charge stays
 * ready for KEEP seconds. spend, a static method not called in this class, then reads and clears
 * the charge and returns the bonus, so the needed order is use, ticks, release, spend. held
 * reports whether either hand carries any staff, subclasses included.
 */
package org.cyvitix.fate_tensura_addon.item.altriacaster;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Melee staff; {@link MarmyadoseItem} is a stronger variant. Hold right-click to wind it up: damage
 * rises one point per tick to a cap of forty, and releasing the hold keeps the strike ready for ten
 * seconds.
 */
public class StaffOfSelectionItem extends SwordItem implements GeoItem {

    public static final double COST = 0.75;
    public static final double CAST = 0.70;
    /**
     * Energy amount passed to isOutOfEnergy each tick before a point of charge is added.
     */
    public static final double MP_PER_TICK = 50.0;
    /** Bonus impact damage per charged tick. */
    public static final double DAMAGE_PER_TICK = 1.0;
    /** The most the staff will take in, however long the hold lasts. */
    public static final int MAX_CHARGE = 40;
    /** Seconds a released wind-up stays ready, waiting for the swing. */
    public static final int KEEP = 10;
    /**
     * Persistent-data keys for the charge count and its absolute expiry game time, shared by the
     * use methods and spend.
     */
    public static final String CHARGE = "fate_bonk";
    public static final String CHARGE_UNTIL = "fate_bonk_until";

    private static final Vector3f GOLD = new Vector3f(1.0F, 0.85F, 0.4F);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public StaffOfSelectionItem() {
        // Base staff: 2 extra attack damage and -2.8 speed.
        this(2, -2.8F);
    }

    /**
     * Subclasses pass their own damage and speed. Every staff stacks to one and is unbreakable,
     * unrepairable and has zero durability.
     */
    protected StaffOfSelectionItem(int attackDamage, float attackSpeed) {
        super(Tiers.NETHERITE, new Item.Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, attackDamage, attackSpeed))
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .setNoRepair()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                .durability(0));
    }

    /** True when either hand carries the staff. */
    public static boolean held(LivingEntity entity) {
        // Null returns false; instanceof also matches subclasses such as MarmyadoseItem, in either
        // hand.
        return entity != null
                && (entity.getMainHandItem().getItem() instanceof StaffOfSelectionItem
                || entity.getOffhandItem().getItem() instanceof StaffOfSelectionItem);
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is one hour, so the hold lasts as long as the button is held; the charge
        // itself stops at MAX_CHARGE.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        // The server resets the charge on each new hold, so an old charge never carries into a new
        // wind-up and a released charge still waiting for a swing is dropped.
        if (!level.isClientSide) player.getPersistentData().putInt(CHARGE, 0);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int ticksRemaining) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player)) return;
        int charge = player.getPersistentData().getInt(CHARGE);
        // Once at the cap, no energy is checked and no more particles appear.
        if (charge >= MAX_CHARGE) return; // already full

        // Outside creative, running out of energy ends the hold at once. That calls releaseUsing,
        // so the charge built so far stays ready.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, MP_PER_TICK)) {
            player.releaseUsingItem();
            return;
        }
        // The pre-increment stores the new count, which the particle size and the cap check below
        // also use.
        player.getPersistentData().putInt(CHARGE, ++charge);

        Vec3 tip = player.getEyePosition()
                .add(player.getLookAngle().scale(1.2))
                .add(0, 0.6, 0);
        // Particle size grows with charge: 0.25 + 40 * 0.006 = 0.49 at full.
        server.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), GOLD,
                        0.25F + charge * 0.006F),
                tip.x, tip.y, tip.z, 2, 0.15, 0.15, 0.15, 0.01);

        // Equality shows the message only on the tick the cap is reached, because later ticks
        // return early.
        if (charge == MAX_CHARGE) {
            player.displayClientMessage(Component.translatable("item.fate_tensura_addon.staff_of_selection.full")
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int ticksRemaining) {
        if (level.isClientSide || !(entity instanceof Player player)) return;
        // A hold released before any tick added charge sets no expiry.
        if (player.getPersistentData().getInt(CHARGE) <= 0) return;
        // Released at game time 5000, the charge can be spent until 5000 + 10 * 20 = 5200.
        player.getPersistentData().putLong(CHARGE_UNTIL, level.getGameTime() + KEEP * 20L);
    }

    /** Consumes a ready wind-up and returns its bonus damage. The caller applies it. */
    public static float spend(Player player) {
        CompoundTag data = player.getPersistentData();
        int charge = data.getInt(CHARGE);
        // Nothing is spent while the player is still using an item or after the expiry. A charge
        // with no expiry key reads as 0 and counts as expired.
        if (charge <= 0 || player.isUsingItem()
                || data.getLong(CHARGE_UNTIL) < player.level().getGameTime()) return 0;
        data.remove(CHARGE);
        data.remove(CHARGE_UNTIL);
        // A full charge gives 40 * 1.0 = 40 bonus damage.
        return (float) (charge * DAMAGE_PER_TICK);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // Marmyadose gets an extra first line; both staffs then show the two shared lines.
        if (this instanceof MarmyadoseItem) {
            tooltip.add(Component.translatable("item.fate_tensura_addon.marmyadose.tooltip")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        tooltip.add(Component.translatable("item.fate_tensura_addon.staff_of_selection.tooltip")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.fate_tensura_addon.staff_of_selection.tooltip2")
                .withStyle(ChatFormatting.GOLD));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
