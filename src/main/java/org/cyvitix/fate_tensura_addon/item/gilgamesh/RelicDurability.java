package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

/**
 * The wear rules of the gilgamesh relics: wear stops one point short of breaking, a relic worn
 * that far counts as broken and loses its attribute modifiers, and only magisteel ingots repair it.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class RelicDurability {
    private RelicDurability() {
    }

    /** A relic counts as broken at its last point of durability. */
    public static boolean broken(ItemStack stack) {
        // Non-damageable items are never broken. With 2400 max, the relic counts as broken from
        // 2399 damage.
        return stack.isDamageableItem() && stack.getDamageValue() >= stack.getMaxDamage() - 1;
    }

    /** Limits wear so a relic stops one point short of breaking. */
    public static int cap(ItemStack stack, int amount) {
        // Max 2400, damage 2390, wear 20 gives 9. Max(0, …) keeps a relic already at or past the
        // limit from getting negative wear.
        return Math.max(0, Math.min(amount, stack.getMaxDamage() - 1 - stack.getDamageValue()));
    }

    /** Only Tensura magisteel ingots repair a relic. */
    public static boolean repairs(ItemStack repair) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(repair.getItem());
        // Any item from the tensura namespace whose path ends in magisteel_ingot counts.
        return "tensura".equals(id.getNamespace()) && id.getPath().endsWith("magisteel_ingot");
    }

    /** Adds the broken line to a relic's tooltip. */
    public static void tooltip(ItemStack stack, List<Component> tooltip) {
        if (broken(stack)) {
            tooltip.add(Component.translatable("fate_tensura_addon.relic.broken").withStyle(ChatFormatting.RED));
        }
    }

    /** A broken gilgamesh relic loses all its attribute modifiers. */
    @SubscribeEvent
    public static void onModifiers(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        // Matched by the item's exact class name, so only item classes in this package count.
        if (stack.getItem().getClass().getName().contains(".item.gilgamesh.") && broken(stack)) {
            // Strips every modifier, not only the relic's own.
            event.removeIf(e -> true);
        }
    }
}
