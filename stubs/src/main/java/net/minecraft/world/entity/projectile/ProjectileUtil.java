// Stand-in for Minecraft's ProjectileUtil: what a moving projectile or a look ray hits first, blocks then entities.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** What the projectile hits moving along its motion this tick: the nearest entity before the first block, or that block. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        HitResult blockHit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (blockHit.getType() != HitResult.Type.MISS) to = blockHit.getLocation();
        EntityHitResult entityHit = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter);
        return entityHit != null ? entityHit : blockHit;
    }

    /** The first entity whose box (grown by 0.3) the segment passes through, or null. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, from, to, area, filter, 0.3F);
    }

    /** The first entity whose box (grown by the margin) the segment passes through, or null. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        EntityHitResult result = null;
        for (Entity entity : level.getEntities(projectile, area, filter)) {
            var hit = entity.getBoundingBox().inflate(margin).clip(from, to);
            if (hit.isPresent()) {
                double distance = from.distanceToSqr(hit.get());
                if (distance < best) {
                    best = distance;
                    result = new EntityHitResult(entity, hit.get());
                }
            }
        }
        return result;
    }

    /** The nearest entity within the squared reach whose box the look segment enters (or the eye is inside), or null. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        EntityHitResult result = null;
        for (Entity entity : shooter.level().getEntities(shooter, area, filter)) {
            AABB box = entity.getBoundingBox().inflate(entity.getPickRadius());
            if (box.contains(from)) {
                if (best >= 0.0) {
                    result = new EntityHitResult(entity, from);
                    best = 0.0;
                }
                continue;
            }
            var hit = box.clip(from, to);
            if (hit.isPresent()) {
                double distance = from.distanceToSqr(hit.get());
                if (distance < best || best == 0.0 && result == null) {
                    best = distance;
                    result = new EntityHitResult(entity, hit.get());
                }
            }
        }
        return result;
    }
}
