// Stand-in for Minecraft's MoveControl: walks a mob toward a wanted position at a speed, jumping up onto higher ground.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.hasWanted = true;
    }

    /**
     * Turns toward the wanted position (at most 90 degrees a tick) and sets the mob's speed, which
     * walks it forward; jumps when the spot is close by but higher than the mob can step. Without a
     * newly wanted position the mob stops walking.
     */
    public void tick() {
        if (!hasWanted) {
            mob.setZza(0.0F);
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.setZza(0.0F);
            return;
        }
        turnToward(dx, dz, 90.0F);
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        if (dy > mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth())) mob.getJumpControl().jump();
    }

    /** Turns the mob's yaw (and body) toward the horizontal direction, by at most the given degrees. */
    protected void turnToward(double dx, double dz, float maxTurn) {
        float yaw = (float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        float turned = mob.getYRot() + Mth.clamp(Mth.wrapDegrees(yaw - mob.getYRot()), -maxTurn, maxTurn);
        mob.setYRot(turned);
        mob.yBodyRot = turned;
    }
}
