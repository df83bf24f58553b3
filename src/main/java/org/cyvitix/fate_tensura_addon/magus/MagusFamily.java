package org.cyvitix.fate_tensura_addon.magus;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The magus families, each with the magecraft fields it specialises in and the fields it has a secondary
 * affinity for.
 */
public enum MagusFamily {
    /**
     * Set.of throws on duplicate entries, which would fail initialisation of the whole enum.
     */
    EINZBERN("einzbern", Set.of(MagecraftField.ALCHEMY), Set.of(MagecraftField.HEALING)),
    MATOU("matou", Set.of(MagecraftField.INSECT), Set.of(MagecraftField.SUMMONING)),
    TOHSAKA("tohsaka", Set.of(MagecraftField.JEWEL, MagecraftField.REINFORCEMENT), Set.of()),
    AOZAKI("aozaki", Set.of(MagecraftField.NUMEROLOGY), Set.of(MagecraftField.RUNE, MagecraftField.PUPPET)),
    PARACELSUS("paracelsus", Set.of(MagecraftField.ALCHEMY, MagecraftField.JEWEL), Set.of());

    private final String id;
    /** Fields this family specialises in. */
    private final Set<MagecraftField> specialties;
    /** Fields this family has a secondary affinity for. */
    private final Set<MagecraftField> secondary;

    MagusFamily(String id, Set<MagecraftField> specialties, Set<MagecraftField> secondary) {
        this.id = id;
        this.specialties = specialties;
        this.secondary = secondary;
    }

    public String id() { return id; }

    public MutableComponent displayName() {
        return Component.translatable("fate_tensura_addon.magus_family." + id);
    }

    /** How this family relates to {@code field} — specialty, secondary, or neither. */
    public MagusAffinity affinity(MagecraftField field) {
        // Specialty is checked first, so a field listed in both sets reports SPECIALTY.
        if (specialties.contains(field)) return MagusAffinity.SPECIALTY;
        if (secondary.contains(field)) return MagusAffinity.SECONDARY;
        // Any field in neither set, elements included, gives OTHER_MAGUS. The result is never
        // null.
        return MagusAffinity.OTHER_MAGUS;
    }
}
