// Stand-in for Tensura's PegasusEntity: a winged horse that can be saddled, ridden and flown.
package io.github.manasmods.tensura.entity.monster;

import io.github.manasmods.tensura.entity.template.TensuraRideableEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.level.Level;

public class PegasusEntity extends TensuraRideableEntity implements FlyingAnimal {
    private boolean saddled;

    public PegasusEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public void setSaddled(boolean saddled) { this.saddled = saddled; }

    /** Flying whenever it is off the ground. */
    @Override
    public boolean isFlying() { return !onGround(); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Saddled", saddled);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        saddled = tag.getBoolean("Saddled");
    }
}
