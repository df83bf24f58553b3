/*
 * Exercises the dead-land command against the DeadLands store. kill marks the source's chunk dead,
 * and revive with an optional radius brings chunks back and returns how many. The first test
 * counts revived chunks, and the second checks the range limit and the permission gate. The third
 * revives a chunk while its rot wave is still spreading and checks that the rim keeps its grass
 * and leaves.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import org.cyvitix.fate_tensura_addon.territory.DeadLands;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** /fatedeadland kill|revive [radius]. */
class MoriEventsTest {

    private static CommandSourceStack source(ServerPlayer player, int permission) {
        return new CommandSourceStack(Started.server(), player.serverLevel(), player.position(), player, permission);
    }

    private static int run(CommandSourceStack source, String line) throws CommandSyntaxException {
        return Started.server().getCommands().getDispatcher().execute(line, source);
    }

    @Test
    void killKillsTheSourceChunkAndReviveWithARadiusBringsBackTheChunksAround() throws CommandSyntaxException {
        var level = Started.level();
        // x 5000 lies in chunk 312 and x 5016 in chunk 313, so east is one chunk over.
        ServerPlayer op = Started.player("deadLandOp", 5000, 64, 5200);
        BlockPos here = op.blockPosition();
        BlockPos east = here.offset(16, 0, 0);
        // The east chunk is killed straight through the stored data, leaving the command to kill
        // only the source chunk.
        DeadLands.get(level).kill(level, new net.minecraft.world.level.ChunkPos(east));
        CommandSourceStack source = source(op, 2);

        assertEquals(1, run(source, "fatedeadland kill"));
        assertTrue(DeadLands.dead(level, here));
        assertEquals("fate_tensura_addon.dead_land.killed", source.getMessages().get(0).getString());

        // Radius 0 (the default) revives only the source chunk.
        assertEquals(1, run(source, "fatedeadland revive"));
        assertFalse(DeadLands.dead(level, here));
        assertTrue(DeadLands.dead(level, east));
        assertEquals("fate_tensura_addon.dead_land.revived[1]", source.getMessages().get(1).getString());

        // Radius 1 reaches the neighbouring chunk; the count of revived chunks is the result.
        assertEquals(1, run(source, "fatedeadland revive 1"));
        assertFalse(DeadLands.dead(level, east));
        // Repeating it finds nothing dead in reach, so the count of revived chunks is 0.
        assertEquals(0, run(source, "fatedeadland revive 1"));
    }

    @Test
    void aRadiusOutOfRangeOrAPlayerWithoutPermissionIsRefused() {
        var level = Started.level();
        ServerPlayer op = Started.player("deadLandOp3", 5000, 64, 5250);
        // The op's own chunk is killed so each refused revive can be seen to leave it dead.
        DeadLands.get(level).kill(level, new net.minecraft.world.level.ChunkPos(op.blockPosition()));

        CommandSourceStack source = source(op, 2);
        // performPrefixedCommand reports a failure as a message to the source instead of throwing,
        // which lets the test read the range error.
        Started.server().getCommands().performPrefixedCommand(source, "fatedeadland revive 65");
        assertTrue(DeadLands.dead(level, op.blockPosition()));
        assertTrue(source.getMessages().get(0).getString().startsWith("Integer must not be more than 64, found 65"),
                source.getMessages().get(0).getString());

        // At permission 0 the command is not visible, so the dispatcher reports it as unknown.
        CommandSourceStack guest = source(op, 0);
        Started.server().getCommands().performPrefixedCommand(guest, "fatedeadland revive");
        assertTrue(DeadLands.dead(level, op.blockPosition()));
        assertTrue(guest.getMessages().get(0).getString().startsWith("Unknown or incomplete command"));
        // Reviving at the end leaves the chunk alive for whatever runs next in this level.
        DeadLands.get(level).revive(level, new net.minecraft.world.level.ChunkPos(op.blockPosition()), 0);
    }

    @Test
    void aChunkRevivedWhileItsWaveSpreadsKeepsTheGrassAtItsRim() throws CommandSyntaxException {
        var level = Started.level();
        // Chunk (312, 343) spans x 4992..5007 and z 5488..5503; the wave starts at its centre (5000, 5496).
        ChunkPos chunk = new ChunkPos(312, 343);
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        // The corner is the rim point farthest from the centre, 8√2 ≈ 11.3 blocks away, which a
        // radius of 12 reaches only late in the wave; the leaves above it are persistent so they
        // do not decay on their own.
        BlockPos corner = new BlockPos(chunk.getMinBlockX(), 63, chunk.getMinBlockZ());
        // The wave scans each column from above the leaves down to the grass.
        level.setBlockAndUpdate(corner.above(3), Blocks.SPRUCE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
        // Standing at the chunk centre makes this chunk the command's source chunk.
        ServerPlayer op = Started.player("deadLandReviver", 5000.5, 64, 5496.5);
        CommandSourceStack source = source(op, 2);

        run(source, "fatedeadland kill");
        for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);
        // After 20 ticks the wave (radius 12 * age / 240) has rotted the centre but not the rim.
        assertFalse(level.getBlockState(new BlockPos(5000, 63, 5496)).is(Blocks.GRASS_BLOCK));
        assertTrue(level.getBlockState(corner.above(3)).is(Blocks.SPRUCE_LEAVES));
        run(source, "fatedeadland revive");
        // 260 ticks exceed the 240 the wave needs to reach radius 12, so an unstopped wave would
        // have passed the corner.
        for (int i = 0; i < 260; i++) Started.server().tickServer(() -> true);

        assertTrue(level.getBlockState(corner).is(Blocks.GRASS_BLOCK), level.getBlockState(corner).toString());
        assertTrue(level.getBlockState(corner.above(3)).is(Blocks.SPRUCE_LEAVES));
    }
}
