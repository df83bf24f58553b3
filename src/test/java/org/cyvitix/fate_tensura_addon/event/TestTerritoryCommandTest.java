/*
 * Runs the territory test command through the dispatcher and inspects the bounded-field and
 * workshop registries it writes to. Raising places a workshop for the fixed test magus at a core
 * ahead of the player, plus four bounded fields. Clear removes both and reports the counts, and a
 * source without a player or without permission changes nothing.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** /fatetest territory: raise and clear the test magus's workshop domain and bounded fields. */
class TestTerritoryCommandTest {

    private static CommandSourceStack source(ServerPlayer player, int permission) {
        return new CommandSourceStack(Started.server(), player.serverLevel(), player.position(), player, permission);
    }

    private static int run(CommandSourceStack source, String line) throws CommandSyntaxException {
        return Started.server().getCommands().getDispatcher().execute(line, source);
    }

    @Test
    void raiseBuildsTheTerritoryAheadAndClearTakesItDown() throws CommandSyntaxException {
        ServerPlayer op = Started.player("territoryOp", 5000.5, 64, 5100.5);
        CommandSourceStack source = source(op, 2);
        // Facing south (yaw 0): the core is 12 blocks ahead.
        BlockPos core = new BlockPos(5000, 64, 5112);

        assertEquals(1, run(source, "fatetest territory"));
        // Raising gives the test magus four bounded fields.
        assertEquals(4, BoundedFields.of(Started.server(), TestTerritoryCommand.TEST_MAGUS).size());
        // Looking up the workshop that covers the core shows the domain was built at the expected
        // spot.
        Workshops.Entry workshop = Workshops.containing(op.serverLevel(), core);
        assertNotNull(workshop);
        assertEquals(TestTerritoryCommand.TEST_MAGUS, workshop.owner());
        assertTrue(source.getMessages().get(0).getString().startsWith("Test territory raised at 5000, 64, 5112"),
                source.getMessages().get(0).getString());

        assertEquals(1, run(source, "fatetest territory clear"));
        assertTrue(BoundedFields.of(Started.server(), TestTerritoryCommand.TEST_MAGUS).isEmpty());
        assertNull(Workshops.containing(op.serverLevel(), core));
        // The clear report counts what it removed, matching the one workshop and four fields
        // raised.
        assertEquals("Test territory cleared: 1 workshop(s), 4 bounded field(s).", source.getMessages().get(1).getString());
    }

    @Test
    void theConsoleRaisesNothingAndPlayersWithoutPermissionCannotRunIt() throws CommandSyntaxException {
        // The console source has no player to build ahead of, so the command returns 0 and raises
        // nothing.
        assertEquals(0, run(Started.server().createCommandSourceStack(), "fatetest territory"));
        assertTrue(BoundedFields.of(Started.server(), TestTerritoryCommand.TEST_MAGUS).isEmpty());

        ServerPlayer player = Started.player("territoryGuest", 5000.5, 64, 5150.5);
        CommandSourceStack source = source(player, 0);
        // performPrefixedCommand drops the leading slash and sends failures to the source as
        // messages; without permission the command is hidden, so it reads as unknown.
        Started.server().getCommands().performPrefixedCommand(source, "/fatetest territory");
        assertTrue(BoundedFields.of(Started.server(), TestTerritoryCommand.TEST_MAGUS).isEmpty());
        // The refusal is the only message.
        assertEquals(1, source.getMessages().size());
        assertTrue(source.getMessages().get(0).getString().startsWith("Unknown or incomplete command"),
                source.getMessages().get(0).getString());
    }
}
