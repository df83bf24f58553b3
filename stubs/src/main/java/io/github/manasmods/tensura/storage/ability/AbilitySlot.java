// Stand-in for Tensura's AbilitySlot: a skill and the mode it was used in (recorded on damage sources).
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public record AbilitySlot(ManasSkill ability, int mode) {
}
