// Stand-in for Minecraft's FloatGoal: a mob in deep water keeps jumping to stay afloat.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
        mob.getNavigation().setCanFloat(true);
    }

    @Override
    public boolean canUse() {
        // Lava is ignored here; Minecraft's FloatGoal also starts when the mob is in lava.
        return mob.isInWater() && mob.getFluidHeight(FluidTags.WATER) > mob.getEyeHeight() * 0.4;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (mob.getRandom().nextFloat() < 0.8F) mob.getJumpControl().jump();
    }
}
