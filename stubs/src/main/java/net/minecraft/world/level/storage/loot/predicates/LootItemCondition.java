// Stand-in for the host class net.minecraft.world.level.storage.loot.predicates.LootItemCondition: only the members this project calls.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemCondition {
}
