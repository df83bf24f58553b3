// Stand-in for NeoForge's LivingSwapItemsEvent: an entity is about to swap items.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingSwapItemsEvent extends LivingEvent {
    protected LivingSwapItemsEvent(LivingEntity entity) {
        super(entity);
    }

    /** Main hand and off hand are about to be swapped. */
    public static class Hands extends LivingSwapItemsEvent implements ICancellableEvent {
        public Hands(LivingEntity entity) {
            super(entity);
        }
    }
}
