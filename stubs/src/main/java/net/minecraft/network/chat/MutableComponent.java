// Stand-in for Minecraft's MutableComponent: the one Component implementation (contents, style, siblings).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public class MutableComponent implements Component {
    enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    private final Kind kind;
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(Kind kind, String text, Object[] args) {
        this.kind = kind;
        this.text = text;
        this.args = args;
    }

    static MutableComponent create(Kind kind, String text, Object[] args) {
        return new MutableComponent(kind, text, args == null ? new Object[0] : args);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        this.style = change.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        this.style = style.applyFormat(formatting);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formattings) {
        for (ChatFormatting f : formattings) style = style.applyFormat(f);
        return this;
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(kind, text, args.clone());
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    /** Own text: a literal's text, a keybind's name, or a translation filled with its arguments. */
    private String contents() {
        return switch (kind) {
            // A keybind's name comes back as given here, whereas Minecraft resolves it to text
            // through its key bindings.
            case LITERAL, KEYBIND -> text;
            case TRANSLATABLE -> translate();
        };
    }

    // With no translation loaded the key is shown, followed by the arguments so nothing is lost.
    private String translate() {
        Language language = Language.getInstance();
        if (!language.has(text)) {
            // Minecraft shows only the key when no translation exists; the bracketed arguments are
            // this stub's own, so key "a.b" with arguments 1 and 2 gives "a.b[1, 2]".
            if (args.length == 0) return text;
            StringBuilder sb = new StringBuilder(text).append('[');
            for (int i = 0; i < args.length; i++) sb.append(i == 0 ? "" : ", ").append(argString(args[i]));
            return sb.append(']').toString();
        }
        return format(language.getOrDefault(text));
    }

    // Fills %s and %n$s with the arguments; %% is a literal percent sign.
    private String format(String template) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (c != '%' || i + 1 >= template.length()) {
                out.append(c);
                continue;
            }
            char d = template.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(next < args.length ? argString(args[next]) : "");
                next++;
                i++;
            } else {
                int j = i + 1;
                while (j < template.length() && Character.isDigit(template.charAt(j))) j++;
                if (j > i + 1 && j + 2 < template.length() + 1 && template.startsWith("$s", j)) {
                    int index = Integer.parseInt(template.substring(i + 1, j)) - 1;
                    out.append(index >= 0 && index < args.length ? argString(args[index]) : "");
                    i = j + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private static String argString(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        // The whole string takes this component's style only, so each sibling's own style is
        // dropped; Minecraft keeps every sibling's style in the visual order text.
        return FormattedCharSequence.forward(getString(), style);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && kind == m.kind && text.equals(m.text)
                && java.util.Arrays.equals(args, m.args) && siblings.equals(m.siblings) && style.equals(m.style);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(kind, text, siblings); }

    @Override
    public String toString() { return kind.name().toLowerCase() + "{" + text + (args.length > 0 ? ", args=" + java.util.Arrays.toString(args) : "") + ", siblings=" + siblings + "}"; }
}
