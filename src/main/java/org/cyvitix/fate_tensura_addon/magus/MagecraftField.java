package org.cyvitix.fate_tensura_addon.magus;

import io.github.manasmods.tensura.ability.magic.Element;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * The catalogue of magecraft fields. The fields from {@code FIRE} onwards mirror Tensura's
 * {@link Element Element}s; the ones before them have no element.
 */
public enum MagecraftField {
    ALCHEMY,
    HEALING,
    BOUNDED_FIELD,
    INSECT,
    CURSE,
    ART,
    SUMMONING,
    SOUL,
    JEWEL,
    REINFORCEMENT,
    PROJECTION,
    DETECTION,
    MIND,
    SEALING,
    GRAVITY,
    POISON,
    EXPLOSION,
    NECROMANCY,
    PROTECTION,
    TIME,
    RUNE,
    NUMEROLOGY,
    PUPPET,
    // --- Tensura Elements (mirrors Element; see of(Element)) ---
    FIRE,
    WATER,
    WIND,
    EARTH,
    SPACE,
    LIGHT,
    DARKNESS,
    HOLY;

    /**
     * The field matching an {@link Element Element}, or {@code null} for a null element or one with no
     * matching field.
     */
    @Nullable
    public static MagecraftField of(@Nullable Element element) {
        if (element == null) return null;
        return switch (element) {
            // Tensura's FLAME maps to FIRE. The other elements map to constants of the same name.
            case FLAME -> FIRE;
            case WATER -> WATER;
            case WIND -> WIND;
            case EARTH -> EARTH;
            case SPACE -> SPACE;
            case LIGHT -> LIGHT;
            case DARKNESS -> DARKNESS;
            case HOLY -> HOLY;
            // Any other element has no field here and gives null.
            default -> null;
        };
    }

    /** True for a field that mirrors a Tensura element. */
    public boolean isElement() {
        return ordinal() >= FIRE.ordinal();
    }

    /** Stable lowercase id, for use as a map/compound key. */
    public String id() {
        // Locale.ROOT keeps the id the same under every default locale. Renaming a constant
        // changes the keys already stored under it.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Id with underscores dropped. */
    public String tag() {
        // For example, BOUNDED_FIELD gives "boundedfield".
        return id().replace("_", "");
    }

    /** Translated display name. */
    public MutableComponent displayName() {
        return Component.translatable("fate_tensura_addon.magecraft.field." + id());
    }
}
