// Stand-in for the host class io.github.manasmods.tensura.registry.attribute.TensuraGlobalAttributeIds: only the members this project calls.
package io.github.manasmods.tensura.registry.attribute;

public class TensuraGlobalAttributeIds {
}
