// Stand-in for Minecraft's AttributeMap: the attribute instances of one living entity, made from its supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;
    private final java.util.function.Consumer<AttributeInstance> onChanged;

    /** A map that reports every change of base value or modifiers to its owner. */
    public AttributeMap(AttributeSupplier supplier, java.util.function.Consumer<AttributeInstance> onChanged) {
        this.supplier = supplier;
        this.onChanged = onChanged;
    }

    /** The entity's instance for the attribute, or null when its supplier does not have it. */
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance have = attributes.get(attribute.value());
        if (have != null) return have;
        AttributeInstance made = supplier.createInstance(onChanged, attribute);
        if (made != null) attributes.put(attribute.value(), made);
        return made;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.containsKey(attribute.value()) || supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        return instance != null ? instance.getBaseValue() : supplier.getBaseValue(attribute);
    }

    public Collection<AttributeInstance> getInstances() {
        return attributes.values();
    }
}
