// Stand-in for the host class io.github.manasmods.tensura.item.tool.MultitoolItem: only the members this project calls.
package io.github.manasmods.tensura.item.tool;

public class MultitoolItem {
}
