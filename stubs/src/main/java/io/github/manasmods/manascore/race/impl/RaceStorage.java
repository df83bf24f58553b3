// Stand-in for ManasCore's RaceStorage: the race one living entity holds.
package io.github.manasmods.manascore.race.impl;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class RaceStorage implements Races {
    private final LivingEntity owner;
    @Nullable
    private ManasRaceInstance race;
    private boolean dirty;

    public RaceStorage(LivingEntity owner) {
        this.owner = owner;
    }

    @Override
    public Optional<ManasRaceInstance> getRace() {
        return Optional.ofNullable(race);
    }

    /**
     * The old race's modifiers come off and the new race's go on, and the holder learns the new
     * race's intrinsic skills. On an evolution the new race is then told so.
     */
    @Override
    public void setRace(ManasRace newRace, boolean evolution) {
        ManasRaceInstance old = race;
        if (old != null) old.getRace().removeAttributeModifiers(old, owner);
        ManasRaceInstance instance = newRace.createDefaultInstance();
        race = instance;
        dirty = true;
        newRace.addAttributeModifiers(instance, owner);
        for (ManasSkill skill : newRace.getIntrinsicSkills(instance, owner)) SkillAPI.getSkillsFrom(owner).learnSkill(skill);
        if (evolution && old != null) newRace.onRaceEvolution(old, owner, instance);
    }

    /** Takes the race (and its modifiers) away. */
    public void resetRace() {
        if (race != null) race.getRace().removeAttributeModifiers(race, owner);
        race = null;
        dirty = true;
    }

    /** Whether the race changed since it was last sent to clients. */
    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    public void save(CompoundTag tag) {
        if (race == null) return;
        CompoundTag raceTag = new CompoundTag();
        raceTag.putString("race", String.valueOf(race.getRace().getRegistryName()));
        tag.put("race_key", raceTag);
    }

    /** Restores the saved race (without its side effects); an unregistered id leaves no race. */
    public void load(CompoundTag tag) {
        race = null;
        if (!tag.contains("race_key")) return;
        ResourceLocation id = ResourceLocation.tryParse(tag.getCompound("race_key").getString("race"));
        ManasRace saved = id == null ? null : RaceAPI.getRaceRegistry().get(id);
        if (saved != null) race = saved.createDefaultInstance();
    }
}
