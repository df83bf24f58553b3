// Stand-in for Tensura's SwimmableGroundNavigation: ground navigation that also paths through water.
package io.github.manasmods.tensura.entity.ai.navigator;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;

public class SwimmableGroundNavigation extends GroundPathNavigation {
    public SwimmableGroundNavigation(Mob mob, Level level) {
        super(mob, level);
        setCanFloat(true);
    }
}
