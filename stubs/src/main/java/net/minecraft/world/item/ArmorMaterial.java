// Stand-in for Minecraft's ArmorMaterial: the armor points per piece and the toughness of an armor set.
package net.minecraft.world.item;

import java.util.Map;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, float toughness) {
    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }
}
