// Stand-in for the host class net.minecraft.world.level.storage.loot.providers.number.ConstantValue: only the members this project calls.
package net.minecraft.world.level.storage.loot.providers.number;

public class ConstantValue {
}
