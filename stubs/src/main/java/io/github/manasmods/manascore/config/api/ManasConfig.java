// Stand-in for ManasCore's ManasConfig: a config object whose public fields are kept in a JSON file.
package io.github.manasmods.manascore.config.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

/** The file is config/&lt;getFileName()&gt;.json; values missing from it keep their defaults. */
public abstract class ManasConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public abstract String getFileName();

    private Path file() {
        return Path.of("config", getFileName() + ".json");
    }

    /** Reads the saved values over the defaults, when a file has been saved. */
    public void load() {
        Path file = file();
        if (Files.isRegularFile(file)) read(file);
    }

    private void read(Path file) {
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            for (Field field : getClass().getFields()) {
                JsonElement value = json.get(field.getName());
                if (value == null || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                field.set(this, GSON.fromJson(value, field.getGenericType()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
