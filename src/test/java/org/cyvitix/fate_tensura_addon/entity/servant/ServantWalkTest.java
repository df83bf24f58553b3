/*
 * Checks that a bound servant follows her master up a one-block step. A 9 by 21 stone floor is
 * built at y 99, with the step from z 8 onward. The master stands on top of the step at z 12.5 and
 * a bound Altria on the low floor at z 2.5. The server ticks up to 200 times, until she is on the
 * ground within four blocks of him, and she must end at y 101 on top of the step.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** A bound servant walks after his master over the ground, jumping up the step his master stands on. */
class ServantWalkTest {
    private static final int X = 50300;
    private static final int Y = 100;

    @Test
    void aServantFollowsHisMasterUpAStep() {
        ServerLevel level = Started.level();
        for (int x = X - 4; x <= X + 4; x++)
            for (int z = -4; z <= 16; z++) {
                level.setBlock(new BlockPos(x, Y - 1, z), Blocks.STONE.defaultBlockState(), 3);
                // Blocks at y 100 for z 8 to 16 form the step; standing on it puts feet at y 101.
                if (z >= 8) level.setBlock(new BlockPos(x, Y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        // The master starts on the step, ten blocks along +z from where she starts.
        ServerPlayer master = Started.player("ph_walker", X + 0.5, Y + 1, 12.5);
        AltriaServantEntity altria = AllEntities.ALTRIA_SERVANT.get().create(level);
        altria.moveTo(X + 0.5, Y, 2.5, 0, 0);
        level.addFreshEntity(altria);
        altria.bindTo(master);

        // The loop stops early once she is grounded and within four blocks; the onGround check
        // keeps a mid-jump position from ending it.
        for (int i = 0; i < 200 && !(altria.onGround() && altria.distanceTo(master) < 4.0); i++) {
            Started.server().tickServer(() -> true);
        }

        // If she never climbed, the message shows both positions.
        assertEquals(Y + 1, altria.getY(), 1e-6, altria.position() + " by " + master.position());
        altria.discard();
        master.discard();
    }
}
