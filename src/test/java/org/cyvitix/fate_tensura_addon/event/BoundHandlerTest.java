/*
 * Gives a hungry player an apple and the Bound effect, then tries to eat through the server game
 * mode, and no item use may start. Once the effect is removed, the same use returns CONSUME and
 * the player begins eating.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** A Bound player's right click with an item is cancelled (BoundHandler), so nothing is used. */
class BoundHandlerTest {

    private static InteractionResult use(ServerPlayer player) {
        // Acts as a right click with the main hand item, handled the way the server handles it.
        return player.gameMode.useItem(player, Started.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    @Test
    void aBoundPlayerCannotEatUntilTheBindingIsGone() {
        ServerPlayer player = Started.player("us_bound", 90000.5, 64, 0.5);
        // Food level 10 is below full, so the apple can be eaten; a full player could not start
        // eating an apple.
        player.getFoodData().setFoodLevel(10);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
        // 200 ticks of Bound at amplifier 0 last well past the first use.
        player.addEffect(new MobEffectInstance(AllEffects.BOUND, 200, 0));
        use(player);
        // isUsingItem is checked rather than the return value to show that eating never began.
        assertFalse(player.isUsingItem());

        player.removeEffect(AllEffects.BOUND);
        // Once unbound, using the apple returns CONSUME as eating begins.
        assertEquals(InteractionResult.CONSUME, use(player));
        assertTrue(player.isUsingItem());
    }
}
