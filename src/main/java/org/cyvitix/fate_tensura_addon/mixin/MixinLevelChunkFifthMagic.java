/*
 * While Fifth Magic is watching, reports each block about to change in a chunk, passing the level,
 * the position and the prior state.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.cyvitix.fate_tensura_addon.magus.aozaki.FifthMagic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class MixinLevelChunkFifthMagic {

    @Inject(method = "setBlockState",
            at = @At("HEAD"))
    private void fate$remember(BlockPos pos, BlockState state, boolean isMoving,
                               CallbackInfoReturnable<BlockState> cir) {
        if (!FifthMagic.watching()) return;

        LevelChunk chunk = (LevelChunk) (Object) this;
        // Because the injection is at HEAD, this read still returns the state from before the
        // write.
        BlockState old = chunk.getBlockState(pos);
        // The identity comparison skips writes that would leave the block unchanged.
        if (old == state) return;

        FifthMagic.blockChanging(chunk.getLevel(), pos, old);
    }
}
