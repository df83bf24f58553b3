// Stand-in for Minecraft's SpawnEggItem: a spawn egg, which spawns its mob where it is used on a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
    }

    protected EntityType<? extends Mob> getDefaultType() {
        return defaultType;
    }

    /**
     * Used on a block: the mob spawns in the clicked block when nothing there collides, else in the
     * block beside the clicked face, standing on that block's floor; one egg is used up.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        BlockPos at = level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() ? pos : pos.relative(context.getClickedFace());
        // EntityType.spawn puts the mob on top of the block it is given.
        if (getDefaultType().spawn(level, at.below(), MobSpawnType.SPAWN_EGG) != null) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
