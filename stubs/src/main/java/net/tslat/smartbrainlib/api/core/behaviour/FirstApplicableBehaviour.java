// Stand-in for SmartBrainLib's FirstApplicableBehaviour: runs the first child, in order, that can start.
package net.tslat.smartbrainlib.api.core.behaviour;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class FirstApplicableBehaviour<E extends LivingEntity> extends GroupBehaviour<E> {
    @SafeVarargs
    public FirstApplicableBehaviour(ExtendedBehaviour<? super E>... behaviours) {
        super(behaviours);
    }

    @Override
    @Nullable
    protected ExtendedBehaviour<? super E> pickBehaviour(E entity, long gameTime) {
        for (ExtendedBehaviour<? super E> behaviour : behaviours) {
            if (behaviour.tryStart(entity, gameTime)) return behaviour;
        }
        return null;
    }
}
