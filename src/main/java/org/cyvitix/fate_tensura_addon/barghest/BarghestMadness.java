package org.cyvitix.fate_tensura_addon.barghest;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts;
import org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Barghest Madness - hunger of the personal skill {@link PersonalFateSkill#BARGHEST_MAD_ENHANCEMENT}.
 *
 * <p>Feed interval is 24000 ticks. Creative and spectator players are not affected, and the
 * Avalon gift "barghest" holds the hunger where it is.
 *
 * <ul>
 *   <li><b>1/2 interval</b> - chat warning (stronger wording when no subordinate is near).</li>
 *   <li><b>Full interval</b> - madness: effect {@link AllEffects#BARGHEST_MADNESS}, the best
 *       weapon is auto-selected and locked, skill activation and most interaction are blocked.</li>
 *   <li><b>Madness ends on its own</b> after 1200 ticks without any other living entity within
 *       16 blocks.</li>
 *   <li><b>Kill = feed</b>, but only for own subordinates, and only at least 6000 ticks after they
 *       were first seen as the player's subordinate.</li>
 * </ul>
 *
 * <p>All stamps use the player's own hunger clock, advanced by the level's day time.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class BarghestMadness {
    private BarghestMadness() {
    }

    /** Blocks skill activation while the madness effect is active. */
    public static void init() {
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            if (entity.hasEffect(AllEffects.BARGHEST_MADNESS)) {
                if (entity instanceof Player player && !player.level().isClientSide()) {
                    player.displayClientMessage(Component.translatable("fate_tensura_addon.barghest.madness.no_skill")
                            .withStyle(ChatFormatting.DARK_RED), true);
                }
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }

    /*
     * Skill/effect-activation locks
     */

    private static final String CLOCK = "fate_bg_clock";
    private static final String LAST_DAY = "fate_bg_last_day";
    private static final String SLOT = "fate_bg_slot";

    public static final long INTERVAL = 24000L;
    public static final long MIN_OWNED = 6000L;
    public static final long CALM = 1200L;
    public static final long GRACE = 6000L;

    private static final String FED = "fate_bg_fed";
    private static final String MAD = "fate_bg_mad";
    private static final String CALM_KEY = "fate_bg_calm";
    private static final String SUB_OF = "fate_bg_sub_of";
    private static final String SUB_SINCE = "fate_bg_sub_since";

    private static final double SCAN = 128.0;
    private static final double CALM_RANGE = 16.0;

    /*
     * Helpers
     */

    private static net.minecraft.nbt.CompoundTag data(Player player) {
        // getCompound hands back a fresh empty tag when the key is absent, so nothing written to
        // the result persists until save() puts it back; every path that changes the tag calls
        // save.
        return player.getPersistentData().getCompound("PlayerPersisted");
    }

    private static void save(Player player, net.minecraft.nbt.CompoundTag data) {
        player.getPersistentData().put("PlayerPersisted", data);
    }

    /** Whether the entity has the skill that makes it subject to Barghest Madness. */
    public static boolean hungers(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.BARGHEST_MAD_ENHANCEMENT.get()).isPresent();
    }

    /** Hunger clock as of its last advance. */
    private static long clock(net.minecraft.nbt.CompoundTag data) {
        return data.getLong(CLOCK);
    }

    /**
     * Advances the hunger clock by the day-time jump since the last call. Jumps of up to 20 ticks,
     * backwards or implausibly large ones count as 20 ticks.
     */
    private static long advance(Player player, net.minecraft.nbt.CompoundTag data) {
        // Called once per 20-tick scan, so 20 is the normal step. Example: last 13000, now 13020
        // gives delta 20, counted as 20; sleeping from 13000 to 24000 gives 11000. Rewinding time,
        // or a jump of 2,400,000 or more, counts as 20.
        long day = player.level().getDayTime();
        long since = 20L;
        if (data.contains(LAST_DAY)) {
            long delta = day - data.getLong(LAST_DAY);
            if (delta > 20L && delta < INTERVAL * 100L) {
                since = delta;
            }
        }
        // Stored before the clock is bumped, so the next call measures from this tick.
        data.putLong(LAST_DAY, day);
        long now = data.getLong(CLOCK) + since;
        data.putLong(CLOCK, now);
        return now;
    }

    public static boolean mad(Player player) {
        return data(player).getBoolean(MAD);
    }

    /*
     * Madness: auto-selected weapon, input lock
     */

    /** Keeps a mad player on the locked weapon slot. */
    @SubscribeEvent
    public static void onHoldTick(PlayerTickEvent.Pre event) {
        // Keyed on the MAD flag rather than the effect, so the lock holds even in the tick before
        // the effect is re-added.
        if (!(event.getEntity() instanceof ServerPlayer player) || !mad(player)) return;
        CompoundTag data = data(player);
        // re-pick the best weapon once a second, or when no slot is locked yet
        if (player.tickCount % 20 == 3 || !data.contains(SLOT)) {
            arm(player, data);
        }
        int slot = data.getInt(SLOT);
        // The packet keeps the client's hotbar selection in line with the server's.
        if (player.getInventory().selected != slot) {
            player.getInventory().selected = slot;
            player.connection.send(new ClientboundSetCarriedItemPacket(slot));
        }
    }

    /**
     * Weapon score = sum of the ADD_VALUE ATTACK_DAMAGE attribute modifiers that apply to the
     * main hand. Fairy Galatine always scores highest.
     */
    private static double weaponDamage(ItemStack stack) {
        if (stack.isEmpty()) return 0.0;
        // Sentinel score that no modifier sum is expected to reach, so this item wins over any
        // other.
        if (stack.is(BarghestItems.FAIRY_GALATINE.get())) return 1.0E6;
        ItemAttributeModifiers mods = stack.getAttributeModifiers();
        double total = 0.0;
        for (ItemAttributeModifiers.Entry entry : mods.modifiers()) {
            // Only flat main-hand bonuses count; multiplier modifiers and the player's base damage
            // are ignored, so a stack with none scores 0.
            if (entry.attribute().is(Attributes.ATTACK_DAMAGE)
                    && entry.slot().test(EquipmentSlot.MAINHAND)
                    && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                total += entry.modifier().amount();
            }
        }
        return total;
    }

    /**
     * Picks the best-scoring stack in the whole inventory list, hotbar and main inventory alike,
     * and always records the resulting selected slot under SLOT.
     */
    private static void arm(ServerPlayer player, net.minecraft.nbt.CompoundTag data) {
        Inventory inv = player.getInventory();
        int best = -1;
        // Starting from the held stack with a strict > means ties and all-zero inventories keep
        // the current selection and send no packet.
        double bestD = weaponDamage(inv.getSelected());
        for (int i = 0; i < inv.items.size(); i++) {
            double d = weaponDamage(inv.items.get(i));
            if (d > bestD) {
                bestD = d;
                best = i;
            }
        }
        if (best >= 0) {
            if (best < Inventory.getSelectionSize()) {
                // Indices below the selection size are hotbar slots and can simply be selected.
                inv.selected = best;
            } else {
                // outside hotbar: move the weapon to the selected slot
                ItemStack held = inv.items.get(inv.selected);
                inv.items.set(inv.selected, inv.items.get(best));
                inv.items.set(best, held);
                inv.setChanged();
            }
            player.connection.send(new ClientboundSetCarriedItemPacket(inv.selected));
        }

        data.putInt("fate_bg_slot", inv.selected);
        save(player, data);
    }

    /** Blocks swapping hands while mad. */
    @SubscribeEvent
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        if (event.getEntity().hasEffect(AllEffects.BARGHEST_MADNESS)) {
            event.setCanceled(true);
        }
    }

    /*
     * Player tick: clock, madness, kill-feed
     */

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs once a second at offset 11; onHoldTick re-arms at offset 3, so the two never share
        // a tick.
        if (player.tickCount % 20 != 11) return;

        CompoundTag data = data(player);

        // Non-hungering, creative and spectator players get no countdown; madness ends without the
        // calm cooldown.
        if (!hungers(player) || player.isCreative() || player.isSpectator()) {
            if (data.getBoolean(MAD)) {
                end(player, data, false, null);
            }
            if (!hungers(player) && data.contains(FED)) {
                // Skill lost: drop the feed stamp
                data.remove(FED);
            }
            if (hungers(player)) {
                // Keeping LAST_DAY current means leaving creative or spectator adds only about 20
                // ticks, so time spent there never counts toward hunger. The FED stamp stays, so
                // an overdue hunger starts madness at the first survival scan.
                data.putLong(LAST_DAY, player.level().getDayTime());
            }
            save(player, data);
            return;
        }

        long now = advance(player, data);
        // First scan with the skill: the interval starts now and the intro shows. After losing and
        // regaining the skill, this happens again.
        if (!data.contains(FED)) {
            data.putLong(FED, now);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.barghest.madness.intro")
                    .withStyle(ChatFormatting.DARK_RED), false);
        }
        if (data.getLong(FED) > now) {
            // a feed stamp ahead of the clock is pulled back to now
            data.putLong(FED, now);
        }

        // The Avalon gift ends madness and holds the remaining interval where it was.
        if (AvalonGifts.has(player, "barghest")) {
            if (data.getBoolean(MAD)) {
                end(player, data, true, "fate_tensura_addon.barghest.madness.avalon");
            }
            // Keeps "fate_bg_left" as of the last unheld scan. Example: kept 9000 sets FED to now
            // - 15000, so the remaining time stays 9000 while the gift lasts. This overrides the
            // stamp the calm ending just wrote.
            long kept = data.contains("fate_bg_left") ? data.getLong("fate_bg_left") : INTERVAL;
            data.putLong(FED, now - (INTERVAL - kept));
            save(player, data);
            return;
        }

        // The scan box is a cube reaching 128 blocks on each axis, not a sphere.
        List<LivingEntity> subs = player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(SCAN), e -> e != player && e.isAlive()
                        && SubordinateHelper.isSubordinate(player, e));

        // Subordinate-since stamps (for the ≥ MIN_OWNED kill check)
        String me = player.getUUID().toString();
        for (LivingEntity sub : subs) {
            CompoundTag d = sub.getPersistentData();
            // A subordinate is re-stamped when its recorded owner differs or its stamp is ahead of
            // this player's clock. One never seen within the scan box has no stamp, so killing it
            // does not feed.
            if (!me.equals(d.getString(SUB_OF)) || d.getLong(SUB_SINCE) > now) {
                d.putString(SUB_OF, me);
                d.putLong(SUB_SINCE, now);
            }
        }

        // While mad the countdown is frozen and the effect is restored if something removed it.
        if (data.getBoolean(MAD)) {
            if (!player.hasEffect(AllEffects.BARGHEST_MADNESS)) {
                player.addEffect(madnessEffect());
            }
            boolean alone = player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(CALM_RANGE),
                    e -> e != player && e.isAlive() && !e.isSpectator()).isEmpty();
            // Any nearby living entity resets the calm counter, not just subordinates. It gains 20
            // per scan, so CALM 1200 means 60 consecutive scans alone.
            int calm = alone ? data.getInt(CALM_KEY) + 20 : 0;
            data.putInt(CALM_KEY, calm);
            save(player, data);
            if (calm >= CALM) {
                end(player, data, true, "fate_tensura_addon.barghest.madness.calm");
            }
            return;
        }

        // Example: FED 1000, now 13000 gives left 12000. The warning fires only on the scan that
        // crosses 12000, never again until a new interval.
        long left = INTERVAL - (now - data.getLong(FED));
        long before = data.contains("fate_bg_left") ? data.getLong("fate_bg_left") : INTERVAL;
        data.putLong("fate_bg_left", left);
        save(player, data);

        if (left <= 0L) {
            begin(player, data);
        } else if (left <= INTERVAL / 2 && before > INTERVAL / 2) {
            player.displayClientMessage(Component.translatable(subs.isEmpty()
                            ? "fate_tensura_addon.barghest.madness.half_alone"
                            : "fate_tensura_addon.barghest.madness.half")
                    .withStyle(ChatFormatting.RED), false);
        }
    }

    private static MobEffectInstance madnessEffect() {
        // Duration -1 never expires; no ambient flag, no particles, icon shown.
        return new MobEffectInstance(AllEffects.BARGHEST_MADNESS, -1, 0, false, false, true);
    }

    private static void begin(ServerPlayer player, CompoundTag data) {
        data.putBoolean(MAD, true);
        data.putInt(CALM_KEY, 0);
        save(player, data);
        player.addEffect(madnessEffect());
        // Closes any open container so no menu stays open once madness starts.
        player.closeContainer();
        arm(player, data);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.barghest.madness.begin")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
    }

    /**
     * The clock is read, not advanced. calm=true leaves GRACE until the next madness: left =
     * INTERVAL - (now - FED) = 6000. calm=false leaves FED unchanged.
     */
    private static void end(Player player, CompoundTag data, boolean calm, @Nullable String key) {
        long now = clock(data);
        data.remove(MAD);
        data.remove(CALM_KEY);
        data.remove("fate_bg_slot");
        if (calm) {
            data.putLong(FED, now - INTERVAL + GRACE); // a calm cooldown instead of an instant relapse
        }
        save(player, data);
        player.removeEffect(AllEffects.BARGHEST_MADNESS);
        if (key != null) {
            player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.GRAY), false);
        }
    }

    /*
     * Kill = feed
     */

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // LOWEST priority and the cancel check mean only deaths that really go through are
        // counted.
        if (event.isCanceled() || event.getEntity().level().isClientSide()) return;

        LivingEntity victim = event.getEntity();
        // A dying player drops out of madness
        if (victim instanceof Player dead && hungers(dead)) {
            CompoundTag data = data(dead);
            if (data.getBoolean(MAD)) {
                end(dead, data, true, null);
            }
            return;
        }

        // getEntity is the responsible entity, so a kill made with a projectile also counts.
        if (!(event.getSource().getEntity() instanceof Player player) || !hungers(player)) return;
        if (!SubordinateHelper.isSubordinate(player, victim)) return; // not the player's subordinate

        CompoundTag d = victim.getPersistentData();
        CompoundTag data = data(player);
        long now = clock(data);
        // MIN_OWNED is measured on the killer's own hunger clock. Example: stamped at 10000, a
        // kill at 15999 is too new, a kill at 16000 feeds.
        boolean owned = player.getUUID().toString().equals(d.getString(SUB_OF))
                && now - d.getLong(SUB_SINCE) >= MIN_OWNED;
        if (!owned) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.barghest.madness.too_new")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // A feed restarts the full interval; "fate_bg_left" catches up on the next scan.
        data.putLong(FED, now);
        save(player, data);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.barghest.madness.fed")
                .withStyle(ChatFormatting.GOLD), false);
        if (data.getBoolean(MAD)) {
            // calm=false keeps FED at now, so the fed player gets the full interval rather than
            // GRACE.
            end(player, data, false, "fate_tensura_addon.barghest.madness.end");
        }
    }

    /*
     * Input lock while mad: item use, block use, entity interaction and block breaking
     */

    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().hasEffect(AllEffects.BARGHEST_MADNESS)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().hasEffect(AllEffects.BARGHEST_MADNESS)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().hasEffect(AllEffects.BARGHEST_MADNESS)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Cancelling the break speed event stops block breaking altogether while the effect lasts.
        if (event.getEntity().hasEffect(AllEffects.BARGHEST_MADNESS)) {
            event.setCanceled(true);
        }
    }
}
