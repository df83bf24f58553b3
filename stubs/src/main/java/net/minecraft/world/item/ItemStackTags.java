// Part of the stand-in for Minecraft's ItemStack: writes a stack to NBT and reads it back ("id",
// "count", and under "components" the components that differ from the item's defaults, a removed
// default written as "!name"). Components of types not listed here are not saved.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Writes a stub stack's item id, count, damage and listed components into a compound, and rebuilds
 * a stack from one through ItemStack's constructor, setDamageValue, remove and set; each component
 * type has a layout of its own here, which in places differs from the one Minecraft writes.
 */
final class ItemStackTags {
    private static final List<DataComponentType<?>> SAVED = List.of(DataComponents.CUSTOM_DATA, DataComponents.UNBREAKABLE,
            DataComponents.CUSTOM_NAME, DataComponents.ENCHANTMENTS, DataComponents.ATTRIBUTE_MODIFIERS,
            DataComponents.ENCHANTMENT_GLINT_OVERRIDE, DataComponents.FOOD);

    private ItemStackTags() {
    }

    static CompoundTag save(Item item, int count, int damage, Map<DataComponentType<?>, Object> components,
                            HolderLookup.Provider registries, CompoundTag tag) {
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag patch = new CompoundTag();
        if (damage > 0) patch.putInt("minecraft:damage", damage);
        Map<DataComponentType<?>, Object> defaults = item.defaultComponents();
        for (DataComponentType<?> type : SAVED) {
            Object value = components.get(type);
            if (value == null) {
                if (defaults.containsKey(type)) patch.putBoolean("!" + type, true);
            } else if (!value.equals(defaults.get(type))) {
                patch.put(type.toString(), write(type, value));
            }
        }
        if (!patch.isEmpty()) tag.put("components", patch);
        return tag;
    }

    static Optional<ItemStack> parse(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return Optional.empty();
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag patch = tag.getCompound("components");
        stack.setDamageValue(patch.getInt("minecraft:damage"));
        for (DataComponentType<?> type : SAVED) {
            if (patch.contains("!" + type)) stack.remove(type);
            else if (patch.contains(type.toString())) read(stack, type, patch.get(type.toString()), registries);
        }
        return Optional.of(stack);
    }

    private static Tag write(DataComponentType<?> type, Object value) {
        CompoundTag out = new CompoundTag();
        if (value instanceof CustomData data) return data.copyTag();
        if (value instanceof Unbreakable u) out.putBoolean("show_in_tooltip", u.showInTooltip());
        else if (value instanceof Component name) out.putString("text", name.getString());
        else if (value instanceof Boolean b) out.putBoolean("value", b);
        else if (value instanceof FoodProperties food) {
            out.putInt("nutrition", food.nutrition());
            out.putFloat("saturation", food.saturation());
            out.putBoolean("can_always_eat", food.canAlwaysEat());
            out.putFloat("eat_seconds", food.eatSeconds());
        } else if (value instanceof ItemEnchantments enchantments) {
            CompoundTag levels = new CompoundTag();
            for (var entry : enchantments.entrySet()) {
                entry.getKey().unwrapKey().ifPresent(key -> levels.putInt(key.location().toString(), entry.getIntValue()));
            }
            // Only the levels are written here; the enchantments' show_in_tooltip flag, which
            // Minecraft also saves, is dropped and comes back as the default on reading.
            out.put("levels", levels);
        } else if (value instanceof ItemAttributeModifiers modifiers) {
            ListTag list = new ListTag();
            for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
                CompoundTag e = new CompoundTag();
                e.putString("type", entry.attribute().getRegisteredName());
                e.putString("id", entry.modifier().id().toString());
                e.putDouble("amount", entry.modifier().amount());
                // Operation and slot are written by enum constant name and read back with valueOf,
                // whereas Minecraft uses its lowercase serialized names such as add_value.
                e.putString("operation", entry.modifier().operation().name());
                e.putString("slot", entry.slot().name());
                list.add(e);
            }
            out.put("modifiers", list);
            out.putBoolean("show_in_tooltip", modifiers.showInTooltip());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> void read(ItemStack stack, DataComponentType<T> type, Tag tag, HolderLookup.Provider registries) {
        if (!(tag instanceof CompoundTag in)) return;
        Object value;
        if (type == DataComponents.CUSTOM_DATA) value = CustomData.of(in);
        else if (type == DataComponents.UNBREAKABLE) value = new Unbreakable(in.getBoolean("show_in_tooltip"));
        else if (type == DataComponents.CUSTOM_NAME) value = Component.literal(in.getString("text"));
        else if (type == DataComponents.ENCHANTMENT_GLINT_OVERRIDE) value = in.getBoolean("value");
        else if (type == DataComponents.FOOD) {
            value = new FoodProperties(in.getInt("nutrition"), in.getFloat("saturation"), in.getBoolean("can_always_eat"),
                    in.getFloat("eat_seconds"));
        } else if (type == DataComponents.ENCHANTMENTS) value = enchantments(in.getCompound("levels"), registries);
        else if (type == DataComponents.ATTRIBUTE_MODIFIERS) value = modifiers(in);
        else return;
        stack.set(type, (T) value);
    }

    private static ItemEnchantments enchantments(CompoundTag levels, HolderLookup.Provider registries) {
        ItemEnchantments.Mutable out = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        HolderLookup.RegistryLookup<Enchantment> lookup = registries.lookupOrThrow(Registries.ENCHANTMENT);
        for (String id : levels.getAllKeys()) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            if (location == null) continue;
            lookup.get(ResourceKey.create(Registries.ENCHANTMENT, location))
                    .ifPresent(holder -> out.set(holder, levels.getInt(id)));
        }
        return out.toImmutable();
    }

    private static ItemAttributeModifiers modifiers(CompoundTag in) {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        ListTag list = in.getList("modifiers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            ResourceLocation type = ResourceLocation.tryParse(e.getString("type"));
            Optional<Holder.Reference<Attribute>> attribute = type == null ? Optional.empty() : BuiltInRegistries.ATTRIBUTE.getHolder(type);
            ResourceLocation id = ResourceLocation.tryParse(e.getString("id"));
            if (attribute.isEmpty() || id == null) continue;
            builder.add(attribute.get(), new AttributeModifier(id, e.getDouble("amount"),
                    AttributeModifier.Operation.valueOf(e.getString("operation"))), EquipmentSlotGroup.valueOf(e.getString("slot")));
        }
        ItemAttributeModifiers modifiers = builder.build();
        return in.getBoolean("show_in_tooltip") ? modifiers : modifiers.withTooltip(false);
    }
}
