// Stand-in for Minecraft's DefaultRandomPos: random positions around a mob (optionally away from a point) it can walk to.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /** A random spot within the horizontal and vertical distances, or null after ten blocked tries. */
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource random = mob.getRandom();
        for (int tries = 0; tries < 10; tries++) {
            BlockPos pos = mob.blockPosition().offset(random.nextInt(2 * horizontal + 1) - horizontal,
                    random.nextInt(2 * vertical + 1) - vertical, random.nextInt(2 * horizontal + 1) - horizontal);
            if (!mob.level().getBlockState(pos).blocksMotion()) return Vec3.atBottomCenterOf(pos);
        }
        return null;
    }

    /** A random spot on the far side of the mob from the given point. */
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 away = mob.position().subtract(awayFrom);
        RandomSource random = mob.getRandom();
        for (int tries = 0; tries < 10; tries++) {
            double angle = Math.atan2(away.z, away.x) + (random.nextDouble() - 0.5) * Math.PI / 2.0;
            double distance = horizontal * (0.5 + random.nextDouble() * 0.5);
            BlockPos pos = BlockPos.containing(mob.getX() + Math.cos(angle) * distance,
                    mob.getY() + random.nextInt(2 * vertical + 1) - vertical, mob.getZ() + Math.sin(angle) * distance);
            if (!mob.level().getBlockState(pos).blocksMotion()) return Vec3.atBottomCenterOf(pos);
        }
        return null;
    }
}
