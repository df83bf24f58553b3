/*
 * A single useItem call with the Tatenashi helmet in the main hand must move it into the head slot
 * and leave the hand empty, with no ticks run.
 */
package org.cyvitix.fate_tensura_addon.item.takeda;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.cyvitix.fate_tensura_addon.registry.takeda.TakedaItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class TatenashiArmorItemTest {

    @Test
    void rightClickingTheHelmetWearsIt() {
        ServerPlayer takeda = Started.player("tt_takeda", 221000.5, 100, 0.5);
        takeda.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TakedaItems.TATENASHI_HELMET.get()));

        takeda.gameMode.useItem(takeda, Started.level(), takeda.getMainHandItem(), InteractionHand.MAIN_HAND);

        assertTrue(takeda.getItemBySlot(EquipmentSlot.HEAD).is(TakedaItems.TATENASHI_HELMET.get()));
        assertTrue(takeda.getMainHandItem().isEmpty());
        // Removing the player from the player list and discarding it keeps it from lingering in
        // the shared server.
        Started.server().getPlayerList().remove(takeda);
        takeda.discard();
    }
}
