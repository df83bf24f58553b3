package org.cyvitix.fate_tensura_addon.client.karna;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.DragonHeartSkill;
import org.cyvitix.fate_tensura_addon.network.DoubleJumpPayload;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Client-side double jump: a fresh press of Jump while airborne lifts the
 * player once per flight, if Flash of the Sun God is learned or Dragon Heart
 * movement is on, and tells the server with {@link DoubleJumpPayload}.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class KarnaClientEvents {

    private KarnaClientEvents() {
    }

    /** Previous tick's jump-key state, to detect a fresh press. */
    private static boolean jumpWasDown;
    /** This flight already spent its double jump. */
    private static boolean doubleJumped;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Clearing the key state on a screen or with no player means Jump still held when the
        // screen closes counts as a fresh press on the next tick.
        if (player == null || mc.screen != null) {
            jumpWasDown = false;
            return;
        }
        boolean jumpDown = mc.options.keyJump.isDown();
        boolean freshPress = jumpDown && !jumpWasDown;
        jumpWasDown = jumpDown;

        // The key state is updated before this return, so the press that jumped off the ground is
        // already recorded and only a new press in the air can fire.
        if (player.onGround() || player.isInWater() || player.onClimbable()) {
            // Re-arm once grounded, swimming or climbing.
            doubleJumped = false;
            return;
        }
        if (!freshPress || doubleJumped || player.isPassenger()
                || player.getAbilities().flying || player.isFallFlying()) {
            return;
        }
        boolean ready = SkillAPI.getSkillsFrom(player)
                .getSkill(PersonalFateSkill.FLASH_OF_THE_SUN_GOD.get()).isPresent()
                || DragonHeartSkill.movementOn(player);
        if (!ready) {
            return;
        }
        // Spent before anything else, so one flight never sends the payload twice.
        doubleJumped = true;
        Vec3 motion = player.getDeltaMovement();
        // The vertical speed is replaced, not added to, so the lift is the same whether the player
        // is rising or falling.
        player.setDeltaMovement(motion.x, 0.65, motion.z);
        // Fall damage then counts only from after this jump.
        player.fallDistance = 0.0f;
        PacketDistributor.sendToServer(DoubleJumpPayload.INSTANCE);
    }
}
