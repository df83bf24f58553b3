// Stand-in for the host class net.minecraft.world.level.storage.loot.entries.LootItem: only the members this project calls.
package net.minecraft.world.level.storage.loot.entries;

public class LootItem {
}
