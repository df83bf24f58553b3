// Stand-in for the host class io.github.manasmods.tensura.enchantment.EngravingHelper: only the members this project calls.
package io.github.manasmods.tensura.enchantment;

public class EngravingHelper {
}
