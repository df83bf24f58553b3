// Stand-in for Architectury's DeferredSupplier: a supplier that knows the id it will be registered under.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public interface DeferredSupplier<T> extends Supplier<T> {
    ResourceLocation getId();

    /** Whether the value has been registered, so get() can return it. */
    boolean isPresent();
}
