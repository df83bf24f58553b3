package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.event.GateCombatEvents;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The shield relics, one class with a {@link Kind} discriminator.
 *
 * <p>{@link Kind#GOD} is unbreakable; {@link Kind#MIRROR} and {@link Kind#BARRIER} have less
 * durability than the rest. A sneaking use of {@link Kind#BARRIER} raises a barrier and starts
 * {@link #BARRIER_COOLDOWN}.
 */
public class TreasureShieldItem extends ShieldItem implements GeoItem {
    /** The barrier's cooldown in ticks (one minute). */
    public static final int BARRIER_COOLDOWN = 1200;

    /**
     * GOD has no durability at all. MIRROR and BARRIER get 1600 and the rest get 2400.
     */
    public enum Kind { GOD, MIRROR, BARRIER, THORNS, FLAME, FROST, BASTION }

    private final Kind kind;

    public TreasureShieldItem(Kind kind) {
        // Without durability the GOD stack is not damageable, so broken() is always false for it.
        super(kind == Kind.GOD
                ? new Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)
                : new Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)
                        .durability(kind == Kind.MIRROR || kind == Kind.BARRIER ? 1600 : 2400));
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    /** A broken shield can't be used; a sneaking use of the barrier kind raises a barrier instead of blocking. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Failing here means a broken shield can't start blocking.
        if (RelicDurability.broken(player.getItemInHand(hand))) return InteractionResultHolder.fail(player.getItemInHand(hand));
        if (kind == Kind.BARRIER && player.isShiftKeyDown()) {
            ItemStack stack = player.getItemInHand(hand);
            // The barrier is raised only on the server.
            if (!level.isClientSide()) GateCombatEvents.raiseBarrier(player);
            // The cooldown is added on both sides so the client shows it too.
            player.getCooldowns().addCooldown(this, BARRIER_COOLDOWN);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        // Every other use, including a barrier shield without sneaking, blocks as a plain shield.
        return super.use(level, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        RelicDurability.tooltip(stack, tooltip);
        tooltip.add(Component.translatable(this.getDescriptionId() + ".tooltip").withStyle(ChatFormatting.GOLD));
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /** Wear is capped so the relic never breaks outright. */
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
                                                   Consumer<Item> onBroken) {
        // Returns only the wear still allowed, which stops one point short of breaking.
        return RelicDurability.cap(stack, amount);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // Only magisteel ingots repair it, whatever the kind.
        return RelicDurability.repairs(repair);
    }
}
