// Stand-in for NeoForge's Tags: the common ("c:") tags this project names. What they hold is bound
// by the host from tag data.
package net.neoforged.neoforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Names only a few of the common tags that NeoForge's Tags defines; the public class offers many
 * more in each group.
 */
public final class Tags {
    private Tags() {}

    private static <T> TagKey<T> common(ResourceKey<? extends Registry<T>> registry, String path) {
        return TagKey.create(registry, ResourceLocation.fromNamespaceAndPath("c", path));
    }

    public static final class Blocks {
        private Blocks() {}

        public static final TagKey<Block> COBBLESTONES = common(Registries.BLOCK, "cobblestones");
        public static final TagKey<Block> GLASS_BLOCKS = common(Registries.BLOCK, "glass_blocks");
        public static final TagKey<Block> ORES = common(Registries.BLOCK, "ores");
        public static final TagKey<Block> STONES = common(Registries.BLOCK, "stones");
        public static final TagKey<Block> STORAGE_BLOCKS = common(Registries.BLOCK, "storage_blocks");
    }

    public static final class Items {
        private Items() {}

        public static final TagKey<Item> COBBLESTONES = common(Registries.ITEM, "cobblestones");
        public static final TagKey<Item> ORES = common(Registries.ITEM, "ores");
        public static final TagKey<Item> RAW_MATERIALS = common(Registries.ITEM, "raw_materials");
        public static final TagKey<Item> STONES = common(Registries.ITEM, "stones");
    }

    public static final class EntityTypes {
        private EntityTypes() {}

        public static final TagKey<EntityType<?>> BOSSES = common(Registries.ENTITY_TYPE, "bosses");
    }
}
