// Stand-in for SmartBrainLib's OneRandomBehaviour: runs one child picked at random among those that can start.
package net.tslat.smartbrainlib.api.core.behaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class OneRandomBehaviour<E extends LivingEntity> extends GroupBehaviour<E> {
    /** Any children: the group's type comes from its own builder calls or its target, not from them. */
    public OneRandomBehaviour(ExtendedBehaviour<?>... behaviours) {
        super(behaviours);
    }

    /** Children are tried in a random order (drawn from the entity's random); the first that starts runs. */
    @Override
    @Nullable
    protected ExtendedBehaviour<? super E> pickBehaviour(E entity, long gameTime) {
        List<ExtendedBehaviour<? super E>> order = new ArrayList<>(behaviours);
        for (int i = order.size() - 1; i > 0; i--) {
            Collections.swap(order, i, entity.getRandom().nextInt(i + 1));
        }
        for (ExtendedBehaviour<? super E> behaviour : order) {
            if (behaviour.tryStart(entity, gameTime)) return behaviour;
        }
        return null;
    }
}
