/*
 * Counts how many of thirteen seals are lifted for an owner facing an optional target, using
 * static checks only and keeping no state between calls. countLiftedSeals starts from a fixed base
 * and adds one for each condition that holds. The conditions compare EP, scan nearby entities,
 * look up traits and registry keys, and read the owner's health and toggled skills. The total is
 * then capped.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altria;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.event.KillRecordHandler;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

final class AltriaSealHelper {

    /**
     * Upper bound for countLiftedSeals. The base plus all ten increments would reach 14, so the
     * cap applies when every condition holds.
     */
    static final int TOTAL_SEALS = 13;
    /**
     * Seals counted as lifted before any condition is checked, so the result is never below 4.
     */
    private static final int ALWAYS_LIFTED = 4;

    /**
     * Number of blocks by which the owner's bounding box is grown when isDuel searches for other
     * combatants.
     */
    private static final double NEARBY_COMBATANT_RADIUS = 24.0;
    private static final double COMRADE_RADIUS = 16.0;
    private static final double GAHERIS_MIN_EP_RATIO = 0.1;

    private static final Set<ResourceLocation> WORLD_THREATS = Set.of(
            ResourceLocation.fromNamespaceAndPath("tensura", "orc_disaster"),
            ResourceLocation.fromNamespaceAndPath("tensura", "charybdis")
    );

    /**
     * Matched as substrings of toggled skill id paths, so any path containing one of these
     * fragments counts.
     */
    private static final String[] DISHONORABLE_SKILL_KEYWORDS = {"poison", "paralys", "corros"};

    private AltriaSealHelper() {
    }

    /**
     * The target may be null, and then only the health, subordinate and skill checks can add,
     * giving 4 to 7. Example: a null target, the owner at exactly half health, no weak subordinate
     * nearby and no listed skill toggled gives 4 + 1 + 1 = 6.
     */
    static int countLiftedSeals(LivingEntity owner, @Nullable LivingEntity target) {
        int lifted = ALWAYS_LIFTED;

        if (target != null && EnergyHelper.getMaxEP(target) > EnergyHelper.getMaxEP(owner)) lifted++;
        if (target != null && isDuel(owner, target)) lifted++;
        if (target != null && !FateTraits.has(target, FateTrait.ELEMENTAL)) lifted++;
        if (target != null && FateTraits.has(target, FateTrait.EVIL)) lifted++;

        // Needs a non-passive target whose max EP is at least a tenth of the owner's. An owner
        // with 5000 EP needs a target with 500 or more.
        if (target != null && !isPassive(owner, target)
                && EnergyHelper.getMaxEP(target) >= EnergyHelper.getMaxEP(owner) * GAHERIS_MIN_EP_RATIO) {
            lifted++;
        }

        // At or below half health counts, so 10 of 20 health lifts this seal.
        if (owner.getHealth() <= owner.getMaxHealth() * 0.5f) lifted++;
        if (target != null && isWorldThreat(target)) lifted++;
        if (hasWeakSubordinateNearby(owner)) lifted++;
        if (target != null && KillRecordHandler.hasKilled(target)) lifted++;
        if (!hasDishonorableSkillToggled(owner)) lifted++;

        return Math.min(lifted, TOTAL_SEALS);
    }

    /**
     * True when no Enemy or Player other than the owner and target is inside the 24-block inflated
     * box. Nearby mobs that are neither enemies nor players do not break the duel.
     */
    private static boolean isDuel(LivingEntity owner, LivingEntity target) {
        return owner.level().getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(NEARBY_COMBATANT_RADIUS),
                e -> e != owner && e != target && (e instanceof Enemy || e instanceof Player)
        ).isEmpty();
    }

    /**
     * Enemies and players are never passive. Any other Mob is passive unless it currently targets
     * the owner, and a living entity that is not a Mob is always passive.
     */
    private static boolean isPassive(LivingEntity owner, LivingEntity target) {
        if (target instanceof Enemy || target instanceof Player) return false;
        return !(target instanceof Mob mob && mob.getTarget() == owner);
    }

    /**
     * Checks the entity-type registry key against WORLD_THREATS first, then the THREAT_TO_HUMANITY
     * trait, then true-demon-lord status from stored existence data. Missing existence data counts
     * as false.
     */
    private static boolean isWorldThreat(LivingEntity target) {
        if (WORLD_THREATS.contains(BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()))) return true;
        if (FateTraits.has(target, FateTrait.THREAT_TO_HUMANITY)) return true;

        IExistence existence = TensuraStorages.getExistenceFrom(target);
        return existence != null && existence.isTrueDemonLord();
    }

    /**
     * Looks for a living subordinate of the owner within 16 blocks whose max EP is strictly below
     * the owner's. Equal EP does not count.
     */
    private static boolean hasWeakSubordinateNearby(LivingEntity owner) {
        double ownerEP = EnergyHelper.getMaxEP(owner);
        return !owner.level().getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(COMRADE_RADIUS),
                e -> e != owner
                        && e.isAlive()
                        && SubordinateHelper.isSubordinate(owner, e)
                        && EnergyHelper.getMaxEP(e) < ownerEP
        ).isEmpty();
    }

    /**
     * Checks only toggled learned skills and returns on the first keyword hit.
     */
    private static boolean hasDishonorableSkillToggled(LivingEntity owner) {
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(owner).getLearnedSkills()) {
            if (!instance.isToggled()) continue;
            String path = instance.getSkillId().getPath();
            for (String keyword : DISHONORABLE_SKILL_KEYWORDS) {
                if (path.contains(keyword)) return true;
            }
        }
        return false;
    }
}
