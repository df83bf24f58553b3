/*
 * Declares the Matou workshop door as a CastleGateBlock subclass with its own codec, handing 3 and
 * "matou_door" to the gate's constructor; all behaviour comes from the parent class.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.cyvitix.fate_tensura_addon.magus.workshop.CastleGateBlock;

/**
 * The Matou workshop's door; its behaviour lives on {@link CastleGateBlock}.
 */
public class MatouDoorBlock extends CastleGateBlock {

    public static final MapCodec<MatouDoorBlock> CODEC = simpleCodec(MatouDoorBlock::new);

    public MatouDoorBlock(BlockBehaviour.Properties properties) {
        super(properties, 3, "matou_door");
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }
}
