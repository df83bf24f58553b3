// Stand-in for the host class io.github.manasmods.tensura.registry.item.TensuraMaterialItems: only the members this project calls.
package io.github.manasmods.tensura.registry.item;

public class TensuraMaterialItems {
}
