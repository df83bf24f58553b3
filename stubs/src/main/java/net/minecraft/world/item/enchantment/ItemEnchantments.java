// Stand-in for the host class net.minecraft.world.item.enchantment.ItemEnchantments: only the members this project calls.
package net.minecraft.world.item.enchantment;

public class ItemEnchantments {
    public static class Mutable {
    }
}
