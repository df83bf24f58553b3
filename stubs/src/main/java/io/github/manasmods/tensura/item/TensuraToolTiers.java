// Stand-in for the host class io.github.manasmods.tensura.item.TensuraToolTiers: only the members this project calls.
package io.github.manasmods.tensura.item;

public class TensuraToolTiers {
}
