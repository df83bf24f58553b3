// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: random strolling that picks spots on dry ground.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 0.001F);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        super(mob, speedModifier);
    }

    /**
     * A random spot on dry ground, tried a few times: the picked spot is raised out of any solid
     * block and lowered through open air (up to 7 blocks either way) onto the floor, which must not
     * be under water.
     */
    @Override
    protected Vec3 getPosition() {
        for (int tries = 0; tries < 10; tries++) {
            Vec3 picked = super.getPosition();
            if (picked == null) continue;
            BlockPos pos = BlockPos.containing(picked);
            for (int up = 0; up < 7 && mob.level().getBlockState(pos).blocksMotion(); up++) pos = pos.above();
            for (int down = 0; down < 7 && !mob.level().getBlockState(pos.below()).blocksMotion(); down++) pos = pos.below();
            if (mob.level().getBlockState(pos).blocksMotion() || !mob.level().getBlockState(pos.below()).blocksMotion()) continue;
            if (!mob.level().getFluidState(pos).is(FluidTags.WATER)) return Vec3.atBottomCenterOf(pos);
        }
        return null;
    }
}
