// Stand-in for Minecraft's Fluids: the vanilla fluids, registered with the vanilla fluid tags bound.
package net.minecraft.world.level.material;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = register("empty", new Fluid(false));
    public static final Fluid WATER = register("water", new Fluid(true));
    public static final Fluid FLOWING_WATER = register("flowing_water", new Fluid(false));
    public static final Fluid LAVA = register("lava", new Fluid(true));
    public static final Fluid FLOWING_LAVA = register("flowing_lava", new Fluid(false));

    static {
        // Only the water tag is bound here, while vanilla data also puts lava and flowing lava in
        // the lava tag.
        BuiltInRegistries.registry(Registries.FLUID).bindTag(FluidTags.WATER, List.of(WATER, FLOWING_WATER));
    }

    private static Fluid register(String name, Fluid fluid) {
        return Registry.register(BuiltInRegistries.registry(Registries.FLUID), ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
