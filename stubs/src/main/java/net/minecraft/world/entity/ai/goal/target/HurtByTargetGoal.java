// Stand-in for Minecraft's HurtByTargetGoal: a mob targets whatever last hurt it.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY = TargetingConditions.forCombat().ignoreLineOfSight();
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp) return false;
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isInstance(attacker)) return false;
        }
        return canAttack(attacker, HURT_BY);
    }

    /**
     * This stub never alerts nearby mobs of the same kind, as Minecraft's setAlertOthers does, and
     * ignores the universalAnger game rule.
     */
    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        this.targetMob = mob.getTarget();
        this.timestamp = mob.getLastHurtByMobTimestamp();
    }
}
