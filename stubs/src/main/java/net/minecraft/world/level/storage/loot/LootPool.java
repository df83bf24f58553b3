// Stand-in for the host class net.minecraft.world.level.storage.loot.LootPool: only the members this project calls.
package net.minecraft.world.level.storage.loot;

public class LootPool {
    public static class Builder {
    }
}
