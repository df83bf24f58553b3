// Stand-in for Minecraft's Language: the loaded translation table (empty unless one is injected).
package net.minecraft.locale;

import java.util.Map;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> entries;

    public Language(Map<String, String> entries) {
        this.entries = Map.copyOf(entries);
    }

    public static Language getInstance() { return instance; }

    public boolean has(String key) { return entries.containsKey(key); }

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }

    /** Text laid out left to right (no bidirectional reordering in the stand-in). */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return FormattedCharSequence.forward(text.getString(), Style.EMPTY);
    }
}
