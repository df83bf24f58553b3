// Stand-in for the host class io.github.manasmods.tensura.item.misc.ResetScrollItem: only the members this project calls.
package io.github.manasmods.tensura.item.misc;

public class ResetScrollItem {
}
