// Stand-in for Minecraft's NearestAttackableTargetGoal: now and then a mob targets the nearest entity of a kind that passes the filter.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    /**
     * This stub ignores mustReach; Minecraft passes it to TargetGoal, which then refuses a target
     * the mob has no path to.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        // This stub stores the interval as given; Minecraft halves it with reducedTickDelay.
        this.randomInterval = randomInterval;
        setFlags(EnumSet.of(Flag.TARGET));
        this.targetConditions = TargetingConditions.forCombat().range(getFollowDistance()).selector(selector);
        if (!mustSee) targetConditions.ignoreLineOfSight();
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double distance) {
        return mob.getBoundingBox().inflate(distance, 4.0, distance);
    }

    protected void findTarget() {
        if (targetType == Player.class || targetType == net.minecraft.server.level.ServerPlayer.class) {
            this.target = mob.level().getNearestPlayer(targetConditions, mob, mob.getX(), mob.getEyeY(), mob.getZ());
        } else {
            this.target = mob.level().getNearestEntity(
                    mob.level().getEntitiesOfClass(targetType, getTargetSearchArea(getFollowDistance()), e -> true),
                    targetConditions, mob, mob.getX(), mob.getEyeY(), mob.getZ());
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        this.targetMob = target;
    }
}
