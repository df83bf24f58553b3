/*
 * Declares the addon's noble-phantasm skills as static constants. Each constant comes from one
 * private helper that registers a path string and a constructor supplier under the
 * fate_tensura_addon namespace in ManasCore's skill registry, then appends the returned supplier
 * to a private list. All initializers run during class initialization in declaration order, so the
 * list holds exactly the entries declared here, in that order. Calling the empty init method is
 * what triggers that initialization. isNoblePhantasm answers membership by scanning the list and
 * comparing each already-resolved skill instance by identity.
 */
package org.cyvitix.fate_tensura_addon.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.ExcaliburMorganSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.ExcaliburMorganSwordOfPromisedVictorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.ExcaliburSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.InvisibleAirSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.SwordOfPromisedVictorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altriacaster.AroundCaliburnSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altriacaster.CarnwennanSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altriacaster.RoundOfAvalonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altriacaster.StaffOfSelectionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.AgniGandivaRoarSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.AgniGandivaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.MahapralayaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.PashupataSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael.AzraelItemSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael.AzraelNpSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael.AzraelSwordSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael.MalakAlMawtSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael.SiZabaniyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.babbage.DimensionOfSteamSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.baobhan.FetchFailnaughtSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.baobhan.LamentingMusicSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.barghest.BlackDogGalatineSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.barghest.FairyGalatineSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.caligula.FlucticulusDianaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.chacha.DazzlingCastleSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.consortyu.EternalLamentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.CurruidCoinchennSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.GaeBolgSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.GaeBolgThrustSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.WickerManSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.daikokuten.MalletOfGoodFortuneSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.daikokuten.NezumiJodoSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiya.UnlimitedBladeWorksSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.ChronosRoseSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.MysteryBisectionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.EnumaElishSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gawain.GalatineSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gawain.SwordOfRevolvingVictorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.EaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.GateOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.KingsEnkiduSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.KingsEnumaElishSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.MelammuDingirSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.ShaNaqbaImuruSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.habetrot.WheelOfTimeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.hassan.ZabaniyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.heracles.GodHandSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.hundredface.ZabaniyaIllusionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ibaraki.GreatFlameSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ibaraki.GreatGrudgeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.karna.AbideToDeathSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.karna.BrahmastraSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.karna.KavachaAndKundalaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.karna.VasaviShaktiSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.leonidas.ThermopylaeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.ChariotMyLoveSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.ConchobarPrecognitionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.FergusRainbowSwordSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MotherOfTheNamelessWarriorSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MyRedMeadSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BellerophonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BloodFortAndromedaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BreakerGorgonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BridleOfChivalrySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.DarkTempleSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.melusine.AlbionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.melusine.InnocenceArondightSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.melusine.NowUnknownSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.morgan.RoadlessCamelotSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.mori.NingenMukotsuSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.mori.SpiritLimiterSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.mozart.RequiemForDeathSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nero.AestusDomusAureaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nero.BabalonDomusAureaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nero.LaudatumDomusIllustrisSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nobukatsu.ManjusakaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nobunaga.PapiyasSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nobunaga.ThreeLineFormationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.okita.CoatOfOathsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.okita.MumyouSandanzukiSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.okita.OkitaKatanasSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.paracelsus.SwordOfParacelsusSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.roland.DurandalSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.roland.OlifantSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.roland.SecretOfDurandalSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ryouma.OryouSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ryouma.SoaringDragonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.serenity.PoisonBodySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.takeda.FurinkazanSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.takeda.KurokumoSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.tamamo.AmaterasuSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.tristan.FailnaughtSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.tristan.PainfulLamentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ushiwakamaru.UsumidoriSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ushiwakamaru.WanderingTalesOfShanaOhSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vangogh.DeSterrennachtSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vangogh.HetGeleHuisSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.FortressOfImpalementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.KazikliBeyAntiArmySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.KazikliBeyBloodstainedKingDemonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.LegendOfDraculaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.LordOfExecutionSkill;
import org.cyvitix.fate_tensura_addon.registry.azrael.AzraelItems;

/**
 * Holds only static state: one list plus one public RegistrySupplier constant per skill. The list
 * must be declared above every constant, because Java runs static initializers top to bottom; if
 * the list came later, the first register call would find it still null and class initialization
 * would fail with a NullPointerException. No instance of this class is ever created or needed.
 */
public class NoblePhantasmFateSkill {

    // Holds references to ALL NP skills registered via register(), used by isNoblePhantasm().
    private static final List<RegistrySupplier<? extends ManasSkill>> ALL = new ArrayList<>();

    /**
     * First registration, which runs immediately after the list is created. Declaration order here
     * fixes both registration order and the order in which isNoblePhantasm later walks the list. A
     * constructor reference such as KazikliBeyAntiArmySkill::new only compiles against a
     * no-argument constructor, and nothing is constructed on this line; the supplier is handed to
     * the registry uninvoked.
     */
    public static final RegistrySupplier<KazikliBeyAntiArmySkill> KAZIKLI_BEY_ANTI_ARMY =
            register("kazikli_bey_anti_army", KazikliBeyAntiArmySkill::new);
    public static final RegistrySupplier<FortressOfImpalementSkill> FORTRESS_OF_IMPALEMENT =
            register("fortress_of_impalement", FortressOfImpalementSkill::new);
    public static final RegistrySupplier<LordOfExecutionSkill> LORD_OF_EXECUTION =
            register("lord_of_execution", LordOfExecutionSkill::new);
    public static final RegistrySupplier<LegendOfDraculaSkill> LEGEND_OF_DRACULA =
            register("legend_of_dracula", LegendOfDraculaSkill::new);
    public static final RegistrySupplier<KazikliBeyBloodstainedKingDemonSkill> KAZIKLI_BEY_BLOODSTAINED_KING_DEMON =
            register("kazikli_bey_bloodstained_king_demon", KazikliBeyBloodstainedKingDemonSkill::new);
    /**
     * The registry id comes solely from the string argument, not from the field name. Renaming a
     * constant is therefore a source-only change, while editing the string changes the id the
     * skill is registered under.
     */
    public static final RegistrySupplier<GodHandSkill> GOD_HAND =
            register("god_hand", GodHandSkill::new);
    public static final RegistrySupplier<EternalLamentSkill> ETERNAL_LAMENT =
            register("eternal_lament", EternalLamentSkill::new);

    /**
     * This entry and the one below use different classes and different paths ("excalibur" versus
     * "excalibur_morgan"), so they are two independent registry entries with separate instances.
     * Neither shares state with the other through this class.
     */
    public static final RegistrySupplier<ExcaliburSkill> EXCALIBUR =
            register("excalibur", ExcaliburSkill::new);
    public static final RegistrySupplier<ExcaliburMorganSkill> EXCALIBUR_MORGAN =
            register("excalibur_morgan", ExcaliburMorganSkill::new);
    public static final RegistrySupplier<InvisibleAirSkill> INVISIBLE_AIR =
            register("invisible_air", InvisibleAirSkill::new);
    public static final RegistrySupplier<SwordOfPromisedVictorySkill> SWORD_OF_PROMISED_VICTORY =
            register("sword_of_promised_victory", SwordOfPromisedVictorySkill::new);
    /**
     * Paths passed to register must satisfy ResourceLocation's rules, which allow lowercase
     * letters, digits and a few punctuation characters. Every string in this class uses only
     * lowercase words joined by underscores. A path with uppercase letters or spaces would make
     * fromNamespaceAndPath throw during class initialization, which would abort registration of
     * every later entry.
     */
    public static final RegistrySupplier<ExcaliburMorganSwordOfPromisedVictorySkill> EXCALIBUR_MORGAN_SWORD_OF_PROMISED_VICTORY =
            register("excalibur_morgan_sword_of_promised_victory", ExcaliburMorganSwordOfPromisedVictorySkill::new);

    public static final RegistrySupplier<ThreeLineFormationSkill> THREE_LINE_FORMATION =
            register("three_line_formation", ThreeLineFormationSkill::new);
    public static final RegistrySupplier<PapiyasSkill> PAPIYAS =
            register("papiyas", PapiyasSkill::new);

    public static final RegistrySupplier<ManjusakaSkill> MANJUSAKA =
            register("manjusaka", ManjusakaSkill::new);

    public static final RegistrySupplier<RequiemForDeathSkill> REQUIEM_FOR_DEATH =
            register("requiem_for_death", RequiemForDeathSkill::new);

    public static final RegistrySupplier<UsumidoriSkill> USUMIDORI =
            register("usumidori", UsumidoriSkill::new);
    public static final RegistrySupplier<WanderingTalesOfShanaOhSkill> WANDERING_TALES_OF_SHANA_OH =
            register("wandering_tales_of_shana_oh", WanderingTalesOfShanaOhSkill::new);
    public static final RegistrySupplier<MyRedMeadSkill> MY_RED_MEAD =
            register("my_red_mead", MyRedMeadSkill::new);
    public static final RegistrySupplier<ConchobarPrecognitionSkill> CONCHOBAR_PRECOGNITION =
            register("conchobar_precognition", ConchobarPrecognitionSkill::new);
    public static final RegistrySupplier<FergusRainbowSwordSkill> FERGUS_RAINBOW_SWORD =
            register("fergus_rainbow_sword", FergusRainbowSwordSkill::new);
    /**
     * The generic parameter on each constant ties the field to its concrete class. get() on
     * MELAMMU_DINGIR therefore yields a MelammuDingirSkill without a cast, while the list only
     * sees it as a ManasSkill.
     */
    public static final RegistrySupplier<MelammuDingirSkill> MELAMMU_DINGIR =
            register("melammu_dingir", MelammuDingirSkill::new);

    public static final RegistrySupplier<KingsEnkiduSkill> KINGS_ENKIDU =
            register("kings_enkidu", KingsEnkiduSkill::new);
    public static final RegistrySupplier<EaSkill> EA =
            register("ea", EaSkill::new);
    public static final RegistrySupplier<KingsEnumaElishSkill> KINGS_ENUMA_ELISH =
            register("kings_enuma_elish", KingsEnumaElishSkill::new);
    public static final RegistrySupplier<GateOfBabylonSkill> GATE_OF_BABYLON =
            register("gate_of_babylon", GateOfBabylonSkill::new);
    public static final RegistrySupplier<ShaNaqbaImuruSkill> SHA_NAQBA_IMURU =
            register("sha_naqba_imuru", ShaNaqbaImuruSkill::new);

    public static final RegistrySupplier<AgeOfBabylonSkill> AGE_OF_BABYLON =
            register("age_of_babylon", AgeOfBabylonSkill::new);
    public static final RegistrySupplier<EnumaElishSkill> ENUMA_ELISH =
            register("enuma_elish", EnumaElishSkill::new);

    public static final RegistrySupplier<ChariotMyLoveSkill> CHARIOT_MY_LOVE =
            register("chariot_my_love", ChariotMyLoveSkill::new);
    public static final RegistrySupplier<MotherOfTheNamelessWarriorSkill> MOTHER_OF_THE_NAMELESS_WARRIOR =
            register("mother_of_the_nameless_warrior", MotherOfTheNamelessWarriorSkill::new);

    public static final RegistrySupplier<FlucticulusDianaSkill> FLUCTICULUS_DIANA =
            register("flucticulus_diana", FlucticulusDianaSkill::new);

    public static final RegistrySupplier<BreakerGorgonSkill> BREAKER_GORGON =
            register("breaker_gorgon", BreakerGorgonSkill::new);
    public static final RegistrySupplier<DarkTempleSkill> DARK_TEMPLE =
            register("dark_temple", DarkTempleSkill::new);
    public static final RegistrySupplier<BloodFortAndromedaSkill> BLOOD_FORT_ANDROMEDA =
            register("blood_fort_andromeda", BloodFortAndromedaSkill::new);
    public static final RegistrySupplier<BellerophonSkill> BELLEROPHON =
            register("bellerophon", BellerophonSkill::new);
    public static final RegistrySupplier<BridleOfChivalrySkill> BRIDLE_OF_CHIVALRY =
            register("bridle_of_chivalry", BridleOfChivalrySkill::new);

    public static final RegistrySupplier<KavachaAndKundalaSkill> KAVACHA_AND_KUNDALA =
            register("kavacha_and_kundala", KavachaAndKundalaSkill::new);
    public static final RegistrySupplier<VasaviShaktiSkill> VASAVI_SHAKTI =
            register("vasavi_shakti", VasaviShaktiSkill::new);
    public static final RegistrySupplier<BrahmastraSkill> BRAHMASTRA =
            register("brahmastra", BrahmastraSkill::new);
    /**
     * The field name, the path "vasavi_shakti_abide_to_death" and the class AbideToDeathSkill
     * don't match word for word. Anything looking this skill up by id must use the path string,
     * not the field name.
     */
    public static final RegistrySupplier<AbideToDeathSkill> VASAVI_SHAKTI_ABIDE_TO_DEATH =
            register("vasavi_shakti_abide_to_death", AbideToDeathSkill::new);

    public static final RegistrySupplier<DimensionOfSteamSkill> DIMENSION_OF_STEAM =
            register("dimension_of_steam", DimensionOfSteamSkill::new);

    public static final RegistrySupplier<AestusDomusAureaSkill> AESTUS_DOMUS_AUREA =
            register("aestus_domus_aurea", AestusDomusAureaSkill::new);
    public static final RegistrySupplier<LaudatumDomusIllustrisSkill> LAUDATUM_DOMUS_ILLUSTRIS =
            register("laudatum_domus_illustris", LaudatumDomusIllustrisSkill::new);
    public static final RegistrySupplier<BabalonDomusAureaSkill> BABALON_DOMUS_AUREA =
            register("babalon_domus_aurea", BabalonDomusAureaSkill::new);

    /**
     * Here the field and path say "eightfold_blessings" while the instance is an AmaterasuSkill.
     * The class name has no effect on the registry id.
     */
    public static final RegistrySupplier<AmaterasuSkill> EIGHTFOLD_BLESSINGS =
            register("eightfold_blessings", AmaterasuSkill::new);

    public static final RegistrySupplier<OlifantSkill> OLIFANT =
            register("olifant", OlifantSkill::new);
    /**
     * The path keeps the "roland_" prefix, so the id is fate_tensura_addon:roland_durandal, not a
     * bare "durandal".
     */
    public static final RegistrySupplier<DurandalSkill> ROLAND_DURANDAL =
            register("roland_durandal", DurandalSkill::new);
    public static final RegistrySupplier<SecretOfDurandalSkill> SECRET_OF_DURANDAL =
            register("secret_of_durandal", SecretOfDurandalSkill::new);
    public static final RegistrySupplier<GreatGrudgeSkill> GREAT_GRUDGE_OF_RASHOUMON =
            register("great_grudge_of_rashoumon", GreatGrudgeSkill::new);
    public static final RegistrySupplier<GreatFlameSkill> GREAT_FLAME_OF_MOUNT_OOE =
            register("great_flame_of_mount_ooe", GreatFlameSkill::new);

    public static final RegistrySupplier<ZabaniyaSkill> ZABANIYA =
            register("zabaniya", ZabaniyaSkill::new);
    /**
     * ZABANIYA above and this entry take their classes from different packages (hassan and
     * serenity) despite the shared prefix. They are unrelated registry entries that merely sit
     * next to each other in declaration order.
     */
    public static final RegistrySupplier<PoisonBodySkill> ZABANIYA_POISON_BODY =
            register("zabaniya_poison_body", PoisonBodySkill::new);
    public static final RegistrySupplier<HetGeleHuisSkill> HET_GELE_HUIS =
            register("het_gele_huis", HetGeleHuisSkill::new);
    public static final RegistrySupplier<DeSterrennachtSkill> DE_STERRENNACHT =
            register("de_sterrennacht", DeSterrennachtSkill::new);

    public static final RegistrySupplier<SwordOfParacelsusSkill> SWORD_OF_PARACELSUS =
            register("sword_of_paracelsus", SwordOfParacelsusSkill::new);

    public static final RegistrySupplier<UnlimitedBladeWorksSkill> UNLIMITED_BLADE_WORKS =
            register("unlimited_blade_works", UnlimitedBladeWorksSkill::new);

    public static final RegistrySupplier<MysteryBisectionSkill> MYSTERY_BISECTION =
            register("mystery_bisection", MysteryBisectionSkill::new);
    public static final RegistrySupplier<ChronosRoseSkill> CHRONOS_ROSE =
            register("chronos_rose", ChronosRoseSkill::new);

    public static final RegistrySupplier<DazzlingCastleSkill> DAZZLING_CASTLE_OF_THE_SUN =
            register("dazzling_castle_of_the_sun", DazzlingCastleSkill::new);

    /**
     * A third class from yet another package, hundredface, is registered under a zabaniya-prefixed
     * path. Membership checks treat it exactly like the other two, with no grouping by prefix.
     */
    public static final RegistrySupplier<ZabaniyaIllusionSkill> ZABANIYA_DELUSIONAL_ILLUSION =
            register("zabaniya_delusional_illusion", ZabaniyaIllusionSkill::new);

    public static final RegistrySupplier<NezumiJodoSkill> NEZUMI_JODO =
            register("nezumi_jodo", NezumiJodoSkill::new);
    public static final RegistrySupplier<MalletOfGoodFortuneSkill> MALLET_OF_GOOD_FORTUNE =
            register("mallet_of_good_fortune", MalletOfGoodFortuneSkill::new);

    public static final RegistrySupplier<ThermopylaeSkill> THERMOPYLAE_ENOMOTIA =
            register("thermopylae_enomotia", ThermopylaeSkill::new);

    public static final RegistrySupplier<OryouSkill> ORYOU =
            register("oryou", OryouSkill::new);
    public static final RegistrySupplier<SoaringDragonSkill> LIKE_A_SOARING_DRAGON =
            register("like_a_soaring_dragon", SoaringDragonSkill::new);

    /**
     * The path is longer than the field name: the registered id is
     * fate_tensura_addon:phantasmal_music_of_the_painful_lament, while code in this project refers
     * to it as PAINFUL_LAMENT.
     */
    public static final RegistrySupplier<PainfulLamentSkill> PAINFUL_LAMENT =
            register("phantasmal_music_of_the_painful_lament", PainfulLamentSkill::new);
    public static final RegistrySupplier<FailnaughtSkill> FAILNAUGHT =
            register("failnaught", FailnaughtSkill::new);
    public static final RegistrySupplier<BlackDogGalatineSkill> BLACK_DOG_GALATINE =
            register("black_dog_galatine", BlackDogGalatineSkill::new);

    /**
     * The field is FAIRY_SWORD_GALATINE but the path is "fairy_galatine". BLACK_DOG_GALATINE just
     * above and EXCALIBUR_GALATINE further down are separate classes and separate ids.
     */
    public static final RegistrySupplier<FairyGalatineSkill> FAIRY_SWORD_GALATINE =
            register("fairy_galatine", FairyGalatineSkill::new);

    /**
     * Only this entry and AZRAEL_NP use dedicated classes among the Azrael-package entries. The
     * next two share one class and are told apart only by their constructor arguments.
     */
    public static final RegistrySupplier<AzraelSwordSkill> AZRAEL_SWORD =
            register("azrael_sword", AzraelSwordSkill::new);
    /**
     * A lambda replaces a constructor reference here because AzraelItemSkill takes arguments. The
     * path literal appears twice, once as the registry path and once as the first constructor
     * argument. AzraelItems.SHIELD_OF_FATE is read inside the lambda, so it is evaluated only when
     * the registry invokes the supplier, not while this class initializes.
     */
    public static final RegistrySupplier<AzraelItemSkill> SHIELD_OF_FATE =
            register("shield_of_fate", () -> new AzraelItemSkill("shield_of_fate", AzraelItems.SHIELD_OF_FATE));
    /**
     * Same pattern as SHIELD_OF_FATE. This is a second, distinct AzraelItemSkill instance under
     * its own id, and isNoblePhantasm recognises the two separately because comparison is by
     * object identity.
     */
    public static final RegistrySupplier<AzraelItemSkill> BOOK_OF_DEATH =
            register("book_of_death", () -> new AzraelItemSkill("book_of_death", AzraelItems.BOOK_OF_DEATH));
    public static final RegistrySupplier<MalakAlMawtSkill> MALAK_AL_MAWT =
            register("malak_al_mawt", MalakAlMawtSkill::new);
    public static final RegistrySupplier<AzraelNpSkill> AZRAEL_NP =
            register("azrael_np", AzraelNpSkill::new);

    public static final RegistrySupplier<SiZabaniyaSkill> SI_ZABANIYA =
            register("si_zabaniya", SiZabaniyaSkill::new);

    public static final RegistrySupplier<FetchFailnaughtSkill> FETCH_FAILNAUGHT =
            register("fetch_failnaught", FetchFailnaughtSkill::new);
    public static final RegistrySupplier<LamentingMusicSkill> LAMENTING_MUSIC =
            register("lamenting_music", LamentingMusicSkill::new);

    public static final RegistrySupplier<InnocenceArondightSkill> INNOCENCE_ARONDIGHT =
            register("innocence_arondight", InnocenceArondightSkill::new);
    public static final RegistrySupplier<NowUnknownSkill> NOW_UNKNOWN =
            register("now_unknown", NowUnknownSkill::new);
    public static final RegistrySupplier<AlbionSkill> HOLLOW_HEART_ALBION =
            register("hollow_heart_albion", AlbionSkill::new);

    public static final RegistrySupplier<WheelOfTimeSkill> WHEEL_OF_TIME =
            register("wheel_of_time", WheelOfTimeSkill::new);
    public static final RegistrySupplier<StaffOfSelectionSkill> STAFF_OF_SELECTION =
            register("staff_of_selection", StaffOfSelectionSkill::new);

    public static final RegistrySupplier<AroundCaliburnSkill> AROUND_CALIBURN =
            register("around_caliburn", AroundCaliburnSkill::new);
    public static final RegistrySupplier<RoadlessCamelotSkill> ROADLESS_CAMELOT =
            register("roadless_camelot", RoadlessCamelotSkill::new);
    public static final RegistrySupplier<RoundOfAvalonSkill> ROUND_OF_AVALON =
            register("round_of_avalon", RoundOfAvalonSkill::new);
    /**
     * The registered path is "shadow_treading_carnwennan", so the id carries a prefix that the
     * field name CARNWENNAN drops.
     */
    public static final RegistrySupplier<CarnwennanSkill> CARNWENNAN =
            register("shadow_treading_carnwennan", CarnwennanSkill::new);

    /**
     * GAE_BOLG and GAE_BOLG_ALTER share the class GaeBolgSkill and differ only in the boolean
     * passed to its constructor. Each lambda creates its own instance, so the two ids map to two
     * different objects. An instanceof GaeBolgSkill test cannot tell them apart, but the identity
     * check in isNoblePhantasm can.
     */
    public static final RegistrySupplier<GaeBolgSkill> GAE_BOLG =
            register("gae_bolg", () -> new GaeBolgSkill(false));
    public static final RegistrySupplier<GaeBolgSkill> GAE_BOLG_ALTER =
            register("gae_bolg_alter", () -> new GaeBolgSkill(true));
    /**
     * The same pairing is repeated for GaeBolgThrustSkill, false here and true in
     * GAE_BOLG_CARNAGE. The path "gae_bolg_barbed_spear" is longer than the field name
     * GAE_BOLG_BARBED.
     */
    public static final RegistrySupplier<GaeBolgThrustSkill> GAE_BOLG_BARBED =
            register("gae_bolg_barbed_spear", () -> new GaeBolgThrustSkill(false));
    public static final RegistrySupplier<GaeBolgThrustSkill> GAE_BOLG_CARNAGE =
            register("gae_bolg_carnage", () -> new GaeBolgThrustSkill(true));
    public static final RegistrySupplier<CurruidCoinchennSkill> CURRUID_COINCHENN =
            register("curruid_coinchenn", CurruidCoinchennSkill::new);
    public static final RegistrySupplier<WickerManSkill> WICKER_MAN =
            register("wicker_man", WickerManSkill::new);

    public static final RegistrySupplier<NingenMukotsuSkill> NINGEN_MUKOTSU =
            register("ningen_mukotsu", NingenMukotsuSkill::new);
    /**
     * The path ends in "_device", which the field name TYPE_A_SPIRIT_LIMITER omits. The registered
     * id uses the full path.
     */
    public static final RegistrySupplier<SpiritLimiterSkill> TYPE_A_SPIRIT_LIMITER =
            register("type_a_spirit_limiter_device", SpiritLimiterSkill::new);

    public static final RegistrySupplier<KurokumoSkill> KUROKUMO =
            register("kurokumo", KurokumoSkill::new);
    public static final RegistrySupplier<FurinkazanSkill> FURINKAZAN =
            register("furinkazan", FurinkazanSkill::new);

    public static final RegistrySupplier<CoatOfOathsSkill> COAT_OF_OATHS =
            register("coat_of_oaths", CoatOfOathsSkill::new);
    public static final RegistrySupplier<MumyouSandanzukiSkill> MUMYOU_SANDANZUKI =
            register("mumyou_sandanzuki", MumyouSandanzukiSkill::new);
    public static final RegistrySupplier<OkitaKatanasSkill> OKITA_KATANAS =
            register("okita_katanas", OkitaKatanasSkill::new);

    /**
     * The field name starts with EXCALIBUR_, but the class GalatineSkill comes from the gawain
     * package and has no link to the altria-package Excalibur entries declared earlier.
     */
    public static final RegistrySupplier<GalatineSkill> EXCALIBUR_GALATINE =
            register("excalibur_galatine", GalatineSkill::new);
    public static final RegistrySupplier<SwordOfRevolvingVictorySkill> SWORD_OF_REVOLVING_VICTORY =
            register("sword_of_revolving_victory", SwordOfRevolvingVictorySkill::new);

    public static final RegistrySupplier<AgniGandivaSkill> AGNI_GANDIVA =
            register("agni_gandiva", AgniGandivaSkill::new);
    public static final RegistrySupplier<PashupataSkill> PASHUPATA =
            register("pashupata", PashupataSkill::new);
    public static final RegistrySupplier<MahapralayaSkill> MAHAPRALAYA =
            register("mahapralaya", MahapralayaSkill::new);
    /**
     * Last registration. A new skill must be added as another static field initialized through
     * register, placed anywhere after the list declaration, for isNoblePhantasm to recognise it. A
     * skill registered directly on SkillRegistry.SKILLS elsewhere never enters the list and always
     * tests false.
     */
    public static final RegistrySupplier<AgniGandivaRoarSkill> AGNI_GANDIVA_ROAR =
            register("agni_gandiva_roar", AgniGandivaRoarSkill::new);

    /**
     * Shared helper behind every constant. It forwards the namespaced id and the supplier to the
     * registry and records the result. It is private and is called only from the field
     * initializers above, so the list changes only during this class's static initialization and
     * is read-only afterwards.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        // Passes the supplier straight through without calling it, so construction of the skill
        // object is left to the registry. The namespace is fixed at "fate_tensura_addon"; for
        // example, register("ea", ...) produces the id fate_tensura_addon:ea.
        RegistrySupplier<E> entry = SkillRegistry.SKILLS
                .register(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name), supplier);
        // The list is appended only after the registry call returns. If fromNamespaceAndPath or
        // the registry throws, nothing is added for that name, and class initialization stops
        // there.
        ALL.add(entry);
        // The caller receives the same RegistrySupplier object that was stored in the list. The
        // field and the list therefore always refer to one shared handle, and resolution happens
        // once for both.
        return entry;
    }

    /**
     * Returns true only when the argument is the exact instance that one of this class's registry
     * entries currently holds. A freshly constructed object of the same class, such as another new
     * ExcaliburSkill(), returns false because comparison uses ==, not equals or the class. Calling
     * this method also triggers class initialization if it hasn't happened yet.
     */
    public static boolean isNoblePhantasm(ManasSkill skill) {
        // Linear scan in declaration order, so cost grows with the number of constants. A skill
        // near the end, such as AGNI_GANDIVA_ROAR, is found only after every earlier entry has
        // been checked.
        for (RegistrySupplier<? extends ManasSkill> entry : ALL) {
            // isPresent is checked first so that entries the registry has not yet resolved are
            // skipped, not dereferenced. Called before registration completes, the method
            // therefore simply returns false for those skills. The first identity match ends the
            // loop early.
            if (entry.isPresent() && entry.get() == skill) return true;
        }
        // Reached when no resolved entry matched, which covers skills from other mods, unresolved
        // entries and non-registered instances.
        return false;
    }

    /**
     * The empty body does no work itself. Any call causes the JVM to initialize this class once,
     * which runs every register call above in declaration order. Later calls have no further
     * effect, because static initialization happens only once per class loader.
     */
    public static void init() {
    }

}
