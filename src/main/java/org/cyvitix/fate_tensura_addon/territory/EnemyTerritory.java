package org.cyvitix.fate_tensura_addon.territory;

import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Whether an entity is inside a territory that is hostile to it. The owner, the owner's allies and anything
 * tied to the owner by ownership count as friendly.
 */
public final class EnemyTerritory {

    private EnemyTerritory() {
    }

    /** Whether {@code entity} stands in a territory that is not friendly to it and that it has no pass for. */
    public static boolean in(LivingEntity entity) {
        // Client-side entities are never treated as being in enemy territory.
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        Vec3 at = entity.position();
        for (Proposals.Territory territory : Proposals.near(level, at, 0)) {
            // A territory counts only if the point is inside it, it is not friendly to the entity,
            // and the entity has no pass for it.
            if (territory.contains().test(at) && !friendly(level, entity, territory.owner())
                    && !Proposals.passes(entity, territory.key())) {
                return true;
            }
        }
        return false;
    }

    private static boolean friendly(ServerLevel level, LivingEntity entity, UUID owner) {
        // A territory with no owner is friendly to everyone.
        if (owner == null || owner.equals(entity.getUUID())) {
            return true;
        }
        // Anything the territory's owner owns is friendly.
        if (entity instanceof OwnableEntity mine && owner.equals(mine.getOwnerUUID())) {
            return true;
        }
        // The owner is looked up as an online player first, then as an entity in this level. If
        // neither is found, only the direct ownership check above can make the entity friendly.
        LivingEntity holder = level.getServer().getPlayerList().getPlayer(owner);
        if (holder == null && level.getEntity(owner) instanceof LivingEntity alive) {
            holder = alive;
        }
        if (holder == null) {
            return false;
        }
        // So is whoever owns the territory's owner.
        if (holder instanceof OwnableEntity theirs && entity.getUUID().equals(theirs.getOwnerUUID())) {
            return true;
        }
        // Alliance is checked both ways, since isAlliedTo need not be symmetric.
        if (entity.isAlliedTo(holder) || holder.isAlliedTo(entity)) {
            return true;
        }
        return SubordinateHelper.isAlly(holder, entity);
    }
}
