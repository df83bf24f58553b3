// Stand-in for SmartBrainLib's FloatToSurfaceOfFluid: swims upward while in water or lava.
package net.tslat.smartbrainlib.api.core.behaviour.custom.move;

import net.minecraft.world.entity.Mob;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class FloatToSurfaceOfFluid<E extends Mob> extends ExtendedBehaviour<E> {
    /** Upward push per tick, the same small lift a swimming mob gets from a jump in fluid. */
    private static final double LIFT = 0.04;

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        return entity.isInWater() || entity.isInLava();
    }

    @Override
    protected void start(E entity, long gameTime) {
        entity.setDeltaMovement(entity.getDeltaMovement().add(0, LIFT, 0));
    }
}
