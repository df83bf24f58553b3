/*
 * Drives the client's real input path to open a persona body's menu, then checks where
 * shift-clicked items land. Two stone blocks give ground, a persona owned by the client's player
 * is spawned, and the test holds left shift and presses and releases the right mouse button. The
 * server is ticked after the shift press and again after the click, so each input is handled
 * before the menu is read from the host's containerMenu. The finally block releases shift, closes
 * the container and discards the body so later tests start without them.
 */
package org.cyvitix.fate_tensura_addon.persona;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.entity.hundredface.PersonaEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The persona body's belongings menu, opened by its owner's sneaking right click on it: the body's
 * 41 slots, then the host's; shift-clicks dress the body first.
 */
class PersonaMenuTest {

    @Test
    void belongingsMenuOpenedByTheOwnersSneakClickPutsArmorOnTheBodyAndOtherItemsInItsPack() {
        Minecraft mc = Minecraft.getInstance();
        // Flag 3 both updates neighbours and sends the change to the client, so the client's
        // player also sees the ground.
        Started.level().setBlock(new BlockPos(3120, 99, 0), Blocks.STONE.defaultBlockState(), 3);
        Started.level().setBlock(new BlockPos(3120, 99, 1), Blocks.STONE.defaultBlockState(), 3);
        // The client's player, facing south at the body one and a half blocks ahead.
        ServerPlayer host = Started.client(3120.5, 100, 0.5);
        PersonaEntity body = AllEntities.PERSONA.get().create(Started.level());
        body.moveTo(3120.5, 100, 2.0, 0, 0);
        // The owner is set before the body is added, since only the owner's sneaking click opens
        // this menu.
        body.setOwnerUUID(host.getUUID());
        Started.level().addFreshEntity(body);
        try {
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_PRESS, 0);
            Started.server().tickServer(() -> true);
            mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
            mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
            Started.server().tickServer(() -> true);
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_RELEASE, 0);
            // assertInstanceOf both checks the type and returns the cast menu.
            PersonaMenu menu = assertInstanceOf(PersonaMenu.class, host.containerMenu);
            // INVENTORY body slots come first, then the host's 27 main slots and 9 hotbar slots;
            // with 41 body slots the hotbar starts at 41 + 27 = 68.
            assertEquals(PersonaEntity.INVENTORY + 36, menu.slots.size());

            // The host's hotbar slots 0 and 1 are menu slots 68 and 69.
            host.getInventory().setItem(0, new ItemStack(Fate_tensura_addon.KAVACHA_CHEST_ITEM.get()));
            host.getInventory().setItem(1, new ItemStack(Items.DIRT, 5));
            // Button 0 with QUICK_MOVE is a shift-click, the same move the player makes with shift
            // held in the open screen.
            menu.clicked(68, 0, ClickType.QUICK_MOVE, host);
            menu.clicked(69, 0, ClickType.QUICK_MOVE, host);
            assertTrue(body.items().getItem(38).is(Fate_tensura_addon.KAVACHA_CHEST_ITEM.get()), "chest armor goes to slot 38");
            assertEquals(5, body.items().getItem(0).getCount(), "the rest goes into the pack");
            assertTrue(body.items().getItem(40).isEmpty(), "the offhand is only filled by hand");

            // Back from the body to the host, hotbar end first.
            menu.clicked(0, 0, ClickType.QUICK_MOVE, host);
            assertEquals(5, host.getInventory().getItem(8).getCount());
        } finally {
            // Released again here so a failing assertion cannot leave shift held down for the next
            // test.
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_RELEASE, 0);
            mc.player.closeContainer();
            body.discard();
        }
    }
}
