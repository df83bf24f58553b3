/*
 * Implements a revolver that keeps its loaded count in the stack's data tag, together with a
 * next-shot game tick and an initialized flag. use sends server-side clicks to fire. fire checks
 * the item cooldown and the per-stack next tick, spends a round, shoots through the inherited
 * helpers and applies recoil. Once the cylinder reaches zero, fire calls reload, which refills
 * each revolver in either hand behind an energy check and puts the item on a cooldown that also
 * blocks firing. ammoLine formats the count as rounds out of CYLINDER.
 */
package org.cyvitix.fate_tensura_addon.item.ryouma;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.item.emiyaassassin.GunItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.GunRecoil;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Six-round revolver. Each pull fires one round; reloading refills the cylinder and costs
 * {@link #MP_PER_ROUND} magicule per missing round (free in creative).
 */
public class RevolverItem extends GunItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public static final float DAMAGE = 14F;
    public static final float SPEED = 6F;
    public static final float SPREAD = 0.6F;
    public static final int CYLINDER = 6;
    /**
     * fire stores now + 6 in NEXT, so a shot at game tick 100 blocks the same stack until tick
     * 106.
     */
    public static final int FIRE_COOLDOWN = 6;
    /**
     * Item cooldown set by reload, and fire refuses while it runs, so a reload locks out shooting
     * for 40 ticks.
     */
    public static final int RELOAD_TICKS = 40;
    public static final double MP_PER_ROUND = 50.0;

    private static final String ROUNDS = "rounds";
    private static final String NEXT = "next";
    /**
     * Marks a stack whose ROUNDS value is meaningful. CompoundTag.getInt returns 0 for a missing
     * key, so without this flag a fresh revolver would read as empty.
     */
    private static final String INIT = "init";

    public RevolverItem() {
        super(new Item.Properties().rarity(Rarity.EPIC));
    }

    /** Loaded rounds; a never-used cylinder reads full even if NBT is missing. */
    public static int rounds(ItemStack stack) {
        CompoundTag d = data(stack);
        return d.getBoolean(INIT) ? d.getInt(ROUNDS) : CYLINDER;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client never fires and always reports consume; only the server's fire result chooses
        // between consume and fail.
        if (level.isClientSide()) return InteractionResultHolder.consume(stack);
        return fire(player, hand) ? InteractionResultHolder.consume(stack) : InteractionResultHolder.fail(stack);
    }

    /** Pull the trigger. Returns whether a round left the gun. Server-side. */
    public static boolean fire(Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        if (!(gun.getItem() instanceof RevolverItem) || player.getCooldowns().isOnCooldown(gun.getItem())) return false;

        long now = player.level().getGameTime();
        // NEXT is per stack and separate from the item cooldown that reload sets. A missing NEXT
        // reads 0 and never blocks.
        if (data(gun).getLong(NEXT) > now) return false;

        int left = rounds(gun);
        // In creative mode an empty cylinder still fires, and the count stays unchanged.
        if (left <= 0 && !player.getAbilities().instabuild) {
            // Dry click.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.6F);
            return false;
        }

        // Spend the round before shooting.
        write(gun, d -> {
            d.putBoolean(INIT, true);
            d.putInt(ROUNDS, player.getAbilities().instabuild ? left : left - 1);
            d.putLong(NEXT, now + FIRE_COOLDOWN);
        });
        // True when the gun is on the player's right: main hand with a right main arm, or off hand
        // with a left main arm. The sign of shoot's last argument follows that side.
        boolean right = (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        shoot(player, DAMAGE, SPEED, SPREAD, AllSounds.CONTENDER_SHOT.get(), 1.45f, right ? 0.15 : -0.15);
        player.swing(hand, true);
        GunRecoil.shot(player, FIRE_COOLDOWN, 0.25, false);

        // rounds is re-read after the write, so this runs after the last round goes (1 to 0) and
        // also after a creative shot from an empty cylinder.
        if (rounds(gun) <= 0 && player instanceof ServerPlayer sp) reload(sp); // reload automatically when empty
        return true;
    }

    /** Reload every revolver in the player's hands that isn't on cooldown. Server-side.
     *  Each gun is checked and paid for separately: {@link #MP_PER_ROUND} per missing round. */
    public static void reload(ServerPlayer player) {
        boolean reloaded = false;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack gun = player.getItemInHand(hand);
            // The cooldown test is skipped once a gun has been reloaded in this call. Cooldowns
            // are per item type, so the first reload's cooldown would otherwise block the revolver
            // in the other hand.
            if (!(gun.getItem() instanceof RevolverItem) || (!reloaded && player.getCooldowns().isOnCooldown(gun.getItem()))) continue;
            // Example: 2 rounds left gives missing 4 and an energy check for 4 × 50 = 200
            // magicule.
            int missing = CYLINDER - rounds(gun);
            if (missing <= 0) {
                player.displayClientMessage(Component.translatable(
                        "item.fate_tensura_addon.ryouma_revolver.full").withStyle(ChatFormatting.GRAY), true);
                continue;
            }
            // A gun that fails this check keeps its rounds, gets no cooldown and plays no sound,
            // and the other hand is still tried.
            if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, missing * MP_PER_ROUND))
                continue; // not enough energy to reload this gun
            write(gun, d -> {
                d.putBoolean(INIT, true);
                d.putInt(ROUNDS, CYLINDER);
            });
            player.getCooldowns().addCooldown(gun.getItem(), RELOAD_TICKS);
            reloaded = true;
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 1f, 1.3f);
        }
    }

    @Override
    protected Component ammoLine(ItemStack stack) {
        return Component.translatable("item.fate_tensura_addon.ryouma_revolver.rounds", rounds(stack), CYLINDER)
                .withStyle(ChatFormatting.GRAY);
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
