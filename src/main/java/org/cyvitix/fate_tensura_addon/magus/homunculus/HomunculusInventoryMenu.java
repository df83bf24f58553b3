/*
 * Builds a container menu with a mob's six equipment slots and nine pack slots above the player's
 * 27 inventory and 9 hotbar slots, so slot indices run 0–5 gear, 6–14 pack, 15–41 inventory and
 * 42–50 hotbar. With a mob bound, equipment is read and written directly through the Gear adapter,
 * and the pack comes from the homunculus or Servant itself. With no mob, fresh containers of the
 * same sizes keep the layout identical. Every gear slot consults locked() so a Servant's Noble
 * Phantasm can be neither taken nor covered, and quickMoveStack depends on the fixed index ranges
 * above.
 */
package org.cyvitix.fate_tensura_addon.magus.homunculus;

import com.mojang.datafixers.util.Pair;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.entity.magus.HomunculusEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * Equipment and pack slots for a homunculus or a Servant, followed by the player's inventory.
 * Noble Phantasms held by a Servant cannot be moved.
 */
public class HomunculusInventoryMenu extends AbstractContainerMenu {
    /**
     * This order fixes each gear slot's container index: 0–3 are armour and 4 and 5 the hands.
     * EMPTY, the slot positions and quickMoveStack all rely on it.
     */
    public static final EquipmentSlot[] GEAR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };
    /** The same empty-armour art the player's own inventory uses. */
    private static final ResourceLocation[] EMPTY = {
            InventoryMenu.EMPTY_ARMOR_SLOT_HELMET,
            InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE,
            InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS,
            InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS,
            null, InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD
    };
    public static final int GEAR_COUNT = GEAR.length;
    /**
     * Pack slots bind container indices 0–8, so any mob's pack container needs at least this many
     * slots.
     */
    public static final int PACK_COUNT = 9;
    /**
     * Null when no entity is bound; plain containers stand in for its gear and pack.
     */
    @Nullable
    private final Mob homunculus;

    public HomunculusInventoryMenu(int id, Inventory inventory, @Nullable Mob homunculus) {
        super(MagusBlocks.HOMUNCULUS_INVENTORY_MENU.get(), id);
        this.homunculus = homunculus;
        // A mob that is neither a homunculus nor a Servant still shows its real equipment, but it
        // gets an unsaved 9-slot pack.
        Container gear = homunculus != null ? new Gear(homunculus) : new SimpleContainer(GEAR_COUNT);
        Container pack = homunculus instanceof HomunculusEntity h ? h.pack()
                : homunculus instanceof ServantEntity s ? s.pack() : new SimpleContainer(PACK_COUNT);
        // Pixel positions per gear index: armour stands in a column at x 8, and the main hand and
        // off hand sit at x 77 beside the lower two armour rows.
        int[][] at = {{8, 8}, {8, 26}, {8, 44}, {8, 62}, {77, 44}, {77, 62}};
        for (int i = 0; i < GEAR_COUNT; i++) {
            var slot = GEAR[i];
            var icon = EMPTY[i];
            addSlot(new Slot(gear, i, at[i][0], at[i][1]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Refuses every item while a locked Noble Phantasm sits here, so it cannot be
                    // swapped out by placing over it.
                    if (locked(getItem())) return false;
                    // Hand slots take any item. Armour slots ask the mob which slot the item
                    // belongs to; with no mob, they accept only an ArmorItem for that exact slot.
                    return slot.getType() == EquipmentSlot.Type.HAND
                            || (homunculus != null
                            ? homunculus.getEquipmentSlotForItem(stack) == slot
                            : stack.getItem() instanceof ArmorItem a && a.getEquipmentSlot() == slot);
                }

                @Override
                public boolean mayPickup(Player player) {
                    return !locked(getItem());
                }

                @Override
                public int getMaxStackSize() {
                    // Armour slots hold one item, while hands keep ordinary stacks of up to 64.
                    return slot.getType() == EquipmentSlot.Type.HAND ? 64 : 1;
                }

                @Override
                @Nullable
                public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
                    // The main hand has no placeholder art, so it shows nothing when empty.
                    return icon == null ? null
                            : Pair.of(InventoryMenu.BLOCK_ATLAS, icon);
                }
            });
        }
        // Pack index col + row * 3 runs left to right, then top to bottom: row 1, column 2 is
        // index 5, drawn at x 152, y 44.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                addSlot(new Slot(pack, col + row * 3, 116 + col * 18, 26 + row * 18));
        // The main inventory starts at player index 9 because indices 0–8 are the hotbar, which is
        // added last.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    /**
     * Null when no entity is bound.
     */
    @Nullable
    public Mob homunculus() {
        return homunculus;
    }

    /**
     * Servant gear is the Noble Phantasm and does not move.
     */
    private boolean locked(ItemStack stack) {
        return homunculus instanceof ServantEntity && ServantEntity.noblePhantasm(stack);
    }

    /**
     * Own slots go to the player's inventory; player items fill an empty armour slot first,
     * then the pack.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Returning EMPTY ends the shift-click loop; locked Servant gear stops here before
        // anything moves.
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int own = GEAR_COUNT + PACK_COUNT;
        // Menu-owned slots 0–14 empty into player slots 15–50, searched from the hotbar end
        // backwards because of the true flag.
        if (index < own) {
            if (!moveItemStackTo(stack, own, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // A player item tries each empty armour slot it fits and stops at the first success,
            // so a helmet lands in slot 0 before the pack is considered.
            boolean moved = false;
            // Only the four armour slots are tried, not the hands.
            for (int i = 0; i < 4 && !moved; i++)
                if (slots.get(i).mayPlace(stack) && !slots.get(i).hasItem())
                    moved = moveItemStackTo(stack, i, i + 1, false);
            // Whatever is not worn goes to pack slots 6–14; if both fail, nothing changes.
            if (!moved && !moveItemStackTo(stack, GEAR_COUNT, own, false)) return ItemStack.EMPTY;
        }
        // moveItemStackTo shrinks stack in place, so an empty stack means everything moved and the
        // slot is cleared. Otherwise the remainder stays and is marked changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning the pre-move copy tells the caller that something moved.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // An unbound menu never closes on its own. A bound one needs the mob alive, owned by this
        // player and within 8 blocks, since 64 is a squared distance. A mob that is not an
        // OwnableEntity always fails.
        return homunculus == null || homunculus.isAlive()
                && homunculus instanceof OwnableEntity ownable
                && player.getUUID().equals(ownable.getOwnerUUID())
                && homunculus.distanceToSqr(player) < 64.0;
    }

    /**
     * Equipment seen as a container so the ordinary slot classes apply.
     */
    private static final class Gear implements Container {
        private final Mob entity;

        Gear(Mob entity) {
            this.entity = entity;
        }

        @Override
        public int getContainerSize() {
            return GEAR_COUNT;
        }

        @Override
        public boolean isEmpty() {
            for (var slot : GEAR)
                if (!entity.getItemBySlot(slot).isEmpty()) return false;
            return true;
        }

        @Override
        public ItemStack getItem(int index) {
            // GEAR maps each container index to an equipment slot, so index 4 reads the main hand.
            return entity.getItemBySlot(GEAR[index]);
        }

        @Override
        public ItemStack removeItem(int index, int count) {
            // split shortens the entity's stack and returns the taken part, and writing it back
            // keeps the entity's slot in step. For example, taking 3 from 10 leaves 7 worn.
            var stack = entity.getItemBySlot(GEAR[index]);
            var taken = stack.split(count);
            entity.setItemSlot(GEAR[index], stack);
            return taken;
        }

        @Override
        public ItemStack removeItemNoUpdate(int index) {
            var stack = entity.getItemBySlot(GEAR[index]);
            // Hands over the whole stack and empties the slot without splitting.
            entity.setItemSlot(GEAR[index], ItemStack.EMPTY);
            return stack;
        }

        @Override
        public void setItem(int index, ItemStack stack) {
            entity.setItemSlot(GEAR[index], stack);
            // Placed gear always drops, except a Servant's Noble Phantasm.
            if (!(entity instanceof ServantEntity) || !ServantEntity.noblePhantasm(stack))
                entity.setDropChance(GEAR[index], 2.0F);
        }

        /**
         * Nothing to flush, because every write already lands on the entity.
         */
        @Override
        public void setChanged() {
        }

        @Override
        public boolean stillValid(Player player) {
            // Checks only that the entity is alive; ownership and distance are checked by the
            // menu's own stillValid.
            return entity.isAlive();
        }

        @Override
        public void clearContent() {
            for (var slot : GEAR) entity.setItemSlot(slot, ItemStack.EMPTY);
        }
    }
}
