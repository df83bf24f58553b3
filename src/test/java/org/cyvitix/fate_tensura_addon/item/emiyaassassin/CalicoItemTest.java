package org.cyvitix.fate_tensura_addon.item.emiyaassassin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.cyvitix.fate_tensura_addon.network.KiritsuguPayloads;
import org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class CalicoItemTest {

    @Test
    void theReloadKeyLoadsTheFullMagazineFromTheInventoryOnceTheSlideIsDone() {
        ServerPlayer player = Started.client(80200.5, 64, 0.5);
        ItemStack gun = new ItemStack(KiritsuguItems.CALICO_M950.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        player.getInventory().add(MagazineItem.withRounds(MagazineItem.CAPACITY));

        PacketDistributor.sendToServer(new KiritsuguPayloads.Reload());
        assertEquals(CalicoItem.IN, CalicoItem.reloadMode(gun));

        for (int i = 0; i < CalicoItem.SLIDE; i++) Started.server().tickServer(() -> true);
        assertEquals(0, CalicoItem.reloadMode(gun));
        assertTrue(CalicoItem.hasMagazine(gun));
        assertEquals(MagazineItem.CAPACITY, CalicoItem.rounds(gun));
        assertFalse(player.getInventory().contains(s -> s.is(KiritsuguItems.CALICO_MAGAZINE.get())));
    }
}
