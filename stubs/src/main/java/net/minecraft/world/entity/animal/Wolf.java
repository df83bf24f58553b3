// Stand-in for Minecraft's Wolf: a neutral mob that stays angry at whoever provoked it for a while.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

/**
 * Anger only ticks down, each aiStep on client and server alike, and the target is cleared at
 * zero; Minecraft updates anger server-side from the current target.
 */
public class Wolf extends TamableAnimal implements NeutralMob {
    private int remainingPersistentAngerTime;
    private UUID persistentAngerTarget;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    public int getRemainingPersistentAngerTime() {
        return remainingPersistentAngerTime;
    }

    @Override
    public void setRemainingPersistentAngerTime(int time) {
        this.remainingPersistentAngerTime = time;
    }

    @Override
    public UUID getPersistentAngerTarget() {
        return persistentAngerTarget;
    }

    @Override
    public void setPersistentAngerTarget(UUID target) {
        this.persistentAngerTarget = target;
    }

    @Override
    public void startPersistentAngerTimer() {
        setRemainingPersistentAngerTime(400 + random.nextInt(400));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (remainingPersistentAngerTime > 0 && --remainingPersistentAngerTime == 0) persistentAngerTarget = null;
    }
}
