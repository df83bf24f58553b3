// Stand-in for Minecraft's AttributeSupplier: the attributes (with base values) an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    private AttributeInstance getAttributeInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute.value());
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return instance;
    }

    public double getValue(Holder<Attribute> attribute) {
        return getAttributeInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getAttributeInstance(attribute).getBaseValue();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute.value());
    }

    /** A fresh instance with this supplier's base value, or null when the attribute is not supplied. */
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        AttributeInstance template = instances.get(attribute.value());
        if (template == null) return null;
        AttributeInstance made = new AttributeInstance(attribute, onDirty);
        made.replaceFrom(template);
        return made;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Attribute, AttributeInstance> builder = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            // The no-op callback lets these template instances change even after build();
            // Minecraft's builder makes such later changes throw UnsupportedOperationException.
            builder.put(attribute.value(), new AttributeInstance(attribute, a -> { }));
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            AttributeInstance instance = new AttributeInstance(attribute, a -> { });
            instance.setBaseValue(value);
            builder.put(attribute.value(), instance);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(builder);
        }
    }
}
