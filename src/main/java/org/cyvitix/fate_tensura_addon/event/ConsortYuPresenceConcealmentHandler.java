/*
 * Keeps presence concealment topped up on living entities that have learned a
 * PresenceConcealmentSkill whose skill tag has the active flag set. The post-tick hook registered
 * by init does nothing except on ticks where tickCount is a multiple of 100, and then grants a
 * fresh 140-tick effect. The Hassan variant takes its level from the persona table by rank. Other
 * variants get a stronger level near logs or leaves.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.PresenceConcealmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.HassanPresenceConcealmentSkill;
import org.cyvitix.fate_tensura_addon.persona.Personas;

public final class ConsortYuPresenceConcealmentHandler {

    private static final int REFRESH_INTERVAL_TICKS = 100;
    /**
     * This is 40 ticks longer than the refresh interval, so the effect does not lapse between
     * refreshes.
     */
    private static final int EFFECT_DURATION_TICKS = 140;
    private static final int BASE_AMPLIFIER = 0;
    private static final int TREE_AMPLIFIER = 2;
    private static final int TREE_RADIUS = 3;

    private ConsortYuPresenceConcealmentHandler() {
    }

    public static void init() {
        EntityEvents.LIVING_POST_TICK.register(ConsortYuPresenceConcealmentHandler::tick);
    }

    private static void tick(LivingEntity entity) {
        if (entity.tickCount % REFRESH_INTERVAL_TICKS != 0) {
            return;
        }
        // If more than one matching skill is learned, only the first one the stream finds counts.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(entity).getLearnedSkills().stream()
                .filter(skill -> skill.getSkill() instanceof PresenceConcealmentSkill)
                .findFirst()
                .orElse(null);
        if (instance == null || !instance.getOrCreateTag().getBoolean("fate_consort_yu_presence_concealment_active")) {
            return;
        }

        int amplifier;
        // rank() indexes Personas.CONCEALMENT_LEVEL directly, so it must stay within that array's
        // bounds.
        if (instance.getSkill() instanceof HassanPresenceConcealmentSkill hassan) {
            // Hassan's variant takes its level from its rank.
            amplifier = Personas.CONCEALMENT_LEVEL[hassan.rank()];
        } else {
            // Otherwise stronger near trees.
            amplifier = nearTree(entity) ? TREE_AMPLIFIER : BASE_AMPLIFIER;
        }
        // The grant passes through ConcealmentRevealHandler's effect gate. That gate refuses it
        // while the entity is ordered out. Inside the revealed window it lowers the level by
        // PENALTY, so a tree level of 2 becomes 0 and the base level of 0 is refused.
        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT),
                EFFECT_DURATION_TICKS,
                amplifier,
                false,
                false,
                true));
    }

    public static boolean nearTree(LivingEntity entity) {
        BlockPos center = entity.blockPosition();
        // The box runs from -3 to +3 on x and z and from -1 to +3 on y, which is 7×5×7 = 245
        // positions. The loop returns at the first log or leaves block.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-TREE_RADIUS, -1, -TREE_RADIUS), center.offset(TREE_RADIUS, 3, TREE_RADIUS))) {
            BlockState state = entity.level().getBlockState(pos);
            if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same tree rule as the non-Hassan branch of tick, with no rank lookup.
     */
    public static int amplifier(LivingEntity entity) {
        return nearTree(entity) ? TREE_AMPLIFIER : BASE_AMPLIFIER;
    }
}
