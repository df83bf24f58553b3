package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.cyvitix.fate_tensura_addon.network.DownedPayload;

/**
 * The downed state on the client: downed bodies are rendered lying on their
 * side, or slung across a carrying player. A body carried by the camera entity
 * in first person is not rendered at all.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class DownedClient {

    /**
     * Entity ids. These are only cleared on logout.
     */
    private static final Set<Integer> DOWNED = new HashSet<>();
    /** The bodies turned this frame, undone in the post event. */
    private static final Set<Integer> TURNED = new HashSet<>();

    private DownedClient() {
    }

    public static void accept(DownedPayload payload) {
        if (payload.downed()) {
            DOWNED.add(payload.entity());
        } else {
            DOWNED.remove(payload.entity());
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        DOWNED.clear();
    }

    @SubscribeEvent
    public static void pre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (!DOWNED.contains(entity.getId())) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // A body carried by the camera entity in first person is hidden.
        if (entity.getVehicle() == mc.getCameraEntity() && mc.options.getCameraType().isFirstPerson()) {
            event.setCanceled(true);
            return;
        }
        PoseStack pose = event.getPoseStack();
        // This push is popped in post, which finds it through TURNED.
        pose.pushPose();
        TURNED.add(entity.getId());
        float yaw = 180f - Mth.rotLerp(event.getPartialTick(), entity.yBodyRotO, entity.yBodyRot);
        float half = entity.getBbWidth() * 0.5f;
        if (entity.getVehicle() instanceof Player bearer) {
            // Carried: lowered, turned across the bearer's body and laid flat.
            pose.translate(0, -0.55, 0);
            yaw = 180f - bearer.yBodyRot + 90f;
            pose.mulPose(Axis.YP.rotationDegrees(yaw));
            pose.translate(entity.getBbHeight() * 0.5, 0, 0);
            pose.mulPose(Axis.ZP.rotationDegrees(90f));
            // This undoes the body yaw turn the renderer applies next, so only the slung pose
            // remains.
            pose.mulPose(Axis.YP.rotationDegrees(
                    -(180f - Mth.rotLerp(event.getPartialTick(), entity.yBodyRotO, entity.yBodyRot))));
            return;
        }
        // Raised by half the width so the body lying on its side rests on the ground.
        pose.translate(0, half, 0);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.ZP.rotationDegrees(90f));
        // Back to the model's own facing for the model.
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
    }

    @SubscribeEvent
    public static void post(RenderLivingEvent.Post<?, ?> event) {
        // Pops only when pre pushed, which keeps the pose stack balanced.
        if (TURNED.remove(event.getEntity().getId())) {
            event.getPoseStack().popPose();
        }
    }
}
