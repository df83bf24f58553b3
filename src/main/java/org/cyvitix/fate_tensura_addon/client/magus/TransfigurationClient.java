/*
 * Keeps a map from entity id to the game time its transfiguration ends, filled by accept() from
 * network payloads, and while an entry is live replaces the entity's rendering with a single
 * shared rabbit. The rabbit is copied to the entity's position, rotations, age and walk speed,
 * then drawn through the rabbit renderer with the event's pose, buffers and light. The drawing
 * flag makes the handler ignore the render event that this nested draw raises.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Rabbit;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.cyvitix.fate_tensura_addon.network.TransfigurationPayload;

/** Renders transfigured entities as a rabbit until their transfiguration expires. */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class TransfigurationClient {

    private static final Map<Integer, Long> UNTIL = new HashMap<>();
    private static Rabbit puppet;
    private static boolean drawing;

    private TransfigurationClient() {}

    public static void accept(TransfigurationPayload payload) {
        if (Minecraft.getInstance().level == null) return;
        // A positive duration becomes an absolute deadline: at game time 1000 with 200 ticks, the
        // entry lasts until 1200 and is dropped on the first render after that.
        if (payload.ticks() <= 0) UNTIL.remove(payload.entity());
        else UNTIL.put(payload.entity(), Minecraft.getInstance().level.getGameTime() + payload.ticks());
    }

    @SuppressWarnings("unchecked")
    @SubscribeEvent
    public static void onRender(RenderLivingEvent.Pre<?, ?> event) {
        if (drawing) return;          // our own submit must not re-trigger interception
        LivingEntity entity = event.getEntity();
        Long until = UNTIL.get(entity.getId());
        if (until == null) return;
        if (entity.level().getGameTime() > until) {
            UNTIL.remove(entity.getId());
            return;
        }
        // The rabbit is rebuilt when the entity's level differs from the rabbit's, so it always
        // belongs to the level being rendered.
        if (puppet == null || puppet.level() != entity.level()) {
            puppet = EntityType.RABBIT.create(entity.level());
        }
        if (puppet == null) return;

        // Cancelling only after a rabbit exists means the entity still renders normally if none
        // could be created.
        event.setCanceled(true);
        puppet.setPos(entity.getX(), entity.getY(), entity.getZ());
        puppet.setYRot(entity.getYRot());
        puppet.yRotO = entity.yRotO;
        puppet.yBodyRot = entity.yBodyRot;
        puppet.yBodyRotO = entity.yBodyRotO;
        puppet.yHeadRot = entity.yHeadRot;
        puppet.yHeadRotO = entity.yHeadRotO;
        puppet.tickCount = entity.tickCount;
        puppet.walkAnimation.setSpeed(entity.walkAnimation.speed());

        drawing = true;
        try {
            @SuppressWarnings("rawtypes")
            EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(puppet);
            renderer.render(puppet, entity.getYRot(), event.getPartialTick(),
                    event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        } finally {
            // Cleared in finally so a throwing render cannot leave later events ignored.
            drawing = false;
        }
    }
}
