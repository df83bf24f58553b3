// Stand-in for the host class io.github.manasmods.tensura.util.ObjectSelectionHelper: only the members this project calls.
package io.github.manasmods.tensura.util;

public class ObjectSelectionHelper {
}
