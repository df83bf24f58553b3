/*
 * Adds a single-shot pistol whose chamber holds one round, stored as that round's item registry id
 * in the gun's data. NEXT holds the earliest game time for the next shot. Using the item fires on
 * the server through fireHand, which spends the chambered round and spawns the shot. A round of
 * the origin type flags the projectile with setOrigin. reload fills every empty Contender in
 * either hand from the inventory and then puts the Contender item on cooldown, which also blocks
 * unforced firing.
 */
package org.cyvitix.fate_tensura_addon.item.emiyaassassin;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Thompson Contender: single-shot, one chambered round at a time. */
public class ContenderItem extends GunItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public static final float DAMAGE = 45.0F;
    public static final float SPEED  = 8.0F;
    public static final float SPREAD = 0.2F;
    /**
     * FIRE_COOLDOWN is added to the shot's game time and stored as NEXT. RELOAD_TICKS is an item
     * cooldown shared by every Contender the player has.
     */
    public static final int FIRE_COOLDOWN = 10;
    public static final int RELOAD_TICKS = 25;

    private static final String CHAMBER = "chamber", NEXT = "next";

    public ContenderItem() {
        super(new Item.Properties());
    }

    /** The chambered round, or {@code ItemStack.EMPTY}. */
    public static ItemStack chambered(ItemStack stack) {
        // An absent key reads as an empty string, which means nothing is chambered. The returned
        // stack is rebuilt from the registry id each call.
        String id = data(stack).getString(CHAMBER);
        if (id.isEmpty()) return ItemStack.EMPTY;
        var item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(id));
        return new ItemStack(item);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without firing; the server decides the real outcome.
        if (level.isClientSide()) return InteractionResultHolder.consume(stack);
        return fireHand(player, hand)
                ? InteractionResultHolder.consume(stack)
                : InteractionResultHolder.fail(stack);
    }

    /** Fires the Contender in {@code hand}; returns true if it fired. */
    public static boolean fireHand(Player player, InteractionHand hand) {
        return fireHand(player, hand, false);
    }

    /** As {@link #fireHand(Player, InteractionHand)}; {@code forced} skips the cooldown and fire-rate checks, the round is still spent. */
    public static boolean fireHand(Player player, InteractionHand hand, boolean forced) {
        ItemStack gun = player.getItemInHand(hand);
        // && binds tighter than ||: a non-Contender always fails, while the cooldown matters only
        // when not forced.
        if (!(gun.getItem() instanceof ContenderItem) || !forced && player.getCooldowns().isOnCooldown(gun.getItem())) return false;
        var level = player.level();
        var now = level.getGameTime();
        // fire-rate gate: no shot before the stored next-shot time
        if (!forced && data(gun).getLong(NEXT) > now) return false;
        boolean free = player.getAbilities().instabuild;
        // Creative players may fire with an empty chamber.
        if (chambered(gun).isEmpty() && !free) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.5F);
            return false;
        }
        // Read before the chamber is cleared below.
        boolean origin = chambered(gun).is(KiritsuguItems.ORIGIN_ROUND.get());
        write(gun, d -> {
            // Creative shots keep the chambered round.
            if (!free) d.remove(CHAMBER);
            d.putLong(NEXT, now + FIRE_COOLDOWN);
        });
        // each hand fires from its own side of the body
        boolean right = hand == InteractionHand.MAIN_HAND == (player.getMainArm() == net.minecraft.world.entity.HumanoidArm.RIGHT);
        shoot(player, DAMAGE, SPEED, SPREAD, AllSounds.CONTENDER_SHOT.get(), 1.0F, right ? 0.15 : -0.15)
                .setOrigin(origin);
        player.swing(hand, true);
        // heavy recoil
        GunRecoil.shot(player, 12, 0.5, false);
        return true;
    }

    public static void reload(net.minecraft.server.level.ServerPlayer player) {
        // Reloading during the cooldown of a previous reload does nothing.
        if (player.getCooldowns().isOnCooldown(KiritsuguItems.THOMPSON_CONTENDER.get())) return;
        // Sneaking picks origin rounds; otherwise Springfield rounds are loaded.
        net.minecraft.world.item.Item round = player.isShiftKeyDown()
                ? KiritsuguItems.ORIGIN_ROUND.get()
                : KiritsuguItems.SPRINGFIELD_ROUND.get();
        int loaded = 0;
        boolean any = false;
        // Hands are visited main hand first. Each empty Contender takes one round, and running out
        // stops before the off hand is loaded.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack gun = player.getItemInHand(hand);
            if (gun.getItem() instanceof ContenderItem && chambered(gun).isEmpty()) {
                any = true;
                if (!take(player, round, 1)) break;
                write(gun, d -> d.putString(CHAMBER, net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(round).toString()));
                loaded++;
            }
        }
        // With no empty Contender the grey "loaded" message shows. Otherwise a red message names
        // the missing round type.
        if (loaded == 0) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(!any
                    ? "item.fate_tensura_addon.thompson_contender.loaded"
                    : (player.isShiftKeyDown()
                    ? "item.fate_tensura_addon.thompson_contender.no_origin"
                    : "item.fate_tensura_addon.thompson_contender.no_rounds"))
                    .withStyle(any ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.GRAY), true);
            return;
        }
        // Applied only when at least one gun was loaded. It also blocks unforced fireHand calls
        // for 25 ticks.
        player.getCooldowns().addCooldown(KiritsuguItems.THOMPSON_CONTENDER.get(), RELOAD_TICKS);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    @Override
    protected net.minecraft.network.chat.Component ammoLine(ItemStack stack) {
        // Shows the chambered round's display name, or an empty-chamber line.
        ItemStack round = chambered(stack);
        return round.isEmpty()
                ? net.minecraft.network.chat.Component.translatable(
                "item.fate_tensura_addon.thompson_contender.empty").withStyle(net.minecraft.ChatFormatting.GRAY)
                : net.minecraft.network.chat.Component.translatable(
                "item.fate_tensura_addon.thompson_contender.chambered", round.getHoverName())
                .withStyle(net.minecraft.ChatFormatting.GRAY);
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
