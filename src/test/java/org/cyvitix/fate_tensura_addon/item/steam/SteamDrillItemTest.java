package org.cyvitix.fate_tensura_addon.item.steam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Digging with a tool: the held tool's speed on the blocks its tag names, and its harvest of them. */
class SteamDrillItemTest {

    /** Sets the block, digs it for the given server ticks as a player holding attack does; whether it broke. */
    private static boolean dig(ServerPlayer player, BlockPos pos, BlockState state, int ticks) {
        Started.level().setBlock(pos, state, 3);
        int top = Started.level().getMaxBuildHeight();
        player.gameMode.handleBlockBreakAction(pos, Action.START_DESTROY_BLOCK, Direction.UP, top, 1);
        for (int i = 0; i < ticks; i++) Started.server().tickServer(() -> true);
        player.gameMode.handleBlockBreakAction(pos, Action.STOP_DESTROY_BLOCK, Direction.UP, top, 2);
        if (!Started.level().getBlockState(pos).isAir()) {
            player.gameMode.handleBlockBreakAction(pos, Action.ABORT_DESTROY_BLOCK, Direction.UP, top, 3);
            return false;
        }
        return true;
    }

    /** How many of the block's own item it dropped; all drops are taken off the ground (stone may also throw a rare gem). */
    private static int dropped(BlockPos pos, Item item) {
        List<ItemEntity> drops = Started.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        drops.forEach(ItemEntity::discard);
        return drops.stream().filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void anIronPickaxeDigsStoneFasterThanAHandAndHarvestsIt() {
        ServerPlayer miner = Started.player("dig_miner", 230000.5, 100, 0.5);
        miner.setNoGravity(true);
        BlockPos stone = new BlockPos(230001, 100, 0);

        // Stone (hardness 1.5) under a bare hand: 1/150 a tick, so 5 ticks are too few and 105 do it, for nothing.
        assertFalse(dig(miner, stone, Blocks.STONE.defaultBlockState(), 5), "a hand has barely scratched it");
        assertTrue(dig(miner, stone, Blocks.STONE.defaultBlockState(), 105));
        assertEquals(0, dropped(stone, Items.STONE), "stone needs the correct tool to drop");

        // An iron pickaxe: its tier's speed 6 on the pickaxe's blocks, and correct: 6/1.5/30 a tick.
        miner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        assertTrue(dig(miner, stone, Blocks.STONE.defaultBlockState(), 5));
        assertEquals(1, dropped(stone, Items.STONE));

        Started.server().getPlayerList().remove(miner);
        miner.discard();
    }

    @Test
    void theSteamDrillDigsTheBlocksOfItsTagAndOthersOnlyAsAHandDoes() {
        ServerPlayer driller = Started.player("dig_driller", 230000.5, 100, 10.5);
        driller.setNoGravity(true);
        driller.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Fate_tensura_addon.STEAM_DRILL.get()));
        BlockPos at = new BlockPos(230001, 100, 10);

        // mineable/steam_drill takes the pickaxe's and the shovel's blocks, dug at the netherite tier's speed 9.
        assertTrue(dig(driller, at, Blocks.STONE.defaultBlockState(), 3));
        assertEquals(1, dropped(at, Items.STONE), "the drill harvests stone");
        assertTrue(dig(driller, at, Blocks.DIRT.defaultBlockState(), 1));
        dropped(at, Items.DIRT);
        // Planks are in neither: 1/2/30 a tick, as by hand.
        assertFalse(dig(driller, at, Blocks.SPRUCE_PLANKS.defaultBlockState(), 3));
        Started.level().setBlock(at, Blocks.AIR.defaultBlockState(), 3);

        Started.server().getPlayerList().remove(driller);
        driller.discard();
    }
}
