// Stand-in for Minecraft's GameRules: registered rule keys with defaults, and one set of values per level.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", Category.MOBS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", Category.PLAYER, BooleanValue.create(false));

    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    public static synchronized <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (TYPES.putIfAbsent(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    /** The rule's value in this set; a rule registered after the set was made starts at its default. */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> {
            Type<?> type = TYPES.get(k);
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + k.getId());
            return type.create();
        });
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() { return id; }

        @Override
        public boolean equals(Object o) { return o instanceof Key<?> k && k.id.equals(id); }

        @Override
        public int hashCode() { return id.hashCode(); }

        @Override
        public String toString() { return id; }
    }

    public enum Category {
        PLAYER, MOBS, SPAWNING
    }

    /** How to make a fresh value of a rule (its default). */
    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }

        T create() { return factory.get(); }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    /**
     * Here set ignores its server argument, so no change callback runs, unlike Minecraft, which
     * notifies the rule's listener through the server.
     */
    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        public boolean get() { return value; }

        /** Changes the rule (what /gamerule does); the server may be null. */
        public void set(boolean value, net.minecraft.server.MinecraftServer server) { this.value = value; }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        /**
         * This value stays at its default and has no setter, unlike Minecraft's IntegerValue,
         * which can be set.
         */
        private final int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        public int get() { return value; }
    }
}
