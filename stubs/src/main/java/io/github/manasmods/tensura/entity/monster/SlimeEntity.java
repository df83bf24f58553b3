// Stand-in for Tensura's SlimeEntity: a slime that grows massive enough to carry riders.
package io.github.manasmods.tensura.entity.monster;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class SlimeEntity extends TensuraTamableEntity {
    private boolean massive;

    public SlimeEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isMassive() { return massive; }
}
