// Stand-in for Minecraft's UniformGenerator: a number drawn evenly between a minimum and a maximum.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public record UniformGenerator(float min, float max) implements NumberProvider {
    public static UniformGenerator between(float min, float max) { return new UniformGenerator(min, max); }

    @Override
    public float getFloat(LootContext context) { return min + context.getRandom().nextFloat() * (max - min); }

    /** A whole number from min to max, both included. */
    @Override
    public int getInt(LootContext context) {
        int low = Math.round(min), high = Math.round(max);
        return high <= low ? low : low + context.getRandom().nextInt(high - low + 1);
    }
}
