/*
 * While the local player has the Barghest madness effect, takes control of that player on the
 * client. It drains hotbar, swap, drop and inventory key presses, blocks scrolling, clicks and
 * mouse turning, and closes most screens. It also steers the player toward the nearest living
 * target and attacks it, or walks toward random roam points when no target is in range. The tick
 * handler chooses the goal, turns the view and attacks, while onMovementInput reads the same
 * static prey, roam and detour fields to press forward, strafe and jump. The next post tick after
 * the effect ends clears that state.
 */
package org.cyvitix.fate_tensura_addon.client.barghest;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class BarghestMadnessClient {
    /**
     * Search radius in blocks for new targets; current prey farther away than this is dropped.
     */
    private static final double RANGE = 24;
    /**
     * Largest change in degrees to yaw or pitch per tick, so the view swings toward the goal
     * instead of snapping.
     */
    private static final float TURN = 25;

    @Nullable
    private static LivingEntity prey;
    @Nullable
    private static Vec3 roam;
    @Nullable
    private static Vec3 lastPos;
    /**
     * Ticks spent heading for the current roam point; more than 200 forces a new point.
     */
    private static int roamTicks;
    /**
     * Consecutive 20-tick checks in which the player barely moved.
     */
    private static int stuck;
    /**
     * Ticks left in a sideways detour; while above zero, the yaw is offset and the player strafes.
     */
    private static int detour;
    /**
     * Detour direction: +1 or -1.
     */
    private static float detourSide = 1;

    private BarghestMadnessClient() {
    }

    private static boolean mad(@Nullable LocalPlayer player) {
        return player != null && player.hasEffect(AllEffects.BARGHEST_MADNESS);
    }

    @SubscribeEvent
    public static void onTickPre(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (!mad(mc.player)) return;
        // Each key's queued clicks are drained before the game handles key bindings on this tick,
        // so these presses do nothing.
        for (KeyMapping key : mc.options.keyHotbarSlots)
            //noinspection StatementWithEmptyBody
            while (key.consumeClick()) {
            }
        //noinspection StatementWithEmptyBody
        while (mc.options.keySwapOffhand.consumeClick()) {
        }
        //noinspection StatementWithEmptyBody
        while (mc.options.keyDrop.consumeClick()) {
        }
        //noinspection StatementWithEmptyBody
        while (mc.options.keyInventory.consumeClick()) {
        }
    }

    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        if (mad(Minecraft.getInstance().player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (!mad(player) || mc.gameMode == null) {
            prey = null;
            lastPos = null;
            roam = null;
            stuck = 0;
            detour = 0;
            return;
        }
        // Any screen other than chat or pause is closed on every tick, so menus such as the
        // inventory cannot stay open.
        if (mc.screen != null && !(mc.screen instanceof ChatScreen) && !(mc.screen instanceof PauseScreen))
            mc.setScreen(null);

        // The target is searched again when it is missing, dead or out of range, and also every 10
        // ticks so that a closer entity can take over.
        if (prey == null || !prey.isAlive() || prey.distanceToSqr(player) > RANGE * RANGE || player.tickCount % 10 == 0)
            prey = nearest(player);
        // With no prey, a new roam point is picked when none exists or when within 2 blocks of it
        // (squared 4). Because of short-circuiting, roamTicks counts up only when neither is true,
        // and a new point is picked once it passes 200.
        if (prey == null && (roam == null || roam.distanceToSqr(player.position()) < 4 || ++roamTicks > 200))
            newRoam(player);
        // Aims at 60% of the prey's height, around its upper body; when roaming, the goal is the
        // flat roam point.
        Vec3 goal = prey != null ? prey.position().add(0, prey.getBbHeight() * 0.6, 0) : roam;
        if (goal == null) return;

        // Every 20 ticks, movement of under about 0.71 blocks (squared 0.5) counts as stuck,
        // unless the player is already within 2 blocks of its prey. Two stuck checks in a row
        // start a 30-tick detour to a random side and, when roaming, pick a fresh roam point.
        if (player.tickCount % 20 == 0) {
            boolean moving = prey == null || prey.distanceToSqr(player) > 4;
            if (lastPos != null && moving && lastPos.distanceToSqr(player.position()) < 0.5) {
                if (++stuck >= 2) {
                    detour = 30;
                    detourSide = player.getRandom().nextBoolean() ? 1 : -1;
                    stuck = 0;
                    if (prey == null) newRoam(player);
                }
            } else stuck = 0;
            lastPos = player.position();
        }
        if (detour > 0) detour--;

        Vec3 eye = player.getEyePosition();
        Vec3 aim = goal.subtract(eye);
        // atan2(z, x) minus 90 gives Minecraft yaw, where 0 faces +Z. For example, a goal straight
        // along +Z gives 90 - 90 = 0. During a detour, 55 degrees are added to the chosen side.
        float yaw = (float) (Mth.atan2(aim.z, aim.x) * Mth.RAD_TO_DEG) - 90 + (detour > 0 ? 55 * detourSide : 0);
        // Pitch follows only prey, and is negated because Minecraft pitch is positive when looking
        // down; while roaming, the view levels out toward 0.
        float pitch = prey != null ? (float) (-(Mth.atan2(aim.y, aim.horizontalDistance()) * Mth.RAD_TO_DEG)) : 0;
        // wrapDegrees keeps the difference within ±180 so the turn takes the short way. For
        // example, going from 170 to -170 wraps -340 to 20, which fits under TURN.
        player.setYRot(player.getYRot() + Mth.clamp(Mth.wrapDegrees(yaw - player.getYRot()), -TURN, TURN));
        player.setXRot(Mth.clamp(player.getXRot() + Mth.clamp(pitch - player.getXRot(), -TURN, TURN), -90, 90));
        player.setSprinting(prey != null);

        if (prey == null) return;
        // Attacks only when the prey is within plain reach and the attack charge is at least 95%,
        // so hits land near full strength instead of every tick.
        if (player.canInteractWithEntity(prey, 0) && player.getAttackStrengthScale(0.5f) >= 0.95f) {
            mc.gameMode.attack(player, prey);
            player.swing(InteractionHand.MAIN_HAND);
        }
    }

    private static void newRoam(LocalPlayer player) {
        double angle = player.getRandom().nextDouble() * Math.PI * 2;
        double distance = 10 + player.getRandom().nextDouble() * 10;
        roam = player.position().add(Math.cos(angle) * distance, 0, Math.sin(angle) * distance);
        roamTicks = 0;
    }

    /**
     * Scores each candidate by squared distance, multiplied by 2.5 without line of sight, so a
     * visible entity wins over a hidden one up to about 1.58 times as far away. The score has to
     * beat RANGE² (576), so hidden entities beyond about 15.2 blocks are never chosen.
     */
    @Nullable
    private static LivingEntity nearest(LocalPlayer player) {
        LivingEntity best = null;
        double bestD = RANGE * RANGE;
        // The box is a cube, so its corners reach past RANGE; the score check above removes those
        // entities. Spectators, invisible entities and the player's own vehicle are skipped, and
        // so are FAIRY_KNIGHT entities when the player has the Fairy Knight skill.
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(RANGE), e ->
                        e != player && e.isAlive() && !e.isSpectator() && !e.isInvisibleTo(player)
                                && e != player.getVehicle() && (FairyKnightSkill.of(player) == null
                                || !FateTraits.has(e, FateTrait.FAIRY_KNIGHT)))) {
            double d = e.distanceToSqr(player) * (player.hasLineOfSight(e) ? 1 : 2.5);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (!mad(player)) return;
        Input input = event.getInput();
        // The player walks while prey is more than about 1.41 blocks away (squared 2), or while
        // any roam point exists; close to prey, it stands and attacks.
        boolean go = prey != null ? prey.distanceToSqr(player) > 2 : roam != null;
        input.forwardImpulse = go ? 1 : 0;
        // Positive leftImpulse strafes left, so during a detour the player strafes at half speed
        // to the detourSide chosen in onTick.
        input.leftImpulse = detour > 0 ? 0.5f * detourSide : 0;
        input.up = go;
        input.down = false;
        input.left = detour > 0 && detourSide > 0;
        input.right = detour > 0 && detourSide < 0;
        input.shiftKeyDown = false;
        // Jumps while moving if pushing into a wall or in water or lava, and every 10 ticks during
        // a detour, to get over obstacles.
        input.jumping = go && (player.horizontalCollision || player.isInWater() || player.isInLava()
                || (detour > 0 && player.tickCount % 10 == 0));
    }

    @SubscribeEvent
    public static void onTurn(CalculatePlayerTurnEvent event) {
        // The vanilla turn math maps sensitivity s to s * 0.6 + 0.2, which is 0 for -1/3, so mouse
        // movement no longer turns the view.
        if (mad(Minecraft.getInstance().player)) event.setMouseSensitivity(-1d / 3);
    }

    @SubscribeEvent
    public static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        if (!mad(Minecraft.getInstance().player)) return;
        // Cancels use, attack and pick-block presses and their swing; the automated attack in
        // onTick calls gameMode directly and is not affected.
        event.setCanceled(true);
        event.setSwingHand(false);
    }
}
