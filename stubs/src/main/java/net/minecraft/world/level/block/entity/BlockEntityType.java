// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntityType: only the members this project calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
    public static class Builder {
    }
}
