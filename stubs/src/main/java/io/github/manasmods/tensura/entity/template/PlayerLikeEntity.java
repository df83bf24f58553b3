// Stand-in for Tensura's PlayerLikeEntity: a humanoid mob that looks and fights like a player.
package io.github.manasmods.tensura.entity.template;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public abstract class PlayerLikeEntity extends TensuraHumanoidEntity {
    protected PlayerLikeEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }
}
