// Stand-in for Minecraft's TargetGoal: keeps a chosen target while it is alive, attackable and within follow range.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) target = targetMob;
        if (target == null || !mob.canAttack(target) || mob.isAlliedTo(target)) return false;
        double follow = getFollowDistance();
        if (mob.distanceToSqr(target) > follow * follow) return false;
        // This stub drops the target the first tick it is out of sight; Minecraft keeps it until
        // it has gone unseen for a while.
        if (mustSee && !mob.getSensing().hasLineOfSight(target)) return false;
        mob.setTarget(target);
        return true;
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        this.targetMob = null;
    }

    protected boolean canAttack(LivingEntity target, TargetingConditions conditions) {
        return target != null && conditions.test(mob, target);
    }
}
