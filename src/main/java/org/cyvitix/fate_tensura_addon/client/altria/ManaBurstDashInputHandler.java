package org.cyvitix.fate_tensura_addon.client.altria;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.AbstractManaBurstSkill;
import org.cyvitix.fate_tensura_addon.network.ManaBurstDashRequestPayload;

/**
 * Detects double-tapped W/A/S/D directional input for Mana Burst dashes.
 * Watches the vanilla movement keys; when the player presses the same direction
 * twice within WINDOW_TICKS ticks, sends a ManaBurstDashRequestPayload to the server.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class ManaBurstDashInputHandler {

    // Maximum ticks between two presses of the same direction to count as a double press
    private static final int WINDOW_TICKS = 12; // ~0.6s at 20tps

    // Per-direction pressed state from the previous tick (indexed by Direction.ordinal())
    private static final boolean[] wasDown = new boolean[4];

    // The last direction key-down event and the tick it occurred
    private static AbstractManaBurstSkill.Direction lastEdgeDir = null;
    private static int lastEdgeTick = Integer.MIN_VALUE;
    /**
     * Counts only ticks that have a player and a level, and is never reset.
     */
    private static int tickCounter = 0;

    private ManaBurstDashInputHandler() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        // Advances before the skill check, so the double-press window keeps measuring time while
        // movement is off.
        tickCounter++;

        // Only process if the player has a Mana Burst skill with movement enabled
        if (!hasToggledManaBurst(player)) {
            // Reset state when skill is inactive to prevent stale edges
            lastEdgeDir = null;
            // Copies the current key states instead of clearing them. A key already held when
            // movement turns on is then not taken as a fresh press.
            resetDownStates(mc.options.keyUp, mc.options.keyDown, mc.options.keyLeft, mc.options.keyRight);
            return;
        }

        // If two directions go down in the same tick, the one checked last owns the pending
        // window.
        checkKey(mc.options.keyUp,    AbstractManaBurstSkill.Direction.FORWARD);
        checkKey(mc.options.keyDown,  AbstractManaBurstSkill.Direction.BACKWARD);
        checkKey(mc.options.keyLeft,  AbstractManaBurstSkill.Direction.LEFT);
        checkKey(mc.options.keyRight, AbstractManaBurstSkill.Direction.RIGHT);
    }

    private static boolean hasToggledManaBurst(LocalPlayer player) {
        ManasSkillInstance instance = AbstractManaBurstSkill.find(player).orElse(null);
        // If no Mana Burst skill is found, the instance is null and dashing stays off.
        return instance != null
                && instance.getSkill() instanceof AbstractManaBurstSkill skill
                && skill.movementEnabled(instance);
    }

    /**
     * wasDown is indexed by Direction.ordinal() and sized 4, so Direction must have exactly these
     * four constants.
     */
    private static void resetDownStates(KeyMapping up, KeyMapping down, KeyMapping left, KeyMapping right) {
        wasDown[AbstractManaBurstSkill.Direction.FORWARD.ordinal()]  = up.isDown();
        wasDown[AbstractManaBurstSkill.Direction.BACKWARD.ordinal()] = down.isDown();
        wasDown[AbstractManaBurstSkill.Direction.LEFT.ordinal()]     = left.isDown();
        wasDown[AbstractManaBurstSkill.Direction.RIGHT.ordinal()]    = right.isDown();
    }

    /**
     * Handles one direction key. It updates that key's stored state, then acts only on a fresh
     * press.
     */
    private static void checkKey(KeyMapping key, AbstractManaBurstSkill.Direction direction) {
        boolean down = key.isDown();
        boolean wasDownBefore = wasDown[direction.ordinal()];
        wasDown[direction.ordinal()] = down;

        // Only react to the rising edge (key just pressed this tick)
        if (!down || wasDownBefore) return;

        // The window is inclusive. Presses 12 ticks apart dash, but presses 13 apart only start a
        // new window.
        if (lastEdgeDir == direction && (tickCounter - lastEdgeTick) <= WINDOW_TICKS) {
            // Double-press within window — send the dash packet
            lastEdgeDir = null;
            // Clearing lastEdgeDir makes a third quick press start a new window instead of dashing
            // again. The server receives the ordinal, so reordering Direction changes its meaning.
            PacketDistributor.sendToServer(new ManaBurstDashRequestPayload(direction.ordinal()));
        } else {
            // First press of this direction — start the window
            lastEdgeDir = direction;
            lastEdgeTick = tickCounter;
        }
    }
}
