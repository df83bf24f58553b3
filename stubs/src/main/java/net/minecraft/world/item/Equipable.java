// Stand-in for Minecraft's Equipable: an item worn in an equipment slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default Holder<SoundEvent> getEquipSound() {
        return SoundEvents.ARMOR_EQUIP_GENERIC;
    }

    /**
     * Puts the held item on and hands back what was worn (the result is what the hand then
     * holds). Fails when the same stack is already worn. A creative player keeps the held item.
     */
    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.isSameItemSameComponents(held, worn) && held.getCount() == worn.getCount()) {
            return InteractionResultHolder.fail(held);
        }
        ItemStack toHand = worn.isEmpty() ? held : worn.copy();
        ItemStack toSlot = held.copy();
        if (!player.getAbilities().instabuild) held.setCount(0);
        player.setItemSlot(slot, toSlot);
        return InteractionResultHolder.sidedSuccess(toHand, level.isClientSide());
    }
}
