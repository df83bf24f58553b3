// Stand-in for Minecraft's FluidState: which fluid fills a block and how much of it.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean isSource() { return !isEmpty() && type.isSourceFluid(); }

    /** Fill level from 0 (none) to 8 (a source block). */
    public int getAmount() { return isEmpty() ? 0 : amount; }

    /** The surface height within the block, from 0 to 8/9. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return getAmount() / 9.0F;
    }

    public boolean is(Fluid fluid) { return type == fluid; }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.registry(Registries.FLUID).wrapAsHolder(type).is(tag);
    }
}
