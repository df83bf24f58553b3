// Stand-in for Tensura's Battlewill: an aura art (a TensuraSkill paid in aura).
package io.github.manasmods.tensura.ability.battlewill;

import io.github.manasmods.tensura.ability.TensuraSkill;

public abstract class Battlewill extends TensuraSkill {
}
