// Stand-in for Minecraft's NumberProvider: a number rolled for a loot context (such as a pool's rolls).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public interface NumberProvider {
    float getFloat(LootContext context);

    default int getInt(LootContext context) { return Math.round(getFloat(context)); }
}
