/*
 * Opens a linked pair of gate entities: one in front of the caller and one at a resolved target,
 * which may be in another dimension. At most one pair per caller is kept, through a static map
 * from caller to near gate. open first closes any earlier gate through closeOwn. It then checks
 * the mana cost, unless the caller is in their own observation room or in creative, and places,
 * links and spawns both ends with a chunk ticket around each. The close time is an absolute
 * overworld game tick shared by both ends.
 */
package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.tohsaka.KaleidoscopeGateEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/** Lifecycle helper for Kaleidoscope gates. */
public final class KaleidoscopeGate {
    public static final int ROOM_SECONDS = 60;
    public static final int FIELD_SECONDS = 20;
    public static final double FIELD_MP = 20_000;         // opening in the field bills your own pool
    public static final double FIELD_MP_WORLDS = 50_000;  // field cost when the other end is in another dimension
    /**
     * Entries are removed only by closeOwn, so one whose gate has already gone stays until the
     * caller opens or closes again.
     */
    private static final Map<UUID, Object[]> OPEN = new HashMap<>();   // caller → {near dim, gate id}

    private KaleidoscopeGate() {}

    /** Close a gate this player holds. @return whether a live gate was closed */
    public static boolean closeOwn(ServerPlayer player) {
        // The entry is dropped even when the gate no longer exists, so a second call returns
        // false.
        Object[] near = OPEN.remove(player.getUUID());
        if (near == null) {
            return false;
        }
        ServerLevel level = player.server.getLevel((ResourceKey<net.minecraft.world.level.Level>) near[0]);
        // Looked up by UUID in the stored dimension; a missing level, an unloaded entity or a dead
        // gate all give false.
        if (level != null && level.getEntity((UUID) near[1]) instanceof KaleidoscopeGateEntity gate
                && gate.isAlive()) {
            gate.close();
            return true;
        }
        return false;
    }

    /** Keep the chunks around a gate loaded with a portal ticket. */
    static void hold(ServerLevel level, Vec3 pos) {
        BlockPos at = BlockPos.containing(pos);
        // Ticket radius 3 around the chunk that contains the position.
        level.getChunkSource().addRegionTicket(TicketType.PORTAL, new ChunkPos(at), 3, at);
    }

    /** Open a pair of gates between the caller's spot and the resolved target. */
    public static void open(ServerPlayer player, KaleidoscopeTargets.Target target) {
        closeOwn(player);   // one gate per caller

        boolean room = ObservationRoom.inOwnRoom(player);
        // Compares level objects, so this is true only when the target lies in another dimension.
        boolean worlds = target.level() != player.serverLevel();
        // The cost applies only in the field and outside creative; for example, a field gate to
        // another dimension checks 50,000 instead of 20,000.
        if (!room && !player.getAbilities().instabuild
                && EnergyHelper.isOutOfEnergy(player, 0, worlds ? FIELD_MP_WORLDS : FIELD_MP)) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.kaleidoscope.gate_mp",
                    (int) (worlds ? FIELD_MP_WORLDS : FIELD_MP)).withStyle(ChatFormatting.RED), true);
            return;
        }

        ServerLevel here = player.serverLevel();
        // Counted in ticks on the overworld clock, so both ends read the same value across
        // dimensions; a field gate closes 20 * 20 = 400 ticks later.
        long closes = player.server.overworld().getGameTime()
                + (room ? ROOM_SECONDS : FIELD_SECONDS) * 20L;
        Vec3 look = player.getLookAngle().multiply(1, 0, 1);
        // Horizontal look direction, falling back to +Z when the caller looks almost straight up
        // or down and the flattened vector is near zero.
        look = look.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : look.normalize();
        Vec3 nearPos = KaleidoscopeTargets.standable(here, player.position().add(look.scale(2.5)));
        float nearYaw = player.getYRot() + 180; // face back down the looker's line

        Vec3 farPos;
        float farYaw;
        if (target.player() != null) {
            ServerPlayer p = target.player();
            Vec3 pl = p.getLookAngle().multiply(1, 0, 1);
            pl = pl.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : pl.normalize();
            // The far gate opens 2.5 blocks in front of the target player and turns to face them.
            farPos = KaleidoscopeTargets.standable(target.level(), p.position().add(pl.scale(2.5)));
            farYaw = p.getYRot() + 180;
        } else {
            farPos = KaleidoscopeTargets.standable(target.level(), target.pos());
            // A fixed position has nobody to face, so the far gate takes the caller's heading.
            farYaw = player.getYRot();
        }

        KaleidoscopeGateEntity near = new KaleidoscopeGateEntity(AllEntities.KALEIDOSCOPE_GATE.get(), here);
        KaleidoscopeGateEntity far = new KaleidoscopeGateEntity(AllEntities.KALEIDOSCOPE_GATE.get(), target.level());
        near.moveTo(nearPos.x, nearPos.y, nearPos.z, nearYaw, 0f);
        far.moveTo(farPos.x, farPos.y, farPos.z, farYaw, 0f);
        // Each end gets the other's UUID and dimension before either is added to a level, since
        // the UUIDs exist from construction.
        near.setup(player.getUUID(), far.getUUID(), target.level().dimension(), closes, nearYaw);
        far.setup(player.getUUID(), near.getUUID(), here.dimension(), closes, farYaw);
        hold(here, nearPos);
        hold(target.level(), farPos);
        here.addFreshEntity(near);
        target.level().addFreshEntity(far);
        // Only the near gate is recorded, and closeOwn uses it.
        OPEN.put(player.getUUID(), new Object[]{here.dimension(), near.getUUID()});

        here.playSound(null, nearPos.x, nearPos.y, nearPos.z,
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5f, 1.2f);
        target.level().playSound(null, farPos.x, farPos.y, farPos.z,
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5f, 1.2f);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.kaleidoscope.gate_open",
                room ? ROOM_SECONDS : FIELD_SECONDS).withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }
}
