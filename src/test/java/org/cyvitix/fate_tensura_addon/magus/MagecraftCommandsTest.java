/*
 * Runs the tensura edit ability command through the server's Brigadier dispatcher. Results are
 * read from SkillAPI as the learned skills whose skill is a Magecraft. The first test, from the
 * console, chains grant, mastery and revoke steps, and each step's expected count rests on the
 * state the step before left. The second builds sources at permission 0 and 2 and checks that
 * refused or failed commands learn nothing.
 */
package org.cyvitix.fate_tensura_addon.magus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** /tensura edit ability grant|revoke|mastery &lt;entity&gt; all|random magecraft. */
class MagecraftCommandsTest {

    /**
     * A source at the player's level and position with a chosen permission level lets the tests
     * compare an unprivileged sender with an operator.
     */
    private static CommandSourceStack source(ServerPlayer player, int permission) {
        return new CommandSourceStack(Started.server(), player.serverLevel(), player.position(), player, permission);
    }

    /**
     * Execute returns the command's int result, which the tests compare with skill counts. A
     * syntax error throws here, whereas performPrefixedCommand reports it as a message on the
     * source.
     */
    private static int run(CommandSourceStack source, String line) throws CommandSyntaxException {
        return Started.server().getCommands().getDispatcher().execute(line, source);
    }

    /**
     * The instanceof filter keeps any other learned skills out of the counts.
     */
    private static List<ManasSkillInstance> magecraft(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .filter(i -> i.getSkill() instanceof Magecraft).toList();
    }

    @Test
    void grantMasteryAndRevokeWorkOnEveryMagecraftOfTheTarget() throws CommandSyntaxException {
        // The count of registered Magecraft skills is the figure that grant all and a full mastery
        // change must return.
        long all = SkillAPI.getSkillRegistry().entrySet().stream().filter(e -> e.getValue() instanceof Magecraft).count();
        assertTrue(all > 1, "the add-on registers magecraft");
        ServerPlayer target = Started.player("magecraftTarget", 5000, 64, 5300);
        CommandSourceStack console = Started.server().createCommandSourceStack();

        assertEquals(all, run(console, "tensura edit ability grant magecraftTarget all magecraft"));
        assertEquals(all, magecraft(target).size());
        // The feedback carries the count first and then the target's name.
        assertEquals("fate_tensura_addon.command.magecraft.granted_all[" + all + ", magecraftTarget]",
                console.getMessages().get(0).getString());
        // Nothing more to grant: held skills at mastery 0 or above are not counted again.
        assertEquals(0, run(console, "tensura edit ability grant magecraftTarget all magecraft"));

        // A value above a skill's cap is clamped to the cap.
        assertEquals(all, run(console, "tensura edit ability mastery magecraftTarget all magecraft 1000000"));
        // A request of 1000000 ends with every skill at its own cap, as the comment above states.
        assertTrue(magecraft(target).stream().allMatch(i -> i.getMastery() == i.getMaxMastery()));
        run(console, "tensura edit ability mastery magecraftTarget all magecraft 0");
        assertTrue(magecraft(target).stream().allMatch(i -> i.getMastery() == 0));
        run(console, "tensura edit ability mastery magecraftTarget all magecraft max");
        assertTrue(magecraft(target).stream().allMatch(i -> i.getMastery() == i.getMaxMastery()));

        // With all skills learned, revoke random removes exactly one, so the size drops to all -
        // 1. Revoke all then returns those all - 1, and a random revoke on none returns 0.
        assertEquals(1, run(console, "tensura edit ability revoke magecraftTarget random magecraft"));
        assertEquals(all - 1, magecraft(target).size());
        assertEquals(all - 1, run(console, "tensura edit ability revoke magecraftTarget all magecraft"));
        assertTrue(magecraft(target).isEmpty());
        assertEquals(0, run(console, "tensura edit ability revoke magecraftTarget random magecraft"));
    }

    @Test
    void aPlayerWithoutPermissionOrAnUnmatchedTargetChangesNothing() {
        ServerPlayer player = Started.player("magecraftGuest", 5000, 64, 5310);
        CommandSourceStack guest = source(player, 0);
        // At permission 0 the dispatcher does not offer the command, so it fails as unknown.
        // performPrefixedCommand does not throw; it puts that failure as the guest's first
        // message.
        Started.server().getCommands().performPrefixedCommand(guest, "tensura edit ability grant @s all magecraft");
        assertTrue(magecraft(player).isEmpty());
        assertTrue(guest.getMessages().get(0).getString().startsWith("Unknown or incomplete command"),
                guest.getMessages().get(0).getString());

        CommandSourceStack op = source(player, 2);
        // Permission 2 passes, but the selector matches no entity, so the skills stay empty.
        Started.server().getCommands().performPrefixedCommand(op, "tensura edit ability grant nobodyByThisName all magecraft");
        assertTrue(magecraft(player).isEmpty());
        assertEquals("No entity was found", op.getMessages().get(0).getString());

        // -1 falls below the argument's lower bound of 0 and is rejected while parsing. Its
        // message is index 1, after the 'No entity was found' message already on op.
        Started.server().getCommands().performPrefixedCommand(op, "tensura edit ability mastery @s all magecraft -1");
        assertTrue(op.getMessages().get(1).getString().startsWith("Double must not be less than 0"),
                op.getMessages().get(1).getString());
    }
}
