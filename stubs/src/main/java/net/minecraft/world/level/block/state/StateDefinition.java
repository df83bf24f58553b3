// Stand-in for Minecraft's StateDefinition: the properties of an owner (a block) and its interned states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    /** Makes the state object for an owner and a full set of property values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
    }

    private final O owner;
    private final Map<String, Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<List<Comparable<?>>, S> states = new LinkedHashMap<>();
    private final S any;

    private StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = properties;
        this.factory = factory;
        makeAll(new ArrayList<>(properties.values()), 0, new LinkedHashMap<>());
        this.any = states.values().iterator().next();
    }

    /** Makes every combination of property values, in a fixed order (the first property varies slowest). */
    private void makeAll(List<Property<?>> props, int index, LinkedHashMap<Property<?>, Comparable<?>> values) {
        if (index == props.size()) {
            List<Comparable<?>> key = new ArrayList<>(values.values());
            states.put(key, factory.create(owner, Collections.unmodifiableMap(new LinkedHashMap<>(values)), this));
            return;
        }
        Property<?> p = props.get(index);
        for (Comparable<?> v : p.getPossibleValues()) {
            values.put(p, v);
            makeAll(props, index + 1, values);
        }
        values.remove(p);
    }

    public O getOwner() { return owner; }

    /** The state with every property at its first possible value. */
    public S any() { return any; }

    public Property<?> getProperty(String name) { return properties.get(name); }

    /** Every state of the owner, in a fixed order. */
    public List<S> getPossibleStates() { return List.copyOf(states.values()); }

    /** The state object for these values (every combination exists, made up front). */
    S stateFor(Map<Property<?>, Comparable<?>> values) {
        List<Comparable<?>> key = new ArrayList<>(properties.size());
        for (Property<?> p : properties.values()) key.add(values.get(p));
        S state = states.get(key);
        if (state == null) {
            throw new IllegalArgumentException("Values " + values + " are not allowed for the properties of " + owner);
        }
        return state;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                if (properties.containsKey(p.getName())) throw new IllegalArgumentException(owner + " has duplicate property " + p.getName());
                properties.put(p.getName(), p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new LinkedHashMap<>(properties), factory);
        }
    }
}
