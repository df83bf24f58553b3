/*
 * Tests /mahapralaya and the lockArjunaAlter game rule on the shared test server. The Mahapralaya
 * record is server-wide, so each test that writes to it resets it afterwards. The status and reset
 * tests run commands as the console and compare the returned counts and untranslated message keys.
 * A permission test checks that a level-0 player cannot see reset. The game-rule test checks that
 * turning the rule on removes the Berserker path from the base Arjuna race's next evolutions.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArjunaRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** /mahapralaya status|reset and the lockArjunaAlter game rule. */
class MahapralayaCommandsTest {

    private static int run(CommandSourceStack source, String line) throws CommandSyntaxException {
        return Started.server().getCommands().getDispatcher().execute(line, source);
    }

    @Test
    void statusReportsTheRecordAndResetUndoesIt() throws CommandSyntaxException {
        MahapralayaData data = MahapralayaData.get(Started.server());
        // The record is cleared first so cycles left by other tests do not change the counts.
        data.reset();
        data.makePassive(ResourceLocation.withDefaultNamespace("zombie"));
        data.addCycle();
        data.addCycle();
        CommandSourceStack console = Started.server().createCommandSourceStack();

        // With one passive entry and two cycles, status returns 2 and its message carries 2, 1 and
        // the standing key.
        assertEquals(2, run(console, "mahapralaya status"));
        assertEquals("fate_tensura_addon.command.mahapralaya.status[2, 1, fate_tensura_addon.command.mahapralaya.standing]",
                console.getMessages().get(0).getString());

        // Reset returns 1 and clears both the cycle count and the passive set.
        assertEquals(1, run(console, "mahapralaya reset"));
        assertEquals(0, data.cycles());
        assertTrue(data.passive().isEmpty());
        // The static `isPassive` check reads the same record, so it also forgets the zombie after
        // reset.
        assertFalse(MahapralayaData.isPassive(ResourceLocation.withDefaultNamespace("zombie")));
        assertEquals("fate_tensura_addon.command.mahapralaya.reset", console.getMessages().get(1).getString());
    }

    @Test
    void aPlayerWithoutPermissionCannotReset() {
        MahapralayaData data = MahapralayaData.get(Started.server());
        data.addCycle();
        ServerPlayer player = Started.player("mahapralayaGuest", 5000, 64, 5400);
        // Permission level 0 is below what reset needs.
        CommandSourceStack guest = new CommandSourceStack(Started.server(), player.serverLevel(), player.position(), player, 0);

        // The command is given with a leading slash and is not parsed through the dispatcher here,
        // so a rejected command shows up as a message to the player instead of an exception.
        Started.server().getCommands().performPrefixedCommand(guest, "/mahapralaya reset");

        assertTrue(data.cycles() > 0);
        // At level 0 the reset branch is hidden, so the parser reports the command as unknown.
        assertTrue(player.getReceivedMessages().get(0).getString().startsWith("Unknown or incomplete command"));
        // Clears the cycle added above so later tests start from an empty record.
        data.reset();
    }

    @Test
    void lockArjunaAlterHidesTheBerserkerPathFromTheBaseRace() {
        ServerPlayer player = Started.player("arjunaAlterLock", 5000, 64, 5410);
        // The registry key is chosen by path and stage; stage 0 is the base race, and stage 1
        // holds each path's next race.
        ManasRace base = RaceAPI.getRaceRegistry().get(AllRaces.arjuna(ArjunaRace.Path.ARCHER, 0));
        RaceAPI.getRaceFrom(player).setRace(base, false);
        var instance = RaceAPI.getRaceFrom(player).getRace().orElseThrow();
        ManasRace archer = RaceAPI.getRaceRegistry().get(AllRaces.arjuna(ArjunaRace.Path.ARCHER, 1));
        ManasRace berserker = RaceAPI.getRaceRegistry().get(AllRaces.arjuna(ArjunaRace.Path.BERSERKER, 1));
        var rule = player.level().getGameRules().getRule(MahapralayaCommands.LOCK_ARJUNA_ALTER);

        assertFalse(rule.get(), "off by default");
        // With the rule off, the base race offers both stage-1 races, Archer first.
        assertEquals(List.of(archer, berserker), base.getNextEvolutions(instance, player));
        // Game rules persist on the shared server, so `finally` turns the rule back off even if
        // the assertion fails.
        try {
            rule.set(true, Started.server());
            assertEquals(List.of(archer), base.getNextEvolutions(instance, player));
        } finally {
            rule.set(false, Started.server());
        }
    }
}
