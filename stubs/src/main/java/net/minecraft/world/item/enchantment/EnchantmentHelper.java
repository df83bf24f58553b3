// Stand-in for Minecraft's EnchantmentHelper: reads and edits the enchantments on a stack.
package net.minecraft.world.item.enchantment;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        ItemEnchantments.Mutable edit = new ItemEnchantments.Mutable(stack.getEnchantments());
        updater.accept(edit);
        ItemEnchantments result = edit.toImmutable();
        stack.set(DataComponents.ENCHANTMENTS, result);
        return result;
    }

    /**
     * The damage after the weapon's enchantment effects. The stand-in's enchantments carry no
     * effect data, so the damage passes through unchanged.
     */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        return damage;
    }
}
