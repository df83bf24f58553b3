package org.cyvitix.fate_tensura_addon.block.steam;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A steam platform: a stop on the rail network. Any rail within the 3×3×3 around a platform
 * belongs to it ({@link org.cyvitix.fate_tensura_addon.entity.RailNetwork#platformBeside}); the
 * depots call locomotives to it and Helter Skelters wait on it. The block itself does nothing but
 * mark the stop.
 */
public class SteamPlatformBlock extends Block {

    public SteamPlatformBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
