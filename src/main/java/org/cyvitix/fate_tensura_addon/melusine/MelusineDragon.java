/*
 * Tracks a Melusine form (none, changing, dragon, Albion) as an int kept in entity persistent
 * data, or read from the servant entity itself, and pushes changes to clients with a Form payload.
 * begin starts a 40-tick transformation, and tick draws the ring particles and calls become once
 * the deadline passes. become grants flight, swaps Innocence Arondight for the two Ray Horizon
 * lances and plays the arrival effects. In dragon form tick reapplies flight and the attack and
 * armor modifiers once a second; revert removes them, unless the lock flag holds the player in
 * dragon form.
 */
package org.cyvitix.fate_tensura_addon.melusine;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.melusine.AlbionSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.MelusineServantEntity;
import org.cyvitix.fate_tensura_addon.item.melusine.InnocenceArondightItem;
import org.cyvitix.fate_tensura_addon.network.MelusinePayloads;
import org.cyvitix.fate_tensura_addon.race.servant.melusine.MelusineRace;
import org.cyvitix.fate_tensura_addon.registry.melusine.MelusineItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Melusine 的龙形：形态存取与同步、变身过程、龙形期间的飞行与属性加成，以及解除变身。
 */
public final class MelusineDragon {

    /* ---- 形态 ---- */
    public static final int NONE = 0;
    /**
     * The values are ordered: dragon() treats anything at DRAGON or above, ALBION included, as
     * dragon.
     */
    public static final int CHANGING = 1;   // 变身中
    public static final int DRAGON = 2;     // 龙形
    public static final int ALBION = 3;     // Albion 形态

    /**
     * Measured in game ticks; begin adds it to the game time to get the deadline stored under
     * UNTIL.
     */
    public static final int TRANSFORM = 40; // 变身仪式 2 秒
    public static final float FLY_SPEED = 0.08f; // 默认为 0.05
    /**
     * RGB triples in the 0 to 1 range, fed to FateColoredParticleOptions.
     */
    public static final Vector3f BLACK = new Vector3f(0.12f, 0.12f, 0.22f);
    public static final Vector3f CYAN = new Vector3f(0.3f, 0.85f, 1.0f);

    private static final String FORM = "fate_mel_form";
    private static final String UNTIL = "fate_mel_until";
    /** 锁定标记：锁定时解除变身只回到龙形。 */
    private static final String LOCK = "fate_mel_albion";
    /**
     * Fixed modifier ids let tick update the same modifier in place and revert remove it by id.
     */
    private static final ResourceLocation ATTACK = id("ray_horizon_attack");
    private static final ResourceLocation ARMOR = id("ray_horizon_armor");

    private MelusineDragon() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /* ---- 持久化（玩家存于 PersistentData 的 PlayerPersisted 子标签） ---- */

    private static CompoundTag data(LivingEntity e) {
        // For a player the form lives in a PlayerPersisted subtag; getCompound returns a fresh
        // detached tag when that subtag is absent, which is why every change goes back through
        // write.
        return e instanceof Player
                ? e.getPersistentData().getCompound("PlayerPersisted")
                : e.getPersistentData();
    }

    private static void write(LivingEntity e, CompoundTag tag) {
        // Non-players need no write-back, because data returned their persistent tag itself and it
        // was edited in place.
        if (e instanceof Player) e.getPersistentData().put("PlayerPersisted", tag);
    }

    public static int form(LivingEntity e) {
        // Servant entities report their form from themselves rather than from persistent data.
        if (e instanceof MelusineServantEntity servant) return servant.form();
        return data(e).getInt(FORM);
    }

    public static boolean dragon(LivingEntity e) {
        return form(e) >= DRAGON;
    }

    /** 变身中或龙形时为真。 */
    public static boolean winged(LivingEntity e) {
        int f = form(e);
        // ALBION is excluded here even though dragon() includes it.
        return f == CHANGING || f == DRAGON;
    }

    public static boolean albion(LivingEntity e) {
        return form(e) == ALBION;
    }

    public static boolean locked(LivingEntity player) {
        return data(player).getBoolean(LOCK);
    }

    /**
     * 直接设定形态并同步；{@code lock=true} 时同时写入锁定标记。
     */
    public static void setForm(ServerPlayer player, int form, boolean lock) {
        CompoundTag data = data(player);
        // The lock is only ever set here; within this class it is cleared only in tick, once the
        // player stops being a Melusine.
        if (lock) data.putBoolean(LOCK, true);
        write(player, data);
        set(player, form, 0);
    }

    public static boolean changing(LivingEntity e) {
        return form(e) == CHANGING;
    }

    /**
     * 只写入形态，不同步。
     */
    public static void accept(LivingEntity e, int form) {
        CompoundTag data = data(e);
        data.putInt(FORM, form);
        write(e, data);
    }

    private static void set(LivingEntity e, int form, long until) {
        CompoundTag data = data(e);
        data.putInt(FORM, form);
        // UNTIL only matters in CHANGING; every other form stores 0.
        data.putLong(UNTIL, until);
        write(e, data);
        sync(e);
    }

    /** 将当前形态发给追踪该实体的玩家及其自身（仅服务端）。 */
    public static void sync(LivingEntity e) {
        // Only the server sends; on a client-side entity the call does nothing.
        if (e.level().isClientSide()) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(e, new MelusinePayloads.Form(e.getId(), form(e)));
    }

    /**
     * 龙形时对特性的覆写：拥有 DRAGON，失去 FAIRY_KNIGHT 与 ROUND_TABLE_KNIGHT；其余及非龙形返回 null（不覆写）。
     */
    @Nullable
    public static Boolean trait(LivingEntity e, FateTrait trait) {
        // The nullable Boolean lets callers tell no override (null) from an explicit false; ALBION
        // also counts as dragon here.
        if (!dragon(e)) return null;
        return switch (trait) {
            case DRAGON -> Boolean.TRUE;
            case ROUND_TABLE_KNIGHT, FAIRY_KNIGHT -> Boolean.FALSE;
            default -> null;
        };
    }

    /* ---- 变身仪式：2 秒龙环后成龙 ---- */

    public static void begin(ServerPlayer player) {
        // The deadline is 40 ticks past the current game time, and set syncs it; the growl and
        // action-bar message play once here, and tick does the rest.
        ServerLevel level = player.serverLevel();
        set(player, CHANGING, level.getGameTime() + TRANSFORM);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 1.2f, 1.4f);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.melusine.dragon.begin")
                .withStyle(ChatFormatting.DARK_AQUA), true);
    }

    public static void tick(ServerPlayer player) {
        int form = form(player);
        if (form == NONE) return;
        if (!MelusineRace.isMelusine(player)) { // 不再是 Melusine：清除锁定并解除变身
            CompoundTag data = data(player);
            // The lock has to go first, because revert on a locked player stops at DRAGON instead
            // of NONE.
            data.remove(LOCK);
            write(player, data);
            revert(player);
            return;
        }
        // Albion returns before the dragon upkeep below, so the once-a-second flight and modifier
        // checks do not run in that form.
        if (form == ALBION) {
            if (!AlbionSkill.active(player)) set(player, DRAGON, 0); // Albion 技能结束 → 回到龙形
            return;
        }
        ServerLevel level = player.serverLevel();
        if (form == CHANGING) {
            // Ticks left before the deadline; a late tick can make it negative, and any value at
            // or below 0 completes the change.
            long left = data(player).getLong(UNTIL) - level.getGameTime();
            if (player.tickCount % 2 == 0) {
                // The rings turn 0.5 radians per tick and are spaced a third of a turn apart; the
                // first is cyan and the other two black.
                double angle = player.tickCount * 0.5;
                for (int k = 0; k < 3; k++) { // 三重龙环，随进度上升
                    double a = angle + k * Math.PI * 2 / 3;
                    double radius = 1.2;
                    // Height grows with progress: left 40 gives y + 0, left 20 gives y + 1.1, and
                    // left 0 gives y + 2.2.
                    level.sendParticles(new FateColoredParticleOptions(
                                    AllParticles.FATE_GLOW_SOFT.get(), k == 0 ? CYAN : BLACK, 1.2f),
                            player.getX() + Math.cos(a) * radius,
                            player.getY() + (TRANSFORM - left) / 40.0 * 2.2,
                            player.getZ() + Math.sin(a) * radius, 1, 0, 0, 0, 0);
                }
            }
            if (left <= 0) become(player);
            return;
        }
        // 龙形：每秒校正飞行能力与属性加成
        if (player.tickCount % 20 == 0) {
            // Abilities are touched only when something else changed them, so onUpdateAbilities is
            // not sent every second.
            if (!player.getAbilities().mayfly || player.getAbilities().getFlyingSpeed() != FLY_SPEED) {
                player.getAbilities().mayfly = true;
                player.getAbilities().setFlyingSpeed(FLY_SPEED);
                player.onUpdateAbilities();
            }
            // +25% 攻击伤害 / +4 护甲
            modifier(player, Attributes.ATTACK_DAMAGE, ATTACK, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            // Both modifiers are reissued each second under fixed ids, so they replace rather than
            // stack.
            modifier(player, Attributes.ARMOR, ARMOR, 4.0, AttributeModifier.Operation.ADD_VALUE);
        }
        if (player.getAbilities().flying && player.tickCount % 3 == 0) {
            for (ServerPlayer viewer : level.players()) { // 飞行拖尾：只发给 64 格内的其他玩家
                // The distance is compared squared against 64 squared, and the player itself is
                // skipped.
                if (viewer != player && viewer.distanceToSqr(player) < 64 * 64) {
                    // Sending per viewer, with the override-limiter flag false, limits the trail
                    // to those nearby players.
                    level.sendParticles(viewer, new FateColoredParticleOptions(
                            AllParticles.FATE_GLOW_SOFT.get(), CYAN, 0.6f), false,
                            player.getX(), player.getY() + 1.2, player.getZ(), 2, 0.6, 0.3, 0.6, 0);
                }
            }
        }
    }

    private static void become(ServerPlayer player) {
        // Flight is granted here at once rather than waiting up to a second for tick's periodic
        // check.
        ServerLevel level = player.serverLevel();
        set(player, DRAGON, 0);

        // 飞行
        player.getAbilities().mayfly = true;
        player.getAbilities().setFlyingSpeed(FLY_SPEED);
        player.onUpdateAbilities();

        // 换上 Ray Horizon
        lances(player);

        // 登场效果
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 1.4f),
                player.getX(), player.getY(1), player.getZ(), 40, 1.2, 1.2, 1.2, 0.15);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), BLACK, 2.0f),
                player.getX(), player.getY(0.6), player.getZ(), 30, 1.5, 1.0, 1.5, 0.05);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.5f, 0.8f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 1f, 1.1f);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.melusine.dragon.done")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
    }

    /**
     * 背包中的第一件 Innocence Arondight 原地换成突刺，其余及副手中的移除；找不到则突刺放入背包（满则掉落）。
     * 斩击放进空的副手，否则放入背包（满则掉落）。
     */
    private static void lances(ServerPlayer player) {
        Inventory inv = player.getInventory();
        ItemStack pierce = new ItemStack(MelusineItems.RAY_HORIZON_PIERCE.get());
        ItemStack slash = new ItemStack(MelusineItems.RAY_HORIZON_SLASH.get());
        boolean placed = false;
        // Trace: Arondights in slots 3 and 7 make slot 3 the pierce lance and clear slot 7; placed
        // is then true, so no extra pierce is added below.
        for (int i = 0; i < inv.items.size(); i++) { // 首件换突刺，余件移除
            if (inv.items.get(i).getItem() instanceof InnocenceArondightItem) {
                inv.items.set(i, placed ? ItemStack.EMPTY : pierce);
                placed = true;
            }
        }
        // An Arondight in the offhand is cleared first, so the slash lance can take that slot two
        // steps later.
        if (inv.offhand.get(0).getItem() instanceof InnocenceArondightItem) inv.offhand.set(0, ItemStack.EMPTY);
        // inv.add returns false when the stack does not fit, and the lance is then dropped at the
        // player.
        if (!placed && !inv.add(pierce)) player.drop(pierce, false);
        if (inv.offhand.get(0).isEmpty()) inv.offhand.set(0, slash);
        else if (!inv.add(slash)) player.drop(slash, false);
    }

    /* ---- 解除变身 ---- */

    public static void revert(ServerPlayer player) {
        if (form(player) == NONE) return;
        if (locked(player)) { // 锁定时只回到龙形
            // A CHANGING or ALBION player is moved straight to DRAGON here, skipping the ring;
            // flight and modifiers are left as they are.
            if (form(player) != DRAGON) set(player, DRAGON, 0);
            return;
        }
        set(player, NONE, 0);
        if (!player.isCreative() && !player.isSpectator()) { // 创造与旁观模式保留飞行
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
        }
        // 0.05 is the default flying speed, and it is restored in every game mode.
        player.getAbilities().setFlyingSpeed(0.05f);
        player.onUpdateAbilities();
        // An amount of 0 makes modifier remove the ids that tick added.
        modifier(player, Attributes.ATTACK_DAMAGE, ATTACK, 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modifier(player, Attributes.ARMOR, ARMOR, 0, AttributeModifier.Operation.ADD_VALUE);
    }

    /** 数值为 0 时移除修饰符，否则添加或更新临时修饰符。 */
    private static void modifier(LivingEntity e, Holder<Attribute> attr, ResourceLocation id,
                                 double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = e.getAttribute(attr);
        // An entity lacking the attribute is skipped.
        if (instance == null) return;
        // addOrUpdateTransientModifier replaces any modifier with the same id, so repeated calls
        // keep one copy; transient modifiers are not saved, and tick's periodic reapplication
        // restores them.
        if (amount == 0) instance.removeModifier(id);
        else instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
    }
}
