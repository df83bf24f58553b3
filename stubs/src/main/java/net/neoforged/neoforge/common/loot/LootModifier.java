// Stand-in for the host class net.neoforged.neoforge.common.loot.LootModifier: only the members this project calls.
package net.neoforged.neoforge.common.loot;

public class LootModifier {
}
