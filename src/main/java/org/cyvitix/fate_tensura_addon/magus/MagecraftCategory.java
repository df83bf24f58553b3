package org.cyvitix.fate_tensura_addon.magus;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * The category a magecraft belongs to, with the colour its name is shown in.
 * <p>
 * The colour is for display only and has no mechanical effect.
 */
public enum MagecraftCategory {
    MAGECRAFT("magecraft", ChatFormatting.AQUA),
    BOUNDED_FIELD("bounded_field", ChatFormatting.GREEN),
    MYSTIC_EYES("mystic_eyes", ChatFormatting.LIGHT_PURPLE),
    MAGIC("magic", ChatFormatting.GOLD),
    RITUAL("ritual", ChatFormatting.RED);

    private final String id;
    private final ChatFormatting color;

    MagecraftCategory(String id, ChatFormatting color) {
        this.id = id;
        this.color = color;
    }

    public String id() { return id; }
    public ChatFormatting color() { return color; }

    /** Categories of skills that are not {@link Magecraft}, keyed by registry name. */
    private static final Map<String, MagecraftCategory> OTHERS = Map.of(
            "fate_tensura_addon:blood_fort_andromeda", BOUNDED_FIELD,
            "fate_tensura_addon:mystic_eyes_of_petrification", MYSTIC_EYES,
            "fate_tensura_addon:fairy_eyes", MYSTIC_EYES,
            "fate_tensura_addon:fairy_eyes_c", MYSTIC_EYES);

    /**
     * The category of a skill, or {@code null} if it has none. A {@link Magecraft} reports its own
     * {@link Magecraft#category()}; any other skill is looked up in {@link #OTHERS}.
     */
    @Nullable
    public static MagecraftCategory of(ManasSkill skill) {
        // A Magecraft's own category always wins, even if its registry name also appears in
        // OTHERS.
        if (skill instanceof Magecraft m) return m.category();
        // String.valueOf turns a null registry name into "null", which matches no key, so the
        // result is null and nothing is thrown.
        return OTHERS.get(String.valueOf(skill.getRegistryName()));
    }

    public MutableComponent displayName() {
        // The key is built from the id, e.g. MYSTIC_EYES gives
        // "fate_tensura_addon.magecraft.category.mystic_eyes".
        return Component.translatable("fate_tensura_addon.magecraft.category." + id).withStyle(color);
    }
}
