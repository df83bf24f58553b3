// Stand-in for Tensura's IAbility: the skills an entity placed in the slots of its active preset, each with its mode.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public class IAbility {
    private final Map<Integer, ManasSkill> activePreset = new HashMap<>();
    private final Map<Integer, Integer> modes = new HashMap<>();

    public boolean isAbilityInActivePreset(ManasSkill skill, int slot) {
        return activePreset.get(slot) == skill;
    }

    /** Places a skill in a slot of the active preset (the host's skill menu does this), in its first mode. */
    public void setAbilityInActivePreset(ManasSkill skill, int slot) {
        activePreset.put(slot, skill);
        modes.put(slot, 0);
    }

    @Nullable
    public ManasSkill getAbilityInActivePreset(int slot) {
        return activePreset.get(slot);
    }

    public int getModeInActivePreset(int slot) {
        return modes.getOrDefault(slot, 0);
    }

    public void setModeInActivePreset(int slot, int mode) {
        modes.put(slot, mode);
    }
}
