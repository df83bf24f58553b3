// Stand-in for Tensura's SubordinateHelper: who serves whom, and the orders given to subordinates.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import org.jetbrains.annotations.Nullable;

/**
 * An entity's owner is its tamer, else the permanent owner in its existence (named or bound),
 * else the temporary one (charmed, dominated). Mobs that are not ISubordinate keep their orders in
 * their persistent data.
 */
public final class SubordinateHelper {
    private SubordinateHelper() {}

    private static final String COMMAND = "TensuraOwnerCommand";
    private static final String BEHAVIOUR = "TensuraBehaviour";

    @Nullable
    public static UUID getSubordinateOwnerUUID(LivingEntity entity) {
        if (entity instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null) return ownable.getOwnerUUID();
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        return existence.getPermanentOwner() != null ? existence.getPermanentOwner() : existence.getTemporaryOwner();
    }

    /** Whether one of the two serves the other. */
    public static boolean isSubordinate(LivingEntity a, LivingEntity b) {
        return isSubordinate(a, b, TensuraStorages.getExistenceFrom(a));
    }

    public static boolean isSubordinate(LivingEntity a, LivingEntity b, IExistence existenceOfA) {
        if (a == null || b == null || a == b) return false;
        return a.getUUID().equals(getSubordinateOwnerUUID(b)) || b.getUUID().equals(getSubordinateOwnerUUID(a));
    }

    /** Same side: one serves the other, they serve the same owner, or they are allied (team, tamer). */
    public static boolean isAlly(LivingEntity a, LivingEntity b) {
        if (a == null || b == null) return false;
        if (a == b || isSubordinate(a, b)) return true;
        UUID ownerA = getSubordinateOwnerUUID(a);
        if (ownerA != null && Objects.equals(ownerA, getSubordinateOwnerUUID(b))) return true;
        return a.isAlliedTo(b);
    }

    private static void command(Mob mob, int command) {
        if (mob instanceof ISubordinate subordinate) subordinate.setOwnerCommand(command);
        else mob.getPersistentData().putInt(COMMAND, command);
        if (mob instanceof TamableAnimal tame) tame.setOrderedToSit(command == ISubordinate.STAY);
    }

    private static void behaviour(Mob mob, int behaviour) {
        if (mob instanceof ISubordinate subordinate) subordinate.setBehaviour(behaviour);
        else mob.getPersistentData().putInt(BEHAVIOUR, behaviour);
    }

    public static void setFollow(Mob mob) { command(mob, ISubordinate.FOLLOW); }

    public static void setStay(Mob mob) { command(mob, ISubordinate.STAY); }

    public static void setWander(Mob mob) { command(mob, ISubordinate.WANDER); }

    public static void setNeutral(Mob mob) { behaviour(mob, ISubordinate.NEUTRAL); }

    public static void setAggressive(Mob mob) { behaviour(mob, ISubordinate.AGGRESSIVE); }

    /** Clears the mob's attack target. */
    public static void removeTarget(Mob mob) {
        mob.setTarget(null);
    }
}
