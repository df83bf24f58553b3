/*
 * Drives the race menu's evolve path on a live player. It sets the base Gawain race, then checks
 * that RaceEvolution.evolve refuses the first ascension while his maximum energy is low and
 * refuses the second ascension as a skipped stage. It then raises both maximums and checks that
 * the first ascension is accepted. After each call, the race helper reads the player's current
 * race back from RaceAPI.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gawain;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.race.RaceEvolution;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The race menu's evolve action: Gawain reaches his first ascension once his EP is enough. */
class GawainEvolutionTest {

    /**
     * Throws if the player holds no race, so a missing race fails the test at once instead of
     * being compared as null.
     */
    private static ManasRace race(ServerPlayer player) {
        return RaceAPI.getRaceFrom(player).getRace().orElseThrow().getRace();
    }

    @Test
    void baseGawainIsRefusedTheFirstAscensionWithTooLittleEpAndEvolvesWithEnough() {
        ServerPlayer gawain = Started.player("hk_gawain", 42000.5, 100, 10.5);
        ManasRace base = RaceAPI.getRaceRegistry().get(AllRaces.GAWAIN_BASE);
        ManasRace first = RaceAPI.getRaceRegistry().get(AllRaces.GAWAIN_FIRST_ASCENSION);
        ReincarnationMenu.setRace(gawain, base, true, false);

        // A newborn Gawain's EP is far below the first ascension's.
        assertFalse(RaceEvolution.evolve(gawain, first));
        assertSame(base, race(gawain));
        // A refusal must also leave the player a message that starts with the requirements-not-met
        // key; only the start is matched, so any text after the key is allowed.
        assertTrue(gawain.getReceivedMessages().stream()
                .anyMatch(m -> m.getString().startsWith("tensura.evolution_menu.requirements_not_met")));
        // Nor can he skip a stage.
        assertFalse(RaceEvolution.evolve(gawain, RaceAPI.getRaceRegistry().get(AllRaces.GAWAIN_SECOND_ASCENSION)));

        // Both the maximum magicule and the maximum aura are raised to 125,000 before the retry;
        // the two refusals above show that the starting values fall short.
        EnergyHelper.setMaxMagicule(gawain, 125_000);
        EnergyHelper.setMaxAura(gawain, 125_000);
        assertTrue(RaceEvolution.evolve(gawain, first));
        assertSame(first, race(gawain));
    }
}
