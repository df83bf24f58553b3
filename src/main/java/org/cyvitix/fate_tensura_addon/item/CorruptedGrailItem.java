/*
 * A GeckoLib-animated consumable that sets a persistent per-player corruption-unlock flag.
 * Unlocking happens only on the server, from both air use and block use, and only for players
 * whose race is an instance of the Altria, Nero or Cu base race classes. A successful unlock
 * writes the flag into persistent data and sends the new value to that player's client. It then
 * shows a message and consumes one item. `isCorruptionUnlocked` reads the persistent flag on the
 * server and a separate client-state holder on the client.
 */
package org.cyvitix.fate_tensura_addon.item;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.client.altria.CorruptionUnlockClientState;
import org.cyvitix.fate_tensura_addon.network.CorruptionUnlockPayload;
import org.cyvitix.fate_tensura_addon.race.servant.altria.BaseAltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.BaseCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.BaseNeroRace;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

public class CorruptedGrailItem extends Item implements GeoItem {
    /**
     * Key in entity persistent data; `getBoolean` reads an absent key as false, so the default is
     * locked.
     */
    private static final String UNLOCK_KEY = "fate_altria_corruption_unlocked";
    private static final RawAnimation OVERFLOW = RawAnimation.begin().thenLoop("animation.corrupted_grail.overflow");

    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);

    public CorruptedGrailItem(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A zero-tick transition that always loops OVERFLOW.
        controllers.add(new AnimationController<>(this, "overflow", 0,
                state -> state.setAndContinue(OVERFLOW)));
    }

    @Override
    public double getTick(Object itemStack) {
        // Animation time comes from GeckoLib's current render tick rather than from the stack, so
        // it is the same for every stack.
        return RenderUtil.getCurrentTick();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animatableCache;
    }

    /**
     * Persistent data is read only on the server. The client branch returns whatever
     * CorruptionUnlockClientState holds.
     */
    public static boolean isCorruptionUnlocked(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return CorruptionUnlockClientState.isUnlocked();
        }

        return entity.getPersistentData().getBoolean(UNLOCK_KEY);
    }

    public static void syncToClient(ServerPlayer player) {
        // Sends the current server value, true or false, so it can resync a client as well as
        // announce an unlock.
        PacketDistributor.sendToPlayer(player, new CorruptionUnlockPayload(isCorruptionUnlocked(player)));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The client does no prediction and just passes. On the server, `sidedSuccess` with false
        // yields CONSUME.
        if (level.isClientSide || !(player instanceof ServerPlayer)) {
            return InteractionResultHolder.pass(stack);
        }

        return unlock(player, stack)
                ? InteractionResultHolder.sidedSuccess(stack, false)
                : InteractionResultHolder.pass(stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();

        if (context.getLevel().isClientSide || !(player instanceof ServerPlayer)) {
            return InteractionResult.PASS;
        }

        return unlock(player, context.getItemInHand()) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    private boolean unlock(Player player, ItemStack stack) {
        // A player with no race gives null, which fails every `instanceof` below and so gets the
        // wrong-race message.
        ManasRace currentRace = RaceAPI.getRaceFrom(player).getRace()
                .map(ManasRaceInstance::getRace)
                .orElse(null);

        // Subclasses of these base races qualify too.
        if (!(currentRace instanceof BaseAltriaRace)
                && !(currentRace instanceof BaseNeroRace)
                && !(currentRace instanceof BaseCuRace)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.item.corrupted_grail.wrong_race"), true);
            return false;
        }

        // Neither failure path shrinks the stack, so the item is only consumed on a real unlock.
        if (isCorruptionUnlocked(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.item.corrupted_grail.already_unlocked"), true);
            return false;
        }

        // The flag is set before syncing so the payload carries true.
        player.getPersistentData().putBoolean(UNLOCK_KEY, true);
        // Both callers already require a ServerPlayer, so this branch always runs.
        if (player instanceof ServerPlayer serverPlayer) {
            syncToClient(serverPlayer);
        }

        player.displayClientMessage(Component.translatable("fate_tensura_addon.item.corrupted_grail.used"), true);
        stack.shrink(1);
        return true;
    }
}
