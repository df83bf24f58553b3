/*
 * Gives a fresh player the first Tohsaka race through RaceAPI, then runs twenty server ticks. It
 * checks that the inventory holds the Tohsaka guide and that exactly one guide-received message
 * arrived, naming the guide's translation key.
 */
package org.cyvitix.fate_tensura_addon.item.magus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** A new magus is handed the family's guide once, and told which book it is. */
class MagusGuideItemTest {

    @Test
    void aNewTohsakaGetsTheGuideAndAMessageNamingIt() {
        ServerPlayer player = Started.player("sl_guide", 10300, 64, 10000);
        RaceAPI.getRaceFrom(player).setRace(RaceAPI.getRaceRegistry().get(AllRaces.tohsaka(0)), false);

        // Twenty ticks give the handout time to happen without fixing the tick it falls on.
        for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);

        assertTrue(player.getInventory().contains(MagusBlocks.guide(MagusFamily.TOHSAKA).getDefaultInstance()));
        // Filtering by the message prefix ignores any other chat. Equality with a one-element list
        // means the message was sent once in those ticks.
        assertEquals(List.of("fate_tensura_addon.guide.received[item.fate_tensura_addon.tohsaka_guide]"),
                player.getReceivedMessages().stream().map(Component::getString)
                        .filter(m -> m.startsWith("fate_tensura_addon.guide.received")).toList());
    }
}
