// Stand-in for the host class io.github.manasmods.tensura.ability.subclass.IAbilityCreator: only the members this project calls.
package io.github.manasmods.tensura.ability.subclass;

public interface IAbilityCreator {
}
