/*
 * Tests that an item dropped into an open water mirror comes out at the mirror it points to. Both
 * mirrors are placed by a player with the item, then a MirrorCommand sent from the client opens
 * FROM toward TO. A stick is spawned above FROM's plate, stone is laid under the exit cell in
 * front of TO, and 20 server ticks let the stick fall, pass through and settle. The mirrors must
 * exist before the command is sent, and the floor must be in place before the ticks so the stick
 * stops in the exit cell.
 */
package org.cyvitix.fate_tensura_addon.block.morgan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Morgan's water mirrors: one opened toward another sends what falls through it there. */
class WaterMirrorBlockTest {
    /**
     * Both mirrors share x and height and stand 20 blocks apart in z.
     */
    private static final BlockPos FROM = new BlockPos(95000, 64, 0), TO = new BlockPos(95000, 64, 20);

    /** The player places a mirror from his hand on the stone under the spot. */
    private static void place(ServerPlayer player, BlockPos at) {
        ServerLevel level = Started.level();
        level.setBlock(at.below(), Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MorganItems.WATER_MIRROR.get()));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at.below()).add(0, 0.5, 0), Direction.UP, at.below()));
        // Fails early if the placement did not produce a mirror.
        assertInstanceOf(WaterMirrorBlock.class, level.getBlockState(at).getBlock());
    }

    @Test
    void whatFallsThroughAnOpenMirrorComesOutInFrontOfItsTarget() {
        ServerLevel level = Started.level();
        // The client's player stands two and a half blocks north of FROM, and the payload below is
        // sent from its side.
        ServerPlayer morgan = Started.client(95000.5, 64, -2.5);
        place(morgan, FROM);
        place(morgan, TO);
        PacketDistributor.sendToServer(new MorganPayloads.MirrorCommand(level.dimension().location(), FROM, 1, "",
                level.dimension().location(), TO));
        // This is checked right after sending, so the test expects the command to be handled
        // before sendToServer returns.
        assertTrue(level.getBlockState(FROM).getValue(WaterMirrorBlock.OPEN));

        // A stick dropped onto the mirror's plate falls into it.
        Direction facing = level.getBlockState(FROM).getValue(WaterMirrorBlock.FACING);
        // The plate lies 0.4 blocks from the centre, against the facing. For example, a facing of
        // south (step z = +1) puts it at the centre's z minus 0.4.
        Vec3 plate = Vec3.atCenterOf(FROM).add(-0.4 * facing.getStepX(), 0, -0.4 * facing.getStepZ());
        // 1.2 above the mirror block's bottom is 0.2 above its top.
        ItemEntity stick = new ItemEntity(level, plate.x, FROM.getY() + 1.2, plate.z, new ItemStack(Items.STICK));
        // This clears the random push the ItemEntity constructor gives, so the stick falls
        // straight onto the plate.
        stick.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(stick);
        // The exit cell is the one next to TO in the direction TO faces.
        BlockPos out = TO.relative(level.getBlockState(TO).getValue(WaterMirrorBlock.FACING));
        // Stone under the exit cell stops the stick there, so its block position can equal out.
        level.setBlock(out.below(), Blocks.STONE.defaultBlockState(), 3);
        for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);

        assertEquals(out, stick.blockPosition());
        // Discarded so the stick does not stay in the shared level.
        stick.discard();
    }
}
