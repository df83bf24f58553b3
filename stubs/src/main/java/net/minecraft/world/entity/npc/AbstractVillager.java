// Stand-in for Minecraft's AbstractVillager: base of villagers and traders.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stores the unhappy counter; nothing here reads it.
 */
public abstract class AbstractVillager extends AgeableMob {
    private int unhappyCounter;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public void setUnhappyCounter(int ticks) {
        this.unhappyCounter = ticks;
    }
}
