package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Madness of the Spirit: an attacker is oppressed while an unfriendly holder of this skill is within
 * {@link #RADIUS} blocks of them.
 */
public class MadnessOfTheSpiritSkill extends EmiyaSkill {
    /**
     * Compared as a squared distance, 12 × 12 = 144.
     */
    public static final double RADIUS = 12.0;
    public static final float FACTOR = 0.75F;

    /** Current holders; weakly held so removed entities drop out. */
    private static final Set<LivingEntity> HOLDERS = Collections.newSetFromMap(new WeakHashMap<>());

    public MadnessOfTheSpiritSkill() {
        super("madness_of_the_spirit", Skill.SkillType.INTRINSIC);
    }

    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.MADNESS_OF_THE_SPIRIT.get()).isPresent();
    }

    /** Adds the entity to the holder set while it is alive and has the skill, otherwise removes it. */
    public static void refresh(LivingEntity entity) {
        // Keeps the set current. A dead entity, or one that lost the skill, is dropped here.
        if (!entity.isAlive() || !has(entity)) {
            HOLDERS.remove(entity);
        } else {
            HOLDERS.add(entity);
        }
    }

    /** True while a living holder that is not friendly to {@code attacker} is in the same level within range. */
    public static boolean oppressed(LivingEntity attacker) {
        // With no holders nobody is oppressed, and the attacker is not examined.
        if (HOLDERS.isEmpty()) {
            return false;
        }
        for (var holder : HOLDERS) {
            // Entries can go stale between refreshes, so life and removal are checked again. A
            // holder never oppresses itself.
            if (holder == attacker || !holder.isAlive() || holder.isRemoved()) {
                continue;
            }
            // Holders in another level are skipped before any distance is measured.
            if (holder.level() != attacker.level() || holder.distanceToSqr(attacker) > RADIUS * RADIUS) {
                continue;
            }
            // One unfriendly holder in range is enough.
            if (!ArquebusVolley.isFriendly(holder, attacker)) {
                return true;
            }
        }
        return false;
    }
}
