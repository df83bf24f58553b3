/*
 * Every client tick, unless there is no level or the game is paused, scans all players in the
 * client level. For each one using a JewelSwordZelretchItem, it spawns prism particles around a
 * point above and beside them. Mote count and spread grow with use time up to 100 ticks; a
 * drifting shard appears every third tick, and a 24-shard ring appears on the tick where use time
 * equals 100. Particles go only into the client level, so every client draws its own copy for
 * every player it can see.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.cyvitix.fate_tensura_addon.item.magus.JewelSwordZelretchItem;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Client-side particles around players charging the Zelretch jewel sword:
 * motes drawn inward, drifting shards, and a burst at full charge.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class JewelSwordClientFx {

    private JewelSwordClientFx() {}

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || Minecraft.getInstance().isPaused()) {
            return;
        }

        for (Player player : level.players()) {
            if (!player.isUsingItem()
                    || !(player.getUseItem().getItem() instanceof JewelSwordZelretchItem)) {
                continue;
            }
            // Ticks this player has been using the item, and the driver of all the scaling below.
            int held = player.getTicksUsingItem();
            draw(level, player, held);
        }
    }

    private static void draw(ClientLevel level, Player player, int held) {
        RandomSource random = level.random;
        // charge runs 0 to 1, for example 0.5 at 50 ticks, and stays 1 from 100 ticks on.
        float charge = Math.min(1f, held / 100f);

        // The point beside and above the player.
        Vec3 blade = bladePoint(player);

        // Motes from all around, moving inward.
        int motes = 1 + (int) (charge * 3);
        // motes = 1 + (int)(charge*3): 1 up to 33 ticks, 2 from 34, 3 from 67, and 4 at 100 or
        // more.
        for (int i = 0; i < motes; i++) {
            double angle = random.nextDouble() * Mth.TWO_PI;
            // The radius lies between 2 and 3 + 2*charge blocks, so between 2 and 5 at full
            // charge.
            double radius = 2.0 + random.nextDouble() * (1.0 + charge * 2.0);
            // The vertical offset ranges from -0.75 to 1.75, biased upward.
            double y = (random.nextDouble() - 0.3) * 2.5;
            // The velocity arguments are the negated spawn offset, the vector from the spawn
            // position back to the blade point.
            level.addParticle(AllParticles.PRISM_MOTE.get(),
                    blade.x + Math.cos(angle) * radius,
                    blade.y + y,
                    blade.z + Math.sin(angle) * radius,
                    -Math.cos(angle) * radius,
                    -y,
                    -Math.sin(angle) * radius);
        }

        // Every third tick, a shard drifting outward from the point.
        if (held % 3 == 0) {
            // The Gaussian direction gets a mean upward tilt of 0.3 in y and is then normalised,
            // so speed depends only on charge: 0.05 uncharged, 0.13 at full.
            Vec3 drift = new Vec3(
                    random.nextGaussian(),
                    0.3 + random.nextGaussian() * 0.6,
                    random.nextGaussian()).normalize().scale(0.05 + charge * 0.08);
            level.addParticle(AllParticles.PRISM_SHARD.get(), blade.x, blade.y, blade.z,
                    drift.x, drift.y, drift.z);
        }

        // At full charge: a ring of shards bursting outward.
        if (held == 100) {
            // The equality test fires on one tick per use; the 24 shards are spaced 15 degrees
            // apart, moving outward at 0.35 horizontally.
            for (int i = 0; i < 24; i++) {
                double angle = i * Mth.TWO_PI / 24f;
                level.addParticle(AllParticles.PRISM_SHARD.get(), blade.x, blade.y, blade.z,
                        Math.cos(angle) * 0.35, 0.05, Math.sin(angle) * 0.35);
            }
        }
    }

    private static Vec3 bladePoint(Player player) {
        // yBodyRot is in degrees, while cos and sin need radians.
        float yaw = player.yBodyRot * Mth.DEG_TO_RAD;
        // The equality is true when the hand in use is on the right arm, either main hand with a
        // right main arm or offhand with a left one. Since (cos yaw, sin yaw) points to the
        // player's left, -0.4 places the point over the arm holding the sword.
        double side = player.getUsedItemHand() == InteractionHand.MAIN_HAND
                == (player.getMainArm() == HumanoidArm.RIGHT)
                ? -0.4 : 0.4;
        // Half a block above the top of the player's bounding box.
        return new Vec3(
                player.getX() + Math.cos(yaw) * side,
                player.getY() + player.getBbHeight() + 0.5,
                player.getZ() + Math.sin(yaw) * side);
    }
}
