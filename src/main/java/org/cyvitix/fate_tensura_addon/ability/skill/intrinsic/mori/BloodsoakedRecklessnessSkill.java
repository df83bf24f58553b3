package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.network.MoriPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Bloodsoaked Recklessness (Personal Fate) – stains build up, up to {@value #MAX}.
 * Each stain adds to the damage dealt and to the damage taken. Stains fade one
 * at a time once there has been no fighting for {@link #CALM} ticks, and are
 * wiped entirely in water. Every fifth stain grants a Mastery point.
 */
public class BloodsoakedRecklessnessSkill extends EmiyaSkill {
    public static final int MAX = 10;                  // maximum stains
    public static final int CALM = 200;         // ticks without fighting before stains fade (10s)
    public static final int FADE = 40;          // ticks between successive stains fading (2s)
    public static final float DEALT = 0.05f;           // damage dealt bonus per stain
    public static final float DEALT_MASTERED = 0.07f;
    public static final float TAKEN = 0.04f;           // damage taken penalty per stain

    /** Per-entity stain state (server-side; cleared in water, on skill loss, or via clear). */
    private static final Map<UUID, Stains> STAINS = new ConcurrentHashMap<>();

    private static final class Stains {
        int count;
        long fought; // last time fighting was registered
        long faded;  // last stain shed
    }

    public BloodsoakedRecklessnessSkill() {
        super("bloodsoaked_recklessness", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public static ManasSkillInstance of(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.BLOODSOAKED_RECKLESSNESS.get()).orElse(null);
    }

    public static int stains(LivingEntity entity) {
        Stains s = STAINS.get(entity.getUUID());
        return s == null ? 0 : s.count;
    }

    /** Add a stain and reset the calm timer. */
    public static void stain(LivingEntity entity) {
        ManasSkillInstance instance = of(entity);
        if (instance == null) return;

        Stains s = STAINS.computeIfAbsent(entity.getUUID(), id -> new Stains());
        // The calm timer resets even at MAX, so a capped entity keeps its stains while fighting.
        s.fought = entity.level().getGameTime();
        if (s.count >= MAX) return;

        s.count++;
        sync(entity, s.count);
        // A Mastery point comes each time the count reaches 5 or 10, again after stains fade and
        // rebuild.
        if (s.count % 5 == 0) {
            instance.addMasteryPoint(entity);
            instance.markDirty();
        }
    }

    /** Reset the calm timer without adding a stain. */
    public static void fighting(LivingEntity entity) {
        // Creates no entry: an entity without stains has no timer to reset.
        Stains s = STAINS.get(entity.getUUID());
        if (s != null) s.fought = entity.level().getGameTime();
    }

    /** Multiplier applied to damage dealt. */
    public static float dealtFactor(LivingEntity entity) {
        int stains = stains(entity);
        // No stains skips the skill lookup entirely.
        if (stains == 0) return 1f;
        ManasSkillInstance instance = of(entity);
        float per = instance != null && instance.isMastered(entity) ? DEALT_MASTERED : DEALT;
        // Ten stains give 1.5, or 1.7 once mastered.
        return 1f + stains * per;
    }

    public static float takenFactor(LivingEntity entity) {
        // Mastery has no effect here: ten stains always give 1.4.
        return 1f + stains(entity) * TAKEN;
    }

    /** Per-tick update: wipe in water or without the skill, otherwise fade when calm. */
    public static void tick(LivingEntity entity) {
        Stains s = STAINS.get(entity.getUUID());
        if (s == null) return;
        long now = entity.level().getGameTime();
        int beforeCount = s.count;
        // Water or losing the skill wipes all stains. Otherwise stains fade one
        // at a time after each calm period.
        if (entity.isInWater() || of(entity) == null) {
            s.count = 0;
        } else if (s.count > 0 && now - s.fought > CALM && now - s.faded >= FADE) {
            s.count--;
            s.faded = now;
        }
        // Sync on change, and replay the current count while any stains remain so
        // a freshly tracking client picks up state within ~5s.
        if (s.count != beforeCount || (s.count > 0 && entity.tickCount % 100 < 20)) {
            sync(entity, s.count);
        }
        // Dropping empty entries keeps the map to stained entities only. The next stain recreates
        // one.
        if (s.count == 0) STAINS.remove(entity.getUUID());
    }

    /** Wipe all stains. */
    public static void clear(LivingEntity entity) {
        // Syncs only when an entry existed, so clearing an unstained entity sends nothing.
        if (STAINS.remove(entity.getUUID()) != null) sync(entity, 0);
    }

    /** Mirror the count to the entity itself and players tracking it. */
    private static void sync(LivingEntity entity, int stains) {
        // Calls on the client side send nothing.
        if (!(entity.level() instanceof ServerLevel)) return;
        MoriPayloads.Stains payload = new MoriPayloads.Stains(entity.getId(), stains);
        PacketDistributor.sendToPlayersTrackingEntity(entity, payload);
        if (entity instanceof ServerPlayer self) {
            // The tracking list does not include the entity itself, so a player is sent its own
            // count separately.
            PacketDistributor.sendToPlayer(self, payload);
        }
    }
}
