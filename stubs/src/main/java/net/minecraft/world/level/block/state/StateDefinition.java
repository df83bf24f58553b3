// Stand-in for Minecraft's StateDefinition: the properties of an owner (a block) and its interned states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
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
    private final Map<List<Comparable<?>>, S> states = new HashMap<>();
    private final S any;

    private StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = properties;
        this.factory = factory;
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : properties.values()) first.put(p, p.getPossibleValues().get(0));
        this.any = stateFor(first);
    }

    public O getOwner() { return owner; }

    /** The state with every property at its first possible value. */
    public S any() { return any; }

    public Collection<Property<?>> getProperties() { return properties.values(); }

    public Property<?> getProperty(String name) { return properties.get(name); }

    /** The one state object for these values (made on first request, then shared). */
    synchronized S stateFor(Map<Property<?>, Comparable<?>> values) {
        List<Comparable<?>> key = new ArrayList<>(properties.size());
        for (Property<?> p : properties.values()) {
            Comparable<?> v = values.get(p);
            if (v == null || !p.getPossibleValues().contains(v)) {
                throw new IllegalArgumentException("Value " + v + " is not allowed for property " + p.getName() + " of " + owner);
            }
            key.add(v);
        }
        S state = states.get(key);
        if (state == null) {
            Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>();
            for (Property<?> p : properties.values()) copy.put(p, values.get(p));
            state = factory.create(owner, java.util.Collections.unmodifiableMap(copy), this);
            states.put(key, state);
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
