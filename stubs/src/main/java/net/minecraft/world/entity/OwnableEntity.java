// Stand-in for Minecraft's OwnableEntity: an entity that may belong to an owner, known by UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public interface OwnableEntity {
    UUID getOwnerUUID();

    Level level();

    /** The owner if it is loaded in this level (any entity on the server, players on the client). */
    default LivingEntity getOwner() {
        UUID uuid = getOwnerUUID();
        if (uuid == null) return null;
        if (level() instanceof ServerLevel server) {
            return server.getEntity(uuid) instanceof LivingEntity living ? living : null;
        }
        return level().getPlayerByUUID(uuid);
    }
}
