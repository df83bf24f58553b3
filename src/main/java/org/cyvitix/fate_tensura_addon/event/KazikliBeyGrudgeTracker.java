package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.KazikliBeyAntiArmySkill;

/**
 * Per-caster grudge ledger: the entities that have struck a Kazikli Bey caster or whom
 * the caster has struck, each remembered for a limited time.
 */
public final class KazikliBeyGrudgeTracker {

    /** Grudge lifetime in ticks (30 seconds). */
    private static final int GRUDGE_DURATION_TICKS = 600;
    /**
     * Caster UUID maps to grudge-target UUID, which maps to the game time at which that grudge
     * expires.
     */
    private static final Map<UUID, Map<UUID, Long>> grudges = new ConcurrentHashMap<>();

    private KazikliBeyGrudgeTracker() {}

    public static void init() {
        EntityEvents.LIVING_DAMAGE.register((EntityEvents.LivingDamageEvent)
                (target, source, amount) -> {
                    Entity sourceEntity = source.getEntity();
                    if (sourceEntity instanceof LivingEntity attacker) {
                        // Self-inflicted damage records no grudge.
                        if (attacker == target) return EventResult.pass();
                        // Both directions are offered. record drops non-casters, so whichever side
                        // knows the skill gains the grudge, or both sides do when both know it.
                        record(target, attacker);
                        record(attacker, target);
                    }
                    return EventResult.pass();
                });
    }

    private static void record(LivingEntity caster, LivingEntity grudgeTarget) {
        // Grudges only exist for Kazikli Bey casters: skill check first so the map
        // never grows for unrelated players.
        if (!(caster instanceof ServerPlayer player)) return;
        // Scans every learned skill on each damage event involving a player.
        boolean hasSkill = SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkill)
                .anyMatch(s -> s instanceof KazikliBeyAntiArmySkill);
        if (!hasSkill) return;
        // At game time 1000 a grudge lasts until 1600.
        long expiry = player.level().getGameTime() + GRUDGE_DURATION_TICKS;
        // A repeat hit overwrites the expiry, which restarts the 30-second window.
        grudges.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>())
                .put(grudgeTarget.getUUID(), expiry);
    }

    /** True when the caster holds an unexpired grudge against the candidate. */
    public static boolean isGrudgeTarget(ServerPlayer caster, LivingEntity candidate) {
        Map<UUID, Long> casterGrudges = grudges.get(caster.getUUID());
        if (casterGrudges == null) return false;
        Long expiry = casterGrudges.get(candidate.getUUID());
        // Strict comparison, so at the expiry tick itself the grudge is already gone.
        return expiry != null && expiry > caster.level().getGameTime();
    }
}
