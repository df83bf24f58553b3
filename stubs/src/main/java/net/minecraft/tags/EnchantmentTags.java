// Stand-in for Minecraft's EnchantmentTags: the vanilla tag keys this project checks (contents come from bound tags).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    private EnchantmentTags() {}

    public static final TagKey<Enchantment> CURSE = create("curse");

    private static TagKey<Enchantment> create(String path) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(path));
    }
}
