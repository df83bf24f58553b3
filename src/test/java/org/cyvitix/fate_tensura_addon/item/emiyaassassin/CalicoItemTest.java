/*
 * Drives the Calico M950 through a player with a client attached (Started.client): the reload
 * payload sent from the client, the right and left mouse buttons, and leaving the world mid-fire.
 * Server ticks are run by hand, and the gun's state is read through CalicoItem's static accessors
 * reloadMode, rounds and hasMagazine. The fire test first loads a full magazine the same way the
 * reload test does, then holds the use button.
 */
package org.cyvitix.fate_tensura_addon.item.emiyaassassin;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.cyvitix.fate_tensura_addon.network.KiritsuguPayloads;
import org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class CalicoItemTest {

    @Test
    void theReloadKeyLoadsTheFullMagazineFromTheInventoryOnceTheSlideIsDone() {
        ServerPlayer player = Started.client(80200.5, 64, 0.5);
        ItemStack gun = new ItemStack(KiritsuguItems.CALICO_M950.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        player.getInventory().add(MagazineItem.withRounds(MagazineItem.CAPACITY));

        // The next assertion expects reloadMode to read IN with no server tick in between.
        PacketDistributor.sendToServer(new KiritsuguPayloads.Reload());
        assertEquals(CalicoItem.IN, CalicoItem.reloadMode(gun));

        // SLIDE ticks finish the slide: the mode returns to 0 and the magazine is in with all
        // CAPACITY rounds.
        for (int i = 0; i < CalicoItem.SLIDE; i++) Started.server().tickServer(() -> true);
        assertEquals(0, CalicoItem.reloadMode(gun));
        assertTrue(CalicoItem.hasMagazine(gun));
        assertEquals(MagazineItem.CAPACITY, CalicoItem.rounds(gun));
        assertFalse(player.getInventory().contains(s -> s.is(KiritsuguItems.CALICO_MAGAZINE.get())));
    }

    @Test
    void lettingGoOfTheUseKeyStopsTheFire() {
        Started.level().setBlock(new BlockPos(242000, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = Started.client(242000.5, 64, 0.5);
        ItemStack gun = new ItemStack(KiritsuguItems.CALICO_M950.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        player.getInventory().add(MagazineItem.withRounds(MagazineItem.CAPACITY));
        PacketDistributor.sendToServer(new KiritsuguPayloads.Reload());
        for (int i = 0; i < CalicoItem.SLIDE; i++) Started.server().tickServer(() -> true);

        Minecraft mc = Minecraft.getInstance();
        // A real right-button press on the client starts using the gun. It is held for ten server
        // ticks before the release.
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 10; i++) Started.server().tickServer(() -> true);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        int atKeyUp = CalicoItem.rounds(gun);
        // Six more ticks after the release; an unchanged count shows that firing stopped with the
        // key.
        for (int i = 0; i < 6; i++) Started.server().tickServer(() -> true);

        // Ten ticks held are expected to have spent exactly five rounds.
        assertEquals(MagazineItem.CAPACITY - 5, atKeyUp);
        assertEquals(atKeyUp, CalicoItem.rounds(gun));
        assertFalse(player.isUsingItem());
        assertFalse(mc.player.isUsingItem());
    }

    @Test
    void leavingTheWorldWhileHoldingTheOffTriggerLetsTheClientTickOn() {
        Started.level().setBlock(new BlockPos(242100, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = Started.client(242100.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(KiritsuguItems.CALICO_M950.get()));
        // A gun sits in each hand, and the left button is held while the player is removed from
        // the world.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(KiritsuguItems.CALICO_M950.get()));
        Minecraft mc = Minecraft.getInstance();
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        try {
            for (int i = 0; i < 3; i++) Started.server().tickServer(() -> true);
            Started.server().getPlayerList().remove(player);

            // After the removal, one more tick must run without throwing while the button is still
            // down.
            assertDoesNotThrow(() -> Started.server().tickServer(() -> true));
        } finally {
            // The finally block releases the button and calls Started.client again at the same
            // spot. The player removed above is therefore not the one later client tests find,
            // even if the assertion failed.
            mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
            Started.client(242100.5, 64, 0.5);
        }
    }
}
