// Stand-in for Minecraft's ItemParticleOption: a particle showing an item.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack item;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) {
        this.type = type;
        // Accepts an empty stack; the real class throws.
        this.item = item.copy();
    }

    @Override
    public ParticleType<ItemParticleOption> getType() { return type; }
}
