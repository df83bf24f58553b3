// Stand-in for Minecraft's AgeableMob: a mob with an age (negative while a baby) that counts toward zero.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** The offspring of this mob and the other parent, or null when they cannot have one. */
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        int old = this.age;
        this.age = age;
        if (old < 0 && age >= 0 || old >= 0 && age < 0) refreshDimensions();
    }

    /** Moves the age toward zero by the given seconds. */
    public void ageUp(int seconds) {
        int grown = age + seconds * 20;
        if (age < 0) grown = Math.min(grown, 0);
        else if (age > 0) grown = Math.max(age - seconds * 20, 0);
        setAge(grown);
    }

    @Override
    public boolean isBaby() {
        return age < 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (isAlive() && !level().isClientSide) {
            if (age < 0) setAge(age + 1);
            else if (age > 0) setAge(age - 1);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setAge(tag.getInt("Age"));
    }
}
