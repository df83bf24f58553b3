// Stand-in for Tensura's TensuraPartEntity: a hitbox that belongs to a bigger entity.
package io.github.manasmods.tensura.entity.template;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public abstract class TensuraPartEntity extends Entity {
    @Nullable
    private final Entity parent;

    protected TensuraPartEntity(EntityType<?> type, Entity parent) {
        super(type, parent.level());
        this.parent = parent;
    }

    @Nullable
    public Entity getParent() { return parent; }
}
