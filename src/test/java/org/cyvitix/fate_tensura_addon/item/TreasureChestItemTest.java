/*
 * Drives the treasure chest item through the server's game-mode handlers, first with a player in
 * the default game mode and then in creative. The same hit on the floor's top face is used twice:
 * in the default mode it must leave the block above empty. In creative, a use in the air runs
 * first, and the following use on the block must put a chest there. The last chat message must
 * then name the chosen table, and the player is removed from the player list at the end.
 */
package org.cyvitix.fate_tensura_addon.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The creative treasure chest: a right click in the air picks the table, a click on a block places a chest of it. */
class TreasureChestItemTest {

    @Test
    void onlyACreativePlayerPlacesAChestOfTheChosenTable() {
        ServerLevel level = Started.level();
        // No other test in these files uses x = 204000, so this floor and the chest placed on it
        // share no blocks with them in the shared level.
        BlockPos floor = new BlockPos(204000, 63, 0);
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = Started.player("tc_builder", 204000.5, 64, 2.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Fate_tensura_addon.TREASURE_CHEST.get()));
        // A hit on the UP face of the floor places at floor.above(), which is y 64. That is the
        // block both assertions read.
        BlockHitResult top = new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor);

        // The player has not yet been put in creative, so this use must place nothing.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, top);
        assertTrue(level.getBlockState(floor.above()).isAir(), "outside creative nothing is placed");

        player.setGameMode(GameType.CREATIVE);
        // A use with no block is the click in the air that picks the table. It runs before the
        // block use, which places a chest of whichever table is picked by then.
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, top);
        assertTrue(level.getBlockState(floor.above()).is(Blocks.CHEST));
        List<String> said = player.getReceivedMessages().stream().map(Component::getString).toList();
        // Only the last message is compared, so any earlier messages, such as one sent by the air
        // use, do not affect the result. The placed message must carry the table id simple_dungeon
        // as its argument.
        assertEquals("fate_tensura_addon.treasure_chest.placed[simple_dungeon]", said.get(said.size() - 1));
        Started.server().getPlayerList().remove(player);
    }
}
