// Stand-in for the host class net.minecraft.world.level.storage.loot.parameters.LootContextParams: only the members this project calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
