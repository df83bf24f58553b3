/*
 * Uses the Corrupted Grail through the server's item-use path and checks the item count, the
 * unlock flag read by CorruptedGrailItem.isCorruptionUnlocked, and the translated message the
 * player receives. drink and saw are the two helpers. One test covers a first and a second use by
 * an Altria player, and the other a refusal for a player whose race was never set.
 */
package org.cyvitix.fate_tensura_addon.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The Corrupted Grail: a one-time consumable that unlocks corruption for the Altria, Nero and Cu races. */
class CorruptedGrailItemTest {

    /**
     * The stack is put in the hand and used through the game-mode handler, as a right click would;
     * the caller keeps the same stack to check its count afterwards.
     */
    private static void drink(ServerPlayer player, ItemStack grail) {
        player.setItemInHand(InteractionHand.MAIN_HAND, grail);
        player.gameMode.useItem(player, player.level(), grail, InteractionHand.MAIN_HAND);
    }

    private static boolean saw(ServerPlayer player, String key) {
        // Compares whole components, so only a bare translatable message with that key and no
        // arguments matches.
        return player.getReceivedMessages().stream().anyMatch(m -> m.equals(Component.translatable(key)));
    }

    @Test
    void altriaDrinksTheGrailOnceAndUnlocksCorruption() {
        ServerPlayer player = Started.player("grail_altria", 3060, 100, 0);
        RaceAPI.getRaceFrom(player).setRace(RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_BASE), false);
        ItemStack grail = new ItemStack(Fate_tensura_addon.CORRUPTED_GRAIL.get());
        drink(player, grail);
        // One drink consumes the single grail.
        assertTrue(grail.isEmpty());
        assertTrue(CorruptedGrailItem.isCorruptionUnlocked(player));
        assertTrue(saw(player, "fate_tensura_addon.item.corrupted_grail.used"));

        ItemStack another = new ItemStack(Fate_tensura_addon.CORRUPTED_GRAIL.get());
        drink(player, another);
        assertEquals(1, another.getCount(), "a second grail is not spent");
        assertTrue(saw(player, "fate_tensura_addon.item.corrupted_grail.already_unlocked"));
    }

    @Test
    void playerOfAnotherRaceIsRefusedAndKeepsTheGrail() {
        // No race is set, so the player belongs to none of the unlocking races.
        ServerPlayer player = Started.player("grail_raceless", 3060, 100, 4);
        ItemStack grail = new ItemStack(Fate_tensura_addon.CORRUPTED_GRAIL.get());
        drink(player, grail);
        assertEquals(1, grail.getCount());
        assertFalse(CorruptedGrailItem.isCorruptionUnlocked(player));
        assertTrue(saw(player, "fate_tensura_addon.item.corrupted_grail.wrong_race"));
    }
}
