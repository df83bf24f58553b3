package org.cyvitix.fate_tensura_addon.persona;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.entity.hundredface.PersonaEntity;
import org.cyvitix.fate_tensura_addon.registry.menu.AllMenus;
import org.jetbrains.annotations.Nullable;

/**
 * A persona body's belongings, opened by its host. Menu slots 0 to 40 are the body's own
 * inventory under the same index (36 main slots, armor 36 to 39 from feet to head, offhand 40),
 * laid out as a player's inventory screen lays them out; 41 to 76 are the host's inventory below.
 * The body puts on what its armor, offhand and selected hotbar slot hold on its own.
 */
public class PersonaMenu extends AbstractContainerMenu {

    /** Menu slots holding the body's belongings; the host's inventory follows. */
    private static final int BODY_SLOTS = PersonaEntity.INVENTORY;
    /** First armor slot (feet); the offhand follows the head at {@link #OFFHAND}. */
    private static final int ARMOR = 36;
    private static final int OFFHAND = 40;
    /** Top of the host's inventory rows; its hotbar is 58 pixels lower. */
    private static final int HOST_Y = 184;

    /** Armor slots from feet to head, matching the body's indices 36 to 39. */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    private final Container items;
    @Nullable
    private final PersonaEntity body;

    public PersonaMenu(int id, Inventory inventory) {
        // Client-side constructor: a blank inventory with no body, whose contents arrive through
        // menu sync.
        this(id, inventory, new SimpleContainer(BODY_SLOTS), null);
    }

    public PersonaMenu(int id, Inventory inventory, SimpleContainer items, @Nullable PersonaEntity body) {
        super(AllMenus.PERSONA.get(), id);
        this.items = items;
        this.body = body;
        // Armor fit is judged by the body on the server, by the host on the client; both judge
        // the item alone.
        LivingEntity judge = body != null ? body : inventory.player;

        // The body's hotbar (0-8) and main rows (9-35), where a player inventory screen has them,
        // ten pixels lower to leave the title its line.
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(items, col, 8 + col * 18, 152));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(items, col + row * 9 + 9, 8 + col * 18, 94 + row * 18));
            }
        }
        // Armor in a column on the left, head at the top; the loop runs feet first so menu index
        // equals body index.
        for (int i = 0; i < ARMOR_SLOTS.length; i++) {
            EquipmentSlot equip = ARMOR_SLOTS[i];
            addSlot(new Slot(items, ARMOR + i, 8, 72 - i * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return judge.getEquipmentSlotForItem(stack) == equip;
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }
        addSlot(new Slot(items, OFFHAND, 77, 72));

        // The host's inventory (menu slots 41 to 67) and hotbar (68 to 76).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, HOST_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, HOST_Y + 58));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < BODY_SLOTS) {
            // From the body to the host, hotbar end first.
            if (!moveItemStackTo(stack, BODY_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, ARMOR, OFFHAND, false)
                && !moveItemStackTo(stack, 0, ARMOR, false)) {
            // From the host: armor goes onto the body first, everything else into its pack. The
            // offhand is filled only by hand.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client-side menu without a body is always valid. The server closes the menu once the
        // body dies or the host walks more than 8 blocks away.
        return body == null || (body.isAlive() && player.distanceToSqr(body) < 64.0);
    }
}
