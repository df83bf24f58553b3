// Stand-in for ManasCore's ManasRaceInstance: the race an entity holds.
package io.github.manasmods.manascore.race.api;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;

public class ManasRaceInstance {
    private final ManasRace race;

    public ManasRaceInstance(ManasRace race) {
        this.race = race;
    }

    public ManasRace getRace() { return race; }

    /** Puts the race's attribute modifiers on the entity. */
    public void addAttributeModifiers(LivingEntity entity) {
        race.addAttributeModifiers(this, entity);
    }

    /** Whether the race is in the tag, as bound in the race registry. */
    public boolean is(TagKey<ManasRace> tag) {
        return BuiltInRegistries.registry(RaceAPI.getRaceRegistryKey()).wrapAsHolder(race).is(tag);
    }
}
