/*
 * Registers this addon's intrinsic Fate skills in the ManasCore skill registry, all under the
 * fate_tensura_addon namespace. Ranked skills go through registerRanked, which registers one entry
 * per FateClassSkillRank and returns them in a map keyed by rank. The other skills go through
 * register directly. Every field registers as the class initializes, which calling init forces.
 */
package org.cyvitix.fate_tensura_addon.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.CharismaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.DivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.IndependentActionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.ItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MagicResistanceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.PresenceConcealmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.RidingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.SwordsmanshipSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.TerritoryCreationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tohsaka.MartialTrainingSkill;

public class IntrinsicFateSkill {
    /**
     * Each map holds one registry supplier per rank, so a skill at a given rank is reached by
     * looking up that rank and then calling get on the supplier.
     */
    public static final Map<FateClassSkillRank, RegistrySupplier<MagicResistanceSkill>> MAGIC_RESISTANCE = registerRanked("magic_resistance", MagicResistanceSkill::new);
    public static final Map<FateClassSkillRank, RegistrySupplier<IndependentActionSkill>> INDEPENDENT_ACTION = registerRanked("independent_action", IndependentActionSkill::new);
    public static final Map<FateClassSkillRank, RegistrySupplier<PresenceConcealmentSkill>> PRESENCE_CONCEALMENT = registerRanked("presence_concealment", PresenceConcealmentSkill::new);
    public static final Map<FateClassSkillRank, RegistrySupplier<MadEnhancementSkill>> MAD_ENHANCEMENT = registerRanked("mad_enhancement", MadEnhancementSkill::new);
    public static final Map<FateClassSkillRank, RegistrySupplier<SwordsmanshipSkill>> SWORDSMANSHIP = registerRanked("swordsmanship", SwordsmanshipSkill::new);
    public static final Map<FateClassSkillRank, RegistrySupplier<DivinitySkill>> DIVINITY = registerRanked("divinity", DivinitySkill::new);
    public static final Map<FateClassSkillRank, RegistrySupplier<CharismaSkill>> CHARISMA = registerRanked("charisma", CharismaSkill::new);

    /**
     * Unranked skills get a single registry entry each, whose path is the bare name with no rank
     * suffix.
     */
    public static final RegistrySupplier<RidingSkill> RIDING = register("riding", RidingSkill::new);
    public static final RegistrySupplier<TerritoryCreationSkill> TERRITORY_CREATION = register("territory_creation", TerritoryCreationSkill::new);
    public static final RegistrySupplier<ItemConstructionSkill> ITEM_CONSTRUCTION = register("item_construction", ItemConstructionSkill::new);

    /**
     * These three entries share one class and differ only in the integer passed to its constructor
     * (0, 1 and 2), so each id is bound to a fixed level.
     */
    public static final RegistrySupplier<MartialTrainingSkill> MARTIAL_TRAINING_BASIC =
            register("martial_training_basic", () -> new MartialTrainingSkill(0));
    public static final RegistrySupplier<MartialTrainingSkill> MARTIAL_TRAINING_ADVANCED =
            register("martial_training_advanced", () -> new MartialTrainingSkill(1));
    public static final RegistrySupplier<MartialTrainingSkill> MARTIAL_ART_MASTER =
            register("martial_art_master", () -> new MartialTrainingSkill(2));

    /**
     * Builds the id from the fixed namespace and the given path and hands the supplier to the
     * registry rather than creating the skill here. The returned supplier is how other code
     * reaches the registered instance.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name), supplier);
    }

    private static <E extends ManasSkill> Map<FateClassSkillRank, RegistrySupplier<E>> registerRanked(String name, Function<FateClassSkillRank, E> factory) {
        // EnumMap accepts only rank keys and iterates in the rank enum's declaration order.
        Map<FateClassSkillRank, RegistrySupplier<E>> byRank = new EnumMap<>(FateClassSkillRank.class);
        for (FateClassSkillRank rank : FateClassSkillRank.values()) {
            // The path is the base name, an underscore and the rank's lang key, so base name
            // swordsmanship with lang key k gives swordsmanship_k. The lambda captures this
            // iteration's rank, so each supplier builds the skill for its own rank.
            byRank.put(rank, register(name + "_" + rank.getLangKey(), () -> factory.apply(rank)));
        }
        return byRank;
    }

    /**
     * Has no body; calling it still initializes the class, which runs every static registration
     * above.
     */
    public static void init() {
    }
}
