package org.cyvitix.fate_tensura_addon.client.medusa;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KnowledgeOfTheDeprivedSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.network.BloodFortPayload;

/**
 * Client-local knowledge of the active Blood Fort fields (arriving over {@link BloodFortPayload})
 * plus a per-frame answer to "may this player perceive the barrier?".
 */
public final class BloodFortClientState {
    /**
     * until is an absolute game tick, not a duration. A field counts as expired once the level's
     * game time reaches it.
     */
    public record Field(double x, double y, double z, float radius, long until) {}

    /**
     * Keyed by owner entity id, so each owner has at most one field. A newer payload for the same
     * owner replaces the older field.
     */
    private static final Map<Integer, Field> FIELDS = new ConcurrentHashMap<>();

    private static final List<RegistrySupplier<? extends ManasSkill>> SENSES = List.of(
            ExtraSkills.MAGIC_SENSE, IntrinsicSkills.EYE_OF_TRUTH, ExtraSkills.GODWOLF_SENSE,
            IntrinsicSkills.DRAGON_EYE, ExtraSkills.SNAKE_EYE, ExtraSkills.UNIVERSAL_PERCEPTION);

    private BloodFortClientState() {}

    public static void accept(BloodFortPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Payloads that arrive while no level is loaded are dropped, not queued.
        if (mc.level == null) return;
        // A tick count of zero or less removes the field. Otherwise the expiry is now plus ticks:
        // at game time 1000 with 200 ticks, the field lasts until 1200.
        if (payload.ticks() <= 0) FIELDS.remove(payload.ownerId());
        else FIELDS.put(payload.ownerId(), new Field(payload.x(), payload.y(), payload.z(),
                payload.radius(), mc.level.getGameTime() + payload.ticks()));
    }

    /**
     * The fields the local player may perceive this frame: all of them for anyone with an active
     * sensing skill (Magic Sense, Eye of Truth, Godwolf Sense, ...) or Knowledge of the Deprived,
     * otherwise only the local player's own field and those of servants they own.
     */
    public static Map<Integer, Field> visible() {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null || FIELDS.isEmpty()) return Map.of();
        long now = mc.level.getGameTime();
        // Expired fields are only pruned here, when the fields are read, and never in accept().
        FIELDS.values().removeIf(field -> field.until() <= now);
        // This returns the live backing map, not a copy. Callers read it but must not modify it.
        if (canSense(player) || KnowledgeOfTheDeprivedSkill.has(player)) return FIELDS;
        Map<Integer, Field> shown = new HashMap<>();
        Field own = FIELDS.get(player.getId());
        if (own != null) shown.put(player.getId(), own);
        for (var entry : FIELDS.entrySet()) {
            // Fields raised by the player's own servants are visible too.
            if (mc.level.getEntity(entry.getKey()) instanceof ServantEntity servant && servant.isOwnedBy(player))
                shown.put(entry.getKey(), entry.getValue());
        }
        return shown;
    }

    public static void clear() {
        FIELDS.clear();
    }

    /** Whether the player can perceive every barrier. */
    public static boolean senses(Player player) {
        return canSense(player) || KnowledgeOfTheDeprivedSkill.has(player);
    }

    private static boolean canSense(Player player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        for (RegistrySupplier<? extends ManasSkill> sense : SENSES) {
            Optional<ManasSkillInstance> instance = skills.getSkill(sense.get());
            // A sense counts if it is toggled on, or if it cannot be toggled at all and so is
            // always active.
            if (instance.isPresent() && (instance.get().isToggled() || !instance.get().getSkill().canBeToggled(instance.get(), player)))
                return true;
        }
        return false;
    }
}
