/*
 * Sends Corrupted Grail data to each player when they log in, once init has registered the
 * listener on the NeoForge event bus.
 */
package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.cyvitix.fate_tensura_addon.item.CorruptedGrailItem;

public class CorruptedGrailLoginSyncHandler {
    private CorruptedGrailLoginSyncHandler() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(CorruptedGrailLoginSyncHandler::onLogin);
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The player must be narrowed to ServerPlayer because syncToClient takes one.
        if (event.getEntity() instanceof ServerPlayer player) {
            CorruptedGrailItem.syncToClient(player);
        }
    }
}
