// Stand-in for the host class io.github.manasmods.tensura.storage.ability.IAbility: only the members this project calls.
package io.github.manasmods.tensura.storage.ability;

public class IAbility {
}
