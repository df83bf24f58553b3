/*
 * Checks that digging out a block of a breakable Babalon theater breaks it, and that the cell gets
 * back the block it held before the theater once the theater ends. The caster learns Babalon Domus
 * Aurea, fills his magicules, presses to channel, and waits for the theater to build over a gold
 * cell. He digs that cell with an iron pickaxe through the server's break handler, presses again
 * to end the domain, and the test then reads the cell.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nero.BabalonDomusAureaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nero.NeroTheaterSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Breaking a breakable Nero theater's blocks by digging. */
class NeroEventsTest {

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Started.server().tickServer(() -> true);
    }

    @Test
    void aDugTheaterCellThatAlreadyHeldItsBlockGetsThatBlockBackWhenTheTheaterEnds() {
        ServerLevel level = Started.level();
        ServerPlayer nero = Started.player("babalon_digger", 30000.5, 100, 30000.5);
        // No gravity holds the caster at y 100, one layer above the floor cell at y 99.
        nero.setNoGravity(true);
        EnergyHelper.setMaxMagicule(nero, 1_000_000);
        TensuraStorages.getExistenceFrom(nero).setMagicule(1_000_000);
        BabalonDomusAureaSkill babalon = NoblePhantasmFateSkill.BABALON_DOMUS_AUREA.get();
        assertTrue(SkillAPI.getSkillsFrom(nero).learnSkill(babalon));
        // Slot 0 is the slot the key presses act on.
        TensuraStorages.getAbilityFrom(nero).setAbilityInActivePreset(babalon, 0);

        // One block east of the centre on the floor (under the caster's layer) is inside the
        // gold disc of radius 2, which Babalon keeps as gold: already there, so nothing is swapped.
        BlockPos cell = new BlockPos(30001, 99, 30000);
        level.setBlock(cell, Blocks.GOLD_BLOCK.defaultBlockState(), 3);

        SkillKeys.press(nero, 0);
        SkillKeys.release(nero, 0);
        // At 20 server ticks a second this covers the whole channel.
        tick(NeroTheaterSkill.CHANNEL_SECONDS * 20);
        NeroTheaters data = NeroTheaters.get(level);
        NeroTheaters.Theater theater = data.ofOwner(nero.getUUID(), NeroTheaters.Kind.BABALON);
        assertNotNull(theater, "the channel raised the theater");
        // Building follows the channel over time; up to 200 ticks are allowed for it.
        for (int i = 0; i < 200 && !theater.isBuilt(); i++) tick(1);
        assertTrue(theater.isBuilt());
        assertTrue(theater.isStructure(cell), "the gold already there stands as the theater's");

        // An iron pickaxe digs gold (hardness 5) at 6/5/30 = 0.04 a tick: 20 ticks pass the 0.7 allowance.
        nero.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        int top = level.getMaxBuildHeight();
        // The break handler takes the world's build-height limit and a client sequence number; 1
        // and 2 number the start and the stop.
        nero.gameMode.handleBlockBreakAction(cell, Action.START_DESTROY_BLOCK, Direction.UP, top, 1);
        tick(20);
        // By now progress is 20 × 0.04 = 0.8, so the stop counts as a finished dig.
        nero.gameMode.handleBlockBreakAction(cell, Action.STOP_DESTROY_BLOCK, Direction.UP, top, 2);
        assertTrue(level.getBlockState(cell).isAir(), "the theater broke the dug block");

        // A second press summons the serpents, and the domain collapses when they arrive.
        SkillKeys.press(nero, 0);
        SkillKeys.release(nero, 0);
        // One tick beyond the serpents' travel time lets them arrive and the collapse run.
        tick(NeroTheaters.SERPENT_TRAVEL + 1);
        assertNull(data.ofOwner(nero.getUUID(), NeroTheaters.Kind.BABALON), "the collapse ended the theater");

        // The cell gets back the gold it held before the theater rather than staying air after the
        // dig.
        assertEquals(Blocks.GOLD_BLOCK.defaultBlockState(), level.getBlockState(cell));
    }
}
