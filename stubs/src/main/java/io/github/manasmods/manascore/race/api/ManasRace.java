// Stand-in for ManasCore's ManasRace: a registered race and the hooks ManasCore calls on it.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public abstract class ManasRace {
    public enum Difficulty { EASY }

    /** The difficulty only sorts races in the host's selection screen. */
    protected ManasRace(Difficulty difficulty) {
    }

    public ManasRaceInstance createDefaultInstance() {
        return new ManasRaceInstance(this);
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        return RaceAPI.getRaceRegistry().getId(this);
    }

    /** "namespace.race.path" of the registry id. */
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.translatable(id == null ? "race.unregistered" : id.getNamespace() + ".race." + id.getPath());
    }

    /** Skills every holder of the race learns when it gets the race. */
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    public void addAttributeModifiers(ManasRaceInstance instance, LivingEntity entity) {
    }

    public void removeAttributeModifiers(ManasRaceInstance instance, LivingEntity entity) {
    }

    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) { return null; }

    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) { return List.of(); }

    /** Called on the new race after an entity evolved into it. */
    public void onRaceEvolution(ManasRaceInstance oldInstance, LivingEntity entity, ManasRaceInstance newInstance) {
    }
}
