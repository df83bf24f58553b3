// Stand-in for Tensura's HinataSakaguchiEntity: the Holy Knight captain, who hunts monsters.
package io.github.manasmods.tensura.entity.human;

import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class HinataSakaguchiEntity extends PlayerLikeEntity {
    public HinataSakaguchiEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** She goes after monsters. */
    @Override
    public boolean shouldTarget(LivingEntity target) {
        return target != null && target.isAlive() && target instanceof Enemy;
    }
}
