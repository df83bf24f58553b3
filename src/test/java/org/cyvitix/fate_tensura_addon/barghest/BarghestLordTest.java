/*
 * Checks that the black dog form's sword cannot be kept in a chest. With the form set, the sword
 * appears in the main hand within twenty ticks. A shift-click of it into a chest leaves no copy
 * there and one in the inventory, and clearing the form removes the sword. Everything runs through
 * a real chest menu click and server ticks.
 */
package org.cyvitix.fate_tensura_addon.barghest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The black dog form's sword belongs to the form: it is issued while the form lasts and goes with it. */
class BarghestLordTest {

    /**
     * Counts chest slots holding the item, not the items in them.
     */
    private static int count(ChestBlockEntity chest, Item item) {
        int n = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).is(item)) n++;
        return n;
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Started.server().tickServer(() -> true);
    }

    @Test
    void theFormsSwordCannotBeStoredInAChest() {
        ServerLevel level = Started.level();
        BlockPos pos = new BlockPos(4800, 100, 4802);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        ServerPlayer player = Started.player("blackDogChest", 4800.5, 100, 4800.5);
        Item sword = BarghestItems.BLACK_DOG_GALATINE.get();
        // The form is set to end 6000 ticks, five minutes, from now, far past the test's last
        // tick.
        BarghestForm.set(player, BarghestForm.BLACK_DOG, level.getGameTime() + 6000);
        tick(20);
        assertEquals(sword, player.getMainHandItem().getItem(), "armed in the form");

        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos));
        ChestMenu menu = assertInstanceOf(ChestMenu.class, player.containerMenu);
        // In a single-chest menu the chest has slots 0 to 26 and the main inventory 27 to 53, so
        // the hotbar starts at 54 and this is the selected hotbar slot; QUICK_MOVE is a
        // shift-click.
        menu.clicked(27 + 27 + player.getInventory().selected, 0, ClickType.QUICK_MOVE, player);
        player.closeContainer();
        // The chest and inventory are checked twenty ticks after the menu closes.
        tick(20);

        assertEquals(0, count(chest, sword), "no copy stays in the chest");
        assertEquals(1, player.getInventory().countItem(sword));
        // Setting NONE with time 0 clears the form.
        BarghestForm.set(player, BarghestForm.NONE, 0L);
        tick(20);
        assertEquals(0, player.getInventory().countItem(sword));
        player.discard();
    }
}
