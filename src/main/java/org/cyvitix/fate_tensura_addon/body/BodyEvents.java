/*
 * Server-side handlers for the body slots. look packs the slots into a Look payload of item
 * registry ids, and changed sends it to the player and to everyone tracking them. action handles
 * numeric client requests: opening the menu, toggling glasses, the prosthetic grip, and picking an
 * eye. onUse quick-equips tagged items, and onDrops decides what a death removes. Tracking, login,
 * respawn and dimension changes resend the appearance so clients stay in step.
 */
package org.cyvitix.fate_tensura_addon.body;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.item.aozaki.ProstheticArmItem;
import org.cyvitix.fate_tensura_addon.network.BodyPayloads;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class BodyEvents {
    private BodyEvents() {
    }

    private static String id(ItemStack stack) {
        // An empty slot becomes an empty string rather than the air item's id.
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /** 打包发给客户端的外观数据 */
    public static BodyPayloads.Look look(ServerPlayer player) {
        Body body = Body.of(player);
        // Non-empty trinket slots become one comma-joined list with no gaps. With slots 5 and 7
        // filled and 6 empty it yields "id5,id7".
        StringBuilder trinkets = new StringBuilder();
        for (int i = Body.TRINKET; i < Body.SIZE; i++) {
            if (!body.items.get(i).isEmpty()) {
                trinkets.append(trinkets.isEmpty() ? "" : ",").append(id(body.items.get(i)));
            }
        }
        return new BodyPayloads.Look(player.getId(), id(body.face()), body.raised,
                id(body.items.get(Body.ARM_R)), id(body.items.get(Body.ARM_L)), body.eyePick,
                trinkets.toString());
    }

    public static void changed(ServerPlayer player) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, look(player));
    }

    public static void action(ServerPlayer player, int action) {
        Body body = Body.of(player);
        switch (action) {
            case 0 -> {
                // 只在玩家没开着别的界面时才打开
                if (player.containerMenu == player.inventoryMenu) {
                    player.openMenu(new SimpleMenuProvider((id, inv, p) -> new BodyMenu(id, inv),
                            Component.translatable("fate_tensura_addon.body.title")));
                }
            }
            case 1 -> glasses(player, body);
            case 2 -> ProstheticArmItem.grip(player);
            default -> {
                // 10 和 11 选择义眼
                if (action >= 10 && action < 12) {
                    // Codes 10 and 11 set eyePick to 0 and 1; every other unknown code does
                    // nothing.
                    body.eyePick = action - 10;
                    changed(player);
                }
            }
        }
    }

    /** 面格为空时从背包取一副眼镜戴上，否则切换推上/放下 */
    private static void glasses(ServerPlayer player, Body body) {
        if (body.face().isEmpty()) {
            // Scans inventory slots in index order and takes one item from the first face-tagged
            // stack; split(1) shrinks that stack in the inventory.
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(Body.FACE_TAG)) {
                    body.items.set(Body.FACE, stack.split(1));
                    body.raised = false;
                    break;
                }
            }
            // Still empty means nothing matched, so it shows a message and returns with no sound
            // and no sync.
            if (body.face().isEmpty()) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.body.no_glasses")
                        .withStyle(ChatFormatting.GRAY), true);
                return;
            }
        } else {
            body.raised = !body.raised;
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_GENERIC.value(),
                SoundSource.PLAYERS, 0.6f, body.raised ? 1.3f : 1f);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.body.glasses_" + (body.raised ? "up" : "down"),
                        body.face().getHoverName()).withStyle(ChatFormatting.GRAY), true);
        changed(player);
    }

    /** 右键带 QUICK_TAG 的物品时直接装进第一个空闲的合适格子 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        if (!stack.is(Body.QUICK_TAG)) {
            return;
        }
        // Cancels on both sides so the item's own use never runs. The client then stops, because
        // the equip happens only on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Body body = Body.of(player);
        int slot = body.freeFor(stack);
        if (slot < 0) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.body.full")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Moves exactly one item out of the held stack, even when it holds many.
        body.items.set(slot, stack.split(1));
        if (slot == Body.FACE) {
            // 新戴上的眼镜默认是放下的
            body.raised = false;
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_GENERIC.value(),
                SoundSource.PLAYERS, 0.8f, 1f);
        changed(player);
    }

    /** 死亡时义臂格直接清空；其余格在未开启保留物品栏时掉落 */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Body body = Body.of(player);
        boolean keep = player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
        for (int i = 0; i < Body.SIZE; i++) {
            ItemStack stack = body.items.get(i);
            if (stack.isEmpty()) continue;
            // Arm slots are always emptied without any drop. Other slots drop only when
            // keepInventory is off; with it on they stay and are copied on death.
            if (i == Body.ARM_R || i == Body.ARM_L) {
                body.items.set(i, ItemStack.EMPTY);
            } else if (!keep) {
                // The slot's own stack goes into the drop entity, and the slot is then reset, so
                // the entity is the only holder of it.
                event.getDrops().add(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack));
                body.items.set(i, ItemStack.EMPTY);
            }
        }
    }

    /** 开始追踪某个玩家时，把他的外观发给观察者 */
    @SubscribeEvent
    public static void onTrack(PlayerEvent.StartTracking event) {
        // Sends only to the new viewer, so they learn the look of a player they start tracking.
        if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer viewer) {
            PacketDistributor.sendToPlayer(viewer, look(target));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            changed(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            changed(player);
        }
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            changed(player);
        }
    }
}
