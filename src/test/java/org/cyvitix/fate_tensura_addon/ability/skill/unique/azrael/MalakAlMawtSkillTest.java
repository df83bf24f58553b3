/*
 * Presses Malak al-Mawt while the player holds the Azrael sword and faces a rogue magus four
 * blocks away on a small stone floor. The test ticks 16 times, one past the strike's 15th tick,
 * and checks that the magus has lost health. The magus and the player are removed afterwards.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.entity.rogue.RogueMagusEntity;
import org.cyvitix.fate_tensura_addon.registry.azrael.AzraelItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Malak al-Mawt pressed through its key with the Azrael sword in hand, looking at a rogue magus. */
class MalakAlMawtSkillTest {

    @Test
    void theSlashLowersTheTargetsHealthThoughTheOwnerIsHeld() {
        ServerLevel level = Started.level();
        // A 3 by 9 stone floor at y 63 holds up both the player and the magus.
        for (int x = 201000; x <= 201002; x++)
            for (int z = 0; z <= 8; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer azrael = Started.player("hk_azrael", 201001.5, 64, 0.5);
        azrael.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AzraelItems.AZRAEL_SWORD.get()));
        EnergyHelper.setMaxMagicule(azrael, 100_000);
        TensuraStorages.getExistenceFrom(azrael).setMagicule(100_000);
        MalakAlMawtSkill skill = NoblePhantasmFateSkill.MALAK_AL_MAWT.get();
        assertTrue(SkillAPI.getSkillsFrom(azrael).learnSkill(skill));
        TensuraStorages.getAbilityFrom(azrael).setAbilityInActivePreset(skill, 0);
        RogueMagusEntity magus = AllEntities.ROGUE_MAGUS.get().create(level);
        // The magus is placed four blocks along z from the player, turned with yaw 180.
        magus.moveTo(201001.5, 64, 4.5, 180, 0);
        level.addFreshEntity(magus);
        // One tick adds the magus to the world before its starting health is recorded.
        Started.server().tickServer(() -> true);
        float before = magus.getHealth();

        SkillKeys.press(azrael, 0);
        SkillKeys.release(azrael, 0);
        // The slash falls on the strike's 15th tick; the shatter's death roll only comes later.
        for (int i = 0; i < 16; i++) Started.server().tickServer(() -> true);
        // The failure message shows the health before and after the strike.
        assertTrue(magus.getHealth() < before, magus.getHealth() + " of " + before);

        // The magus is discarded and the player removed so neither stays on the shared server.
        magus.discard();
        Started.server().getPlayerList().remove(azrael);
        azrael.discard();
    }
}
