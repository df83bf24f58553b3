// Stand-in for NeoForge's ItemAttributeModifierEvent: the attribute modifiers an item stack gives,
// which handlers may add to or remove from.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final ItemAttributeModifiers defaults;
    private final List<ItemAttributeModifiers.Entry> entries;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaults) {
        this.stack = stack;
        this.defaults = defaults;
        this.entries = new ArrayList<>(defaults.modifiers());
    }

    public ItemStack getItemStack() {
        return stack;
    }

    /** Adds the modifier unless one with the same id is already there for that attribute. */
    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        for (ItemAttributeModifiers.Entry e : entries)
            if (e.attribute().equals(attribute) && e.modifier().id().equals(modifier.id())) return false;
        entries.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
        return true;
    }

    public boolean removeIf(Predicate<ItemAttributeModifiers.Entry> filter) {
        return entries.removeIf(filter);
    }

    /** The modifiers as the handlers left them. */
    public ItemAttributeModifiers build() {
        return new ItemAttributeModifiers(entries, defaults.showInTooltip());
    }
}
