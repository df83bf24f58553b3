// Stand-in for Minecraft's TargetingConditions: whether one living entity may target another (range, sight, filter).
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions forNonCombat() {
        return new TargetingConditions(false);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions selector(Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    /**
     * True when the target is alive and passes the filter, and (with an attacker) is within range,
     * not the attacker itself, attackable and not allied for combat, and in sight of a mob attacker.
     */
    public boolean test(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.isAlive() || target.isSpectator()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (attacker == null) return !isCombat || target.canBeSeenAsEnemy();
        if (isCombat && (!attacker.canAttack(target) || attacker.isAlliedTo(target) || !target.canBeSeenAsEnemy())) return false;
        if (range > 0.0 && attacker.distanceToSqr(target.getX(), target.getY(), target.getZ()) > range * range) return false;
        return !checkLineOfSight || !(attacker instanceof Mob mob) || mob.getSensing().hasLineOfSight(target);
    }
}
