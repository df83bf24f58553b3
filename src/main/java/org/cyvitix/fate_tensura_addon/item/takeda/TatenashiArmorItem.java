package org.cyvitix.fate_tensura_addon.item.takeda;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.registry.item.AllArmorMaterials;

/**
 * A piece of Tatenashi, the Takeda family armour "that needs no shield". Wearing all four pieces
 * lets the Shieldless skill turn aside a blow now and then.
 *
 * <p><b>Unbreakable:</b> {@link #damageItem} swallows all durability loss.
 */
public class TatenashiArmorItem extends ArmorItem {

    public TatenashiArmorItem(ArmorItem.Type type) {
        super(AllArmorMaterials.TATENASHI, type, new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC));
    }

    /** True when all four slots hold a Tatenashi piece. */
    public static boolean fullSet(LivingEntity entity) {
        // Each slot only needs some Tatenashi piece; which piece sits in which slot is not checked.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!(entity.getItemBySlot(slot).getItem() instanceof TatenashiArmorItem)) {
                return false;
            }
        }
        return true;
    }

    /** No damage loss — the armour never degrades. */
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<Item> onBroken) {
        return 0;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.tatenashi.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
