/*
 * Walks the client's player with held movement keys over a stone floor and checks that a one-block
 * ledge stops the walk until the jump key is held. The floor is 5 blocks wide, from z −2 to 12 one
 * below Y, with a second layer at Y from z 8, making the ledge. tickUntil runs server ticks until
 * a condition holds or 40 ticks pass. W stays held through both phases, and the keys are released
 * only after the player stands on the ledge.
 */
package org.cyvitix.fate_tensura_addon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client's player walks on foot with the movement keys and jumps with the jump key. */
class ClientWalkTest {
    /**
     * Far from the other tests' sites, so their blocks don't block the walk.
     */
    private static final int X = 240000, Y = 100;

    private static void key(int key, int action) {
        Minecraft.getInstance().keyboardHandler.keyPress(key, 0, action, 0);
    }

    private static void tickUntil(BooleanSupplier done) {
        // The cap of 40 ticks ends the loop even if the condition never comes true, and the
        // asserts after it report the failure.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) Started.server().tickServer(() -> true);
    }

    @Test
    void theForwardKeyWalksAndTheJumpKeyClimbsALedge() {
        ServerLevel level = Started.level();
        for (int x = X - 2; x <= X + 2; x++)
            for (int z = -2; z <= 12; z++) {
                level.setBlock(new BlockPos(x, Y - 1, z), Blocks.STONE.defaultBlockState(), 3);
                // Cells with z of 8 or more get a block at Y as well, so the floor is one block
                // higher there.
                if (z >= 8) level.setBlock(new BlockPos(x, Y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        // Facing along +z, with a one-block ledge 7.5 blocks ahead.
        ServerPlayer player = Started.client(X + 0.5, Y, 0.5);

        key(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
        // 5.5 is the start z of 0.5 plus 5 blocks.
        tickUntil(() -> player.getZ() >= 5.5);
        assertTrue(player.getZ() >= 5.5, "walked 5 blocks: " + player.position());
        // A condition that is never true runs all 40 ticks with W still held, giving the player
        // time to reach the ledge.
        tickUntil(() -> false);
        // The player's step height is below a full block, so walking alone keeps the feet at Y.
        assertEquals(Y, player.getY(), 1e-6, "the ledge stops the walk");
        assertTrue(player.getZ() < 8, "the ledge stops the walk: " + player.position());

        key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_PRESS);
        // Stops once the player stands on ground more than half a block above Y, which here is the
        // ledge top at Y + 1.
        tickUntil(() -> player.onGround() && player.getY() > Y + 0.5);
        key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_RELEASE);
        key(GLFW.GLFW_KEY_W, GLFW.GLFW_RELEASE);

        // Standing on the ledge's top face puts the feet at Y + 1 within 1e-6.
        assertEquals(Y + 1, player.getY(), 1e-6, "on the ledge: " + player.position());
        assertTrue(player.getZ() > 8, "on the ledge: " + player.position());
    }
}
