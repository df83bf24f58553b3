package org.cyvitix.fate_tensura_addon.magus;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.body.Body;
import org.cyvitix.fate_tensura_addon.item.aozaki.TrinketGlassesItem;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Mystic Eye helpers: lookup of held eyes, removal marks, suppression by the Mystic Eye Killers, and the
 * eyes a dead entity leaves behind for extraction.
 */
public final class MysticEyes {

    private MysticEyes() {}

    /** True for a Mystic Eye, by its magecraft category. */
    public static boolean isEye(ManasSkill skill) {
        // This covers Magecraft skills of category MYSTIC_EYES and the non-Magecraft ids listed in
        // MagecraftCategory.
        return MagecraftCategory.of(skill) == MagecraftCategory.MYSTIC_EYES;
    }

    /** Every Mystic Eye the entity holds with non-negative mastery. */
    public static List<ManasSkillInstance> owned(LivingEntity entity) {
        List<ManasSkillInstance> out = new ArrayList<>();
        for (ManasSkillInstance instance : of(entity))
            if (instance.getMastery() >= 0) out.add(instance);
        return out;
    }

    /** Every Mystic Eye instance among the entity's learned skills. */
    public static List<ManasSkillInstance> of(LivingEntity entity) {
        List<ManasSkillInstance> out = new ArrayList<>();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            if (isEye(instance.getSkill())) out.add(instance);
        }
        return out;
    }

    /** Player compound the removed eye ids are kept in. */
    private static final String REMOVED = "fate_eyes_removed";

    /** Was this eye marked as removed from the player? */
    public static boolean removed(Player player, ManasSkill skill) {
        // A missing compound reads as empty, so an unmarked eye gives false without any write. The
        // key is the registry id as a string, and markRemoved must be passed the same form.
        return player.getPersistentData().getCompound("PlayerPersisted").getCompound(REMOVED)
                .contains(String.valueOf(SkillAPI.getSkillRegistry().getId(skill)));
    }

    /** Mark/unmark an eye as removed. */
    public static void markRemoved(Player player, String id, boolean removed) {
        // getCompound gives a new, unattached compound when the key is missing. Both levels are
        // therefore put back at the end so that the mark is stored.
        var persisted = player.getPersistentData().getCompound("PlayerPersisted");
        var set = persisted.getCompound(REMOVED);
        if (removed) set.putBoolean(id, true);
        else set.remove(id);
        persisted.put(REMOVED, set);
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    /**
     * Whether the entity wears the Mystic Eye Killers — through {@link Body} for a player, on the head slot
     * otherwise.
     */
    public static boolean wearsKillers(LivingEntity entity) {
        // The cast assumes the registered item is a TrinketGlassesItem. Any other item throws
        // ClassCastException here.
        TrinketGlassesItem killers = AozakiItems.MYSTIC_EYE_KILLERS.get();
        // For players only Body is consulted; their head slot is not checked.
        if (entity instanceof Player player) return Body.wears(player, killers);
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(killers);
    }

    /** The seer's own Mystic Eyes are suppressed while wearing the Killers. */
    public static boolean suppressed(LivingEntity seer) {
        return wearsKillers(seer);
    }

    /** A target wearing the Killers is immune to Mystic Eyes. */
    public static boolean immune(LivingEntity target) {
        return wearsKillers(target);
    }

    /**
     * If the seer is suppressed, tells them so on the action bar and returns {@code true}; casters use this
     * as the early-out.
     */
    public static boolean shut(LivingEntity seer) {
        if (!suppressed(seer)) return false;
        MagecraftHelper.actionBar(seer,
                Component.translatable("fate_tensura_addon.mystic_eyes.suppressed")
                        .withStyle(ChatFormatting.GRAY));
        return true;
    }

    /** How long a dead entity's eyes remain available for extraction. */
    public static final int REMAINS_SECONDS = 60;

    /** A dead entity's left-behind eyes (skill id to mastery), held in memory until {@code until}. */
    public record Remains(String dimension, Vec3 at, String name,
                          CompoundTag eyes, long until) {}

    /**
     * Remains live only in this static list. They are not saved, and one list serves all
     * dimensions.
     */
    private static final List<Remains> REMAINS = new ArrayList<>();

    /** Called from the death handler: leave the entity's eyes behind. */
    public static void died(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        var eyes = new CompoundTag();
        for (ManasSkillInstance eye : of(entity))
            eyes.putDouble(String.valueOf(eye.getSkillId()), Math.max(0, eye.getMastery()));
        // An entity with no eyes leaves no remains.
        if (eyes.isEmpty()) return;
        // The point is at half the entity's height. The entry expires 60 * 20 = 1200 game ticks
        // after death.
        REMAINS.add(new Remains(level.dimension().location().toString(),
                entity.position().add(0, entity.getBbHeight() * 0.5, 0), entity.getDisplayName().getString(),
                eyes, level.getGameTime() + REMAINS_SECONDS * 20L));
    }

    /** The closest unexpired remains within {@code range} of {@code from}, or null. */
    @Nullable
    public static Remains remainsNear(ServerLevel level, Vec3 from,
                                      double range) {
        String dim = level.dimension().location().toString();
        Remains best = null;
        // Starting at range² limits matches to within range. Because of <=, a later entry at equal
        // distance replaces an earlier one.
        double bestD = range * range;
        for (Remains r : REMAINS) {
            // Expired entries are skipped here but removed only by tick.
            if (!r.dimension.equals(dim) || level.getGameTime() >= r.until) continue;
            double d = r.at.distanceToSqr(from);
            if (d <= bestD) {
                bestD = d;
                best = r;
            }
        }
        return best;
    }

    /** Consume one eye from the remains, dropping them once empty. */
    public static void taken(Remains remains, String eye) {
        // The key must be the same string form that died stored, the skill id.
        remains.eyes.remove(eye);
        if (remains.eyes.isEmpty()) REMAINS.remove(remains);
    }

    /**
     * Every 10 ticks: drops expired remains and shows a glimmer over the rest to players who have Eye
     * Extraction.
     */
    public static void tick(MinecraftServer server) {
        // This runs every 10 server ticks, i.e. twice a second at 20 ticks per second.
        if (REMAINS.isEmpty() || server.getTickCount() % 10 != 0) return;
        // The loop runs over a copy because entries are removed inside it.
        for (Remains r : new ArrayList<>(REMAINS)) {
            ServerLevel level = null;
            // The last level whose dimension matches wins. Remains in a dimension that is not
            // loaded are dropped below.
            for (var l : server.getAllLevels()) if (l.dimension().location().toString().equals(r.dimension)) level = l;
            if (level == null || level.getGameTime() >= r.until) {
                REMAINS.remove(r);
                continue;
            }
            var glimmer = new FateColoredParticleOptions(
                    AllParticles.FATE_GLOW_SOFT.get(),
                    new Vector3f(0.9f, 0.3f, 0.6f), 0.4f);
            for (ServerPlayer p : level.players()) {
                // Only players holding Eye Extraction see the glimmer, whatever their mastery.
                if (SkillAPI.getSkillsFrom(p)
                        .getSkill(MagecraftSkills.EYE_EXTRACTION.get())
                        .isEmpty()) continue;
                // These are two particles with a 0.15 spread and no speed. With the long-distance
                // flag off, players far from the point do not receive them.
                level.sendParticles(p, glimmer, false, r.at.x, r.at.y, r.at.z, 2, 0.15, 0.15, 0.15, 0.0);
            }
        }
    }

    /** Drop all remains. */
    public static void clear() {
        // The list is static, so it is emptied only by tick expiry, taken, or this call.
        REMAINS.clear();
    }
}
