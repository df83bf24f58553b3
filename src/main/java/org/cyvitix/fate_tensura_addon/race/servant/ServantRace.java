package org.cyvitix.fate_tensura_addon.race.servant;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base for every servant race: easy difficulty, default attribute modifiers from the
 * race's own config, no intrinsic skills and no evolutions unless a subclass provides them.
 */
public abstract class ServantRace extends DefaultRace {
    public ServantRace() {
        // getDefaultConfig() must already work when this runs, before the subclass's own instance
        // fields are set; BaseServantRace meets this with a static config.
        super(ManasRace.Difficulty.EASY);
        applyDefaultAttributeModifiers();
    }

    /** Rebuilds the default attribute modifiers before the base class adds them. */
    @Override
    public void addAttributeModifiers(ManasRaceInstance raceHolder, LivingEntity entity) {
        applyDefaultAttributeModifiers();
        super.addAttributeModifiers(raceHolder, entity);
    }

    /** Whether the entity's scale and max health race modifiers match this race's config. */
    public boolean statsMatchConfig(LivingEntity entity) {
        return matches(entity, Attributes.SCALE, getDefaultConfig().getSize())
                && matches(entity, Attributes.MAX_HEALTH, getDefaultConfig().getMaxHealth());
    }

    /** A missing attribute counts as matching; a missing modifier matches only a zero value. */
    private static boolean matches(LivingEntity entity, Holder<Attribute> attribute,
                                   double configured) {
        var instance = entity.getAttribute(attribute);
        if (instance == null) return true;
        var modifier = instance.getModifier(DEFAULT_RACE_ID);
        // The 1.0E-6 tolerance absorbs floating rounding, e.g. a stored 19.9999999 still matches a
        // configured 20.
        return modifier == null ? Math.abs(configured) < 1.0E-6 : Math.abs(modifier.amount() - configured) < 1.0E-6;
    }

    /** The magus stage of a caster servant; -1 by default. */
    public int casterMagusStage() {
        // Any negative value marks a servant that is not a caster; subclasses override this to
        // return a real stage.
        return -1;
    }

    /** No intrinsic skills by default. */
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceHolder, LivingEntity entity) {
        return new ArrayList<>();
    }

    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance raceHolder, LivingEntity entity) {
        // The skills are copied into a new list so the return type can widen to ManasSkill.
        return new ArrayList<>(getIntrinsicLearnable(raceHolder, entity));
    }

    /** Intentionally does nothing. */
    public void gainIntrinsicLearnable(ManasRaceInstance raceHolder, LivingEntity entity) {}

    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceHolder, LivingEntity entity) {
        return null;
    }

    public @Nullable ManasRace getAwakeningEvolution(ManasRaceInstance raceHolder, LivingEntity entity) {
        return null;
    }

    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceHolder, LivingEntity entity) {
        return new ArrayList<>();
    }

    public @Nullable ManasRace getHarvestFestivalEvolution(ManasRaceInstance raceHolder, LivingEntity entity) {
        return null;
    }

    /** A single requirement whose progress is the entity's EP relative to the given threshold. */
    protected static Map<EvolutionRequirement, Float> epEvolutionRequirement(double threshold) {
        return Map.of(new EvolutionRequirement() {
            public float getProgress(ManasRaceInstance race, LivingEntity entity) {
                IExistence ep = TensuraStorages.getExistenceFrom(entity);
                // An entity without existence storage gives 0 progress. Progress is capped at 1,
                // e.g. 500 EP against a 2000 threshold gives 0.25.
                return ep == null ? 0F : (float) Math.min(1, ep.getEP() / threshold);
            }

            public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
                // Shows the threshold, not the entity's current EP.
                return Component.translatable("tensura.evolution_menu.ep_requirement", threshold);
            }
        }, 100F);
    }

    /** Minimum magicule plus minimum aura of this race's config. */
    protected double evolutionThreshold() {
        // For example, a minimum magicule of 1000 and a minimum aura of 500 give 1500.
        return getDefaultConfig().getMinMagicule() + getDefaultConfig().getMinAura();
    }

    /** A single requirement on max magicule plus max aura reaching {@link #evolutionThreshold()}. */
    protected Map<EvolutionRequirement, Float> defaultEvolutionRequirement() {
        // Read once when the map is built, so a later config change is not seen by this map.
        final double threshold = evolutionThreshold();
        return Map.of(new EvolutionRequirement() {
            public float getProgress(ManasRaceInstance race, LivingEntity entity) {
                // Uses the entity's maximum magicule and aura, not its EP, even though it shares
                // the EP requirement label.
                double magule = EnergyHelper.getMaxMagicule(entity) + EnergyHelper.getMaxAura(entity);
                // Capped at 1, so 3000 against a 1500 threshold still reports complete.
                return (float) Math.min(1, magule / threshold);
            }

            public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
                return Component.translatable("tensura.evolution_menu.ep_requirement", threshold);
            }
        }, 100F);
    }
}
