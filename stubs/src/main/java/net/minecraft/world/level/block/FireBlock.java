// Stand-in for Minecraft's FireBlock: fire that needs solid ground or a flammable neighbour.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FireBlock extends BaseFireBlock {
    public FireBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        BlockPos below = pos.below();
        if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return true;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (level.getBlockState(n).isFlammable(level, n, d.getOpposite())) return true;
        }
        return false;
    }

    /** A neighbour's turn to burn: a flammable block may catch, then turns to fire, or burns away where it rains. */
    private void checkBurnOut(Level level, BlockPos pos, int chance, RandomSource random, int age, Direction face) {
        BlockState state = level.getBlockState(pos);
        if (!state.isFlammable(level, pos, face) || random.nextInt(chance) != 0) return;
        state.onCaughtFire(level, pos, face, null);
        if (random.nextInt(age + 10) < 5 && !level.isRainingAt(pos)) level.setBlock(pos, getState(level, pos), UPDATE_ALL);
        else level.removeBlock(pos, false);
    }
}
