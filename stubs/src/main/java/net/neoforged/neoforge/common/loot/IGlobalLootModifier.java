// Stand-in for the host class net.neoforged.neoforge.common.loot.IGlobalLootModifier: only the members this project calls.
package net.neoforged.neoforge.common.loot;

public class IGlobalLootModifier {
}
