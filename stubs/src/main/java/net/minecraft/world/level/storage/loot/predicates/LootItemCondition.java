// Stand-in for Minecraft's LootItemCondition: a test a loot context must pass.
// as the conditions of a loot modifier).
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
}
