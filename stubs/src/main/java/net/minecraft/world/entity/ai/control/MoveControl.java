// Stand-in for Minecraft's MoveControl: walks a mob straight toward a wanted position at a speed.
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

    /** Turns toward the wanted position and sets the mob's forward speed; stops once there. */
    public void tick() {
        if (!hasWanted) {
            mob.setZza(0.0F);
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        double distanceSqr = dx * dx + dy * dy + dz * dz;
        if (distanceSqr < 2.5E-7) {
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        double step = Math.min(Math.sqrt(distanceSqr), speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setSpeed((float) step);
        mob.setZza((float) 1.0F);
        if (Math.abs(dy) > 1.0E-3) mob.setYya((float) Mth.clamp(dy, -step, step) / (float) Math.max(step, 1.0E-3));
    }
}
