// Stand-in for Tensura's TensuraHumanoidEntity: a tamable Tensura mob of human shape (holds and uses items).
package io.github.manasmods.tensura.entity.template;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public abstract class TensuraHumanoidEntity extends TensuraTamableEntity {
    protected TensuraHumanoidEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }
}
