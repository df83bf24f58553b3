/*
 * Tests Shapeshift on a player made a second-ascension Serenity with the skill in slot 0. One test
 * presses the key on the server side and checks the disguise and what it costs. The other adds a
 * watcher backed by the test client and reads the disguise from the client's copy of the serenity.
 * It covers the case where she leaves the watcher's range, reverts while away, and comes back, and
 * checks that the client does not keep the old disguise.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Shapeshift: pressed while looking at a player, the Serenity takes on their appearance for 2000 magicule. */
class ShapeshiftSkillTest {

    @Test
    void aSerenityWithMagiculesAndNoAuraTakesOnTheLookedAtPlayerForTwoThousandMagicule() {
        ServerPlayer serenity = Started.player("sl_serenity", 10400, 64, 10000);
        // This player stands three blocks along z from the serenity and is the one her press
        // copies.
        Started.player("sl_seen", 10400, 64, 10003);
        RaceAPI.getRaceFrom(serenity).setRace(RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_SECOND_ASCENSION), false);
        TensuraStorages.getAbilityFrom(serenity).setAbilityInActivePreset(PersonalFateSkill.SHAPESHIFT.get(), 0);
        IExistence energy = TensuraStorages.getExistenceFrom(serenity);
        EnergyHelper.setMaxMagicule(serenity, 5000);
        energy.setMagicule(5000);
        // Aura is set to 0 so the check shows the cost comes only from magicule: 5000 - 2000
        // leaves 3000 and aura stays 0.
        energy.setAura(0);

        SkillKeys.press(serenity, 0);
        SkillKeys.release(serenity, 0);

        assertTrue(Shapeshift.disguised(serenity));
        assertEquals(3000, energy.getMagicule(), 1e-9);
        assertEquals(0, energy.getAura(), 1e-9);
    }

    @Test
    void aWatcherWhoLostSightOfTheSerenitySeesHerUndisguisedWhenSheComesBackReverted() {
        // The watcher is the player behind the test client, so `Minecraft.getInstance().level`
        // holds the entities its client has been sent.
        ServerPlayer watcher = Started.client(10705.5, 64, 10000.5);
        ServerPlayer serenity = Started.player("sl_returning", 10700.5, 64, 10000.5);
        Started.player("sl_copied", 10700.5, 64, 10003.5).setNoGravity(true);
        watcher.setNoGravity(true);
        // No blocks are placed under these players, so gravity is turned off to keep every
        // position fixed.
        serenity.setNoGravity(true);
        RaceAPI.getRaceFrom(serenity).setRace(RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_SECOND_ASCENSION), false);
        TensuraStorages.getAbilityFrom(serenity).setAbilityInActivePreset(PersonalFateSkill.SHAPESHIFT.get(), 0);
        EnergyHelper.setMaxMagicule(serenity, 5000);
        TensuraStorages.getExistenceFrom(serenity).setMagicule(5000);
        SkillKeys.press(serenity, 0);
        SkillKeys.release(serenity, 0);
        // One server tick sends the disguise to the client before it is read there.
        Started.server().tickServer(() -> true);
        // The client entity is looked up by the serenity's server id and must be a Player.
        Player seen = assertInstanceOf(Player.class, Minecraft.getInstance().level.getEntity(serenity.getId()));
        assertTrue(Shapeshift.disguised(seen));

        // She walks out of the watcher's range, reverts looking at nothing, and comes back.
        serenity.teleportTo(11700.5, 64, 10000.5);
        // This tick lets the server act on her move away before the revert is pressed.
        Started.server().tickServer(() -> true);
        // A press with no player in front of her reverts the disguise rather than copying anyone.
        SkillKeys.press(serenity, 0);
        SkillKeys.release(serenity, 0);
        assertFalse(Shapeshift.disguised(serenity));
        serenity.teleportTo(10700.5, 64, 10000.5);
        Started.server().tickServer(() -> true);

        // Once she is back in range the client's entity must show her undisguised, even though the
        // watcher never saw the revert happen.
        seen = assertInstanceOf(Player.class, Minecraft.getInstance().level.getEntity(serenity.getId()));
        assertFalse(Shapeshift.disguised(seen));
    }
}
