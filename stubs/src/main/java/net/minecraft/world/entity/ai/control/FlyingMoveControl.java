// Stand-in for Minecraft's FlyingMoveControl: flies a mob straight toward a wanted position, up or down as needed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    /**
     * While a position is wanted the mob has no gravity and flies toward it at its flying speed
     * (its walking speed on the ground), climbing or sinking as it lies; with nowhere to go it
     * stops, and falls again unless it hovers in place.
     */
    @Override
    public void tick() {
        if (!hasWanted) {
            if (!hoversInPlace) mob.setNoGravity(false);
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            return;
        }
        hasWanted = false;
        mob.setNoGravity(true);
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            return;
        }
        turnToward(dx, dz, 90.0F);
        boolean flying = !mob.onGround() && mob.getAttributes().hasAttribute(Attributes.FLYING_SPEED);
        float speed = (float) (speedModifier * mob.getAttributeValue(flying ? Attributes.FLYING_SPEED : Attributes.MOVEMENT_SPEED));
        mob.setSpeed(speed);
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0F / (float) Math.PI);
        mob.setXRot(mob.getXRot() + Mth.clamp(Mth.wrapDegrees(pitch - mob.getXRot()), -maxTurn, maxTurn));
        mob.setYya(dy > 0.0 ? speed : -speed);
    }
}
