/*
 * Keeps per-player flags for which Medb relics have been held, stored as booleans under a prefixed
 * key in the PlayerPersisted compound of the player's persistent data. scan walks the main
 * inventory and the offhand, check matches each stack against the three registered relic items,
 * and mark sets a flag the first time a relic is seen; found reads one flag. No method here clears
 * a flag.
 */
package org.cyvitix.fate_tensura_addon.item.medb;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Records which of Medb's relics (circlet, spiral sword, blessed red mead) a player has held.
 * The flags live in the player's "PlayerPersisted" compound.
 */
public final class MedbRelics {

    public static final String RED_MEAD = "red_mead";
    public static final String CIRCLET = "circlet";
    public static final String SPIRAL_SWORD = "spiral_sword";

    /**
     * Joined to a relic name to form the key, e.g. CIRCLET gives fate_medb_relic_circlet.
     */
    private static final String KEY = "fate_medb_relic_";

    private MedbRelics() {
    }

    public static boolean found(Player player, String relic) {
        // A missing compound or key reads as false.
        return player.getPersistentData().getCompound("PlayerPersisted").getBoolean(KEY + relic);
    }

    private static void mark(Player player, String relic) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.getCompound("PlayerPersisted");
        persisted.putBoolean(KEY + relic, true);
        // getCompound returns a fresh, detached tag when the key is absent, so without putting it
        // back the first flag ever written would be lost.
        root.put("PlayerPersisted", persisted);
    }

    /** Scans the main inventory and the offhand. */
    public static void scan(Player player) {
        for (ItemStack stack : player.getInventory().items) check(player, stack);
        // Armour slots are not scanned, so a circlet worn on the head counts only once it has been
        // in the main inventory or the offhand.
        check(player, player.getOffhandItem());
    }

    private static void check(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (stack.is(MagusBlocks.CIRCLET_OF_CONCHOBAR.get()) && !found(player, CIRCLET)) {
            mark(player, CIRCLET);
        }
        if (stack.is(MagusBlocks.SPIRAL_SWORD.get()) && !found(player, SPIRAL_SWORD)) {
            mark(player, SPIRAL_SWORD);
        }
        // Only a blessed cup counts; an unblessed red mead leaves the flag unset.
        if (stack.is(MagusBlocks.RED_MEAD.get()) && RedMeadItem.blessed(stack) && !found(player, RED_MEAD)) {
            mark(player, RED_MEAD);
        }
    }
}
