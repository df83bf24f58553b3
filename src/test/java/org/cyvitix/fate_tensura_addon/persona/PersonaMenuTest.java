package org.cyvitix.fate_tensura_addon.persona;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.entity.hundredface.PersonaEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The persona body's belongings menu: the body's 41 slots, then the host's; shift-clicks dress the body first. */
class PersonaMenuTest {

    @Test
    void belongingsMenuPutsArmorOnTheBodyAndOtherItemsInItsPack() {
        ServerPlayer host = Started.player("persona_host", 3120, 100, 0);
        PersonaEntity body = AllEntities.PERSONA.get().create(Started.level());
        body.moveTo(3121, 100, 0, 0, 0);
        Started.level().addFreshEntity(body);
        try {
            body.openBelongings(host);
            PersonaMenu menu = assertInstanceOf(PersonaMenu.class, host.containerMenu);
            assertEquals(PersonaEntity.INVENTORY + 36, menu.slots.size());

            // The host's hotbar slots 0 and 1 are menu slots 68 and 69.
            host.getInventory().setItem(0, new ItemStack(Fate_tensura_addon.KAVACHA_CHEST_ITEM.get()));
            host.getInventory().setItem(1, new ItemStack(Items.DIRT, 5));
            menu.clicked(68, 0, ClickType.QUICK_MOVE, host);
            menu.clicked(69, 0, ClickType.QUICK_MOVE, host);
            assertTrue(body.items().getItem(38).is(Fate_tensura_addon.KAVACHA_CHEST_ITEM.get()), "chest armor goes to slot 38");
            assertEquals(5, body.items().getItem(0).getCount(), "the rest goes into the pack");
            assertTrue(body.items().getItem(40).isEmpty(), "the offhand is only filled by hand");

            // Back from the body to the host, hotbar end first.
            menu.clicked(0, 0, ClickType.QUICK_MOVE, host);
            assertEquals(5, host.getInventory().getItem(8).getCount());
        } finally {
            body.discard();
        }
    }
}
