/*
 * Holds the Demonic Defender claim key long enough to pay for a first chunk while the player looks
 * straight up. With no block in reach there is nothing to claim, so the test checks that no
 * magicule is spent and no chunk is counted for the player. The player floats far out at x 52000.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.territory.ChunkClaims;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Holding Demonic Defender of the State claims the chunk of the block the player looks at. */
class DemonicDefenderOfTheStateSkillTest {

    @Test
    void holdingTheKeyWhileLookingAtTheSkySpendsAndClaimsNothing() {
        ServerPlayer player = Started.player("dd_lord", 52000.5, 100, 100.5);
        // No gravity keeps the player's height and straight-up view fixed for the whole hold.
        player.setNoGravity(true);
        EnergyHelper.setMaxMagicule(player, 20_000);
        TensuraStorages.getExistenceFrom(player).setMagicule(20_000);
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(PersonalFateSkill.DEMONIC_DEFENDER_OF_THE_STATE.get()));
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(PersonalFateSkill.DEMONIC_DEFENDER_OF_THE_STATE.get(), 0);
        // Straight up: no block within reach.
        player.setXRot(-90);

        // Long enough to pay for a first chunk (5000 magicule at 50 a tick).
        SkillKeys.press(player, 0);
        // 120 ticks is more than the 100 ticks (5000 / 50) a first chunk needs, so only the
        // missing target can stop the claim.
        for (int i = 0; i < 120; i++) Started.server().tickServer(() -> true);
        SkillKeys.release(player, 0);

        // The full 20 000 is still there, so nothing was taken while no target was found.
        assertEquals(20_000, TensuraStorages.getExistenceFrom(player).getMagicule(), 1e-6);
        assertEquals(0, ChunkClaims.get(Started.level()).countOwnedBy(player.getUUID()));
        player.discard();
    }
}
