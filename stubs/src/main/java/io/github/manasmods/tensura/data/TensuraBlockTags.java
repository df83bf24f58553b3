// Stand-in for Tensura's TensuraBlockTags: Tensura's block tags (filled by data packs).
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class TensuraBlockTags {
    private TensuraBlockTags() {}

    public static final TagKey<Block> ORES = create("ores");
    public static final TagKey<Block> MAGIC_ORES = create("magic_ores");

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("tensura", name));
    }
}
