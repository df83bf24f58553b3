/*
 * Drives the lost-garden test command through the server's Brigadier dispatcher from a command
 * source built around a player, then checks both the world and the text the source received. The
 * first test takes one dreamer through trap, a repeated trap, list and release. The second shows
 * that a bad time argument and a source without permission both leave the player untrapped in the
 * overworld.
 */
package org.cyvitix.fate_tensura_addon.morgan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganBlocks;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** /fatetest lostgarden trap|release|list. */
class MorganCommandsTest {

    /**
     * The last argument is the source's permission level: 2 lets the lostgarden subcommands parse,
     * while 0 makes them unknown, which the second test relies on.
     */
    private static CommandSourceStack source(ServerPlayer player, int permission) {
        return new CommandSourceStack(Started.server(), player.serverLevel(), player.position(), player, permission);
    }

    /**
     * Returns the command's result, here the number of players affected, and lets parse errors
     * escape as CommandSyntaxException instead of turning them into messages.
     */
    private static int run(CommandSourceStack source, String line) throws CommandSyntaxException {
        return Started.server().getCommands().getDispatcher().execute(line, source);
    }

    /**
     * The most recent message sent to the source, so each check reads the reply to the command
     * just run.
     */
    private static String last(CommandSourceStack source) {
        return source.getMessages().get(source.getMessages().size() - 1).getString();
    }

    @Test
    void trapSendsTheTargetIntoTheDreamAndListAndReleaseSeeIt() throws CommandSyntaxException {
        ServerPlayer op = Started.player("lostGardenQueen", 5000, 64, 6200);
        ServerPlayer dreamer = Started.player("lostGardenDreamer", 5004, 64, 6200);
        CommandSourceStack source = source(op, 2);
        LostGardens gardens = LostGardens.get(Started.server());

        assertEquals(1, run(source, "fatetest lostgarden trap lostGardenDreamer 40"));
        assertTrue(gardens.trapped(dreamer.getUUID()));
        assertSame(Started.server().getLevel(LostGardens.DREAM), dreamer.level());
        // The bell is left at the dreamer's old overworld position, which list later reports as
        // "bell 5004, 64, 6200".
        assertTrue(Started.level().getBlockState(new net.minecraft.core.BlockPos(5004, 64, 6200)).is(MorganBlocks.LOST_GARDEN.get()));
        assertEquals("Lost Will: 1 taken into the dream for 40 s.", last(source));
        // A second trap skips someone already dreaming.
        assertEquals(0, run(source, "fatetest lostgarden trap lostGardenDreamer"));

        assertTrue(run(source, "fatetest lostgarden list") >= 1);
        assertTrue(last(source).contains("lostGardenDreamer - 40 s - bell 5004, 64, 6200"), last(source));

        assertEquals(1, run(source, "fatetest lostgarden release lostGardenDreamer"));
        assertEquals("Lost Will: 1 will wake.", last(source));
        run(source, "fatetest lostgarden list");
        assertTrue(last(source).contains("lostGardenDreamer - 0 s"), last(source));
    }

    @Test
    void aTimeOutOfRangeOrMissingPermissionTrapsNobody() {
        ServerPlayer player = Started.player("lostGardenGuest", 5000, 64, 6250);
        CommandSourceStack op = source(player, 2);
        // performPrefixedCommand catches the parse failure and reports it to the source, so the
        // bound violation shows up as a message rather than an exception.
        Started.server().getCommands().performPrefixedCommand(op, "fatetest lostgarden trap @s 0");
        assertTrue(last(op).startsWith("Integer must not be less than 1, found 0"), last(op));

        CommandSourceStack guest = source(player, 0);
        Started.server().getCommands().performPrefixedCommand(guest, "fatetest lostgarden trap @s");
        assertTrue(last(guest).startsWith("Unknown or incomplete command"), last(guest));
        assertFalse(LostGardens.get(Started.server()).trapped(player.getUUID()));
        assertSame(Started.level(), player.level());
    }
}
