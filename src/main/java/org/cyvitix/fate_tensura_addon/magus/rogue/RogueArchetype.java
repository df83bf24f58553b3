package org.cyvitix.fate_tensura_addon.magus.rogue;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import java.util.List;
import java.util.Locale;

import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;

/**
 * The three kinds of rogue magus and their workshops. Saved by ordinal (core, piece, entity and
 * block state), so new kinds go at the end.
 * <ul>
 *   <li><b>JEWEL</b>  — Tohsaka magecraft, ruby golems on guard,</li>
 *   <li><b>WORM</b>   — Matou magecraft and a larva swarm,</li>
 *   <li><b>PUPPET</b> — Aozaki magecraft and wire familiars.</li>
 * </ul>
 */
public enum RogueArchetype {
    JEWEL,
    WORM,
    PUPPET;

    /** Lower-case name: outfit parts and textures, loot tables and translation keys use it. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The archetype at this ordinal; out-of-range indices wrap, so a bad save never throws. */
    public static RogueArchetype byIndex(int index) {
        return values()[Math.floorMod(index, values().length)];
    }

    /**
     * The magecraft a rogue of this kind learns at spawn: every spell its fighting routine casts.
     * Read at call time, after the skill registry is filled.
     */
    public List<ManasSkill> magecraft() {
        return switch (this) {
            case JEWEL -> List.of(MagecraftSkills.ICICLES.get(), MagecraftSkills.STORM.get(),
                    MagecraftSkills.DARKNESS_CHAINS.get(), MagecraftSkills.STARK_GROSS_ZWEI.get(),
                    MagecraftSkills.GANDR.get(), MagecraftSkills.BLUT_DER_ERDE.get());
            case WORM -> List.of(MagecraftSkills.INSECT_CLOUD.get());
            case PUPPET -> List.of(MagecraftSkills.METALLIC_WIRE.get(), MagecraftSkills.ZAHRE.get(),
                    MagecraftSkills.ENGEL_LIED.get());
        };
    }
}
