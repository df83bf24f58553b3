/*
 * Runs the Avalon Restoration ritual on a 7 by 7 stone floor. The caster holds key 0 with Avalon
 * Fragments in the inventory and magicule equal to the ritual's whole cost at the caster's
 * affinity. The test then checks that Avalon was produced, that every fragment was used, and that
 * the magicule was spent down to zero.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The Avalon Restoration ritual turns five Avalon Fragments into Avalon for its magicule cost. */
class AvalonRestorationSkillTest {
    private static final int X = 51000;
    private static final int Y = 100;
    private static final int Z = 100;

    private static void tick(int times) {
        for (int i = 0; i < times; i++) Started.server().tickServer(() -> true);
    }

    @Test
    void aCasterHoldingExactlyTheRitualsCostCompletesIt() {
        ServerLevel level = Started.level();
        // The floor is laid at Y − 1, three blocks out on each side, so the player placed at Y
        // stands on it.
        for (int x = X - 3; x <= X + 3; x++)
            for (int z = Z - 3; z <= Z + 3; z++) level.setBlock(new BlockPos(x, Y - 1, z), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = Started.player("ar_caster", X + 0.5, Y, Z + 0.5);
        AvalonRestorationSkill ritual = MagecraftSkills.AVALON_RESTORATION.get();
        // The ritual's 300,000 magicule at the caster's affinity, drawn a slice a second over its 600 ticks.
        double cost = 300_000 * ritual.affinity(player).costMultiplier;
        // The maximum and the current magicule are both set to the cost, so the final check for 0
        // (within 1e-6) requires the ritual to spend exactly that amount.
        EnergyHelper.setMaxMagicule(player, cost);
        TensuraStorages.getExistenceFrom(player).setMagicule(cost);
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(ritual));
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(ritual, 0);
        // Exactly FRAGMENTS fragments are given, so the later count of 0 shows that all of them
        // were used.
        player.getInventory().add(new ItemStack(MagusBlocks.AVALON_FRAGMENT.get(), AvalonRestorationSkill.FRAGMENTS));

        SkillKeys.press(player, 0);
        // The 600 ticks of the ritual, plus two more, all while the key is held.
        tick(600 + 2);
        SkillKeys.release(player, 0);

        // The player's received messages serve as the failure text if no Avalon is found.
        assertTrue(player.getInventory().hasAnyMatching(s -> s.is(MagusBlocks.AVALON.get())), player.getReceivedMessages().toString());
        assertEquals(0, player.getInventory().countItem(MagusBlocks.AVALON_FRAGMENT.get()));
        assertEquals(0, TensuraStorages.getExistenceFrom(player).getMagicule(), 1e-6);
        player.discard();
    }
}
