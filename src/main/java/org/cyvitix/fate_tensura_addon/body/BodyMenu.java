package org.cyvitix.fate_tensura_addon.body;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.registry.menu.AllMenus;

/**
 * The body screen's menu. Menu slots 0 to 8 are the nine {@link Body} slots under the same index,
 * and 9 to 44 the player's inventory.
 *
 * <p>Slots sit around the screen's player preview: face above the right arm and leg on the left,
 * the left arm and leg beside them, and the four trinkets in a square under the eye cells. Each
 * slot takes one item that {@link Body#fits} it. Changes on the server are sent to the watchers
 * at once.
 */
public class BodyMenu extends AbstractContainerMenu {

    /**
     * Slot positions by body index: face, right arm, left arm, right leg, left leg, trinkets. The
     * left columns start under the title line and stop short of the preview frame at x 51.
     */
    private static final int[][] SLOTS = {
            {8, 18}, {8, 40}, {30, 40}, {8, 62}, {30, 62},
            {130, 48}, {150, 48}, {130, 66}, {150, 66}};

    private final Player player;
    private final Body body;

    public BodyMenu(int id, Inventory inventory) {
        super(AllMenus.BODY.get(), id);
        this.player = inventory.player;
        // The client reads its own copy of the attachment; menu sync overwrites it with the
        // server's.
        this.body = Body.of(player);
        Container view = new BodyView();
        for (int i = 0; i < Body.SIZE; i++) {
            final int bodySlot = i;
            addSlot(new Slot(view, i, SLOTS[i][0], SLOTS[i][1]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return Body.fits(bodySlot, stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }
        // Player inventory below the inventory label (y 99): rows at 110, hotbar at 168.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 110 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 168));
        }
    }

    /** The body's nine slots as a container; every change resends the player's look. */
    private final class BodyView implements Container {
        @Override public int getContainerSize() { return Body.SIZE; }
        @Override public boolean isEmpty() { return body.items.stream().allMatch(ItemStack::isEmpty); }
        @Override public ItemStack getItem(int slot) { return body.items.get(slot); }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            ItemStack out = body.items.get(slot).split(amount);
            if (!out.isEmpty()) setChanged();
            return out;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            ItemStack out = body.items.get(slot);
            body.items.set(slot, ItemStack.EMPTY);
            return out;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            // 新戴上的眼镜默认是放下的
            if (slot == Body.FACE && !ItemStack.isSameItemSameComponents(body.items.get(slot), stack)) {
                body.raised = false;
            }
            body.items.set(slot, stack);
            setChanged();
        }

        @Override public int getMaxStackSize() { return 1; }

        @Override
        public void setChanged() {
            if (player instanceof ServerPlayer serverPlayer) BodyEvents.changed(serverPlayer);
        }

        @Override public boolean stillValid(Player p) { return p == player && player.isAlive(); }

        /**
         * Left empty, so clearing the view never wipes the body behind it.
         */
        @Override public void clearContent() {}
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Shift-clicking a body slot returns its item to the inventory; shift-clicking an
        // inventory item puts one into the first body slot it fits.
        if (index < Body.SIZE) {
            if (!moveItemStackTo(stack, Body.SIZE, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, Body.SIZE, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player && player.isAlive();
    }
}
