// Stand-in for NeoForge's ModConfigSpec: a config's values with their defaults, checks and comments, loaded from its TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Loads the values from the TOML file, as the loader does when the config loads: a value the
     * file holds is taken when it has the default's type and passes the value's check; a missing or
     * invalid one gets its default. When the file was absent or a value was corrected, the file is
     * written anew with every value and its comment.
     */
    public void load(Path file) {
        boolean absent = !Files.exists(file);
        CommentedConfig read = TomlFormat.newConfig();
        if (!absent) {
            try (Reader reader = Files.newBufferedReader(file)) {
                read = new TomlParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read config " + file, e);
            }
        }
        boolean corrected = absent;
        CommentedConfig written = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            corrected |= !value.accept(read.get(value.path));
            written.set(value.path, value.get());
            if (value.comment != null) written.setComment(value.path, " " + value.comment);
        }
        if (!corrected) return;
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                new TomlWriter().write(written, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write config " + file, e);
        }
    }

    public static class Builder {
        private final Set<String> paths = new HashSet<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        @Nullable
        private String comment;

        /** The comment written above the next value in the config file. */
        public Builder comment(String comment) {
            this.comment = comment;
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
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> added = value;
            if (!paths.add(added.path)) throw new IllegalArgumentException("Duplicate config value " + added.path);
            added.comment = comment;
            comment = null;
            values.add(added);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        /** What a value read from the file must be: the default's class, or any list for a list. */
        private final Class<?> type;
        private final Predicate<? super T> validator;
        @Nullable
        private String comment;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<? super T> validator) {
            if (!validator.test(defaultValue)) throw new IllegalArgumentException("Invalid default for " + path + ": " + defaultValue);
            this.path = path;
            this.defaultValue = defaultValue;
            this.type = defaultValue instanceof List ? List.class : defaultValue.getClass();
            this.validator = validator;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /** Takes a value read from the file if it is of the right type and valid; false when the default was taken instead. */
        @SuppressWarnings("unchecked")
        private boolean accept(@Nullable Object read) {
            boolean valid = type.isInstance(read) && validator.test((T) read);
            value = valid ? (T) read : defaultValue;
            return valid;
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
