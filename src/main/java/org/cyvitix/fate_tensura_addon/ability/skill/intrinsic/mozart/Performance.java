package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.entity.PseudoAngelEntity;
import org.cyvitix.fate_tensura_addon.territory.ConcertStageManager;

/**
 * What the performance skills share: the music, the performer's slowdown, the periodic mastery
 * point, and the angels that depend on the performer's concert stage tier.
 */
public final class Performance {
    private Performance() {}

    /** Radius in which a performance is heard. */
    private static final double HEARING_RADIUS = 64;
    /** Movement slowdown while performing (-85%). */
    public static final double PERFORMER_SLOW = -0.85;
    /** 5 seconds. */
    public static final int MASTERY_INTERVAL_TICKS = 100;
    /** 30 seconds before a fallen angel's slot is refilled. */
    public static final int ANGEL_RETURN_TICKS = 600;

    /** Per performer, the held tick from which each fallen angel (keyed by mode and slot) may return. */
    private static final Map<UUID, Map<String, Integer>> FALLEN = new HashMap<>();
    /** Angels reported dead since the last keepAngels call. */
    private static final Map<UUID, Set<String>> JUST_FALLEN = new HashMap<>();

    /** Id of the performer's movement-speed modifier. */
    private static final ResourceLocation SLOW_ID =
        ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "performance_slow");

    /**
     * Starts the track at every loop boundary and emits note particles above the performer every
     * 6 ticks.
     */
    public static void music(ServerLevel level, LivingEntity performer,
                             Holder<SoundEvent> track, int heldTicks, int loopTicks) {
        // The track starts at tick 0 and restarts at 1368, 2736 and so on for a 1368-tick loop.
        if (heldTicks % loopTicks == 0) {
            // With a null player, every player in range, the performer included, receives the
            // sound.
            level.playSound(null, performer, track.value(),
                SoundSource.RECORDS, 3.0f, 1.0f);
        }
        // Two note particles every 6 ticks, spread 0.8 horizontally and 0.3 vertically.
        if (heldTicks % 6 == 0) {
            level.sendParticles(ParticleTypes.NOTE,
                performer.getX(), performer.getY() + performer.getBbHeight() + 0.4, performer.getZ(),
                2, 0.8, 0.3, 0.8, 1.0);
        }
    }

    /** Stops the track for every player within 64 blocks of the performer. */
    public static void stopMusic(ServerLevel level,
                                 LivingEntity performer,
                                 Holder<SoundEvent> track) {
        var stop = new ClientboundStopSoundPacket(
            track.value().getLocation(), SoundSource.RECORDS);
        for (ServerPlayer p : level.players()) {
            // Squared distances avoid a square root: 64 * 64 = 4096.
            if (p.distanceToSqr(performer) <= HEARING_RADIUS * HEARING_RADIUS) p.connection.send(stop);
        }
    }

    public static void perform(ManasSkillInstance instance, LivingEntity performer, int heldTicks) {
        AttributeInstance movement = performer.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement != null) {
            // Multiplies the final speed by 1 - 0.85 = 0.15, so a base of 0.1 becomes 0.015.
            // Reusing the same id keeps the per-tick call from stacking.
            movement.addOrUpdateTransientModifier(new AttributeModifier(
                SLOW_ID, PERFORMER_SLOW, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // Tick 0 is excluded, so points arrive at ticks 100, 200 and so on, every 5 seconds.
        if (heldTicks > 0 && heldTicks % MASTERY_INTERVAL_TICKS == 0) {
            instance.addMasteryPoint(performer);
        }
    }

    public static void endPerformance(LivingEntity performer) {
        AttributeInstance movement = performer.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement != null) movement.removeModifier(SLOW_ID);
    }

    /** 0 = no stage territory, else the tier of the stage territory the performer is in. */
    public static int territoryTier(ServerLevel level, LivingEntity performer) {
        return ConcertStageManager.get(level.getServer())
            .territoryTier(performer);
    }

    /**
     * Keeps the performer's angels of this mode alive and summons any missing slot. A slot whose
     * angel fell stays empty for ANGEL_RETURN_TICKS of the held performance.
     */
    public static void keepAngels(ServerLevel level, LivingEntity performer, PseudoAngelEntity.Mode mode,
                                  int heldTicks, int wantedCount) {
        var uuid = performer.getUUID();
        // A new performance clears the return delays and pending deaths left from the previous
        // one.
        if (heldTicks == 0) {
            FALLEN.remove(uuid);
            JUST_FALLEN.remove(uuid);
        }
        var fallen = FALLEN.computeIfAbsent(uuid, k -> new HashMap<>());
        // Start the return delay for angels that fell since the last call.
        var fresh = JUST_FALLEN.remove(uuid);
        if (fresh != null) {
            // A fall picked up at held tick 1000 keeps its slot empty until tick 1600.
            for (var key : fresh) fallen.put(key, heldTicks + ANGEL_RETURN_TICKS);
        }

        // Only angels within 48 blocks count as present; a farther angel's slot is summoned again.
        List<PseudoAngelEntity> owned = level.getEntitiesOfClass(PseudoAngelEntity.class, performer.getBoundingBox().inflate(48),
            angel -> angel.isOwnedBy(performer) && angel.getMode() == mode);
        var present = new HashSet<Integer>();
        for (var angel : owned) { present.add(angel.getSlot()); angel.keepAlive(5); }

        // Slots run from 0 to wantedCount - 1. Angels in higher slots are not removed here.
        for (int slot = 0; slot < wantedCount; slot++) {
            if (present.contains(slot)) continue;
            var key = key(mode, slot);
            var at = fallen.get(key);
            if (at != null && heldTicks < at) continue; // still waiting to return
            // The delay has expired, so it is cleared before resummoning.
            fallen.remove(key);
            PseudoAngelEntity.summon(level, performer, mode, slot).keepAlive(5);
        }
    }

    /** Records an angel's death for the next keepAngels call. */
    public static void angelFell(UUID owner, PseudoAngelEntity.Mode mode, int slot) {
        JUST_FALLEN.computeIfAbsent(owner, k -> new HashSet<>()).add(key(mode, slot));
    }

    private static String key(PseudoAngelEntity.Mode mode, int slot) {
        // Slot 3 of PROTECT gives "PROTECT3".
        return mode.name() + slot;
    }
}
