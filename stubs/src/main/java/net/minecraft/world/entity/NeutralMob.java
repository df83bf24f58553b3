// Stand-in for Minecraft's NeutralMob: a mob that stays angry at a target for a while after being provoked.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    void setRemainingPersistentAngerTime(int time);

    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(UUID target);

    void startPersistentAngerTimer();

    void setLastHurtByMob(LivingEntity mob);

    void setTarget(LivingEntity target);

    default boolean isAngry() {
        return getRemainingPersistentAngerTime() > 0;
    }

    default void stopBeingAngry() {
        setLastHurtByMob(null);
        setPersistentAngerTarget(null);
        setTarget(null);
        setRemainingPersistentAngerTime(0);
    }
}
