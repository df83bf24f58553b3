/*
 * Computes a point near the main hand from the interpolated position, yaw and look direction, with
 * every offset scaled to the entity's height.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Where the entity's main hand is in the world, scaled to its body height. */
public final class AozakiArm {
    private AozakiArm() {}

    public static Vec3 hand(LivingEntity eye, float partialTicks) {
        float yaw = eye.getViewYRot(partialTicks) * Mth.DEG_TO_RAD;
        double right = eye.getMainArm() == HumanoidArm.RIGHT ? 1.0 : -1.0;
        // Horizontal unit vector to the entity's right at the current yaw, flipped for a
        // left-handed main arm.
        Vec3 side = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw)).scale(right);
        // Size factor relative to a 1.8-tall body: 1.8 gives 1.0, so the hand is 0.36 sideways and
        // 0.75 forward, and a 0.9-tall body halves both offsets.
        float sz = eye.getBbHeight() / 1.8F;
        Vec3 foot = eye.getPosition(partialTicks).add(0.0, eye.getBbHeight() * 0.76, 0.0);
        return foot.add(side.scale(0.36 * sz)).add(eye.getViewVector(partialTicks).scale(0.75 * sz));
    }
}
