/*
 * Drives the medbnest command through Brigadier as if typed by a player. Capture sends an entity
 * or player into the reality marble dimension and stores an expiry game time and the capturer's
 * UUID under MedbNest.KEY in its persistent data. Status lists captives with their time left, and
 * release sends them back to their starting spot and clears the key. Visit and leave move the
 * caller into a numbered room and home again. Argument bounds, permission level and a console
 * caller are checked against the messages the command sends.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.medb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Rabbit;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** /medbnest capture|status|release|visit|leave. */
class MedbNestTest {

    /**
     * Builds a source at the player's level and position with the given permission level; level 2
     * passes the command's check and level 0 does not.
     */
    private static CommandSourceStack source(ServerPlayer player, int permission) {
        return new CommandSourceStack(Started.server(), player.serverLevel(), player.position(), player, permission);
    }

    /**
     * Returns the count the command reports: 1 for one entity moved and 0 for a refusal, as the
     * checks below use it.
     */
    private static int run(CommandSourceStack source, String line) throws CommandSyntaxException {
        return Started.server().getCommands().getDispatcher().execute(line, source);
    }

    /**
     * Text of the newest message sent to this source.
     */
    private static String last(CommandSourceStack source) {
        return source.getMessages().get(source.getMessages().size() - 1).getString();
    }

    @Test
    void captureHoldsTheTargetInANestRoomForTheGivenTimeAndReleaseSendsItBack() throws CommandSyntaxException {
        var level = Started.level();
        ServerLevel nest = Started.server().getLevel(RealityMarble.DIMENSION);
        ServerPlayer op = Started.player("medbNestOp", 5000, 64, 6100);
        Rabbit rabbit = EntityType.RABBIT.create(level);
        rabbit.moveTo(5003, 64, 6100, 0, 0);
        level.addFreshEntity(rabbit);
        CommandSourceStack source = source(op, 2);

        assertEquals(1, run(source, "medbnest capture " + rabbit.getUUID() + " 30"));
        assertSame(nest, rabbit.level());
        long until = rabbit.getPersistentData().getCompound(MedbNest.KEY).getLong("Until");
        // 30 seconds at 20 ticks each is 600 ticks after the current overworld game time.
        assertEquals(Started.server().overworld().getGameTime() + 600, until);
        assertEquals(op.getUUID(), rabbit.getPersistentData().getCompound(MedbNest.KEY).getUUID("Medb"));
        assertEquals("Taken into the nest: 1 for 30 s", last(source));

        // Already inside: refused.
        assertEquals(0, run(source, "medbnest capture " + rabbit.getUUID()));
        // The second capture returns 0, and its reason is the second-to-last message, not the
        // last.
        assertTrue(source.getMessages().get(source.getMessages().size() - 2).getString().contains("can't be taken"));

        assertTrue(run(source, "medbnest status") >= 1);
        // No tick has run since capture, so the full 30 s still shows.
        assertTrue(source.getMessages().stream().anyMatch(m -> m.getString().startsWith("- " + rabbit.getName().getString() + " ") && m.getString().contains("30 s left")),
                source.getMessages().toString());

        assertTrue(run(source, "medbnest release") >= 1);
        assertSame(level, rabbit.level());
        // Back at x 5003, the exact spot it was captured from.
        assertEquals(5003, rabbit.getX(), 1.0E-6);
        assertFalse(rabbit.getPersistentData().contains(MedbNest.KEY));
    }

    /** The marble dimension's sweep sends stray players home; a nest captive is not one of them. */
    @Test
    void aCapturedPlayerIsStillInTheNestAfterTenSeconds() throws CommandSyntaxException {
        ServerPlayer op = Started.player("medbNestKeeper", 202000, 64, 0);
        ServerPlayer captive = Started.player("medbNestCaptive", 202003, 64, 0);
        captive.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        captive.setHealth(1000);
        CommandSourceStack source = source(op, 2);

        assertEquals(1, run(source, "medbnest capture medbNestCaptive 30"));
        // 200 ticks are ten seconds.
        for (int i = 0; i < 200; i++) Started.server().tickServer(() -> true);
        assertSame(Started.server().getLevel(RealityMarble.DIMENSION), captive.level());
        assertTrue(captive.getPersistentData().contains(MedbNest.KEY));

        run(source, "medbnest release");
        assertSame(Started.level(), captive.level());
        for (ServerPlayer player : List.of(op, captive)) {
            Started.server().getPlayerList().remove(player);
            player.discard();
        }
    }

    @Test
    void visitTakesAPlayerIntoARoomAndLeaveBringsThemBack() throws CommandSyntaxException {
        ServerPlayer op = Started.player("medbNestVisitor", 5000, 64, 6150);
        CommandSourceStack source = source(op, 2);

        assertEquals(1, run(source, "medbnest visit 3"));
        assertSame(Started.server().getLevel(RealityMarble.DIMENSION), op.level());
        // Room 3 puts the visitor at x 384.5, z 16384.5 in the marble dimension.
        assertEquals(384.5, op.getX(), 1.0E-6);
        assertEquals(16384.5, op.getZ(), 1.0E-6);

        assertEquals(1, run(source, "medbnest leave"));
        assertSame(Started.level(), op.level());
        // Leave returns the player to the z the visit started from.
        assertEquals(6150, op.getZ(), 1.0E-6);
    }

    @Test
    void badArgumentsAndMissingPermissionAreRefused() {
        ServerPlayer player = Started.player("medbNestGuest", 5000, 64, 6160);
        CommandSourceStack op = source(player, 2);
        // performPrefixedCommand reports a parse error as a message instead of throwing it, so
        // last holds Brigadier's bound message: rooms stop at 31 and capture times at 600 seconds.
        Started.server().getCommands().performPrefixedCommand(op, "medbnest visit 32");
        assertSame(Started.level(), player.level());
        assertTrue(last(op).startsWith("Integer must not be more than 31, found 32"), last(op));
        Started.server().getCommands().performPrefixedCommand(op, "medbnest capture medbNestGuest 601");
        assertFalse(player.getPersistentData().contains(MedbNest.KEY));
        assertTrue(last(op).startsWith("Integer must not be more than 600, found 601"), last(op));

        CommandSourceStack guest = source(player, 0);
        // At permission 0 the capture node is not offered, so the parser reports the command as
        // unknown.
        Started.server().getCommands().performPrefixedCommand(guest, "medbnest capture medbNestGuest");
        assertFalse(player.getPersistentData().contains(MedbNest.KEY));
        assertTrue(last(guest).startsWith("Unknown or incomplete command"), last(guest));
        // The console has no player to send.
        CommandSourceStack console = Started.server().createCommandSourceStack();
        // The console source has no entity, hence the message that a player is required.
        Started.server().getCommands().performPrefixedCommand(console, "medbnest visit");
        assertEquals("A player is required to run this command here", last(console));
    }
}
