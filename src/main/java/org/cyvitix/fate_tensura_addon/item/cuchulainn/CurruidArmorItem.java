/*
 * Single-stack, fire-resistant armor pieces of the CURRUID material that never lose durability.
 * The static fullSet check lets other code ask whether an entity wears every piece.
 */
package org.cyvitix.fate_tensura_addon.item.cuchulainn;

import java.util.function.Consumer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.cyvitix.fate_tensura_addon.registry.item.AllArmorMaterials;

/**
 * The Curruid armor — Cu Chulainn's armor.
 */
public class CurruidArmorItem extends ArmorItem {
    public CurruidArmorItem(ArmorItem.Type type) {
        super(AllArmorMaterials.CURRUID, type, new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC));
    }

    /** True when all four pieces of the Curruid armor are worn. */
    public static boolean fullSet(LivingEntity entity) {
        // An empty slot holds an empty stack whose item is not a CurruidArmorItem, so any missing
        // piece fails the check.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!(entity.getItemBySlot(slot).getItem() instanceof CurruidArmorItem)) {
                return false;
            }
        }
        return true;
    }

    /** No damage loss — the armor never degrades. */
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<Item> onBroken) {
        // Returning 0 means no hit removes any durability.
        return 0;
    }
}
