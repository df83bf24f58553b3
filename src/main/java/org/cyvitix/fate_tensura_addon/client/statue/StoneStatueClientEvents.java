package org.cyvitix.fate_tensura_addon.client.statue;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.cyvitix.fate_tensura_addon.entity.statue.StoneStatueEntity;

/**
 * Client render hooks for stone statues.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class StoneStatueClientEvents {
    private StoneStatueClientEvents() {
    }

    /**
     * Skips rendering a dying or dead entity while a stone statue stands where it is.
     */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity e = event.getEntity();
        // Living entities render normally, and this also avoids a nearby-entity query for each of
        // them.
        if (e.deathTime <= 0 && !e.isDeadOrDying())
            return;
        // Any statue within half a block of the entity's box hides the corpse, so the statue
        // stands in place of the death animation.
        if (!e.level().getEntitiesOfClass(StoneStatueEntity.class, e.getBoundingBox().inflate(0.5)).isEmpty())
            event.setCanceled(true);
    }
}
