/*
 * Uses the blink feather once from the main hand and checks where the player ends up. The caster
 * must move well forward along the look and stand exactly on the floor's top, with the feet in air
 * rather than in stone. Nothing is ticked, so the move must happen within the single useItem call.
 */
package org.cyvitix.fate_tensura_addon.item.altriacaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.altriacaster.CasterTools;
import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The tools Altria Caster makes, used from the hand. */
class CasterToolItemTest {
    private static final int X = 61000, Y = 100;

    @Test
    void aBlinkFeatherAimedAtTheGroundLandsTheFeetOnIt() {
        ServerLevel level = Started.level();
        // The floor runs from z -3 to 15, so a landing about four and a half blocks south of z 0.5
        // is still on stone.
        for (int x = X - 3; x <= X + 3; x++)
            for (int z = -3; z <= 15; z++) level.setBlock(new BlockPos(x, Y - 1, z), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer caster = Started.player("ph_blinker", X + 0.5, Y, 0.5);
        // Facing south and looking 20 degrees down: the look meets the floor about four and a half blocks ahead.
        caster.setYRot(0.0F);
        caster.setXRot(20.0F);
        ItemStack feather = new ItemStack(AltriaCasterItems.TOOLS.get(CasterTools.Kind.BLINK_FEATHER).get());
        caster.setItemInHand(InteractionHand.MAIN_HAND, feather);

        caster.gameMode.useItem(caster, level, feather, InteractionHand.MAIN_HAND);

        // The start is z 0.5, so passing 3.0 means a move of more than two and a half blocks
        // south.
        assertTrue(caster.getZ() > 3.0, "the feather carried the caster forward: " + caster.position());
        // The floor's top is at Y, since the stone lies at Y - 1. A y of exactly 100 therefore
        // means standing on it, not sunk into it or floating above it.
        assertEquals(Y, caster.getY(), 1e-6);
        assertTrue(level.getBlockState(caster.blockPosition()).isAir(), "the feet are not in the floor");
        caster.discard();
    }
}
