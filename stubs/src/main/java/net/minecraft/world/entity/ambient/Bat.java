// Stand-in for Minecraft's Bat: a small flying mob that can hang resting.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Bat extends Mob {
    private boolean resting;

    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
    }

    public void setResting(boolean resting) {
        this.resting = resting;
    }
}
