/*
 * Presses Kazikli Bey once at a rogue magus standing four blocks in front of the player. It then
 * checks that the magus lost more health than a single stake could take. A stone strip is laid
 * first under both of them.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.entity.rogue.RogueMagusEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Kazikli Bey pressed through its key while looking at a rogue magus. */
class KazikliBeyBloodstainedKingDemonSkillTest {

    @Test
    void everyStakeOfOnePressLandsNotOnlyTheFirst() {
        ServerLevel level = Started.level();
        // A 3 by 9 stone floor at y 63 spans x 207000 to 207002 and z 0 to 8; the player at z 0.5
        // and the magus at z 4.5 both stand on it.
        for (int x = 207000; x <= 207002; x++)
            for (int z = 0; z <= 8; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer vlad = Started.player("kb_vlad", 207001.5, 64, 0.5);
        EnergyHelper.setMaxMagicule(vlad, 100_000);
        TensuraStorages.getExistenceFrom(vlad).setMagicule(100_000);
        KazikliBeyBloodstainedKingDemonSkill skill = NoblePhantasmFateSkill.KAZIKLI_BEY_BLOODSTAINED_KING_DEMON.get();
        assertTrue(SkillAPI.getSkillsFrom(vlad).learnSkill(skill));
        TensuraStorages.getAbilityFrom(vlad).setAbilityInActivePreset(skill, 0);
        RogueMagusEntity magus = AllEntities.ROGUE_MAGUS.get().create(level);
        // Yaw 180 turns the magus back toward the player, who faces +z.
        magus.moveTo(207001.5, 64, 4.5, 180, 0);
        level.addFreshEntity(magus);
        // One server tick runs before the baseline health is read.
        Started.server().tickServer(() -> true);
        float before = magus.getHealth();

        SkillKeys.press(vlad, 0);
        SkillKeys.release(vlad, 0);

        // One stake deals at most 20; the ten of a press take far more.
        assertTrue(before - magus.getHealth() > 100, magus.getHealth() + " of " + before);

        magus.discard();
        Started.server().getPlayerList().remove(vlad);
        vlad.discard();
    }
}
