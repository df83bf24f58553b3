// Stand-in for Minecraft's Font: text measured with a simple fixed glyph table (9-pixel lines); drawing emits nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public final int lineHeight = 9;

    /** Advance of one glyph, in GUI pixels (including the one-pixel gap after it). */
    static int advance(int codePoint) {
        // Widths come from this fixed table, not from the glyphs the game loads from resource
        // packs, so they can differ from real text widths; § formatting codes count as glyphs
        // here, while the game skips them.
        if ("!,.:;|i'".indexOf(codePoint) >= 0) return 2;
        if ("l`".indexOf(codePoint) >= 0) return 3;
        if (" It[]".indexOf(codePoint) >= 0) return 4;
        if ("\"()*<>fk{}".indexOf(codePoint) >= 0) return 5;
        return 6;
    }

    public int width(String text) {
        return text.codePoints().map(Font::advance).sum();
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] total = {0};
        text.accept((index, style, codePoint) -> {
            total[0] += advance(codePoint);
            return true;
        });
        return total[0];
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int used = 0;
        int end = 0;
        while (end < text.length()) {
            int cp = text.codePointAt(end);
            if (used + advance(cp) > maxWidth) break;
            used += advance(cp);
            end += Character.charCount(cp);
        }
        return text.substring(0, end);
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth));
    }

    /** Word-wraps the text into lines no wider than maxWidth (a too-long word is cut), keeping line breaks. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        // Every line gets the Component's own top-level style and its siblings' styles are lost,
        // unlike the game's splitter, which keeps each span's style.
        Style style = text instanceof Component component ? component.getStyle() : Style.EMPTY;
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line.setLength(0);
                    line.append(joined);
                    continue;
                }
                if (!line.isEmpty()) lines.add(FormattedCharSequence.forward(line.toString(), style));
                line.setLength(0);
                String rest = word;
                while (width(rest) > maxWidth) {
                    String head = plainSubstrByWidth(rest, maxWidth);
                    if (head.isEmpty()) head = rest.substring(0, Character.charCount(rest.codePointAt(0)));
                    lines.add(FormattedCharSequence.forward(head, style));
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return lines;
    }

    /** The height of the text word-wrapped to the width. */
    public int wordWrapHeight(FormattedText text, int maxWidth) {
        return lineHeight * split(text, maxWidth).size();
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + width(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        SEE_THROUGH
    }
}
