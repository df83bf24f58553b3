// Stand-in for Tensura's TensuraItemTags: Tensura's item tags (filled by data packs).
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class TensuraItemTags {
    private TensuraItemTags() {}

    public static final TagKey<Item> HIPOKUTE_POTIONS = create("hipokute_potions");
    public static final TagKey<Item> ARCANE_POTIONS = create("arcane_potions");

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("tensura", name));
    }
}
