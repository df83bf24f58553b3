package org.cyvitix.fate_tensura_addon.trait;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity;

/**
 * "Does this creature touch the mystery?" -- whether an entity has an actual mystical link.
 */
public final class Mystery {
    private static final String CACHE = "fate_mystery_cache";
    private static final String CACHE_AT = "fate_mystery_cache_at";

    private Mystery() {
    }

    /** Result is cached for 40 ticks (~2s) in the entity's persistent data. */
    public static boolean linked(LivingEntity entity) {
        long now = entity.level().getGameTime();
        CompoundTag data = entity.getPersistentData();
        // At game time below 40 with nothing cached, CACHE_AT reads 0 and the age test passes, so
        // contains stops a default false. Example: stored at tick 100, reused through 139,
        // recomputed at 140.
        if (now - data.getLong(CACHE_AT) < 40L && data.contains(CACHE))
            return data.getBoolean(CACHE);
        boolean linked = compute(entity);
        data.putBoolean(CACHE, linked);
        data.putLong(CACHE_AT, now);
        return linked;
    }

    /**
     * The first match wins; fae entities qualify without any trait or skill.
     */
    private static boolean compute(LivingEntity entity) {
        if (entity instanceof FaeEntity)
            return true;
        // Any of these traits counts as a mystical link.
        for (FateTrait t : new FateTrait[]{FateTrait.MAGUS, FateTrait.SERVANT, FateTrait.MYSTERY,
                FateTrait.DIVINE_BEAST, FateTrait.DIVINE, FateTrait.SPIRIT, FateTrait.ELEMENTAL})
            if (FateTraits.has(entity, t))
                return true;
        // Any Magecraft or other Magic skill -- casters always qualify.
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills())
            if (instance.getSkill() instanceof Magecraft || instance.getSkill() instanceof Magic)
                return true;
        return false;
    }
}
