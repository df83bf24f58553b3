// Stand-in for Tensura's LivingMultipartBody: a body segment of a long creature, led by its head.
package io.github.manasmods.tensura.entity.multipart;

import io.github.manasmods.tensura.entity.template.subclass.ILivingPartEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class LivingMultipartBody extends PathfinderMob implements ILivingPartEntity {
    @Nullable
    private LivingEntity head;

    protected LivingMultipartBody(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Nullable
    public LivingEntity getHead() { return head; }
}
