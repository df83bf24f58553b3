// Stand-in for Tensura's GazelDwargoEntity: the Dwarf King.
package io.github.manasmods.tensura.entity.human;

import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class GazelDwargoEntity extends PlayerLikeEntity {
    public GazelDwargoEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }
}
