// Stand-in for Tensura's RaceUtils: questions about what kind of being an entity is.
package io.github.manasmods.tensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;

public final class RaceUtils {
    private RaceUtils() {}

    private static final TagKey<ManasRace> UNDEAD = raceTag("undead");
    private static final TagKey<ManasRace> NON_LIVING = raceTag("non_living");
    private static final TagKey<ManasRace> SPIRITUAL = raceTag("spiritual");

    private static TagKey<ManasRace> raceTag(String path) {
        return TagKey.create(RaceAPI.getRaceRegistryKey(), ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    private static boolean raceIs(LivingEntity entity, TagKey<ManasRace> tag) {
        return RaceAPI.getRaceFrom(entity).getRace().map(race -> race.is(tag)).orElse(false);
    }

    public static boolean isUndead(LivingEntity entity) {
        return entity.getType().is(EntityTypeTags.UNDEAD) || raceIs(entity, UNDEAD);
    }

    /** Undead and beings whose race is not alive (golems, spirits bound in matter...). */
    public static boolean isNonLiving(LivingEntity entity) {
        return isUndead(entity) || raceIs(entity, NON_LIVING);
    }

    /** Spiritual races, and anyone currently in spiritual form. */
    public static boolean isSpiritual(LivingEntity entity) {
        return raceIs(entity, SPIRITUAL) || TensuraStorages.getExistenceFrom(entity).isSpiritualForm();
    }

    /** In daylight under open sky, with no rain. */
    public static boolean isUnderSun(LivingEntity entity) {
        var level = entity.level();
        return level.isDay() && !level.isRaining() && level.canSeeSky(entity.blockPosition());
    }
}
