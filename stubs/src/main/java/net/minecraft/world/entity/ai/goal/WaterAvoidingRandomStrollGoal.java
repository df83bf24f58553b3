// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: random strolling that picks spots out of water.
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

    /** A random spot whose block holds no water, tried a few times. */
    @Override
    protected Vec3 getPosition() {
        for (int tries = 0; tries < 10; tries++) {
            Vec3 pos = super.getPosition();
            if (pos != null && !mob.level().getFluidState(BlockPos.containing(pos)).is(FluidTags.WATER)) return pos;
        }
        return null;
    }
}
