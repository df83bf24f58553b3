/*
 * Tests that a spider lily on stone stays when a neighbouring block changes but is removed when a
 * player digs out the stone under it. setBlockAndUpdate sends neighbour updates, so setting stone
 * to the lily's east makes the lily react to a neighbour change. The game mode's destroyBlock is
 * the player's own breaking path.
 */
package org.cyvitix.fate_tensura_addon.block.nobukatsu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class SpiderLilyBlockTest {

    @Test
    void aSpiderLilyOnStoneBreaksWhenAPlayerDigsOutTheStoneButNotWhenANeighbourChanges() {
        ServerLevel level = Started.level();
        BlockPos ground = new BlockPos(80600, 63, 0);
        BlockPos lily = ground.above();
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(lily, Fate_tensura_addon.SPIDER_LILY.get().defaultBlockState());

        // A change beside the lily, not under it.
        level.setBlockAndUpdate(lily.east(), Blocks.STONE.defaultBlockState());
        assertTrue(level.getBlockState(lily).is(Fate_tensura_addon.SPIDER_LILY.get()));

        ServerPlayer player = Started.player("hs_lily_digger", 80601.5, 63, 0.5);
        // Here destroyBlock's result is true, meaning the stone was broken through the player's
        // path, which must take the lily with it.
        assertTrue(player.gameMode.destroyBlock(ground));
        assertTrue(level.getBlockState(lily).isAir());
    }
}
