/*
 * Stateless static helpers that decide whom Medb treats as friendly; around gathers the living
 * allies within a radius.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb;

import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

/** Whom Medb counts as allies: non-spectator players, her subordinates and tamed beasts, and anything
 *  allied to her. */
public final class MedbAllies {
    /**
     * Private constructor so the helper class is never instantiated.
     */
    private MedbAllies() {}

    /**
     * Returns every live entity in the inflated box that passes isAlly, leaving out Medb herself.
     */
    public static List<LivingEntity> around(LivingEntity medb, double radius) {
        return medb.level().getEntitiesOfClass(LivingEntity.class,
                medb.getBoundingBox().inflate(radius),
                e -> e != medb && e.isAlive() && isAlly(medb, e));
    }

    public static boolean isAlly(LivingEntity medb, LivingEntity entity) {
        // Any non-spectator player counts as an ally regardless of owner, so a creative player
        // does too.
        if (entity instanceof Player player) return !player.isSpectator();
        return isHers(medb, entity) || medb.isAlliedTo(entity);
    }

    public static boolean isHers(LivingEntity medb, LivingEntity entity) {
        UUID owner = SubordinateHelper.getSubordinateOwnerUUID(entity);
        // The subordinate owner is checked first; if it is absent or someone else, ownership of a
        // tamed OwnableEntity decides.
        if (owner != null && owner.equals(medb.getUUID())) return true;
        return entity instanceof OwnableEntity ownable && medb.getUUID().equals(ownable.getOwnerUUID());
    }
}
