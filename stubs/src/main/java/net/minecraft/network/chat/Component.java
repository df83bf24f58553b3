// Stand-in for Minecraft's Component: chat text (literal, translatable or keybind) with style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** A fresh mutable copy (same contents, style and siblings). */
    MutableComponent copy();

    /** The plain text of this component and its siblings, without styling. */
    @Override
    String getString();

    FormattedCharSequence getVisualOrderText();

    static MutableComponent literal(String text) {
        return MutableComponent.create(MutableComponent.Kind.LITERAL, text, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(MutableComponent.Kind.TRANSLATABLE, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(MutableComponent.Kind.TRANSLATABLE, key, args);
    }

    static MutableComponent keybind(String name) {
        return MutableComponent.create(MutableComponent.Kind.KEYBIND, name, new Object[0]);
    }
}
