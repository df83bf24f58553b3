// Stand-in for the host class io.github.manasmods.tensura.registry.entity.HumanEntityTypes: only the members this project calls.
package io.github.manasmods.tensura.registry.entity;

public class HumanEntityTypes {
}
