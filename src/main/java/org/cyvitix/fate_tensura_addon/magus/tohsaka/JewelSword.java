package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;

/**
 * Zelretch's Sword of Precious Jewels.
 *
 * <p>Each sword is bound to its forger by UUID and a per-player serial. It shatters
 * when its holder dies, when it is tossed, when it would enter the world as an item
 * entity, or when it goes unheld for too long after first being carried.</p>
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class JewelSword {

    /**
     * Keys in the sword's custom data. The forger's UUID and serial together decide which sword is
     * the owner's current one.
     */
    private static final String OWNER = "fate_sword_owner";
    private static final String SERIAL = "fate_sword_serial";
    /** Forged and carried at least once. */
    private static final int CARRIED = 1;
    /** Forged, not yet carried. */
    private static final int AWAITING = 2;

    private JewelSword() {
    }

    /**
     * Forging always advances the serial, so any older sword of this player stops passing valid.
     * The new sword starts AWAITING and cannot time out until first held.
     */
    public static ItemStack forge(ServerPlayer forger) {
        // The first forge, with the counter at 0, gives serial 1. The next gives 2, and so on.
        int serial = MagusProgress.count(forger, "jewel_sword_serial") + 1;
        MagusProgress.set(forger, "jewel_sword_serial", serial);
        MagusProgress.set(forger, "jewel_sword_alive", AWAITING);
        var sword = new ItemStack(TohsakaItems.JEWEL_SWORD.get());
        CompoundTag tag = new CompoundTag();
        tag.putUUID(OWNER, forger.getUUID());
        tag.putInt(SERIAL, serial);
        sword.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return sword;
    }

    public static boolean is(ItemStack stack) {
        return stack.is(TohsakaItems.JEWEL_SWORD.get());
    }

    public static @Nullable UUID owner(ItemStack stack) {
        // A stack without custom data or without the owner key yields null. Null never equals a
        // player UUID.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.hasUUID(OWNER) ? tag.getUUID(OWNER) : null;
    }

    private static int serial(ItemStack stack) {
        // A missing serial reads as 0.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt(SERIAL);
    }

    /** The holder must be the owner, the serial current, and the sword not broken. */
    public static boolean valid(ItemStack stack, Entity holder) {
        // Non-players are never valid. Both AWAITING and CARRIED count as alive here, so an
        // uncarried sword can still be broken by a toss or a drop.
        return holder instanceof Player player
                && player.getUUID().equals(owner(stack))
                && serial(stack) == MagusProgress.count(player, "jewel_sword_serial")
                && MagusProgress.count(player, "jewel_sword_alive") > 0;
    }

    /**
     * Destroys the stack and plays the break effects at {@code at}.
     */
    public static void shatter(Entity at, ItemStack stack) {
        // The stack is emptied before the side check, so it is destroyed on the client too.
        // Effects play only on the server.
        stack.setCount(0);
        if (!(at.level() instanceof ServerLevel level)) {
            return;
        }
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                        new ItemStack(TohsakaItems.GREATER_JEWELS.get(GemKind.DIAMOND).get())),
                at.getX(), at.getY() + 1.0, at.getZ(), 30, 0.4, 0.5, 0.4, 0.15);
        level.sendParticles(ParticleTypes.END_ROD, at.getX(), at.getY() + 1.0, at.getZ(), 20, 0.4, 0.5, 0.4, 0.1);
        level.playSound(null, at.getX(), at.getY(), at.getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                SoundSource.PLAYERS, 1.5F, 0.6F);
        level.playSound(null, at.getX(), at.getY(), at.getZ(), SoundEvents.GLASS_BREAK,
                SoundSource.PLAYERS, 1.2F, 0.8F);
    }

    /** Record the break. The caller destroys whatever sword it was holding. */
    public static void broken(Player owner) {
        // A second break is a no-op. The serial is bumped only once and the message is shown only
        // once.
        if (MagusProgress.count(owner, "jewel_sword_alive") <= 0) {
            return;
        }
        // Bumping the serial invalidates any sword of this owner still around.
        MagusProgress.set(owner, "jewel_sword_alive", 0);
        MagusProgress.set(owner, "jewel_sword_serial",
                MagusProgress.count(owner, "jewel_sword_serial") + 1);
        owner.displayClientMessage(
                Component.translatable("fate_tensura_addon.jewel_sword.broken").withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    /**
     * Is this player carrying a valid sword, on the cursor or in the inventory?
     */
    public static boolean carries(Player player) {
        return holdsIt(player);
    }

    private static boolean holdsIt(Player player) {
        // A stack held on the cursor during a menu interaction is in no inventory slot. Without
        // this check, such a sword would count as unheld.
        if (is(player.containerMenu.getCarried()) && valid(player.containerMenu.getCarried(), player)) {
            return true;
        }
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            var stack = player.getInventory().getItem(i);
            if (is(stack) && valid(stack, player)) {
                return true;
            }
        }
        return false;
    }

    private static @Nullable ServerPlayer ownerOnline(ServerLevel level, ItemStack stack) {
        UUID owner = owner(stack);
        // Null when the stack has no owner or the owner is offline.
        return owner == null ? null : level.getServer().getPlayerList().getPlayer(owner);
    }

    /** Death shatters every sword in the inventory and breaks the owner's sword. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // LOWEST priority lets other handlers cancel the death first. A cancelled death keeps
        // every sword.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Every sword is shattered, including swords owned by others.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (is(player.getInventory().getItem(i))) {
                shatter(player, player.getInventory().getItem(i));
            }
        }
        // This records the break of the player's own sword wherever that sword is. It does nothing
        // if no sword is alive.
        broken(player);
    }

    /** Tossing a sword shatters it. */
    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        ItemStack stack = event.getEntity().getItem();
        if (!is(stack)) {
            return;
        }
        // Cancelling stops the item entity from appearing. A copy is shattered so the stack that
        // valid reads below is left unchanged.
        event.setCanceled(true);
        shatter(event.getEntity(), stack.copy());
        // Only the thrower's current sword breaks their record.
        if (valid(stack, event.getPlayer())) {
            broken(event.getPlayer());
        }
    }

    /**
     * A sword that would enter the world as an item entity shatters instead.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ItemEntity item) || !is(item.getItem())
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // An offline owner's record is not touched here. Only the sword itself is destroyed.
        event.setCanceled(true);
        ServerPlayer owner = ownerOnline(level, item.getItem());
        if (owner != null && valid(item.getItem(), owner)) {
            broken(owner);
        }
        // The break is recorded before shattering, while the entity's stack still carries its
        // owner and serial.
        shatter(item, item.getItem().copy());
    }

    /** Consecutive once-a-second checks the carried sword has gone unheld. */
    private static final Map<UUID, Integer> MISSING = new HashMap<>();
    /**
     * The counters live only in memory, so a server restart resets every countdown. Twenty checks
     * at one per second come to about 20 seconds.
     */
    public static final int MISSING_GRACE = 20;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Once a second.
        if (player.tickCount % 20 != 0) {
            return;
        }
        int alive = MagusProgress.count(player, "jewel_sword_alive");
        boolean holds = holdsIt(player);
        // Holding the sword, or having no CARRIED sword, resets the countdown.
        if (holds || alive != CARRIED) {
            MISSING.remove(player.getUUID());
        }
        if (alive == AWAITING && holds) {
            // Carried for real, for the first time: now it is a thing that can break.
            MagusProgress.set(player, "jewel_sword_alive", CARRIED);
        } else if (alive == CARRIED && !holds
                && MISSING.merge(player.getUUID(), 1, Integer::sum) >= MISSING_GRACE) {
            // Missing for too long: the sword counts as broken.
            MISSING.remove(player.getUUID());
            broken(player);
        }
        // This is reached only on checks that pass the once-a-second filter.
        giveBlueprint(player);
    }

    /** Every 100 ticks, gives a Tohsaka magus of stage 4 or above the blueprint if eligible. */
    private static void giveBlueprint(ServerPlayer player) {
        // This method is only called when tickCount is a multiple of 20. Since 100 is a multiple
        // of 20, it proceeds on every fifth call.
        if (player.tickCount % 100 != 0) {
            return;
        }
        // A blueprint already in the inventory blocks a second one.
        if (MagusRace.familyOf(player) != MagusFamily.TOHSAKA
                || MagusRace.stageOf(player) < 4
                || MagusProgress.count(player, "zelretch_blueprint") >= 2
                || player.getInventory().contains(new ItemStack(TohsakaItems.ZELRETCH_BLUEPRINT.get()))) {
            return;
        }
        player.getInventory().placeItemBackInInventory(new ItemStack(TohsakaItems.ZELRETCH_BLUEPRINT.get()));
        MagusProgress.set(player, "zelretch_blueprint", 1);
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.zelretch_blueprint.given").withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }
}
