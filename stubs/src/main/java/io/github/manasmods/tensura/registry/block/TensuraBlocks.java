// Stand-in for Tensura's TensuraBlocks: the Tensura blocks the add-on places or checks, registered when Tensura loads.
package io.github.manasmods.tensura.registry.block;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class TensuraBlocks {
    private TensuraBlocks() {}

    public static final RegistrySupplier<Block> LOOSE_DIRT = register("loose_dirt", BlockBehaviour.Properties.of().strength(0.5F));
    public static final RegistrySupplier<Block> LOOSE_GRAVEL = register("loose_gravel", BlockBehaviour.Properties.of().strength(0.6F));
    public static final RegistrySupplier<Block> QUICKMUD = register("quickmud", BlockBehaviour.Properties.of().strength(0.5F));
    public static final RegistrySupplier<Block> SMITHING_BENCH = register("smithing_bench", BlockBehaviour.Properties.of().strength(2.5F));

    private static RegistrySupplier<Block> register(String name, BlockBehaviour.Properties properties) {
        return RegistrySupplier.registered(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("tensura", name), new Block(properties));
    }
}
