/*
 * Checks that /team membership decides who Round of Avalon blesses. The console creates a team and
 * adds the Altria Caster; the Vlad III player joins through his own command source; a third player
 * stays off the team. After her press, the test ticks the server past the Round toll and checks
 * that the teammate received Vlad's own gift and the guard cut, while the stranger received
 * neither.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altriacaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts;
import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Players put on one team with /team are allies: the Altria Caster's Round of Avalon blesses the Vlad III beside her. */
class RoundOfAvalonSkillTest {

    private static int run(CommandSourceStack source, String line) throws CommandSyntaxException {
        // The command goes straight to the dispatcher, which returns its result count and throws
        // on a parse error.
        return Started.server().getCommands().getDispatcher().execute(line, source);
    }

    @Test
    void roundOfAvalonBlessesHerTeammateWithHisOwnGiftAndPassesTheStranger() throws CommandSyntaxException {
        ServerPlayer altria = Started.player("tm_altria", 230000.5, 100, 0.5);
        ServerPlayer vlad = Started.player("tm_vlad", 230002.5, 100, 0.5);
        ServerPlayer stranger = Started.player("tm_stranger", 230000.5, 100, 3.5);
        for (ServerPlayer p : new ServerPlayer[]{altria, vlad, stranger}) p.setNoGravity(true);
        RaceAPI.getRaceFrom(altria).setRace(RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_CASTER_LAST_ASCENSION), false);
        RaceAPI.getRaceFrom(vlad).setRace(RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BASE), false);

        // The console makes the team and puts her on it; he joins it himself.
        run(Started.server().createCommandSourceStack(), "team add tm_round_table");
        // A result of 1 means exactly one entity joined the team.
        assertEquals(1, run(Started.server().createCommandSourceStack(), "team join tm_round_table tm_altria"));
        // This source uses vlad as its entity, at permission level 2; `team join` with no member
        // argument adds the entity that runs it.
        assertEquals(1, run(new CommandSourceStack(Started.server(), Started.level(), vlad.position(), vlad, 2), "team join tm_round_table"));
        assertTrue(vlad.isAlliedTo(altria));
        assertFalse(stranger.isAlliedTo(altria));

        RoundOfAvalonSkill skill = NoblePhantasmFateSkill.ROUND_OF_AVALON.get();
        assertTrue(SkillAPI.getSkillsFrom(altria).learnSkill(skill));
        TensuraStorages.getAbilityFrom(altria).setAbilityInActivePreset(skill, 0);
        EnergyHelper.setMaxMagicule(altria, 1_000_000);
        TensuraStorages.getExistenceFrom(altria).setMagicule(1_000_000);
        altria.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AltriaCasterItems.STAFF_OF_SELECTION.get()));

        SkillKeys.press(altria, 0);
        SkillKeys.release(altria, 0);
        // The loop runs ROUND_TOLL + 1 ticks, since i goes from 0 up to and including ROUND_TOLL.
        for (int i = 0; i <= AroundCaliburnSkill.ROUND_TOLL; i++) Started.server().tickServer(() -> true);

        assertTrue(AvalonGifts.has(vlad, "vladiii"), "he carries Vlad's own gift of Avalon");
        // With the blessing, guard turns 10 damage into 8; for the stranger it stays at 10.
        assertEquals(8.0F, AroundCaliburnSkill.guard(vlad, 10.0F), 1e-6, "and the blessing's guard");
        assertFalse(AvalonGifts.knighted(stranger));
        assertEquals(10.0F, AroundCaliburnSkill.guard(stranger, 10.0F), 1e-6);
        // The message is matched as its raw key with one argument, 1.
        assertTrue(altria.getReceivedMessages().stream().map(Component::getString)
                .anyMatch("fate_tensura_addon.skill.round_of_avalon.done[1]"::equals));

        // Each player is removed from the player list and discarded so it does not stay on the
        // shared server.
        for (ServerPlayer p : new ServerPlayer[]{altria, vlad, stranger}) {
            Started.server().getPlayerList().remove(p);
            p.discard();
        }
    }
}
