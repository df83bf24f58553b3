// Stand-in for Tensura's ObjectSelectionHelper: what an entity is looking at.
package io.github.manasmods.tensura.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public final class ObjectSelectionHelper {
    private ObjectSelectionHelper() {}

    /**
     * The nearest living entity whose box the entity's line of sight passes through within
     * range; unless {@code throughWalls}, it must also be in plain sight.
     */
    @Nullable
    public static LivingEntity getTargetingEntity(LivingEntity entity, double range, boolean throughWalls) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(range));
        AABB area = entity.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : entity.level().getEntitiesOfClass(LivingEntity.class, area, e -> e != entity && e.isAlive())) {
            var hit = candidate.getBoundingBox().inflate(candidate.getPickRadius()).clip(eye, end);
            if (hit.isEmpty()) continue;
            double distance = eye.distanceToSqr(hit.get());
            if (distance < bestDistance && (throughWalls || entity.hasLineOfSight(candidate))) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }
}
