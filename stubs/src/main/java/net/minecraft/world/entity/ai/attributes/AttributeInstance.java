// Stand-in for Minecraft's AttributeInstance: a base value plus modifiers keyed by id, combined by their operations.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<ResourceLocation> permanent = new LinkedHashSet<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        if (value == baseValue) return;
        this.baseValue = value;
        onDirty.accept(this);
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(modifiers.values());
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifiers.containsKey(id);
    }

    private void add(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onDirty.accept(this);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        add(modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        add(modifier);
        permanent.add(modifier.id());
    }

    /** Puts the modifier in place of any modifier with the same id. */
    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        AttributeModifier old = modifiers.put(modifier.id(), modifier);
        permanent.remove(modifier.id());
        if (!modifier.equals(old)) onDirty.accept(this);
    }

    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
        permanent.add(modifier.id());
        onDirty.accept(this);
    }

    public boolean removeModifier(ResourceLocation id) {
        permanent.remove(id);
        if (modifiers.remove(id) == null) return false;
        onDirty.accept(this);
        return true;
    }

    Collection<AttributeModifier> permanentModifiers() {
        return modifiers.values().stream().filter(m -> permanent.contains(m.id())).toList();
    }

    /**
     * base + every ADD_VALUE, then plus that sum times every ADD_MULTIPLIED_BASE amount, then
     * multiplied by (1 + amount) for every ADD_MULTIPLIED_TOTAL; clamped by the attribute.
     */
    public double getValue() {
        // Recomputed on every call here; Minecraft's AttributeInstance caches the value and
        // recomputes it only after a change has marked it dirty.
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) base += m.amount();
        }
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) value += base * m.amount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) value *= 1.0 + m.amount();
        }
        return attribute.value().sanitizeValue(value);
    }

    /** Copies base value and permanent modifiers from another instance of the same attribute. */
    public void replaceFrom(AttributeInstance other) {
        this.baseValue = other.baseValue;
        modifiers.clear();
        permanent.clear();
        // Only permanent modifiers are copied here, and onDirty runs once for each copied modifier
        // and once more after the loop; Minecraft's replaceFrom copies every modifier, transient
        // ones too, and marks the instance dirty once.
        for (AttributeModifier m : other.permanentModifiers()) addPermanentModifier(m);
        onDirty.accept(this);
    }
}
