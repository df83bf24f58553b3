// Stand-in for the host class io.github.manasmods.tensura.item.tool.SimpleAxeItem: only the members this project calls.
package io.github.manasmods.tensura.item.tool;

public class SimpleAxeItem {
    public static class AxeModifier {
    }
}
