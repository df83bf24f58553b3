// Stand-in for the host class io.github.manasmods.tensura.registry.entity.MiscEntityTypes: only the members this project calls.
package io.github.manasmods.tensura.registry.entity;

public class MiscEntityTypes {
}
