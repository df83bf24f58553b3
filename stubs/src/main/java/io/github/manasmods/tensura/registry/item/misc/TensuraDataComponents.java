// Stand-in for the host class io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents: only the members this project calls.
package io.github.manasmods.tensura.registry.item.misc;

public class TensuraDataComponents {
}
