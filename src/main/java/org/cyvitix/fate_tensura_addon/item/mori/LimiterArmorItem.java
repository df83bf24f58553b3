package org.cyvitix.fate_tensura_addon.item.mori;

import java.util.function.Consumer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.cyvitix.fate_tensura_addon.registry.item.AllArmorMaterials;

/**
 * A piece of the {@code spirit_limiter} set (helmet/chest/legs/boots).
 *
 * <p><b>Unbreakable:</b> overriding {@link #damageItem} with a no-op means the pieces never
 * lose durability.
 */
public class LimiterArmorItem extends ArmorItem {

    public LimiterArmorItem(Type type) {
        super(AllArmorMaterials.SPIRIT_LIMITER, type,
                new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC));
    }

    /** True when the entity wears the complete spirit_limiter set. */
    public static boolean fullSet(LivingEntity living) {
        // All four slots must hold a limiter piece. An empty slot or any other item ends the check
        // early with false.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!(living.getItemBySlot(slot).getItem() instanceof LimiterArmorItem)) return false;
        }
        return true;
    }

    /** Unbreakable: swallow durability loss entirely (returning 0 applies no damage). */
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<Item> onBroken) {
        // Returns 0 whatever the requested amount, so no durability is ever taken.
        return 0;
    }
}
