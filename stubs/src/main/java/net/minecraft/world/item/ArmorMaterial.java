// Stand-in for Minecraft's ArmorMaterial: the armor points per piece and the toughness of an armor set.
package net.minecraft.world.item;

import java.util.Map;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, float toughness) {
    /** The game's full constructor; the stand-in keeps only the armor points and the toughness. */
    public ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue,
                         net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> equipSound,
                         java.util.function.Supplier<net.minecraft.world.item.crafting.Ingredient> repairIngredient,
                         java.util.List<Layer> layers, float toughness, float knockbackResistance) {
        this(defense, toughness);
    }

    /** One texture layer of the worn armor, named by its asset id. */
    public static final class Layer {
        private final net.minecraft.resources.ResourceLocation assetName;

        public Layer(net.minecraft.resources.ResourceLocation assetName) {
            this.assetName = assetName;
        }
    }

    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }
}
