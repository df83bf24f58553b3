package org.cyvitix.fate_tensura_addon.trait;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.DivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.jetbrains.annotations.Nullable;

/**
 * Reads an entity's divinity from its learned {@link DivinitySkill}s, falling back to the
 * {@code FateTrait.DIVINE} trait.
 */
public final class DivinityHelper {

    /**
     * Rank given to entities with the {@code FateTrait.DIVINE} trait but no learned {@link DivinitySkill}.
     */
    public static final FateClassSkillRank UNRANKED_DIVINE_RANK = FateClassSkillRank.C;

    private DivinityHelper() {
    }

    /**
     * @return the highest rank among the entity's learned {@link DivinitySkill}s, else
     * {@link #UNRANKED_DIVINE_RANK} for a divine entity, else null.
     */
    @Nullable
    public static FateClassSkillRank getDivinityRank(LivingEntity entity) {
        // The highest ordinal wins, so this depends on the declaration order of
        // FateClassSkillRank.
        FateClassSkillRank rank = null;
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            if (instance.getSkill() instanceof DivinitySkill divinity
                    && (rank == null || divinity.getRank().ordinal() > rank.ordinal())) {
                rank = divinity.getRank();
            }
        }
        // The trait is consulted only when no DivinitySkill is learned, so a learned rank is never
        // replaced by UNRANKED_DIVINE_RANK, even a lower one.
        if (rank == null && FateTraits.has(entity, FateTrait.DIVINE)) {
            rank = UNRANKED_DIVINE_RANK;
        }
        return rank;
    }

    /** @return true when the entity has any divinity rank. */
    public static boolean hasDivinity(LivingEntity entity) {
        return getDivinityRank(entity) != null;
    }

    /**
     * @return {@code 0} when the entity is not divine, otherwise the rank's ordinal plus one.
     */
    public static int getDivinityLevel(LivingEntity entity) {
        FateClassSkillRank rank = getDivinityRank(entity);
        // The first declared rank gives 1, which keeps 0 for entities that are not divine.
        return rank == null ? 0 : rank.ordinal() + 1;
    }
}
