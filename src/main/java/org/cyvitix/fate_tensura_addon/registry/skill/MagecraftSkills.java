/*
 * Registers the addon's magecraft skills with the ManasCore skill registry and offers lookups over
 * those entries. Each static field calls register, which passes a name under the
 * fate_tensura_addon namespace and a constructor supplier to SkillRegistry.SKILLS, then keeps the
 * returned RegistrySupplier, whose get yields the skill instance. The static initializers run in
 * textual order when the class is first initialized, which init triggers. Three map builders
 * register one entry per enum constant or lineage string. The accessors turn a tier, family,
 * entity or category into a registered skill: tiers are clamped, families are switched on
 * exhaustively, and all scans the live registry.
 */
package org.cyvitix.fate_tensura_addon.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.magecraft.BeastDominationSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.CommandSealsSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.CupOfHeavenSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.FaeCallSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.FaeGiftSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.HeavensFeelSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.MagicCrestSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.ProjectionSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.TimeAlterSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.AlchemyHomunculiSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.DegenSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.EngelLiedSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.MetallicWireSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.ReverseCrestSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.StoneTransmutationSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.TransferOfConsciousnessSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.ZahreSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster.BlueWaveSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster.FlySkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster.LightDiscSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster.MagicalBombardmentSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster.SealingSmiteSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster.TelluricMinesSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.curse.CurseMagecraftSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.curse.CursedBoundaryLayerSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.emiya.ProjectionEmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.emiya.ReinforcementOverloadSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.emiya.TraceOnSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.emiya.WeaponReinforcementSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.eyes.PseudoMysticEyesBindingSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.field.BoundedFieldSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.healing.HealingMagecraftSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.insect.AbsorptionMatouSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.insect.CommandInsectSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.insect.InsectBulletSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.insect.InsectCloudSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.insect.InsectDominationSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.insect.SwarmBodySkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.insect.SymbiosisSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.morgan.GardenOfLostWillSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.morgan.GardenOfTheInnocentSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.morgan.RhongomyniadSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.ritual.AvalonRestorationSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.ritual.BeastTamingSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.ritual.CommandSealForgeSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.ritual.ContractRitualSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.ritual.GrailRitualSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.ritual.SummoningRitualSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.BlutDerErdeSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.CuttingSevenColorsSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.DarknessChainsSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.DornendesSiegelSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.EinKoerperSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.FieldDestructionSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.FixierungEileSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.GandrSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.IciclesSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.JadeBirdSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.JewelMysticEyesSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.JewelSpiralSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.KaleidoscopeSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.PseudoEdelsteineSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.SechsFuenfVierSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.SiebenSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.StarkGrossZweiSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.StormSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.VoxGottEsAtlasSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.magus.aozaki.CrestGraftSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.DemonBindingSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.EnchantmentEyesSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.EyeExtractionSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.FifthMagicSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.ForceToFourthSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.LughBeowulfSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.MagicBulletSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.NumerologySkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.OffensiveIncantation;
import org.cyvitix.fate_tensura_addon.magus.aozaki.OverloadSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetSimulacrumSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.ResearchMysterySkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SpiritualLandSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.StarmineSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.ToukoTravelSkill;
import org.cyvitix.fate_tensura_addon.magus.field.FieldType;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneMagecraftSkill;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.ConversionTohsakaSkill;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;

/** Every magecraft skill. */
public class MagecraftSkills {

    // --- Alchemy / Einzbern ---
    public static final RegistrySupplier<AlchemyHomunculiSkill> ALCHEMY_HOMUNCULI_BASE =
            register("alchemy_homunculi_base", () -> new AlchemyHomunculiSkill(0));
    /**
     * Alchemy grades use tier numbers 0 to 3, base to greater, and the number passed to each
     * constructor equals the case that alchemyTier maps to it, so renumbering one means
     * renumbering the other.
     */
    public static final RegistrySupplier<AlchemyHomunculiSkill> ALCHEMY_HOMUNCULI_LESSER =
            register("alchemy_homunculi_lesser", () -> new AlchemyHomunculiSkill(1));
    public static final RegistrySupplier<AlchemyHomunculiSkill> ALCHEMY_HOMUNCULI_MEDIUM =
            register("alchemy_homunculi_medium", () -> new AlchemyHomunculiSkill(2));
    public static final RegistrySupplier<AlchemyHomunculiSkill> ALCHEMY_HOMUNCULI_GREATER =
            register("alchemy_homunculi_greater", () -> new AlchemyHomunculiSkill(3));
    /**
     * crest and crestOf hand out this entry for MagusFamily.EINZBERN.
     */
    public static final RegistrySupplier<MagicCrestSkill> MAGIC_CREST_EINZBERN =
            register("magic_crest_einzbern", () -> new MagicCrestSkill(MagusFamily.EINZBERN));

    // --- Absorption / Matou ---
    public static final RegistrySupplier<AbsorptionMatouSkill> ABSORPTION_MATOU_BASE =
            register("absorption_matou_base", () -> new AbsorptionMatouSkill(0));
    /**
     * Matou grades follow the same four-step scale as alchemy, 0 base to 3 greater, and
     * absorptionTier switches on the same numbers.
     */
    public static final RegistrySupplier<AbsorptionMatouSkill> ABSORPTION_MATOU_LESSER =
            register("absorption_matou_lesser", () -> new AbsorptionMatouSkill(1));
    public static final RegistrySupplier<AbsorptionMatouSkill> ABSORPTION_MATOU_MEDIUM =
            register("absorption_matou_medium", () -> new AbsorptionMatouSkill(2));
    public static final RegistrySupplier<AbsorptionMatouSkill> ABSORPTION_MATOU_GREATER =
            register("absorption_matou_greater", () -> new AbsorptionMatouSkill(3));
    public static final RegistrySupplier<MagicCrestSkill> MAGIC_CREST_MATOU =
            register("magic_crest_matou", () -> new MagicCrestSkill(MagusFamily.MATOU));

    // --- Numerology / Aozaki ---
    public static final RegistrySupplier<NumerologySkill> NUMEROLOGY_LESSER =
            register("numerology_lesser", () -> new NumerologySkill(0));
    /**
     * Numerology has no base grade, so its scale starts at lesser with 0 and ends at greater with
     * 2; numerologyTier clamps into that range, and familyTier reaches it for AOZAKI.
     */
    public static final RegistrySupplier<NumerologySkill> NUMEROLOGY_MEDIUM =
            register("numerology_medium", () -> new NumerologySkill(1));
    public static final RegistrySupplier<NumerologySkill> NUMEROLOGY_GREATER =
            register("numerology_greater", () -> new NumerologySkill(2));
    /**
     * The research grades share numerology's three-step scale but are reached only through
     * researchTier, since familyTier never calls it.
     */
    public static final RegistrySupplier<ResearchMysterySkill> RESEARCH_MYSTERY_LESSER =
            register("research_mystery_lesser", () -> new ResearchMysterySkill(0));
    public static final RegistrySupplier<ResearchMysterySkill> RESEARCH_MYSTERY_MEDIUM =
            register("research_mystery_medium", () -> new ResearchMysterySkill(1));
    public static final RegistrySupplier<ResearchMysterySkill> RESEARCH_MYSTERY_GREATER =
            register("research_mystery_greater", () -> new ResearchMysterySkill(2));
    /**
     * This entry and MAGIC_CREST_AOZAKI are both built with MagusFamily.AOZAKI but are separate
     * registry entries. crest always returns the other one, and only crestOf returns this one, for
     * an Aozaki whose path is LEGITIMATE.
     */
    public static final RegistrySupplier<MagicCrestSkill> NUMEROLOGICAL_CREST =
            register("numerological_crest", () -> new MagicCrestSkill(MagusFamily.AOZAKI));
    public static final RegistrySupplier<MagicCrestSkill> MAGIC_CREST_AOZAKI =
            register("magic_crest_aozaki", () -> new MagicCrestSkill(MagusFamily.AOZAKI));

    /**
     * Single-instance skills pass a constructor reference as the supplier, so each registration
     * gets its own skill object from a no-argument constructor.
     */
    public static final RegistrySupplier<SpiritualLandSkill> SPIRITUAL_LAND = register("spiritual_land", SpiritualLandSkill::new);
    public static final RegistrySupplier<MagicBulletSkill> MAGIC_BULLET = register("magic_bullet", MagicBulletSkill::new);
    public static final RegistrySupplier<OffensiveIncantation> OFFENSIVE_INCANTATION = register("offensive_incantation", OffensiveIncantation::new);

    public static final RegistrySupplier<PuppetSimulacrumSkill> PUPPET_SIMULACRUM = register("puppet_simulacrum", PuppetSimulacrumSkill::new);
    public static final RegistrySupplier<FifthMagicSkill> FIFTH_MAGIC = register("fifth_magic", FifthMagicSkill::new);

    public static final RegistrySupplier<LughBeowulfSkill> LUGH_BEOWULF = register("lugh_beowulf", LughBeowulfSkill::new);
    public static final RegistrySupplier<DemonBindingSkill> DEMON_BINDING = register("demon_binding", DemonBindingSkill::new);
    public static final RegistrySupplier<StarmineSkill> STARMINE = register("starmine", StarmineSkill::new);

    public static final RegistrySupplier<ForceToFourthSkill> FORCE_TO_FOURTH = register("force_to_fourth", ForceToFourthSkill::new);
    /**
     * The registry id here is magic_physics_overload, not the field name, so anything that
     * resolves this skill by id must use that string.
     */
    public static final RegistrySupplier<OverloadSkill> MAGIC_OVERLOAD = register("magic_physics_overload", OverloadSkill::new);

    public static final RegistrySupplier<EnchantmentEyesSkill> ENCHANTMENT_EYES = register("enchantment_eyes", EnchantmentEyesSkill::new);
    public static final RegistrySupplier<ToukoTravelSkill> TOUKO_TRAVEL = register("touko_travel", ToukoTravelSkill::new);
    public static final RegistrySupplier<CrestGraftSkill> CREST_GRAFT = register("crest_graft", CrestGraftSkill::new);
    public static final RegistrySupplier<EyeExtractionSkill> EYE_EXTRACTION = register("eye_extraction", EyeExtractionSkill::new);

    // --- Conversion / Tohsaka ---
    public static final RegistrySupplier<ConversionTohsakaSkill> CONVERSION_TOHSAKA_LESSER =
            register("conversion_tohsaka_lesser", () -> new ConversionTohsakaSkill(0));
    /**
     * Tohsaka conversion uses the same three-step scale as numerology, 0 lesser to 2 greater, and
     * conversionTier serves both TOHSAKA and PARACELSUS through familyTier.
     */
    public static final RegistrySupplier<ConversionTohsakaSkill> CONVERSION_TOHSAKA_MEDIUM =
            register("conversion_tohsaka_medium", () -> new ConversionTohsakaSkill(1));
    public static final RegistrySupplier<ConversionTohsakaSkill> CONVERSION_TOHSAKA_GREATER =
            register("conversion_tohsaka_greater", () -> new ConversionTohsakaSkill(2));
    /**
     * crest returns this entry for both TOHSAKA and PARACELSUS, since the two share one case
     * there.
     */
    public static final RegistrySupplier<MagicCrestSkill> MAGIC_CREST_TOHSAKA =
            register("magic_crest_tohsaka", () -> new MagicCrestSkill(MagusFamily.TOHSAKA));

    // --- Curse ---
    public static final RegistrySupplier<CurseMagecraftSkill> CURSE_FIERY_HEAVEN =
            register("curse_fiery_heaven", () -> new CurseMagecraftSkill(CurseMagecraftSkill.Kind.FIERY_HEAVEN));
    /**
     * Every curse and charm entry is the same class told apart only by its Kind. The id does not
     * always repeat the kind name: charm_spirit_theft carries SPIRIT_THEFT, and charm_gyokutenhou
     * carries GYOKUTENHOU.
     */
    public static final RegistrySupplier<CurseMagecraftSkill> CURSE_FRIGID_HEAVEN =
            register("curse_frigid_heaven", () -> new CurseMagecraftSkill(CurseMagecraftSkill.Kind.FRIGID_HEAVEN));
    public static final RegistrySupplier<CurseMagecraftSkill> CURSE_CHAOS_HEAVEN =
            register("curse_chaos_heaven", () -> new CurseMagecraftSkill(CurseMagecraftSkill.Kind.CHAOS_HEAVEN));
    public static final RegistrySupplier<CurseMagecraftSkill> CHARM_SPIRIT_THEFT =
            register("charm_spirit_theft", () -> new CurseMagecraftSkill(CurseMagecraftSkill.Kind.SPIRIT_THEFT));
    public static final RegistrySupplier<CurseMagecraftSkill> CURSE_VOID_CLEFT =
            register("curse_void_cleft", () -> new CurseMagecraftSkill(CurseMagecraftSkill.Kind.VOID_CLEFT));
    public static final RegistrySupplier<CurseMagecraftSkill> CHARM_GYOKUTENHOU =
            register("charm_gyokutenhou", () -> new CurseMagecraftSkill(CurseMagecraftSkill.Kind.GYOKUTENHOU));

    public static final RegistrySupplier<CursedBoundaryLayerSkill> CURSED_BOUNDARY_LAYER = register("cursed_boundary_layer", CursedBoundaryLayerSkill::new);

    // --- Insect / Matou ---
    public static final RegistrySupplier<InsectDominationSkill> INSECT_DOMINATION =
            register("insect_domination", InsectDominationSkill::new);
    public static final RegistrySupplier<InsectBulletSkill> INSECT_BULLET =
            register("insect_bullet", InsectBulletSkill::new);
    public static final RegistrySupplier<CommandInsectSkill> COMMAND_INSECT =
            register("command_insect", CommandInsectSkill::new);
    public static final RegistrySupplier<InsectCloudSkill> INSECT_CLOUD =
            register("insect_cloud", InsectCloudSkill::new);
    public static final RegistrySupplier<SymbiosisSkill> SYMBIOSIS =
            register("symbiosis", SymbiosisSkill::new);
    public static final RegistrySupplier<SwarmBodySkill> SWARM_BODY =
            register("swarm_body", SwarmBodySkill::new);

    // --- Reverse Crest ---
    public static final RegistrySupplier<ReverseCrestSkill> REVERSE_CREST =
            register("reverse_crest", ReverseCrestSkill::new);

    // --- Rune Magecraft ---
    public static final RegistrySupplier<RuneMagecraftSkill> RUNE_MAGECRAFT =
            register("rune_magecraft", RuneMagecraftSkill::new);

    // --- Time Alter ---
    public static final RegistrySupplier<TimeAlterSkill> TIME_ALTER =
            register("time_alter", () -> new TimeAlterSkill(TimeAlterSkill.Kind.DOUBLE));
    /**
     * The unsuffixed time_alter entry above holds Kind.DOUBLE. This entry and the ones after it
     * put their kind in the id instead.
     */
    public static final RegistrySupplier<TimeAlterSkill> TIME_ALTER_TRIPLE =
            register("time_alter_triple", () -> new TimeAlterSkill(TimeAlterSkill.Kind.TRIPLE));
    public static final RegistrySupplier<TimeAlterSkill> TIME_ALTER_SQUARE =
            register("time_alter_square", () -> new TimeAlterSkill(TimeAlterSkill.Kind.SQUARE));
    public static final RegistrySupplier<TimeAlterSkill> TIME_ALTER_STAGNATE =
            register("time_alter_stagnate", () -> new TimeAlterSkill(TimeAlterSkill.Kind.STAGNATE));
    public static final RegistrySupplier<TimeAlterSkill> TIME_ALTER_METABOLISM =
            register("time_alter_metabolism", () -> new TimeAlterSkill(TimeAlterSkill.Kind.METABOLISM));

    // --- Projection ---
    public static final RegistrySupplier<ProjectionSkill> PROJECTION =
            register("projection", ProjectionSkill::new);
    /**
     * The plain and Emiya projection skills are distinct classes with separate ids, so granting
     * one does not yield the other.
     */
    public static final RegistrySupplier<ProjectionEmiyaSkill> PROJECTION_EMIYA =
            register("projection_emiya", ProjectionEmiyaSkill::new);

    // --- Reinforcement / Emiya ---
    public static final RegistrySupplier<TraceOnSkill> TRACE_ON =
            register("trace_on", TraceOnSkill::new);
    public static final RegistrySupplier<ReinforcementOverloadSkill> REINFORCEMENT_OVERLOAD =
            register("reinforcement_overload", ReinforcementOverloadSkill::new);

    public static final RegistrySupplier<WeaponReinforcementSkill> WEAPON_REINFORCEMENT = register("weapon_reinforcement", WeaponReinforcementSkill::new);

    // --- Tohsaka ---
    public static final RegistrySupplier<GandrSkill> GANDR = register("gandr", GandrSkill::new);
    public static final RegistrySupplier<FixierungEileSkill> FIXIERUNG_EILE = register("fixierung_eile", FixierungEileSkill::new);
    public static final RegistrySupplier<EinKoerperSkill> EIN_KOERPER = register("ein_koerper", EinKoerperSkill::new);
    public static final RegistrySupplier<StarkGrossZweiSkill> STARK_GROSS_ZWEI = register("stark_gross_zwei", StarkGrossZweiSkill::new);

    // --- Altria Caster ---
    public static final RegistrySupplier<LightDiscSkill> LIGHT_DISC = register("light_disc", LightDiscSkill::new);
    public static final RegistrySupplier<SealingSmiteSkill> SEALING_SMITE = register("sealing_smite", SealingSmiteSkill::new);
    public static final RegistrySupplier<TelluricMinesSkill> TELLURIC_MINES = register("telluric_mines", TelluricMinesSkill::new);
    public static final RegistrySupplier<BlueWaveSkill> BLUE_WAVE = register("blue_wave", BlueWaveSkill::new);
    public static final RegistrySupplier<MagicalBombardmentSkill> MAGICAL_BOMBARDMENT = register("magical_bombardment", MagicalBombardmentSkill::new);

    // --- Morgan ---
    public static final RegistrySupplier<RhongomyniadSkill> RHONGOMYNIAD = register("rhongomyniad", RhongomyniadSkill::new);
    public static final RegistrySupplier<GardenOfLostWillSkill> GARDEN_OF_LOST_WILL = register("garden_of_lost_will", GardenOfLostWillSkill::new);
    public static final RegistrySupplier<GardenOfTheInnocentSkill> GARDEN_OF_THE_INNOCENT = register("garden_of_the_innocent", GardenOfTheInnocentSkill::new);
    public static final RegistrySupplier<FlySkill> BELL_FLY = register("bell_fly", FlySkill::new);
    public static final RegistrySupplier<BlutDerErdeSkill> BLUT_DER_ERDE = register("blut_der_erde", BlutDerErdeSkill::new);
    public static final RegistrySupplier<VoxGottEsAtlasSkill> VOX_GOTT_ES_ATLAS = register("vox_gott_es_atlas", VoxGottEsAtlasSkill::new);
    public static final RegistrySupplier<SiebenSkill> SIEBEN = register("sieben", SiebenSkill::new);
    public static final RegistrySupplier<DornendesSiegelSkill> DORNENDES_SIEGEL = register("dornendes_siegel", DornendesSiegelSkill::new);
    public static final RegistrySupplier<PseudoEdelsteineSkill> PSEUDO_EDELSTEINE = register("pseudo_edelsteine", PseudoEdelsteineSkill::new);
    public static final RegistrySupplier<JadeBirdSkill> JADE_BIRD = register("jade_bird", JadeBirdSkill::new);
    public static final RegistrySupplier<FieldDestructionSkill> FIELD_DESTRUCTION = register("field_destruction", FieldDestructionSkill::new);
    public static final RegistrySupplier<CuttingSevenColorsSkill> CUTTING_SEVEN_COLORS = register("cutting_seven_colors", CuttingSevenColorsSkill::new);
    public static final RegistrySupplier<JewelSpiralSkill> JEWEL_SPIRAL = register("jewel_spiral", JewelSpiralSkill::new);
    public static final RegistrySupplier<IciclesSkill> ICICLES = register("icicles", IciclesSkill::new);
    public static final RegistrySupplier<StormSkill> STORM = register("storm", StormSkill::new);
    public static final RegistrySupplier<SechsFuenfVierSkill> SECHS_FUENF_VIER = register("sechs_fuenf_vier", SechsFuenfVierSkill::new);
    public static final RegistrySupplier<DarknessChainsSkill> DARKNESS_CHAINS = register("darkness_chains", DarknessChainsSkill::new);

    // --- Jewel Mystic Eyes ---
    public static final Map<JewelMysticEyesSkill.Kind, RegistrySupplier<JewelMysticEyesSkill>>
            JEWEL_EYES = jewelEyes();

    /**
     * Registers one Mystic Eyes skill per JewelMysticEyesSkill.Kind, each named jewel_eyes_
     * followed by the kind's id, and keys each supplier by its constant. Because the JEWEL_EYES
     * field that calls this sits after DARKNESS_CHAINS, these registrations happen at that point
     * of class initialization, before METALLIC_WIRE.
     */
    private static Map<JewelMysticEyesSkill.Kind, RegistrySupplier<JewelMysticEyesSkill>> jewelEyes() {
        // An EnumMap iterates in the declaration order of the constants and rejects null keys on
        // put. Since every constant is put below, the map covers the whole enum.
        EnumMap<JewelMysticEyesSkill.Kind, RegistrySupplier<JewelMysticEyesSkill>> map =
                new EnumMap<>(JewelMysticEyesSkill.Kind.class);
        // Two kinds whose id returned the same text would build the same registry name here.
        for (JewelMysticEyesSkill.Kind kind : JewelMysticEyesSkill.Kind.values()) {
            // An enhanced-for variable is a fresh effectively final variable on each pass, so each
            // lambda captures its own kind and builds the eyes of that kind, not the last one.
            map.put(kind, register("jewel_eyes_" + kind.id(), () -> new JewelMysticEyesSkill(kind)));
        }
        return map;
    }

    /** The Mystic Eyes skill of the given {@code kind}. */
    public static JewelMysticEyesSkill jewelEyes(JewelMysticEyesSkill.Kind kind) {
        // jewelEyes put every Kind, so the map lookup finds a supplier for any non-null kind. A
        // null kind makes EnumMap.get return null, and the chained get then throws
        // NullPointerException. The second get unwraps the RegistrySupplier into the skill itself.
        return JEWEL_EYES.get(kind).get();
    }

    // --- Alchemy ---
    public static final RegistrySupplier<MetallicWireSkill> METALLIC_WIRE = register("metallic_wire", MetallicWireSkill::new);
    public static final RegistrySupplier<EngelLiedSkill> ENGEL_LIED = register("engel_lied", EngelLiedSkill::new);
    public static final RegistrySupplier<ZahreSkill> ZAHRE = register("zahre", ZahreSkill::new);
    public static final RegistrySupplier<DegenSkill> DEGEN = register("degen", DegenSkill::new);
    public static final RegistrySupplier<StoneTransmutationSkill> STONE_TRANSMUTATION = register("stone_transmutation", StoneTransmutationSkill::new);
    public static final RegistrySupplier<TransferOfConsciousnessSkill> TRANSFER_OF_CONSCIOUSNESS = register("transfer_of_consciousness", TransferOfConsciousnessSkill::new);

    // --- Healing Magecraft ---
    public static final RegistrySupplier<HealingMagecraftSkill> MAKE_FLESH = register("make_flesh", () -> new HealingMagecraftSkill(HealingMagecraftSkill.Kind.MAKE_FLESH));
    /**
     * The healing entries are one class distinguished by Kind. The heal_magecraft id pairs with
     * Kind.HEAL, while the others repeat their kind name.
     */
    public static final RegistrySupplier<HealingMagecraftSkill> MEND_FLESH = register("mend_flesh", () -> new HealingMagecraftSkill(HealingMagecraftSkill.Kind.MEND_FLESH));
    public static final RegistrySupplier<HealingMagecraftSkill> HEAL_MAGECRAFT = register("heal_magecraft", () -> new HealingMagecraftSkill(HealingMagecraftSkill.Kind.HEAL));
    public static final RegistrySupplier<HealingMagecraftSkill> MEND_SOUL = register("mend_soul", () -> new HealingMagecraftSkill(HealingMagecraftSkill.Kind.MEND_SOUL));

    public static final RegistrySupplier<CupOfHeavenSkill> CUP_OF_HEAVEN = register("cup_of_heaven", CupOfHeavenSkill::new);
    public static final RegistrySupplier<KaleidoscopeSkill> KALEIDOSCOPE = register("kaleidoscope", KaleidoscopeSkill::new);
    public static final RegistrySupplier<HeavensFeelSkill> HEAVENS_FEEL = register("heavens_feel", HeavensFeelSkill::new);

    // --- Rituals ---
    public static final RegistrySupplier<ContractRitualSkill> CONTRACT_RITUAL = register("contract_ritual", ContractRitualSkill::new);
    public static final RegistrySupplier<CommandSealForgeSkill> COMMAND_SEAL_FORGE = register("command_seal_forge", CommandSealForgeSkill::new);
    public static final RegistrySupplier<CommandSealsSkill> COMMAND_SEALS = register("command_seals", CommandSealsSkill::new);
    public static final RegistrySupplier<GrailRitualSkill> GRAIL_RITUAL = register("grail_ritual", GrailRitualSkill::new);
    public static final RegistrySupplier<AvalonRestorationSkill> AVALON_RESTORATION = register("avalon_restoration", AvalonRestorationSkill::new);

    // --- Summoning ---
    public static final RegistrySupplier<SummoningRitualSkill> SUMMON_SPIRIT = register("summon_spirit", () -> new SummoningRitualSkill(SummoningRitualSkill.Category.SPIRIT));
    /**
     * The four summoning entries share SummoningRitualSkill and differ only in the Category passed
     * to the constructor.
     */
    public static final RegistrySupplier<SummoningRitualSkill> SUMMON_BEAST = register("summon_beast", () -> new SummoningRitualSkill(SummoningRitualSkill.Category.BEAST));
    public static final RegistrySupplier<SummoningRitualSkill> SUMMON_PHANTASMA = register("summon_phantasma", () -> new SummoningRitualSkill(SummoningRitualSkill.Category.PHANTASMA));
    public static final RegistrySupplier<SummoningRitualSkill> SUMMON_FAE = register("summon_fae", () -> new SummoningRitualSkill(SummoningRitualSkill.Category.FAE));
    public static final RegistrySupplier<FaeCallSkill> FAE_CALL = register("fae_call", FaeCallSkill::new);
    public static final RegistrySupplier<BeastTamingSkill> BEAST_TAMING = register("beast_taming", BeastTamingSkill::new);
    public static final RegistrySupplier<BeastDominationSkill> BEAST_DOMINATION = register("beast_domination", BeastDominationSkill::new);
    public static final RegistrySupplier<PseudoMysticEyesBindingSkill> PSEUDO_MYSTIC_EYES_BINDING = register("pseudo_mystic_eyes_binding", PseudoMysticEyesBindingSkill::new);
    /**
     * Keys are the lineage strings themselves, so a lookup must match a lineage spelling exactly,
     * and an unknown string gets null back from Map.get.
     */
    public static final Map<String, RegistrySupplier<FaeGiftSkill>> FAE_GIFTS = faeGifts();

    /**
     * Registers one fae gift per lineage, eighteen in all, naming each gift_ followed by the
     * lineage. For example, loveless becomes gift_loveless.
     */
    private static Map<String, RegistrySupplier<FaeGiftSkill>> faeGifts() {
        // Array order is both the registration order and, through the LinkedHashMap, the order in
        // which FAE_GIFTS iterates. Repeating a string here would register the same name twice and
        // leave only the last supplier under that key.
        String[] lineages = {
                "heart_of_the_wind", "transfiguration", "heart_of_the_earth", "sound_of_the_forge",
                "fang_lineage", "loveless", "lucky_spinning", "shrinking_world", "mirror_sight",
                "heart_of_the_rain", "immortal_citadel", "voice_of_the_wind", "lungs_of_the_planet",
                "overlord", "secret_of_the_earth", "devour", "stone_body", "soul_hound"
        };
        // A LinkedHashMap keeps insertion order, so code iterating FAE_GIFTS sees the lineages in
        // the array's order rather than in hash order.
        LinkedHashMap<String, RegistrySupplier<FaeGiftSkill>> map = new LinkedHashMap<>();
        for (String lineage : lineages) {
            // As in jewelEyes, each pass captures its own lineage, so every supplier builds the
            // gift of the lineage it was registered under.
            map.put(lineage, register("gift_" + lineage, () -> new FaeGiftSkill(lineage)));
        }
        return map;
    }

    // --- Bounded Fields ---
    public static final Map<FieldType, RegistrySupplier<BoundedFieldSkill>> BOUNDED_FIELDS = boundedFields();

    /**
     * Registers one bounded-field skill per FieldType. Unlike the other builders, it appends
     * _field after the type's id instead of prefixing the name, so the id ends with _field.
     * Entries are keyed by the enum constant.
     */
    private static Map<FieldType, RegistrySupplier<BoundedFieldSkill>> boundedFields() {
        EnumMap<FieldType, RegistrySupplier<BoundedFieldSkill>> map = new EnumMap<>(FieldType.class);
        for (FieldType type : FieldType.values()) {
            // Each supplier captures its own type, and the resulting map covers every FieldType
            // constant.
            map.put(type, register(type.id() + "_field", () -> new BoundedFieldSkill(type)));
        }
        return map;
    }

    // --- Tiered accessors (tier is clamped to the available grades) ---------

    public static AlchemyHomunculiSkill alchemyTier(int tier) {
        // The tier is clamped into 0 to 3 before switching. Tier 7 gives min(3, 7) = 3 and lands
        // on default, which is greater. Tier -2 gives min(3, -2) = -2, then max(0, -2) = 0, which
        // is base. After clamping, default only ever sees 3.
        return switch (Math.max(0, Math.min(3, tier))) {
            case 0 -> ALCHEMY_HOMUNCULI_BASE.get();
            case 1 -> ALCHEMY_HOMUNCULI_LESSER.get();
            case 2 -> ALCHEMY_HOMUNCULI_MEDIUM.get();
            default -> ALCHEMY_HOMUNCULI_GREATER.get();
        };
    }

    /**
     * The clamp and the four-grade mapping are the same as in alchemyTier, applied to the Matou
     * entries.
     */
    public static AbsorptionMatouSkill absorptionTier(int tier) {
        return switch (Math.max(0, Math.min(3, tier))) {
            case 0 -> ABSORPTION_MATOU_BASE.get();
            case 1 -> ABSORPTION_MATOU_LESSER.get();
            case 2 -> ABSORPTION_MATOU_MEDIUM.get();
            default -> ABSORPTION_MATOU_GREATER.get();
        };
    }

    /**
     * Clamps into 0 to 2, so a caller on the four-step scale passing 3 gets greater, and passing 1
     * gets medium rather than lesser.
     */
    public static ConversionTohsakaSkill conversionTier(int tier) {
        return switch (Math.max(0, Math.min(2, tier))) {
            case 0 -> CONVERSION_TOHSAKA_LESSER.get();
            case 1 -> CONVERSION_TOHSAKA_MEDIUM.get();
            default -> CONVERSION_TOHSAKA_GREATER.get();
        };
    }

    /**
     * Clamps into 0 to 2 over the three numerology grades. Any value above 2 reaches default and
     * returns greater.
     */
    public static NumerologySkill numerologyTier(int tier) {
        return switch (Math.max(0, Math.min(2, tier))) {
            case 0 -> NUMEROLOGY_LESSER.get();
            case 1 -> NUMEROLOGY_MEDIUM.get();
            default -> NUMEROLOGY_GREATER.get();
        };
    }

    /**
     * Clamps into 0 to 2 like numerologyTier. This is the only way the code reaches the research
     * grades by tier.
     */
    public static ResearchMysterySkill researchTier(int tier) {
        return switch (Math.max(0, Math.min(2, tier))) {
            case 0 -> RESEARCH_MYSTERY_LESSER.get();
            case 1 -> RESEARCH_MYSTERY_MEDIUM.get();
            default -> RESEARCH_MYSTERY_GREATER.get();
        };
    }

    /** The magecraft belonging to a family at a tier. */
    public static ManasSkill familyTier(MagusFamily family, int tier) {
        // A switch expression over an enum with no default compiles only when every constant has a
        // case, so adding a MagusFamily constant requires a case here and in crest. A null family
        // throws NullPointerException. The same tier number means different grades per family:
        // EINZBERN with 1 gives lesser, while TOHSAKA with 1 gives medium, because those families
        // use four-step and three-step scales.
        return switch (family) {
            case EINZBERN -> alchemyTier(tier);
            case MATOU -> absorptionTier(tier);
            // PARACELSUS has no grades of its own and shares the Tohsaka conversion grades.
            case TOHSAKA, PARACELSUS -> conversionTier(tier);
            case AOZAKI -> numerologyTier(tier);
        };
    }

    /**
     * Maps a family straight to its registered crest. For AOZAKI this is always
     * MAGIC_CREST_AOZAKI, never NUMEROLOGICAL_CREST, so callers that need the lineage distinction
     * go through crestOf.
     */
    public static MagicCrestSkill crest(MagusFamily family) {
        return switch (family) {
            case EINZBERN -> MAGIC_CREST_EINZBERN.get();
            case MATOU -> MAGIC_CREST_MATOU.get();
            // PARACELSUS receives the same Tohsaka crest object as TOHSAKA.
            case TOHSAKA, PARACELSUS -> MAGIC_CREST_TOHSAKA.get();
            case AOZAKI -> MAGIC_CREST_AOZAKI.get();
        };
    }

    /** The bearer's actual lineage crest — a legitimate Aozaki carries the numerological crest
     *  instead of the family one. */
    public static MagicCrestSkill crestOf(LivingEntity entity, MagusFamily family) {
        // The && short-circuits, so AozakiRace.pathOf is consulted only when the family is AOZAKI.
        // Every other family, and any Aozaki path other than LEGITIMATE, falls through to crest.
        if (family == MagusFamily.AOZAKI && AozakiRace.pathOf(entity) == AozakiPath.LEGITIMATE) {
            return NUMEROLOGICAL_CREST.get();
        }
        // This gives the family crest, including MAGIC_CREST_AOZAKI for an Aozaki whose path is
        // not LEGITIMATE.
        return crest(family);
    }

    /** Every registered magecraft in the category, ordered by registry name. */
    public static List<Magecraft> all(MagecraftCategory category) {
        // A new list is built on each call, so callers may change it freely. It is empty when no
        // registered skill matches.
        List<Magecraft> found = new ArrayList<>();
        // This walks every skill in the ManasCore registry as it stands at call time, including
        // skills from other mods, so it only sees entries that are already registered.
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            // Skills that do not implement Magecraft are skipped. The category is compared with
            // ==, which is reference equality.
            if (skill instanceof Magecraft magecraft && magecraft.category() == category) {
                found.add(magecraft);
            }
        }
        // String.valueOf turns a null registry name into the text null instead of throwing. Names
        // are compared as strings character by character, so within one namespace gandr sorts
        // before icicles. List.sort is stable, so equal names keep their registry iteration order.
        found.sort(Comparator.comparing(magecraft -> String.valueOf(magecraft.getRegistryName())));
        return found;
    }

    /**
     * The type parameter carries each skill's concrete class into the returned supplier, which
     * lets the fields above keep precise types. The namespace is fixed here, so every name passed
     * in only supplies the path part of the id.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name), supplier);
    }

    /**
     * Any access to a static member initializes the class; this empty method gives startup code a
     * call that does nothing but trigger that, running every registration above in order.
     */
    public static void init() {
        // Forces class load so the static registrations run.
    }
}
