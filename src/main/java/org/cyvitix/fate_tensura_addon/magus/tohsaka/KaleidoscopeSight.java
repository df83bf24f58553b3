/*
 * Moves a player into spectator view at a distant spot or behind another player's eyes, leaving a
 * body entity at their real place, and puts them back when the sight ends. start records the
 * return state (game mode, dimension, position, rotation, room flag, any seat and the body's UUID)
 * in one compound in the player's persistent data, and the presence of that compound is what marks
 * the sight as active. startMirror adds an anchor to the compound, and onPlayerTick enforces
 * spectator state and the anchor each tick. end reads the compound back, removes it and restores
 * the player. Crouching long enough, logging in, and hits on the body outside a room sight all end
 * the sight.
 */
package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.block.morgan.MorganThroneBlock;
import org.cyvitix.fate_tensura_addon.block.tohsaka.ThroneBlock;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.SeatEntity;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.SightBodyEntity;
import org.cyvitix.fate_tensura_addon.network.KaleidoscopePayloads;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Lets a player look out from a distant spot in spectator mode while a stand-in body keeps their place,
 * and returns them to where they were when the sight ends.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class KaleidoscopeSight {

    /**
     * Key of the persistent-data compound; its presence alone makes active true.
     */
    private static final String KEY = "fate_kaleidoscope_sight";
    // Ticks of crouching that end the sight.
    public static final int SNEAK_TO_END = 40;

    private KaleidoscopeSight() {
    }

    public static boolean active(ServerPlayer player) {
        return player.getPersistentData().contains(KEY);
    }

    /**
     * True for a sight begun in the player's own observation room; such sights ignore hits on the
     * body.
     */
    public static boolean fromRoom(ServerPlayer player) {
        return active(player) && player.getPersistentData().getCompound(KEY).getBoolean("Room");
    }

    public static void start(ServerPlayer player, KaleidoscopeTargets.Target target) {
        start(player, target, false);
    }

    /**
     * Starts the sight anchored at a fixed spot, without needing the Observation Room.
     */
    public static void startMirror(ServerPlayer player, ServerLevel level, Vec3 at, float yaw) {
        // Any running sight is ended first so its return state is restored before being replaced.
        if (active(player)) {
            end(player);
        }
        // With no target player the view goes to the fixed spot, and the mirror flag skips the
        // room requirement.
        start(player, new KaleidoscopeTargets.Target(level, at, null), true);
        // Guards the anchor writes so they are only added to a compound that start actually
        // created.
        if (!active(player)) {
            return;
        }
        // Anchor the view at this spot.
        CompoundTag tag = player.getPersistentData().getCompound(KEY);
        // The presence of AX is what marks a mirror sight for atMirror, end and onPlayerTick.
        tag.putString("AnchorDim", level.dimension().location().toString());
        tag.putDouble("AX", at.x);
        tag.putDouble("AY", at.y);
        tag.putDouble("AZ", at.z);
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        PacketDistributor.sendToPlayer(player, new MorganPayloads.Watching(true));
    }

    private static void start(ServerPlayer player, KaleidoscopeTargets.Target target, boolean mirror) {
        if (active(player)) {
            end(player);
        }
        // Outside the player's own room, only a mirror sight may start.
        boolean room = ObservationRoom.inOwnRoom(player);
        if (!room && !mirror) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.kaleidoscope.sight_room_only")
                            .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return;
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("Mode", player.gameMode.getGameModeForPlayer().getName());
        tag.putString("Dim", player.level().dimension().location().toString());
        tag.putDouble("X", player.getX());
        tag.putDouble("Y", player.getY());
        tag.putDouble("Z", player.getZ());
        tag.putFloat("Yaw", player.getYRot());
        tag.putFloat("Pitch", player.getXRot());
        tag.putBoolean("Room", room);

        SightBodyEntity body = new SightBodyEntity(AllEntities.SIGHT_BODY.get(), player.level());
        // The seat is read before stopRiding, because the vehicle is gone afterwards; its block
        // position lets end seat the player again.
        boolean seated = player.getVehicle() instanceof SeatEntity;
        if (seated) {
            tag.putLong("Seat", player.getVehicle().blockPosition().asLong());
        }
        player.stopRiding();
        // The body copies the player at their real place and is spawned in that level, the
        // dimension saved as Dim, so end can find it there by UUID.
        body.copyFrom(player, seated);
        player.level().addFreshEntity(body);
        tag.putUUID("Body", body.getUUID());
        // Stored only once the body exists, so a started sight's compound carries the body's UUID.
        player.getPersistentData().put(KEY, tag);

        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_EYE_LAUNCH,
                SoundSource.PLAYERS, 1.0F, 0.6F);

        player.setGameMode(GameType.SPECTATOR);
        // Duration -1 keeps night vision until removed, with no particles or icon shown.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, false));
        // Go to a target player's eyes, or else to the target spot.
        Vec3 at = target.player() != null
                ? target.player().position().add(0, target.player().getEyeHeight(), 0)
                : target.pos();
        // Rotation is kept as the player's current look.
        RealityMarbleManager.teleport(player, target.level(), at, player.getYRot(), player.getXRot());
        if (target.player() != null) {
            // When following a target player, the camera is attached to them so the view moves
            // with them.
            player.setCamera(target.player());
        }
        PacketDistributor.sendToPlayer(player, new KaleidoscopePayloads.SightState(true));
        player.displayClientMessage(
                Component.translatable(mirror
                                ? "fate_tensura_addon.water_mirror.watching"
                                : "fate_tensura_addon.kaleidoscope.sight_on")
                        .withStyle(mirror ? ChatFormatting.AQUA : ChatFormatting.LIGHT_PURPLE), true);
    }

    /** Whether the sight is anchored at a fixed spot. */
    public static boolean atMirror(ServerPlayer player) {
        return active(player) && player.getPersistentData().getCompound(KEY).contains("AX");
    }

    public static void end(ServerPlayer player) {
        // Read before the key is removed so the return state survives the removal; the mode is
        // restored before the teleport so the player leaves spectator first.
        CompoundTag tag = player.getPersistentData().getCompound(KEY);
        if (tag.contains("AX")) {
            PacketDistributor.sendToPlayer(player, new MorganPayloads.Watching(false));
        }
        player.getPersistentData().remove(KEY);
        player.setCamera(player);
        player.removeEffect(MobEffects.NIGHT_VISION);
        PacketDistributor.sendToPlayer(player, new KaleidoscopePayloads.SightState(false));
        // An unknown stored mode name falls back to survival.
        player.setGameMode(GameType.byName(tag.getString("Mode"), GameType.SURVIVAL));

        // A dimension that can't be parsed or isn't loaded falls back to the overworld.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Dim"));
        ServerLevel home = id == null ? null
                : player.server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (home == null) {
            home = player.server.overworld();
        }
        RealityMarbleManager.teleport(player, home,
                new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")),
                tag.getFloat("Yaw"), tag.getFloat("Pitch"));

        // The body is discarded after the teleport, looked up in the home level where it was
        // spawned.
        Entity body = tag.hasUUID("Body") ? home.getEntity(tag.getUUID("Body")) : null;
        if (body != null) {
            body.discard();
        }
        if (tag.contains("Seat")) {
            BlockPos seat = BlockPos.of(tag.getLong("Seat"));
            BlockState state = home.getBlockState(seat);
            // The Morgan throne is tested first and seats the player with the extra 0.95 argument;
            // any other block at the saved seat leaves them standing.
            if (state.getBlock() instanceof MorganThroneBlock) {
                SeatEntity.sit(home, seat, state.getValue(ThroneBlock.FACING), player, 0.95);
            } else if (state.getBlock() instanceof ThroneBlock) {
                SeatEntity.sit(home, seat, state.getValue(ThroneBlock.FACING), player);
            }
        }
        home.playSound(null, player.blockPosition(), SoundEvents.ENDER_EYE_DEATH,
                SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /**
     * Returns whether damage was dealt. An orphaned body, whose owner is offline or no longer in a
     * sight, is removed. In a room sight the hit is ignored; otherwise the sight ends, which also
     * discards the body, and the same source and amount hurt the returned player.
     */
    public static boolean bodyHurt(SightBodyEntity body, UUID owner, DamageSource source, float amount) {
        ServerPlayer player = body.level().getServer() == null ? null
                : body.level().getServer().getPlayerList().getPlayer(owner);
        if (player == null || !active(player)) {
            body.discard();
            return false;
        }
        if (fromRoom(player)) {
            return false;
        }
        end(player);
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.kaleidoscope.sight_struck")
                        .withStyle(ChatFormatting.RED), true);
        return player.hurt(source, amount);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !active(player)) {
            return;
        }
        CompoundTag tag = player.getPersistentData().getCompound(KEY);
        // Counts consecutive crouching ticks, and releasing resets it to zero. A mirror sight
        // never counts, so only a sight without an anchor ends after 40 ticks of crouching.
        int sneak = player.isShiftKeyDown() && !tag.contains("AX") ? tag.getInt("Sneak") + 1 : 0;
        tag.putInt("Sneak", sneak);
        if (sneak >= SNEAK_TO_END) {
            end(player);
            return;
        }
        if (tag.contains("AX")) {
            Vec3 anchor = new Vec3(tag.getDouble("AX"), tag.getDouble("AY"), tag.getDouble("AZ"));
            // Hold the player at the anchor, looking through their own camera.
            if (player.position().distanceToSqr(anchor) > 0.04) {
                player.teleportTo(anchor.x, anchor.y, anchor.z);
            }
            // A mirror sight looks through the player's own camera, undoing any spectate target.
            if (player.getCamera() != player) {
                player.setCamera(player);
            }
            // Hints repeat every 40 ticks of the player's tick count so the action bar stays
            // filled.
            if (player.tickCount % 40 == 0) {
                player.displayClientMessage(
                        Component.translatable("fate_tensura_addon.water_mirror.watch_hint")
                                .withStyle(ChatFormatting.AQUA), true);
            }
        } else if (player.tickCount % 40 == 0) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.kaleidoscope.sight_hint")
                            .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        // Spectator mode and night vision are reapplied and blindness and darkness stripped on
        // every tick, so changes made elsewhere are undone by the next tick.
        if (player.gameMode.getGameModeForPlayer() != GameType.SPECTATOR) {
            player.setGameMode(GameType.SPECTATOR);
        }
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.DARKNESS);
        if (!player.hasEffect(MobEffects.NIGHT_VISION)) {
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, false));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The compound lives in saved player data, so a player who logged out mid-sight is
        // returned to their saved spot on the next login.
        if (event.getEntity() instanceof ServerPlayer player && active(player)) {
            end(player);
        }
    }
}
