package org.cyvitix.fate_tensura_addon.magus.workshop;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Client-side swing animation for a {@link CastleGateBlock}. The angle lives here, outside the
 * block state, so closing rewinds it visibly instead of snapping shut.
 */
public class CastleGateBlockEntity extends BlockEntity {

    /** Opening angle — a touch of overswing reads as a heavy, unbalanced door. */
    public static final float OPEN_ANGLE = 92.0F;
    /** Peak degrees per tick. */
    public static final float SPEED = 4.0F;

    private float angle;
    private float prevAngle;

    public CastleGateBlockEntity(BlockPos pos, BlockState state) {
        super(MagusBlocks.CASTLE_GATE_BE.get(), pos, state);
        // Start from the state's angle so a gate that loads already open doesn't swing open from
        // zero.
        angle = prevAngle = state.getValue(CastleGateBlock.OPEN) ? OPEN_ANGLE : 0.0F;
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, CastleGateBlockEntity gate) {
        // prevAngle must be saved before the step, or angle() has nothing to interpolate from.
        gate.prevAngle = gate.angle;
        float target = state.getValue(CastleGateBlock.OPEN) ? OPEN_ANGLE : 0.0F;
        float diff = target - gate.angle;
        // Load eases in and out — door frames are not built for a snap.
        float step = Math.min(Math.abs(diff),
                SPEED * (0.35F + 0.65F * (float) Math.sin(Math.PI * Math.max(0.05, gate.angle / OPEN_ANGLE))));
        // The 0.6° minimum keeps the leaf from stalling near the ends. Clamping to |diff| lands it
        // exactly on target, and signum of 0 stops it there.
        gate.angle += Math.signum(diff) * Math.max(Math.min(Math.abs(diff), 0.6F), step);
    }

    /** Leaf angle in degrees, interpolated across the frame for smooth rendering. */
    public float angle(float partialTick) {
        return prevAngle + (angle - prevAngle) * partialTick;
    }
}
