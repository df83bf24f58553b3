/*
 * Adds a full-auto gun whose magazine state, round count and reload progress are all kept in the
 * stack's data through data and write. Holding use fires one shot every INTERVAL ticks from
 * onUseTick. When dual-wielding, the off-hand gun fires from its own trigger, which offTrigger
 * sets and tickOffhand reads; tickOffhand has to be called every tick for each player. startReload
 * stamps the game time and a reload mode on the gun. inventoryTick then advances the reload: it
 * ejects after SLIDE ticks and inserts after SLIDE (IN) or GAP + SLIDE (SWAP) ticks. Magazines are
 * separate items that carry their own round count.
 */
package org.cyvitix.fate_tensura_addon.item.emiyaassassin;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Calico M950: full-auto, 50-round magazine. */
public class CalicoItem extends GunItem implements GeoItem {
    public static final float DAMAGE = 5.0F;
    public static final float SPEED  = 6.0F;
    public static final float SPREAD = 2.5F;

    /** Ticks between shots while the trigger is held. */
    public static final int INTERVAL = 2;

    /** Ticks to eject or insert a magazine. */
    public static final int SLIDE = 10;

    /** Extra ticks a magazine swap takes over a plain eject or insert. */
    public static final int GAP = 16;

    /** reload modes (0 = not reloading). */
    public static final int OUT = 1, SWAP = 2, IN = 3;

    private static final String ROUNDS = "rounds", MAG = "mag", RELOAD_AT = "reload_at",
            RELOAD_MODE = "reload_mode", EJECTED = "ejected";
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Ticks within which shots from both guns count as one volley. */
    public static final int TOGETHER = 6;
    /**
     * These keys live in the entity's persistent data and hold the game time of each hand's last
     * shot.
     */
    private static final String LAST_MAIN = "fate_calico_main";
    private static final String LAST_OFF = "fate_calico_off";

    public CalicoItem() {
        super(new Item.Properties());
    }

    /**
     * Missing keys read as 0 or false, so a fresh gun starts with no magazine and no rounds.
     */
    public static int rounds(ItemStack stack) { return data(stack).getInt(ROUNDS); }
    public static boolean hasMagazine(ItemStack stack) { return data(stack).getBoolean(MAG); }
    public static long reloadAt(ItemStack stack) { return data(stack).getLong(RELOAD_AT); }
    public static int reloadMode(ItemStack stack) { return data(stack).getInt(RELOAD_MODE); }
    /**
     * Example: SWAP gives 16 + 10 = 26 ticks, while OUT and IN give 10.
     */
    public static int reloadTicks(int mode) { return mode == SWAP ? GAP + SLIDE : SLIDE; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (reloadMode(stack) != 0) return InteractionResultHolder.fail(stack);
        // Creative players can start firing with an empty gun; others get a dry click and no use.
        if (rounds(stack) <= 0 && !player.getAbilities().instabuild) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.8F);
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand); // hold to fire
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (level.isClientSide()) return;
        // Elapsed use time is 72000 minus remaining, and a shot goes off only on multiples of
        // INTERVAL. A failed shot ends the use, so an empty gun stops firing by itself.
        if ((getUseDuration(stack, entity) - remaining) % INTERVAL != 0) return;
        if (!fireOnce(entity, stack, entity.getUsedItemHand())) entity.releaseUsingItem();
    }

    /** Players holding the off-hand trigger while dual-wielding. */
    private static final java.util.Set<java.util.UUID> OFF_TRIGGER = new java.util.HashSet<>();

    /**
     * Fires one shot from the Calico in {@code stack} held in {@code hand}. Returns false (with a dry click)
     * when the gun is empty or reloading; callers stop firing on false.
     */
    public static boolean fireOnce(LivingEntity entity, ItemStack stack, InteractionHand hand) {
        var level = entity.level();
        boolean free = entity instanceof Player p && p.getAbilities().instabuild;
        int rounds = rounds(stack);
        // A reload in progress blocks firing even for creative players; only the empty check is
        // waived for them.
        if (reloadMode(stack) != 0 || (rounds <= 0 && !free)) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.8F);
            return false;
        }
        // Creative shots leave the round count unchanged.
        if (!free) write(stack, d -> d.putInt(ROUNDS, rounds - 1));
        boolean dual = dual(entity);
        // True when the firing hand is on the body's right. Example: an off-hand shot with a left
        // main arm is on the right, giving a +0.25 offset when dual-wielding.
        boolean right = hand == InteractionHand.MAIN_HAND
                == (entity.getMainArm() == net.minecraft.world.entity.HumanoidArm.RIGHT);
        // dual wield: each Calico fires from its own side of the body, with wider spread
        shoot(entity, DAMAGE, SPEED, dual ? SPREAD + 1.5F : SPREAD, AllSounds.CALICO_SHOT.get(), 1.0F,
                dual ? (right ? 0.25 : -0.25) : 0.0);
        // both guns fired within TOGETHER ticks of each other count as one volley with heavier recoil
        long now = level.getGameTime();
        // Each shot records its hand's time first, then reads the other hand's time.
        net.minecraft.nbt.CompoundTag cd = entity.getPersistentData();
        cd.putLong(hand == InteractionHand.MAIN_HAND ? LAST_MAIN : LAST_OFF, now);
        // Example: main hand fires at tick 100 and off hand at tick 103; 3 is at most 6, so the
        // off-hand shot counts as a volley and gets the heavier recoil call.
        boolean together = dual && now
                - cd.getLong(hand == InteractionHand.MAIN_HAND ? LAST_OFF : LAST_MAIN) <= TOGETHER;
        if (together) GunRecoil.shot(entity, 8, 0.5, true);
        else GunRecoil.shot(entity, 6, 0.5, false);
        return true;
    }

    /**
     * Any two Calicos count, whatever their ammo or reload state.
     */
    public static boolean dual(LivingEntity e) {
        return e.getMainHandItem().getItem() instanceof CalicoItem && e.getOffhandItem().getItem() instanceof CalicoItem;
    }

    /** Sets or clears the off-hand trigger; it only arms while dual-wielding. */
    public static void offTrigger(net.minecraft.server.level.ServerPlayer player, boolean down) {
        // Pressing while not dual-wielding clears the trigger rather than arming it.
        if (down && dual(player)) OFF_TRIGGER.add(player.getUUID());
        else OFF_TRIGGER.remove(player.getUUID());
    }

    /** Fires the off-hand Calico at the shot interval while its trigger is held. */
    public static void tickOffhand(net.minecraft.server.level.ServerPlayer player) {
        if (!OFF_TRIGGER.contains(player.getUUID())) return;
        // The trigger is dropped once the player stops dual-wielding or dies, so it does not stay
        // armed.
        if (!dual(player) || !player.isAlive()) {
            OFF_TRIGGER.remove(player.getUUID());
            return;
        }
        // Timing uses the player's tickCount, independent of the main-hand use counter, so the two
        // guns need not fire on the same ticks.
        if (player.tickCount % INTERVAL != 0) return;
        // A dry shot disarms the trigger, so the player must press again after reloading.
        if (!fireOnce(player, player.getOffhandItem(), InteractionHand.OFF_HAND)) OFF_TRIGGER.remove(player.getUUID());
    }

    /** Starts a reload: eject, swap or insert a magazine depending on the gun and the inventory. */
    public static void startReload(net.minecraft.server.level.ServerPlayer player, ItemStack gun) {
        if (reloadMode(gun) != 0) return;
        ItemStack best = fullest(player);
        // Example: with 12 rounds loaded, a 50-round magazine gives SWAP. A 10-round best leaves
        // in false, so the current magazine is just ejected (OUT). With no magazine loaded and
        // none in the inventory, mode is 0.
        boolean in = !best.isEmpty() && (!hasMagazine(gun) || MagazineItem.rounds(best) > rounds(gun));
        int mode = hasMagazine(gun) ? (in ? SWAP : OUT) : (in ? IN : 0);
        if (mode == 0) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "item.fate_tensura_addon.calico_m950.no_magazine").withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        // An ongoing held use of this gun is stopped so firing does not continue across the
        // reload.
        if (player.isUsingItem() && player.getUseItem() == gun) player.releaseUsingItem();
        long now = player.level().getGameTime();
        write(gun, d -> {
            d.putLong(RELOAD_AT, now);
            d.putInt(RELOAD_MODE, mode);
            // EJECTED is cleared so the eject step of this reload runs exactly once.
            d.remove(EJECTED);
        });
        sound(player, mode == IN ? SoundEvents.CROSSBOW_LOADING_START.value() : SoundEvents.IRON_TRAPDOOR_OPEN, 1.7F);
    }

    @Override
    public void inventoryTick(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        int mode = reloadMode(stack);
        // Reloads advance only on the server and only for player holders.
        if (mode == 0 || level.isClientSide() || !(entity instanceof Player player)) return;
        // Compares stack identity, so another Calico in the other hand does not count as this gun
        // being held.
        boolean held = player.getMainHandItem() == stack || player.getOffhandItem() == stack;
        long t = level.getGameTime() - reloadAt(stack);
        // For SWAP, if the old magazine is already out, the gun is left empty. Any other cancelled
        // reload keeps the magazine state it had.
        if (!held) { // the reload is cancelled once the gun leaves the hands
            if (mode == SWAP && data(stack).getBoolean(EJECTED)) write(stack, d -> d.putBoolean(MAG, false));
            clear(stack);
            return;
        }
        // At tick 10 the current rounds go into a new magazine item, which is placed in the
        // inventory or dropped if it does not fit. The gun's round count is zeroed and OUT
        // finishes here.
        if ((mode == OUT || mode == SWAP) && t >= SLIDE && !data(stack).getBoolean(EJECTED)) {
            ItemStack old = MagazineItem.withRounds(rounds(stack));
            if (!player.getInventory().add(old)) player.drop(old, false);
            write(stack, d -> { d.putBoolean(EJECTED, true); d.putInt(ROUNDS, 0); });
            if (mode == OUT) { write(stack, d -> d.putBoolean(MAG, false)); clear(stack); return; }
        }
        // && binds tighter than ||. The magazine is picked again at insert time, so changes to the
        // inventory during the reload are honoured; if none is left, the gun ends with no
        // magazine.
        if (mode == IN && t >= SLIDE || mode == SWAP && t >= GAP + SLIDE) {
            ItemStack best = fullest(player);
            if (best.isEmpty()) {
                write(stack, d -> d.putBoolean(MAG, false));
            } else {
                int loaded = MagazineItem.rounds(best);
                // Consumes one magazine item; its rounds were read just before.
                best.shrink(1);
                write(stack, d -> {
                    d.putInt(ROUNDS, loaded);
                    d.putBoolean(MAG, true);
                });
                sound(player, SoundEvents.CROSSBOW_LOADING_END.value(), 1.3F);
            }
            clear(stack);
        } else if (mode == SWAP && t == GAP) {
            sound(player, SoundEvents.CROSSBOW_LOADING_START.value(), 1.5F);
        }
    }

    private static void clear(ItemStack stack) {
        write(stack, d -> {
            d.remove(RELOAD_AT);
            d.remove(RELOAD_MODE);
            d.remove(EJECTED);
        });
    }

    /**
     * Scans only the main inventory list. A magazine must have strictly more rounds than the
     * current best, so empty magazines are never picked and ties keep the earliest slot.
     */
    private static net.minecraft.world.item.ItemStack fullest(Player player) {
        net.minecraft.world.item.ItemStack best = net.minecraft.world.item.ItemStack.EMPTY;
        for (var s : player.getInventory().items)
            if (s.is(KiritsuguItems.CALICO_MAGAZINE.get())
                    && MagazineItem.rounds(s) > Math.max(0, MagazineItem.rounds(best))) best = s;
        return best;
    }

    private static void sound(Player player, net.minecraft.sounds.SoundEvent sound, float pitch) {
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                sound, SoundSource.PLAYERS, 0.9F, pitch);
    }

    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }

    @Override
    protected net.minecraft.network.chat.Component ammoLine(ItemStack stack) {
        // The shown capacity is fixed at 50 rounds.
        return hasMagazine(stack)
                ? net.minecraft.network.chat.Component.translatable(
                "item.fate_tensura_addon.calico_m950.rounds", rounds(stack), 50)
                .withStyle(net.minecraft.ChatFormatting.GRAY)
                : net.minecraft.network.chat.Component.translatable(
                "item.fate_tensura_addon.calico_m950.empty").withStyle(net.minecraft.ChatFormatting.GRAY);
    }

    @Override public boolean isBarVisible(ItemStack stack) { return hasMagazine(stack); }
    /**
     * Scales to the 13-pixel bar. Example: 25 rounds gives 6.5, which rounds to 7.
     */
    @Override public int getBarWidth(ItemStack stack) { return Math.round(13.0F * rounds(stack) / 50.0F); }
    @Override public int getBarColor(ItemStack stack) { return 0xD9B44A; }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }



}
