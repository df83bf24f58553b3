/*
 * While the server reports watching, cancels all movement input every tick and turns key presses
 * into requests: a fresh jump press sends NextMirror, and sneak sends StopWatching once. The sent
 * flag blocks further requests after a stop until the next Watching payload clears it, and jumped
 * records the previous tick's jump key so that holding jump sends only one request.
 */
package org.cyvitix.fate_tensura_addon.client.morgan;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.MorganPayloads;

@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class WatchClient {
    private static boolean watching;
    private static boolean sent;
    private static boolean jumped;

    private WatchClient() {}

    public static void accept(MorganPayloads.Watching payload) {
        watching = payload.on();
        // Each new Watching payload re-arms the stop request.
        sent = false;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears watching on logout so input is not blocked on the next connection.
        watching = false;
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        if (!watching) return;
        Input in = event.getInput();
        boolean sneak = Minecraft.getInstance().options.keyShift.isDown();
        boolean jump = Minecraft.getInstance().options.keyJump.isDown();
        // Fires only on the tick the jump key goes down, and not after a stop has already been
        // requested.
        if (jump && !jumped && !sent) PacketDistributor.sendToServer(new MorganPayloads.NextMirror());
        jumped = jump;

        // Clears every movement field so the player stays still while watching.
        in.forwardImpulse = 0;
        in.leftImpulse = 0;
        in.right = in.left = in.down = in.up = in.jumping = in.shiftKeyDown = false;
        if (sneak && !sent) {
            sent = true;
            PacketDistributor.sendToServer(new MorganPayloads.StopWatching());
        }
    }
}
