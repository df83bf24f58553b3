// Stand-in for Minecraft's FollowOwnerGoal: a tame animal walks after its owner, teleporting next to it when far behind.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    private LivingEntity owner;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = tamable.getOwner();
        if (owner == null || owner.isSpectator() || tamable.isOrderedToSit() || tamable.isPassenger()) return false;
        if (tamable.distanceToSqr(owner) < startDistance * startDistance) return false;
        this.owner = owner;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !tamable.getNavigation().isDone() && !tamable.isOrderedToSit() && !tamable.isPassenger()
                && tamable.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    @Override
    public void start() {
        this.timeToRecalcPath = 0;
    }

    @Override
    public void stop() {
        this.owner = null;
        tamable.getNavigation().stop();
    }

    @Override
    public void tick() {
        tamable.getLookControl().setLookAt(owner, 10.0F, tamable.getMaxHeadXRot());
        if (--timeToRecalcPath > 0) return;
        this.timeToRecalcPath = 10;
        if (tamable.distanceToSqr(owner) >= 144.0) {
            // The animal lands exactly on the owner's position here; Minecraft instead tries
            // random nearby spots that are safe to stand on, and stays put when it finds none.
            tamable.moveTo(owner.getX(), owner.getY(), owner.getZ(), tamable.getYRot(), tamable.getXRot());
            tamable.getNavigation().stop();
        } else {
            tamable.getNavigation().moveTo(owner, speedModifier);
        }
    }
}
