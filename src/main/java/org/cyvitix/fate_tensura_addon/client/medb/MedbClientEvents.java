/*
 * Runs on the client for each screen opening and redirects only the player inventory. When the
 * local player is Medb and rides a humanoid Mob she owns, the inventory screen is cancelled. An
 * empty MedbMountInventoryPayload then asks the server to open the mount's inventory instead.
 */
package org.cyvitix.fate_tensura_addon.client.medb;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.event.MedbEvents;
import org.cyvitix.fate_tensura_addon.network.MedbMountInventoryPayload;
import org.cyvitix.fate_tensura_addon.race.servant.medb.MedbRace;

/**
 * Ownership-scoped client interception: while Medb rides a humanoid mount she
 * owns, opening the inventory is cancelled and the server is asked to open the
 * mount's inventory instead.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class MedbClientEvents {
    private MedbClientEvents() {}

    @SubscribeEvent
    public static void onOpen(ScreenEvent.Opening event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (!(event.getNewScreen() instanceof InventoryScreen)
                || player == null || !MedbRace.isMedb(player)) {
            return;
        }
        // If any check fails the event is left alone, so the normal inventory opens.
        if (player.getVehicle() instanceof Mob mount && MedbEvents.isHumanoid(mount) && owned(player, mount)) {
            event.setCanceled(true);
            PacketDistributor.sendToServer(new MedbMountInventoryPayload());
        }
    }

    private static boolean owned(LivingEntity medb, Mob mount) {
        // A mount that is not an OwnableEntity, or that has no owner UUID, counts as not owned.
        return mount instanceof OwnableEntity ownable && medb.getUUID().equals(ownable.getOwnerUUID());
    }
}
