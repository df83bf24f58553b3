/*
 * Exposes the vanilla entity's synced shared-flags data key through a static accessor that Mixin
 * implements when the class loads.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntitySharedFlagsAccessor {

    @Accessor("DATA_SHARED_FLAGS_ID")
    static EntityDataAccessor<Byte> fate$sharedFlags() {
        throw new AssertionError();
    }
}
