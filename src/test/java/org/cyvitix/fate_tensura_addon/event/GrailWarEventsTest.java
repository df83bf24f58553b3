/*
 * Stages a finished Grail War and drives its end-of-war choice through the server's command
 * dispatcher. winWar puts two servants in one war, binds the winner to a master and kills the
 * loser, which leaves a choice pending for that master. source and run send commands as a player,
 * and last reads the newest chat line. The tests cover keeping, sacrificing, the console's
 * refusal, a choice that is used up, and the reminder a master gets on logging in late.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.magus.magic.GrailWar;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** /fategrail keep|sacrifice and the login reminder of a pending Grail War choice. */
class GrailWarEventsTest {
    /**
     * Every arena shares X and Y; each test passes its own z so the three wars stand apart.
     */
    private static final double X = 5000, Y = 64;

    /** Two servants fight a war; the loser falls, so the winner (bound to master) awaits the choice. */
    private static ServantEntity winWar(Player master, double z) {
        var level = Started.level();
        ServantEntity winner = AllEntities.MEDUSA_SERVANT.get().create(level);
        ServantEntity loser = AllEntities.MEDUSA_SERVANT.get().create(level);
        // A fresh random war id keeps each staged war separate from any other.
        UUID war = UUID.randomUUID();
        winner.moveTo(X + 2, Y, z, 0, 0);
        loser.moveTo(X + 4, Y, z, 0, 0);
        level.addFreshEntity(winner);
        level.addFreshEntity(loser);
        winner.summonedBy(null, war);
        loser.summonedBy(null, war);
        // Only the winner has a master, so only that player is offered a choice.
        winner.bindTo(master);
        GrailWar.get(Started.server()).begin(war, Map.of(winner.getUUID(), "winner", loser.getUUID(), "loser"));
        // The loser dies after begin, so its death happens inside the registered war.
        loser.kill();
        return winner;
    }

    private static CommandSourceStack source(ServerPlayer player) {
        return new CommandSourceStack(Started.server(), player.serverLevel(), player.position(), player, 0);
    }

    /**
     * Executes through the Brigadier dispatcher directly: the line takes no leading slash, the
     * command's integer result is returned, and a parse failure throws CommandSyntaxException
     * instead of becoming a chat message.
     */
    private static int run(CommandSourceStack source, String line) throws CommandSyntaxException {
        return Started.server().getCommands().getDispatcher().execute(line, source);
    }

    /**
     * Text of the newest chat line; it throws if the player has received none.
     */
    private static String last(Player player) {
        var messages = player.getReceivedMessages();
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void keepIncarnatesTheServantAndGivesTheIncompleteGrailOnce() throws CommandSyntaxException {
        ServerPlayer master = Started.player("grailKeeper", X, Y, 5000);
        ServantEntity servant = winWar(master, 5000);
        // Chat text renders as the translation key with any arguments in brackets, so a prefix
        // match on the key finds the offer.
        assertTrue(master.getReceivedMessages().stream().map(Component::getString)
                .anyMatch(s -> s.startsWith("fate_tensura_addon.grail_war.choice[")), "the master is offered the choice");

        // The console has no player: nothing happens and the choice stays pending.
        assertEquals(0, run(Started.server().createCommandSourceStack(), "fategrail keep"));
        assertEquals(servant.getUUID(), GrailWar.get(Started.server()).choiceFor(master.getUUID()));

        assertEquals(1, run(source(master), "fategrail keep"));
        assertTrue(servant.incarnated());
        assertTrue(servant.isAlive());
        assertEquals(1, master.getInventory().countItem(MagusBlocks.INCOMPLETE_GRAIL.get()));
        assertTrue(last(master).startsWith("fate_tensura_addon.grail_war.choice.kept"), last(master));

        // The choice is used up.
        assertEquals(0, run(source(master), "fategrail sacrifice"));
        // A player with nothing pending is told so, and the kept servant is untouched.
        assertEquals("fate_tensura_addon.grail_war.choice.none", last(master));
        assertTrue(servant.isAlive());
    }

    @Test
    void sacrificeKillsTheServantAndGivesTheTrueGrail() throws CommandSyntaxException {
        ServerPlayer master = Started.player("grailSacrificer", X, Y, 5010);
        ServantEntity servant = winWar(master, 5010);

        assertEquals(1, run(source(master), "fategrail sacrifice"));
        assertFalse(servant.isAlive());
        assertEquals(1, master.getInventory().countItem(MagusBlocks.TRUE_GRAIL.get()));
        // Sacrifice gives the True Grail only, not the Incomplete one as well.
        assertEquals(0, master.getInventory().countItem(MagusBlocks.INCOMPLETE_GRAIL.get()));
        assertTrue(last(master).startsWith("fate_tensura_addon.grail_war.choice.sacrificed"), last(master));
        assertEquals(null, GrailWar.get(Started.server()).choiceFor(master.getUUID()));
    }

    @Test
    void aMasterWhoLogsInWithAPendingChoiceIsOfferedItAgain() {
        // The master is offline when the war ends.
        ServerPlayer master = new ServerPlayer(Started.server(), Started.level(),
                new GameProfile(UUID.randomUUID(), "grailLateMaster"));
        master.moveTo(X, Y, 5020, 0, 0);
        ServantEntity servant = winWar(master, 5020);
        // A player not yet in the player list has received no chat, so the offer made when the war
        // ended reached no one.
        assertTrue(master.getReceivedMessages().isEmpty());

        // Logging the player in through the player list is what prompts the reminder.
        Started.server().getPlayerList().placeNewPlayer(master);

        assertTrue(master.getReceivedMessages().stream().map(Component::getString)
                        .anyMatch(s -> s.equals("fate_tensura_addon.grail_war.choice[" + servant.getName().getString() + "]")),
                master.getReceivedMessages().toString());
        // Logging in only reminds; the choice is still pending.
        assertEquals(servant.getUUID(), GrailWar.get(Started.server()).choiceFor(master.getUUID()));
    }
}
