// Stand-in for the host class net.minecraft.world.level.storage.loot.LootContext: only the members this project calls.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
