/*
 * Renders one frame of the started client while NeoForge bus listeners record what was drawn:
 * rendered players by id, living entities by type, each level stage, and a marker for the HUD. The
 * test moves the client's player and places another player and a Heracles servant in front of it,
 * then ticks the server once before rendering. The listeners are removed in a finally block, so
 * they don't stay on the shared bus even if rendering throws. The asserts then check that both
 * entities and the HUD were drawn, that every level stage fired once in declared order, and that
 * solid blocks came before the other player.
 */
package org.cyvitix.fate_tensura_addon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.cyvitix.fate_tensura_addon.entity.servant.HeraclesServantEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** A frame of the started client, with the add-on's render handlers subscribed. */
class ClientFrameTest {

    @Test
    void aFrameDrawsTheLevelTheEntitiesInViewAndTheHud() {
        ServerPlayer player = Started.clientPlayer();
        // Yaw 0 faces +z, so the other player 4 blocks ahead and the servant at +2 x, +6 z (turned
        // back with yaw 180) are in view.
        player.teleportTo(Started.level(), 70000.5, 64, 70000.5, 0, 0);
        ServerPlayer other = Started.player("cl_viewed", 70000.5, 64, 70004.5);
        HeraclesServantEntity servant = AllEntities.HERACLES_SERVANT.get().create(Started.level());
        servant.moveTo(70002.5, 64, 70006.5, 180, 0);
        Started.level().addFreshEntity(servant);
        // One server tick after the spawns and before the frame is rendered.
        Started.server().tickServer(() -> true);

        List<Object> seen = new ArrayList<>();
        Consumer<RenderPlayerEvent.Pre> players = e -> seen.add(e.getEntity().getId());
        Consumer<RenderLivingEvent.Post<?, ?>> living = e -> seen.add(e.getEntity().getType());
        Consumer<RenderLevelStageEvent> stages = e -> seen.add(e.getStage());
        Consumer<RenderGuiEvent.Post> hud = e -> seen.add("hud");
        for (Consumer<? extends Event> listener : List.of(players, living, stages, hud)) NeoForge.EVENT_BUS.addListener(listener);
        try {
            // Renders with a partial tick of 0.5.
            Minecraft.getInstance().renderFrame(0.5F);
        } finally {
            // Each listener is unregistered by the same consumer object that was added.
            for (Object listener : List.of(players, living, stages, hud)) NeoForge.EVENT_BUS.unregister(listener);
        }

        assertTrue(seen.contains(other.getId()), seen.toString());
        assertTrue(seen.contains(servant.getType()), seen.toString());
        assertTrue(seen.contains("hud"), seen.toString());
        // List equality means each stage appeared exactly once, in the enum's declared order.
        assertEquals(List.of(RenderLevelStageEvent.Stage.values()),
                seen.stream().filter(RenderLevelStageEvent.Stage.class::isInstance).toList());
        // The solid-block stage fires before the other player is rendered.
        assertTrue(seen.indexOf(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) < seen.indexOf(other.getId()));
        servant.discard();
        // Cleanup, so the extra entities don't stay in the shared level.
        Started.server().getPlayerList().remove(other);
    }
}
