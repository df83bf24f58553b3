package org.cyvitix.fate_tensura_addon.body;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.BodyPayloads;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The body menu: each body slot takes only the items of its tag. */
class BodyMenuTest {

    /** Menu slot of hotbar slot 0 and 1: the nine body slots, then 27 inventory slots, then the hotbar. */
    private static final int HOTBAR_0 = Body.SIZE + 27, HOTBAR_1 = HOTBAR_0 + 1;

    @Test
    void glassesGoIntoTheFaceSlotAndAStickDoesNot() {
        ServerPlayer player = Started.client(21000, 100, 0);
        player.getInventory().setItem(0, new ItemStack(AozakiItems.TOUKOS_GLASSES.get()));
        player.getInventory().setItem(1, new ItemStack(Items.STICK));
        // The body key: the client sends the open action.
        PacketDistributor.sendToServer(new BodyPayloads.Action(0));
        BodyMenu menu = assertInstanceOf(BodyMenu.class, player.containerMenu);

        menu.clicked(HOTBAR_1, 0, ClickType.PICKUP, player);
        menu.clicked(Body.FACE, 0, ClickType.PICKUP, player);
        assertTrue(Body.of(player).face().isEmpty());
        assertTrue(menu.getCarried().is(Items.STICK), "the stick stays on the cursor");
        menu.clicked(HOTBAR_1, 0, ClickType.PICKUP, player);

        menu.clicked(HOTBAR_0, 0, ClickType.PICKUP, player);
        menu.clicked(Body.FACE, 0, ClickType.PICKUP, player);
        assertTrue(Body.of(player).face().is(AozakiItems.TOUKOS_GLASSES.get()));
        assertTrue(menu.getCarried().isEmpty());
    }
}
