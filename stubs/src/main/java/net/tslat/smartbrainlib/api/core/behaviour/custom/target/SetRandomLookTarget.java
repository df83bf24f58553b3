// Stand-in for SmartBrainLib's SetRandomLookTarget: now and then glances in a random direction.
package net.tslat.smartbrainlib.api.core.behaviour.custom.target;

import net.minecraft.world.entity.Mob;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class SetRandomLookTarget<E extends Mob> extends ExtendedBehaviour<E> {
    /** Chance per brain tick to pick a new direction. */
    private static final float CHANCE = 0.02F;

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        return entity.getRandom().nextFloat() < CHANCE;
    }

    @Override
    protected void start(E entity, long gameTime) {
        double angle = entity.getRandom().nextDouble() * Math.PI * 2;
        entity.getLookControl().setLookAt(entity.getX() + Math.cos(angle), entity.getEyeY(),
                entity.getZ() + Math.sin(angle));
    }
}
