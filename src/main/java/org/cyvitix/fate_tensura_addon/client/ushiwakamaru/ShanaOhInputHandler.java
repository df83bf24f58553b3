package org.cyvitix.fate_tensura_addon.client.ushiwakamaru;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.ushiwakamaru.WanderingTalesOfShanaOhSkill;
import org.cyvitix.fate_tensura_addon.network.ShanaOhMovePayload;

/**
 * Client side of Shana-oh. While Eight-Boat Leap is active, a double-tap of the same movement key
 * within {@link #WINDOW_TICKS} sends a directional move packet (0-3), and a fresh jump press while
 * airborne sends the air-jump move (4) once per fall.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public class ShanaOhInputHandler {

    /**
     * 12 ticks is 0.6 s at 20 ticks per second.
     */
    private static final int WINDOW_TICKS = 12;

    /**
     * Slot order is up, down, left, right, which is the direction id (0-3) sent to the server.
     */
    private static final boolean[] wasDown = new boolean[4];
    private static boolean jumpWasDown = false;
    private static boolean airJumpUsed = false;
    private static int lastEdgeDir = -1;
    private static int lastEdgeTick = Integer.MIN_VALUE;
    private static int tickCounter = 0;

    private ShanaOhInputHandler() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        tickCounter++;

        KeyMapping[] keys =
                new KeyMapping[] {
                    mc.options.keyUp, mc.options.keyDown, mc.options.keyLeft, mc.options.keyRight
                };
        boolean jumpDown = mc.options.keyJump.isDown();
        // Landing re-arms the air jump even while the leap is inactive.
        if (player.onGround()) airJumpUsed = false;

        // Only act while the leap is active and no screen is open; otherwise keep the key state warm
        // so the first active tick doesn't fire a phantom edge from a key already held.
        if (mc.screen != null || !WanderingTalesOfShanaOhSkill.isEightBoatLeapActive(player)) {
            for (int i = 0; i < 4; i++) {
                wasDown[i] = keys[i].isDown();
            }
            jumpWasDown = jumpDown;
            lastEdgeDir = -1;
            return;
        }

        for (int i = 0; i < 4; i++) {
            boolean down = keys[i].isDown();
            boolean fresh = down && !wasDown[i];
            wasDown[i] = down;
            if (!fresh) continue;
            // A second fresh press of the same key inside the window fires the move. The pending
            // direction is then cleared, so a third press starts a new pair instead of firing
            // again.
            if (lastEdgeDir == i && tickCounter - lastEdgeTick <= WINDOW_TICKS) {
                lastEdgeDir = -1;
                PacketDistributor.sendToServer(new ShanaOhMovePayload(i));
            } else {
                // A press of a different key replaces the pending one and restarts the window.
                lastEdgeDir = i;
                lastEdgeTick = tickCounter;
            }
        }

        // A fresh Jump press while airborne fires the air-jump move, once per fall.
        boolean jumpFresh = jumpDown && !jumpWasDown;
        jumpWasDown = jumpDown;
        // No air jump while swimming, in lava, flying, on a climbable block or riding.
        if (jumpFresh
                && !airJumpUsed
                && !player.onGround()
                && !player.isInWater()
                && !player.isInLava()
                && !player.getAbilities().flying
                && !player.onClimbable()
                && player.getVehicle() == null) {
            // The flag is set before sending and is only cleared by touching the ground, so a fall
            // sends at most one air-jump.
            airJumpUsed = true;
            PacketDistributor.sendToServer(new ShanaOhMovePayload(4));
        }
    }
}
