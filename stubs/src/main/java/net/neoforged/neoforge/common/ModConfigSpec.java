// Stand-in for NeoForge's ModConfigSpec: a config's values with their defaults and checks.
package net.neoforged.neoforge.common;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class ModConfigSpec {
    private ModConfigSpec() {}

    public static class Builder {
        private final Set<String> paths = new HashSet<>();

        /** Comments only go into the config file, which the stand-in does not write. */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, v -> v != null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        /** A list whose every element must pass the validator; the empty list is allowed. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, defaultValue, list -> list != null && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec();
        }

        private <V extends ConfigValue<?>> V add(V value) {
            String path = ((ConfigValue<?>) value).path;
            if (!paths.add(path)) throw new IllegalArgumentException("Duplicate config value " + path);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final Predicate<? super T> validator;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<? super T> validator) {
            if (!validator.test(defaultValue)) throw new IllegalArgumentException("Invalid default for " + path + ": " + defaultValue);
            this.path = path;
            this.validator = validator;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, v -> v != null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, v -> v != null && v >= min && v <= max);
        }
    }
}
