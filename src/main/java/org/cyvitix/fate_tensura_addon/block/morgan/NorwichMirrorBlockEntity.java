/*
 * Block entity with no fields or behaviour, created by NorwichMirrorBlock for each mirror, and its
 * constructor takes the type from MorganBlocks.NORWICH_BE.
 */
package org.cyvitix.fate_tensura_addon.block.morgan;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.morgan.MorganBlocks;

public class NorwichMirrorBlockEntity extends BlockEntity {
    public NorwichMirrorBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) MorganBlocks.NORWICH_BE.get(), pos, state);
    }
}
