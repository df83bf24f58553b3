// Stand-in for Tensura's TensuraHumanoidEntity: a tamable Tensura mob of human shape (holds and uses items).
package io.github.manasmods.tensura.entity.template;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class TensuraHumanoidEntity extends TensuraTamableEntity {
    /** The equipment slots first (getMiscSlots of them, by getSlotId), then the chest. */
    @Nullable
    protected SimpleContainer inventory;

    protected TensuraHumanoidEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        this.inventory = new SimpleContainer(getMiscSlots() + getChestSlots());
    }

    /** How many inventory slots hold equipment, before the chest. */
    public int getMiscSlots() {
        return EquipmentSlot.values().length;
    }

    /** How many chest slots the mob carries. */
    public int getChestSlots() {
        return 0;
    }

    /** The inventory slot that mirrors an equipment slot. */
    public int getSlotId(EquipmentSlot slot) {
        return slot.ordinal();
    }

    /** Whether the mob lies down to sleep at night. */
    public boolean canSleep() {
        return true;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (inventory == null) return;
        ListTag list = new ListTag();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            CompoundTag slot = new CompoundTag();
            slot.putInt("Slot", i);
            list.add(stack.save(registryAccess(), slot));
        }
        tag.put("Inventory", list);
    }

    /** The inventory is rebuilt at the size getChestSlots gives now, then refilled slot by slot. */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory = new SimpleContainer(getMiscSlots() + getChestSlots());
        ListTag list = tag.getList("Inventory", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = list.getCompound(i);
            int index = slot.getInt("Slot");
            if (index >= 0 && index < inventory.getContainerSize()) {
                inventory.setItem(index, ItemStack.parseOptional(registryAccess(), slot));
            }
        }
    }
}
