// Stand-in for Tensura's IAbility: the skills an entity placed in the slots of its active preset.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.HashMap;
import java.util.Map;

public class IAbility {
    private final Map<Integer, ManasSkill> activePreset = new HashMap<>();

    public boolean isAbilityInActivePreset(ManasSkill skill, int slot) {
        return activePreset.get(slot) == skill;
    }
}
