// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions, applied in-process to the player the server acts on.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;
    private final GameType localPlayerMode = GameType.SURVIVAL;

    /** serverPlayer: the player the server acts on for this client (its menus, attacks and uses). */
    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** A menu button press, handled by the server's copy of the menu if it is the one open. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(serverPlayer)) {
            menu.clickMenuButton(serverPlayer, buttonId);
        }
    }

    /** A slot click, handled by the server's copy of the menu if it is the one open. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId == containerId) {
            menu.clicked(slotId, button, type, serverPlayer);
        }
    }

    /** An attack on the entity the client sees: the server's player attacks the server's entity of that id. */
    public void attack(Player player, Entity target) {
        Entity onServer = serverPlayer.level().getEntity(target.getId());
        if (localPlayerMode != GameType.SPECTATOR && onServer != null) {
            serverPlayer.attack(onServer);
            serverPlayer.resetAttackStrengthTicker();
        }
    }

    /**
     * A use on a spot of the entity the client sees: PlayerInteractEvent.EntityInteractSpecific for
     * the client's copy, then (the interact packet) for the server's entity of that id; a cancel
     * answers with the event's result. No entity here answers a spot of itself (the host's armor
     * stands do), so an uncancelled use passes.
     */
    public InteractionResult interactAt(Player player, Entity target, EntityHitResult ray, InteractionHand hand) {
        if (localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteractSpecific event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteractSpecific(player, hand, target));
        Entity onServer = serverPlayer.level().getEntity(target.getId());
        if (onServer != null) NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(serverPlayer, hand, onServer));
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** A use on the entity the client sees: the client's player interacts with it, then (the interact packet) the server's player with the server's entity of that id. */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        if (localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
        InteractionResult result = player.interactOn(target, hand);
        Entity onServer = serverPlayer.level().getEntity(target.getId());
        if (onServer != null) serverPlayer.interactOn(onServer, hand);
        return result;
    }

    /**
     * A use of the held stack on the block the client sees: the client's prediction on its own level
     * (the same steps as the server's: RightClickBlock, unless sneaking with an item the block's use
     * with the item, then without one for the main hand, then the item's useOn), then (the use-on
     * packet) the server's player does it with ServerPlayerGameMode.useItemOn.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = performUseItemOn(player, hand, hit);
        serverPlayer.gameMode.useItemOn(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand, hit);
        return result;
    }

    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit.getDirection()));
        if (event.isCanceled()) return event.getCancellationResult();
        if (localPlayerMode == GameType.SPECTATOR) return InteractionResult.SUCCESS;
        ItemStack stack = player.getItemInHand(hand);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            BlockState state = player.level().getBlockState(hit.getBlockPos());
            ItemInteractionResult withItem = state.useItemOn(stack, player.level(), player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult withoutItem = state.useWithoutItem(player.level(), player, hit);
                if (withoutItem.consumesAction()) return withoutItem;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /**
     * Uses the item in the hand: the client's prediction (PlayerInteractEvent.RightClickItem, a
     * cancel answering with its result, then the item's use on the client's level, its resulting
     * stack put in the hand), then (the use packet) the server's player uses its own stack with
     * ServerPlayerGameMode.useItem.
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        if (localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
        InteractionResult result = predictUseItem(player, hand);
        serverPlayer.gameMode.useItem(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand);
        return result;
    }

    private InteractionResult predictUseItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> used = stack.getItem().use(player.level(), player, hand);
        if (used.getObject() != stack) player.setItemInHand(hand, used.getObject());
        return used.getResult();
    }

    /** Lets go of the item in use: the client's player releases it, then (the release packet) the server's player does. */
    public void releaseUsingItem(Player player) {
        player.releaseUsingItem();
        serverPlayer.releaseUsingItem();
    }

    /** Stops mining a block; this client never starts mining one, so there is nothing to stop. */
    public void stopDestroyBlock() {
    }

    // ---- members the add-on's mixins target ----

    /** Whether the inventory key opens the ridden vehicle's inventory (a horse's) on the server instead. */
    public boolean isServerControlledInventory() {
        Player player = net.minecraft.client.Minecraft.getInstance().player;
        return player != null && player.getVehicle() instanceof net.minecraft.world.entity.animal.horse.AbstractHorse;
    }
}
