package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.Input;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.ConsciousnessTransfer;
import org.cyvitix.fate_tensura_addon.network.ConsciousnessPayloads;
import org.lwjgl.glfw.GLFW;

/**
 * Consciousness Transfer on the client: owns the return key, drives the camera
 * to the host, forwards the player's input to the server instead of moving the
 * body, and strips the player HUD while the camera sits on a non-player host.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class ConsciousnessClient {
    public static final KeyMapping RETURN_KEY = new KeyMapping(
            "key.fate_tensura_addon.return_consciousness", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V, "key.categories.fate_tensura_addon");

    /**
     * -1, or any negative value, means no transfer is active.
     */
    private static int hostId = -1;
    /** A fresh attack click, sent with the next input packet. */
    private static boolean attackQueued;

    private ConsciousnessClient() {}

    public static boolean isTransferred() {
        return hostId >= 0;
    }

    public static void accept(ConsciousnessPayloads.State state) {
        hostId = state.hostId();
        // The shared client-side host id is kept equal to this one.
        ConsciousnessTransfer.clientHost = hostId;
        Minecraft mc = Minecraft.getInstance();
        // Only leaving resets the camera here; entering is done on the next tick, once the host
        // entity is found.
        if (hostId < 0 && mc.player != null) {
            mc.setCameraEntity(mc.player);
        }
    }

    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Keys {
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(RETURN_KEY);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            // With no world there is no transfer, so the host id is cleared.
            hostId = -1;
            return;
        }
        if (hostId < 0) {
            // Clicks are drained so a press made while not transferred cannot trigger a return at
            // the start of the next transfer.
            while (RETURN_KEY.consumeClick()) {
                // Nothing to return to.
            }
            return;
        }
        Entity host = mc.level.getEntity(hostId);
        // The host may not be loaded on the client yet; input is still sent either way.
        if (host != null) {
            if (mc.getCameraEntity() != host) {
                mc.setCameraEntity(host);
            }
            // The host follows the player's aim right away on the client.
            host.setYRot(mc.player.getYRot());
            host.setXRot(mc.player.getXRot());
            host.setYHeadRot(mc.player.getYRot());
        }

        Options o = mc.options;
        // Each axis is -1, 0 or 1; holding both opposing keys gives 0.
        float forward = (o.keyUp.isDown() ? 1 : 0) - (o.keyDown.isDown() ? 1 : 0);
        float strafe = (o.keyLeft.isDown() ? 1 : 0) - (o.keyRight.isDown() ? 1 : 0);
        PacketDistributor.sendToServer(new ConsciousnessPayloads.Input(forward, strafe,
                o.keyJump.isDown(), o.keyShift.isDown(), mc.player.getYRot(), mc.player.getXRot(),
                attackQueued));
        // A queued attack is sent in one packet only.
        attackQueued = false;
        // One return per tick; any further clicks stay queued for later ticks.
        if (RETURN_KEY.consumeClick()) {
            PacketDistributor.sendToServer(ConsciousnessPayloads.Return.INSTANCE);
        }
    }

    /**
     * Every frame, not just every tick, so turning the view turns the host
     * with it without lagging behind.
     */
    @SubscribeEvent
    public static void onFrame(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (hostId < 0 || mc.player == null || mc.level == null) {
            return;
        }
        Entity host = mc.level.getEntity(hostId);
        if (host == null) {
            return;
        }
        host.setYRot(mc.player.getYRot());
        host.setXRot(mc.player.getXRot());
        // Same previous rotations so interpolation cannot re-introduce
        // last tick's angle while this frame is rendered.
        host.yRotO = host.getYRot();
        host.xRotO = host.getXRot();
        host.setYHeadRot(mc.player.getYRot());
        if (host instanceof LivingEntity living) {
            living.yHeadRotO = living.yHeadRot;
            living.yBodyRot = living.yBodyRotO = host.getYRot();
        }
    }

    /** The player's own HUD layers. */
    private static final Set<ResourceLocation> PLAYER_HUD = Set.of(
            VanillaGuiLayers.HOTBAR, VanillaGuiLayers.SELECTED_ITEM_NAME,
            VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.ARMOR_LEVEL,
            VanillaGuiLayers.FOOD_LEVEL, VanillaGuiLayers.AIR_LEVEL,
            VanillaGuiLayers.VEHICLE_HEALTH, VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.EXPERIENCE_LEVEL, VanillaGuiLayers.JUMP_METER);

    @SubscribeEvent
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // The HUD is only hidden while the camera is on a non-player entity.
        if (mc.getCameraEntity() instanceof Player) {
            return;
        }
        // Layers not in this set, such as chat and the crosshair, still draw.
        if (PLAYER_HUD.contains(event.getName())) {
            event.setCanceled(true);
        }
    }

    /** Local movement intent is sent as packets; the body itself sits still. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (hostId < 0) {
            return;
        }
        Input input = event.getInput();
        // The tick handler reads the keys directly for the packet, so zeroing the Input only stops
        // the body from moving.
        input.forwardImpulse = 0.0F;
        input.leftImpulse = 0.0F;
        input.right = false;
        input.left = false;
        input.down = false;
        input.up = false;
        input.jumping = false;
        input.shiftKeyDown = false;
    }

    /** Attacks ride the input packet; every interaction is cancelled locally. */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (hostId < 0) {
            return;
        }
        if (event.isAttack()) {
            attackQueued = true;
        }
        // No local arm swing; the server decides what the attack does.
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Both the local and the shared host id are cleared, so the next session starts
        // untransferred.
        hostId = -1;
        ConsciousnessTransfer.clientHost = -1;
    }
}
