/*
 * Turns how long the attack key is held into Mana Burst charge tiers and sends them to the server.
 * Each client tick adds to the hold count and sends a non-firing request once for each newly
 * reached tier. On release it sends a firing request at the last announced tier, then clears the
 * state. While a hold is counted, attack inputs aimed at a block are cancelled if the player has a
 * weapon and a Mana Burst skill.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.AbstractManaBurstSkill;
import org.cyvitix.fate_tensura_addon.network.ManaBurstChargeRequestPayload;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class ManaBurstChargeInputHandler {
    /**
     * Attack key state from the previous tick, so a release is seen once as a change from down to
     * up.
     */
    private static boolean wasDown = false;
    /**
     * Ticks the attack key has been held in a row; zero means no hold is in progress, which
     * onAttackInput checks.
     */
    private static int holdTicks = 0;
    /**
     * Highest tier already sent during this hold, so each tier is announced at most once.
     */
    private static int announcedTier = 0;

    private ManaBurstChargeInputHandler() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }
        boolean down = mc.options.keyAttack.isDown();
        // Hold time is counted whether or not a weapon or skill is present; those checks exist
        // only in onAttackInput.
        if (down) {
            holdTicks++;
            int reachedTier = tierForTicks(holdTicks);
            // A request goes out only when the tier rises: crossing the first threshold sends tier
            // 1 once, and later ticks still at tier 1 send nothing.
            if (reachedTier > announcedTier) {
                announcedTier = reachedTier;
                PacketDistributor.sendToServer(new ManaBurstChargeRequestPayload(reachedTier, false));
            }
        } else if (wasDown) {
            // Attack key released: fire at the highest tier reached
            if (announcedTier > 0) {
                // A release that never reached tier 1 sends nothing, so a short tap fires no
                // burst.
                PacketDistributor.sendToServer(new ManaBurstChargeRequestPayload(announcedTier, true));
            }
            reset();
        }
        // Stored after both branches so the next tick compares against this tick's key state.
        wasDown = down;
    }

    @SubscribeEvent
    public static void onAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
        // With holdTicks at zero, no hold has been counted yet and the attack goes through
        // normally.
        if (!event.isAttack() || holdTicks == 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }
        // Only block targets are intercepted, so attacks on entities or empty air are left alone.
        if (mc.hitResult == null || mc.hitResult.getType() != HitResult.Type.BLOCK) {
            return;
        }
        if (!isWeapon(player.getMainHandItem()) || !hasManaBurst(player)) {
            return;
        }
        // Keep a charging weapon from breaking the targeted block
        event.setCanceled(true);
        // Suppresses the swing for the cancelled input; stopDestroyBlock then ends any mining that
        // has already started.
        event.setSwingHand(false);
        if (mc.gameMode != null) {
            mc.gameMode.stopDestroyBlock();
        }
    }

    /**
     * A weapon is anything tagged as a sword, or an instance of the sword, trident or mace item
     * classes.
     */
    private static boolean isWeapon(ItemStack stack) {
        return stack.is(ItemTags.SWORDS)
                || stack.getItem() instanceof SwordItem
                || stack.getItem() instanceof TridentItem
                || stack.getItem() instanceof MaceItem;
    }

    private static boolean hasManaBurst(LocalPlayer player) {
        return AbstractManaBurstSkill.find(player).isPresent();
    }

    private static void reset() {
        holdTicks = 0;
        announcedTier = 0;
    }

    /**
     * Tests the second threshold first so a hold past both returns 2 rather than 1; CHARGE_TICKS
     * must have at least two entries.
     */
    private static int tierForTicks(int ticks) {
        int[] chargeTicks = AbstractManaBurstSkill.CHARGE_TICKS;
        if (ticks >= chargeTicks[1]) return 2;
        if (ticks >= chargeTicks[0]) return 1;
        return 0;
    }
}
