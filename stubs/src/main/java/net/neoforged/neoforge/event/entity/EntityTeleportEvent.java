// Stand-in for NeoForge's EntityTeleportEvent: an entity is about to teleport; the subclasses say what
// moved it.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityTeleportEvent extends EntityEvent implements ICancellableEvent {
    public EntityTeleportEvent(Entity entity) {
        super(entity);
    }

    /** Moved by the /teleport command. */
    public static class TeleportCommand extends EntityTeleportEvent {
        public TeleportCommand(Entity entity) {
            super(entity);
        }
    }

    /** Moved by the /spreadplayers command. */
    public static class SpreadPlayersCommand extends EntityTeleportEvent {
        public SpreadPlayersCommand(Entity entity) {
            super(entity);
        }
    }
}
