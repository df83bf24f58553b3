// Stand-in for the host class io.github.manasmods.tensura.registry.item.TensuraToolItems: only the members this project calls.
package io.github.manasmods.tensura.registry.item;

public class TensuraToolItems {
}
