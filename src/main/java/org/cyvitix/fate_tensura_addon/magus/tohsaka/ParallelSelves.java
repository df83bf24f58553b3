package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.tohsaka.ParallelSelfEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.jetbrains.annotations.Nullable;

/**
 * Calls the player's Parallel Selves: copies of the player spawned in a fan around the player or a
 * target. More and longer-lived selves are called from inside the player's own Observation Room;
 * outside it, the call requires {@link #FIELD_MP} magicules.
 */
public final class ParallelSelves {

    private ParallelSelves() {
    }

    /** Selves called at once, outside and inside the own room. */
    public static final int FIELD_COUNT = 3;
    public static final int ROOM_COUNT = 5;

    /** How long the selves last, in seconds, outside and inside the own room. */
    public static final int FIELD_SECONDS = 45;
    public static final int ROOM_SECONDS = 90;

    public static final int COOLDOWN = 60;

    /** Share handed to each self, outside and inside the own room. */
    public static final double FIELD_SHARE = 0.40;
    public static final double ROOM_SHARE = 0.60;

    /** Magicules required to call outside the own room. */
    public static final double FIELD_MP = 30000.0;

    /**
     * Per player, each entry is {dimension key, entity UUID} of one called self. The map is held
     * only in memory.
     */
    private static final Map<UUID, List<Object[]>> CALLED = new HashMap<>();

    /** Sends away all of the player's selves; returns whether any was still alive. */
    public static boolean dismiss(ServerPlayer player) {
        // Removed up front, so the record is gone even when no self was still alive.
        List<Object[]> selves = CALLED.remove(player.getUUID());
        if (selves == null) return false;
        boolean any = false;
        for (Object[] s : selves) {
            ServerLevel level = player.server.getLevel((ResourceKey<Level>) s[0]);
            if (level != null && level.getEntity((UUID) s[1]) instanceof ParallelSelfEntity self && self.isAlive()) {
                self.part(level);
                any = true;
            }
        }
        return any;
    }

    /** Call the selves — around the target when one is given, otherwise around the player. */
    public static boolean call(ServerPlayer player, @Nullable KaleidoscopeTargets.Target target) {
        boolean room = ObservationRoom.inOwnRoom(player);
        // Outside the own room, calling needs FIELD_MP magicules (creative mode excepted).
        if (!room && !player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, FIELD_MP)) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.kaleidoscope.selves_mp", 30_000)
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Earlier selves are sent away first, so a player has at most one set out at a time.
        dismiss(player);
        ServerLevel level = target != null ? target.level() : player.serverLevel();
        // A targeted player's live position wins over the stored target position.
        Vec3 centre = target != null ? (target.player() != null ? target.player().position() : target.pos()) : player.position();
        int count = room ? ROOM_COUNT : FIELD_COUNT;
        int seconds = room ? ROOM_SECONDS : FIELD_SECONDS;
        double share = room ? ROOM_SHARE : FIELD_SHARE;
        if (target != null) KaleidoscopeGate.hold(level, centre);
        List<Object[]> called = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Angle yaw + 90° is the direction the player faces, so the fan opens in front of
            // them. Neighbours are 0.7 rad apart and centred: three selves sit at −0.7, 0 and 0.7;
            // five at −1.4 to 1.4.
            double a = Math.toRadians(player.getYRot()) + Math.PI / 2
                    + (i - (count - 1) / 2.0) * 0.7;
            Vec3 at = KaleidoscopeTargets.standable(level,
                    centre.add(Math.cos(a) * 2.2, 0, Math.sin(a) * 2.2));
            ParallelSelfEntity self = new ParallelSelfEntity(AllEntities.PARALLEL_SELF.get(), level);
            self.moveTo(at.x, at.y, at.z, player.getYRot(), 0f);
            // Seconds to ticks: 45 s is 900 ticks, 90 s is 1800.
            self.become(player, share, seconds * 20);
            if (target != null && target.player() != null) self.sendTo(target.player().getUUID());
            level.addFreshEntity(self);
            level.sendParticles(AllParticles.PRISM_SHARD.get(),
                    at.x, at.y + 1, at.z, 16, 0.3, 0.7, 0.3, 0.06);
            // Remembered so dismiss and out can find each self again by dimension and UUID.
            called.add(new Object[]{level.dimension(), self.getUUID()});
        }
        CALLED.put(player.getUUID(), called);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.5f, 0.7f);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 1.6f);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.kaleidoscope.selves_called", count, seconds)
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /** Whether any of the player's selves are still out. */
    public static boolean out(ServerPlayer player) {
        List<Object[]> selves = CALLED.get(player.getUUID());
        if (selves == null) return false;
        for (Object[] s : selves) {
            ServerLevel level = player.server.getLevel((ResourceKey<Level>) s[0]);
            if (level != null) {
                Entity e = level.getEntity((UUID) s[1]);
                if (e != null && e.isAlive()) return true;
            }
        }
        // Pruned once no self is alive, so later checks return early.
        CALLED.remove(player.getUUID());
        return false;
    }
}
