/*
 * Changes how Aozaki magi progress through two kinds of hook. init registers callbacks with the
 * Tensura and ManasCore skill events, and the annotated handlers run on NeoForge events. Both
 * skill callbacks work out a multiplier from the holder's race path and tier, then scale only the
 * part of a gain above current mastery. Player ticks drive the family's per-tick skills, a
 * once-a-second land tick and a regeneration modifier based on stage, and logout clears what those
 * skills keep for each player. syncTiers brings learned tier-skills into line with the race, and
 * the crest handlers keep each client's crest-flower display current.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.magus.aozaki.NumerologySkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.ResearchMysterySkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SpiritualLandRitual;
import org.cyvitix.fate_tensura_addon.magus.aozaki.ToukoTravelSkill;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;

/**
 * Aozaki runtime hooks: learning and mastery speed, magicule regeneration for the legitimate path,
 * per-tick skill upkeep, tier-skill reconciliation and crest-flower sync.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class AozakiEvents {
    private AozakiEvents() {
    }

    /**
     * A fixed id keeps exactly one regeneration modifier per player, replaced in place when the
     * stage changes.
     */
    private static final ResourceLocation REGEN_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_circuits");

    /**
     * Regeneration bonus by stage, indexed 0 to 5, so the stage must lie in that range. Stage 0
     * gives 0.0, which removes the modifier.
     */
    private static final double[] LEGIT_REGEN = {0.0, 1.5, 2.5, 3.5, 5.0, 8.0};

    /** Learning speed of legitimate magi for magecraft outside numerology. */
    private static final double UNSUBTLE = 0.6;

    /**
     * Registers both callbacks on the shared skill events; neither one takes effect until this is
     * called.
     */
    public static void init() {
        // Learning: scale the gain by the learning speed, capped at zero.
        TensuraSkillEvents.SKILL_LEARNING.register((instance, entity, mode, cost, newPoint) -> {
            double speed = speed(instance.getSkill(), entity, true);
            // Only increases are scaled. Example: mastery -50 rising to -30 at speed 0.6 becomes
            // -50 + 20 × 0.6 = -38. Any result above 0 is held at 0, so this step alone never
            // takes mastery past zero.
            if (speed != 1.0 && newPoint.get() > instance.getMastery()) {
                newPoint.set(Math.min(0, instance.getMastery()
                        + (newPoint.get() - instance.getMastery()) * speed));
            }
            return EventResult.pass();
        });

        // Mastery: scale gains made from non-negative mastery.
        SkillEvents.SKILL_MASTERY.register((instance, entity, newMastery) -> {
            // While mastery is still negative, the gain belongs to learning and is left to the
            // handler above; decreases are never scaled.
            if (instance.getMastery() < 0 || newMastery.get() <= instance.getMastery()) return EventResult.pass();
            double speed = speed(instance.getSkill(), entity, false);
            // Example: if insight gives 1.5, mastery 10 rising to 20 becomes 10 + 10 × 1.5 = 25.
            if (speed != 1.0) newMastery.set(instance.getMastery()
                    + (newMastery.get() - instance.getMastery()) * speed);
            return EventResult.pass();
        });
    }

    /** Learning-rate multiplier for this (skill, holder). */
    private static double speed(ManasSkill skill, LivingEntity entity, boolean learning) {
        // Holders that are not Aozaki, including entities with no magus race, progress at normal
        // speed.
        if (!(MagusRace.of(entity) instanceof AozakiRace race)) return 1.0;
        return switch (race.path()) {
            case NONE -> 1.0;
            // Illegitimate magi use their tier's insight value for both learning and mastery, for
            // every skill.
            case ILLEGITIMATE -> ResearchMysterySkill.INSIGHT[race.tier()];
            case LEGITIMATE -> {
                // Legitimate magi master everything at normal speed, and they also learn
                // non-magecraft skills at normal speed.
                if (!learning || !(skill instanceof Magecraft m)) yield 1.0;
                // Only learning magecraft outside numerology is slowed.
                yield m.field() == MagecraftField.NUMEROLOGY ? 1.0 : UNSUBTLE;
            }
        };
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // These three run on every server tick, while AozakiLand runs once a second at remainder
        // 3.
        if (player instanceof ServerPlayer sp) {
            NumerologySkill.tick(sp);
            SpiritualLandRitual.tick(sp);
            ToukoTravelSkill.tick(sp);
            if (player.tickCount % 20 == 3) org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiLand.tick(sp);
        }
        // Regeneration is checked again once a second at remainder 7, so a change of path or stage
        // takes effect within a second.
        if (player.tickCount % 20 != 7) return;
        // Legitimate Aozaki gain magicule regeneration by stage.
        var attr = player.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        if (attr == null) return;
        double bonus = MagusRace.of(player) instanceof AozakiRace race
                && race.path() == AozakiPath.LEGITIMATE ? LEGIT_REGEN[race.stage()] : 0.0;
        // ADD_MULTIPLIED_TOTAL scales the final regeneration. Stage 2 adds 2.5, which multiplies
        // it by 3.5. Leaving the legitimate path or the race removes the modifier at the next
        // check.
        if (bonus > 0) attr.addOrUpdateTransientModifier(new AttributeModifier(REGEN_ID, bonus,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        else attr.removeModifier(REGEN_ID);
    }

    /** Drops per-player state on logout. */
    @SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Clears what the per-tick skills and AozakiLand keep for this player.
            NumerologySkill.forget(sp);
            SpiritualLandRitual.forget(sp);
            org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiLand.forget(sp);
            ToukoTravelSkill.forget(sp);
        }
    }

    /**
     * Reconcile the learned family tier-skills against the race's current tier: grant missing intrinsic
     * skills, lift negative mastery to zero, and move mastery from stale tiers onto the current one
     * before forgetting them.
     */
    public static void syncTiers(Player player) {
        // Only players of the Aozaki race are reconciled; anyone else is left as they are.
        if (!(MagusRace.of(player) instanceof AozakiRace race)) {
            return;
        }
        Skills owned = SkillAPI.getSkillsFrom(player);
        // Tier-skills the current race grants.
        Set<ManasSkill> wanted = new HashSet<>();
        // The same intrinsic list is walked twice: once here to collect tier-skills, and again
        // below for the other skills.
        for (var skill : race.getIntrinsicLearnable(null, player)) {
            if (skill instanceof org.cyvitix.fate_tensura_addon.magus.FamilyTierSkill) wanted.add(skill);
        }
        // Learned tier-skills the race no longer grants.
        List<ManasSkillInstance> stale = new ArrayList<>();
        // The stale list is filled before anything is learned, so tier-skills learned below are
        // never treated as stale.
        for (ManasSkillInstance skill : owned.getLearnedSkills()) {
            if (skill.getSkill() instanceof org.cyvitix.fate_tensura_addon.magus.FamilyTierSkill
                    && !wanted.contains(skill.getSkill())) {
                stale.add(skill);
            }
        }
        // The race's other intrinsic skills, except crests and removed mystic eyes.
        boolean dirty = false;
        for (var skill : race.getIntrinsicLearnable(null, player)) {
            // Crests are skipped and removed mystic eyes are not granted again. Every other
            // intrinsic skill is learned if absent, or raised from negative mastery to zero.
            if (skill instanceof org.cyvitix.fate_tensura_addon.magus.FamilyTierSkill
                    || skill instanceof org.cyvitix.fate_tensura_addon.ability.magecraft.MagicCrestSkill
                    || org.cyvitix.fate_tensura_addon.magus.MysticEyes.isEye(skill)
                    && org.cyvitix.fate_tensura_addon.magus.MysticEyes.removed(player, skill)) continue;
            var have = owned.getSkill(skill);
            if (have.isEmpty()) {
                owned.learnSkill(skill);
                owned.markDirty();
            } else if (have.get().getMastery() < 0) {
                have.get().setMastery(0);
                have.get().markDirty();
                owned.markDirty();
            }
        }
        // Wanted tier-skills that are missing are learned here. Only this loop sets dirty.
        for (var tier : wanted) {
            if (owned.getSkill(tier).isEmpty()) {
                owned.learnSkill(tier);
                dirty = true;
            }
        }
        // With no stale tier and no newly learned tier, there is no mastery to move.
        if (stale.isEmpty() && !dirty) return;
        // Stale tiers hand their mastery to the current tier before being forgotten.
        ManasSkillInstance keeper = null;
        // The keeper is the first wanted tier the holder has, in the set's iteration order. With
        // one wanted tier, that tier is the keeper.
        for (var tier : wanted) {
            var got = owned.getSkill(tier);
            if (got.isPresent()) {
                keeper = got.get();
                break;
            }
        }
        // With no keeper, stale tiers are still forgotten and their mastery is not carried over.
        for (ManasSkillInstance skill : stale) {
            if (keeper != null) {
                org.cyvitix.fate_tensura_addon.magus.MagusProgress.transfer(skill, keeper);
            }
            owned.forgetSkill(skill);
        }
        if (keeper != null) keeper.markDirty();
        owned.markDirty();
    }

    /** Once a second, keeps up the state of entities whose crest was taken. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        // Only server-side entities tagged "fate_crest_taken" are handled, once a second at
        // remainder 7.
        if (!living.level().isClientSide() && living.tickCount % 20 == 7
                && living.getTags().contains("fate_crest_taken"))
            org.cyvitix.fate_tensura_addon.magus.aozaki.CrestGraftSkill.keepStolen(living);
    }

    /** Tells a player who starts tracking another player how many crests that player wears. */
    @SubscribeEvent
    public static void onStartTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof Player seen
                && event.getEntity() instanceof ServerPlayer viewer) {
            // No packet is sent when the seen player wears no crests.
            int crests = org.cyvitix.fate_tensura_addon.magus.aozaki.CrestGraftSkill.wornCrests(seen);
            if (crests > 0) net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(viewer,
                    new org.cyvitix.fate_tensura_addon.network.CrestFlowersPayload(seen.getId(), crests));
        }
    }

    /** Crest flowers are re-synced on login, respawn and dimension change. */
    @SubscribeEvent
    public static void onLoginFlowers(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) org.cyvitix.fate_tensura_addon.magus.aozaki.CrestGraftSkill.syncFlowers(p);
    }

    @SubscribeEvent
    public static void onRespawnFlowers(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) org.cyvitix.fate_tensura_addon.magus.aozaki.CrestGraftSkill.syncFlowers(p);
    }

    @SubscribeEvent
    public static void onDimensionFlowers(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) org.cyvitix.fate_tensura_addon.magus.aozaki.CrestGraftSkill.syncFlowers(p);
    }
}
