/*
 * Registers the addon's intrinsic skills with ManasCore's skill registry and keeps a public
 * RegistrySupplier for each one, plus one list for the ranked concealment variants, so other code
 * can reach a registered skill through a typed handle. Every entry goes through the private
 * register helper. That helper turns a plain path into a ResourceLocation under the
 * "fate_tensura_addon" namespace and passes the skill constructor to SkillRegistry.SKILLS as a
 * Supplier, so this class never builds a skill object itself. All the work runs in the static
 * initializer, in field order, the first time the class is initialized, and init lets startup code
 * force that moment.
 */
package org.cyvitix.fate_tensura_addon.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.AltriaCharismaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.DragonReactorCoreSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.InstinctSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.LadyOfTheLakeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.ManaBurstReverseScaleSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.ManaBurstSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.AltriaItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.AltriaTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.AvalonLeFaeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.BellsOfPilgrimageSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.CaliburnSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.CharismaOfHopeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.FairyEyesSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.HolySwordCreationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.ProtectionOfTheLakeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.AntiEvilSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ArjunaManaBurstFlameSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ClairvoyanceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.LamplightOfTheSoulSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.AngelicBodySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.AzraelBattleContinuationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.AzraelMagicResistanceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.AzraelPassiveSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.AzraelPresenceConcealmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.EveningBellSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.NaturalBodySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.ProtectionOfFateSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.ThirtyBirdsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.UncrownedMartialArtsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.ZaqqumTreeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.BabbageItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.BabbagePassiveSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.ObstinateSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.OverloadSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.BaobhanTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.BlessedSuccessorSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.FairyBloodsuckingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.GrimalkinSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.BarghestMadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightBSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightEXSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FoulWeatherSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.WildRuleSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.CaligulaMadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.GloryOfThePastDaysSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.ImperialArtSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.ImperialItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.ImperialPrivilegeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.ImperialTerritoryCreationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.SadisticConstitutionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaMadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaPassiveSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.GoldenRuleWickedSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.EssenceDrainingNoblewomanSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.FeatheredBeingOfTheXianRealmSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.IncarnatedSpiritSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.PresenceConcealmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.CuBattleContinuationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.CuDisengageSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.CuMadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.HauntedLandTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.MadnessOfTheSpiritSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.PrimordialRuneSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.ProtectionFromArrowsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.DaikokutenDivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.DaikokutenItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.DaikokutenTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.KingdomOfMiceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.MeritoriousServiceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.PropagationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.SentientBenefitSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.ServitudeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaClairvoyanceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.MindsEyeTrueSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.AffectionOfTheHolyGrailSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.MagusKillerSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.ScapegoatSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.PerfectFormSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.PresenceDetectionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.TransfigurationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.BeltOfBertilakSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.GawainPassiveSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.NightlessSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh.FalseItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh.GilgameshPassiveSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh.KingsTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.FairyEyesCSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.GuardianOfTheBrideSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.HabetrotItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.HabetrotRidingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.LuckySpinningSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.QuickSpinningSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.HassanPresenceConcealmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.SelfModificationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.ThrowingDaggerSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.BraverySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.IndomitableSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.MindEyesFakeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface.AllKindOfSpecialisationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface.BattleRetreatSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface.HundredFaceSelfModificationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface.LibraryOfKnowledgeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.DisengageSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.OniKindDemonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.ShapeshiftingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.FlashOfTheSunGodSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KnowledgeOfTheDeprivedSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.ManaBurstFlameSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.UncrownedArmsMasterySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.leonidas.LeonidasBattleContinuationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.leonidas.PrideOfTheRearguardSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.leonidas.WarriorWarCrySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb.AlluringEuphonySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb.GoldenRuleBodySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb.MedbRidingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb.QueenDisciplineSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medusa.MonstrousStrengthSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medusa.MysticEyesOfPetrificationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.DragonHeartSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.EternalArmsMasterySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.MelusineTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.PerryDancerSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.RayHorizonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan.CharismaOfDesireSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan.FromTheEndOfTheWorldSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan.MorganItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan.MorganMadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan.MorganTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan.ProtectionOfTheLakeCSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.BloodsoakedRecklessnessSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.DaredevilWarriorSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.MentalPollutionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.AppreciationOfArtSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.ConcertStageTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.EineKleineNachtmusikSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.ProtectionOfTheMusicGodSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.AureaPoculumSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.AuthorityOfTheBeastSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.FlowerOfEarthSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.IndependentManifestationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.InvictusSpiritusSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.ItemConstructionOddSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.LoveToThePeopleSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.MigraineSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.NegaMessiahSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.NeroTerritoryCreationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.NumberOfTheBeastSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.SevenCrownSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.SevenCrownsOfTheBeastSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.StarsInHeavenSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.ClumsySchemesSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.IntoTheHeavensSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.WarTornFlowerSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobunaga.DemonKingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobunaga.NobunagaTacticSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobunaga.StrategySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobunaga.UnifyingTheNationByForceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.AbsoluteBladeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.ShukuchiSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.WeakConstitutionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus.ElementalSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus.HighSpeedIncantationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus.ParacelsusItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus.ParacelsusTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus.PhilosophersStoneSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.roland.RolandPassiveSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ryouma.EightProposalsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ryouma.HeroOfRestorationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ryouma.OryouDivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ryouma.OryouPassiveSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.DanceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.ShapeshiftSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.CrimsonFlameSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.ShieldlessSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.TakedaRidingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.TakedaTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.TigerOfKaiSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.TamamoPassiveSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.TamamoShapeshiftSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.TamamoTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.AdmonishmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.HarpOfHealingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.ReversalSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.UnblessedBirthSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.WeaknessPoisonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ushiwakamaru.FeatOfTheSwallowSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ushiwakamaru.TenguArtOfWarSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.CurseOfTheSunFlowerSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.ExistenceOutsideTheDomainSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.ImaginaryNumberFineArtsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.LevitationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.ShadowOfLongingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.SoulOfWaterChannelsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.VanGoghInsanitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.VanGoghItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.BattleContinuationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.BloodsuckingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.DemonicDefenderOfTheStateSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.DraculaTactiqueSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.FearsomeImmortalSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.InnocentMonsterSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.MadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.ProtectionOfTheFaithSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.ShapeshifterSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.TactiqueSkill;
import org.cyvitix.fate_tensura_addon.alliance.PactOfAllianceSkill;

/**
 * Holds only static registration handles and is never instantiated. Several skill classes are
 * registered more than once, under different paths and with different constructor arguments, so
 * one class can back several separate registry entries. The field name is only a Java handle. The
 * string passed to register is what forms the registry key, and the two do not always match:
 * MOZART_TERRITORY_CREATION, for example, is keyed "concert_stage".
 */
public class PersonalFateSkill {
    /**
     * Static fields initialize from top to bottom, so entries reach SkillRegistry.SKILLS in the
     * order they are written here. If any register call throws, class initialization fails with
     * ExceptionInInitializerError and later uses of this class fail with NoClassDefFoundError.
     * Every entry written below the failing one then never gets its register call.
     */
    public static final RegistrySupplier<TactiqueSkill> TACTIQUE = register("tactique", TactiqueSkill::new);
    public static final RegistrySupplier<DraculaTactiqueSkill> DRACULA_TACTIQUE = register("dracula_tactique", DraculaTactiqueSkill::new);
    /**
     * BattleContinuationSkill, MadEnhancementSkill and BloodsuckingSkill resolve to the vladiii
     * package through the imports. Same-named classes from other packages further down must be
     * written fully qualified, because Java allows only one single-type import per simple name.
     */
    public static final RegistrySupplier<BattleContinuationSkill> BATTLE_CONTINUATION = register("battle_continuation", BattleContinuationSkill::new);
    /**
     * A constructor reference such as ProtectionOfTheFaithSkill::new matches Supplier only because
     * the class has a no-argument constructor. Entries that need arguments use a lambda instead,
     * as the Altria entries below do.
     */
    public static final RegistrySupplier<ProtectionOfTheFaithSkill> PROTECTION_OF_THE_FAITH = register("protection_of_the_faith",ProtectionOfTheFaithSkill::new);
    public static final RegistrySupplier<DemonicDefenderOfTheStateSkill> DEMONIC_DEFENDER_OF_THE_STATE = register("demonic_defender_of_the_state",DemonicDefenderOfTheStateSkill::new);
    public static final RegistrySupplier<InnocentMonsterSkill> INNOCENT_MONSTER = register("innocent_monster", InnocentMonsterSkill::new);
    public static final RegistrySupplier<MadEnhancementSkill> MAD_ENHANCEMENT = register("mad_enhancement", MadEnhancementSkill::new);
    public static final RegistrySupplier<ShapeshifterSkill> SHAPESHIFTER = register("shapeshifter", ShapeshifterSkill::new);
    public static final RegistrySupplier<BloodsuckingSkill> BLOODSUCKING = register("bloodsucking", BloodsuckingSkill::new);
    public static final RegistrySupplier<FearsomeImmortalSkill> FEARSOME_IMMORTAL = register("fearsome_immortal",FearsomeImmortalSkill::new);
    /**
     * Written fully qualified because the simple name MadEnhancementSkill is already bound to the
     * vladiii import. The path "heracles_mad_enhancement" keeps this key apart from the vladiii
     * entry's "mad_enhancement".
     */
    public static final RegistrySupplier<org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.MadEnhancementSkill> HERACLES_MAD_ENHANCEMENT = register("heracles_mad_enhancement", org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.MadEnhancementSkill::new);
    public static final RegistrySupplier<BraverySkill> BRAVERY = register("bravery", BraverySkill::new);
    public static final RegistrySupplier<MindEyesFakeSkill> MIND_EYES_FAKE = register("mind_eyes_fake", MindEyesFakeSkill::new);
    /**
     * Same name clash as the line above, resolved the same way. The vladiii class owns the
     * unprefixed path "battle_continuation", while this class and the later battle-continuation
     * classes carry a prefix in both their class names and their paths.
     */
    public static final RegistrySupplier<org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.BattleContinuationSkill> HERACLES_BATTLE_CONTINUATION = register("heracles_battle_continuation",org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.BattleContinuationSkill::new);
    public static final RegistrySupplier<IndomitableSkill> INDOMITABLE = register("indomitable", IndomitableSkill::new);
    /**
     * PresenceConcealmentSkill from consortyu is the only presence-concealment class imported
     * under that bare name. The Hassan and Azrael variants have their own class names, so they
     * need no qualification. The "consort_yu_" prefix is in the path only.
     */
    public static final RegistrySupplier<PresenceConcealmentSkill> CONSORT_YU_PRESENCE_CONCEALMENT = register("consort_yu_presence_concealment", PresenceConcealmentSkill::new);
    public static final RegistrySupplier<IncarnatedSpiritSkill> INCARNATED_SPIRIT = register("incarnated_spirit", IncarnatedSpiritSkill::new);
    public static final RegistrySupplier<FeatheredBeingOfTheXianRealmSkill> FEATHERED_BEING_OF_THE_XIAN_REALM = register("feathered_being_of_the_xian_realm", FeatheredBeingOfTheXianRealmSkill::new);
    /**
     * Written fully qualified because BloodsuckingSkill already names the vladiii class imported
     * above. The two are different classes, registered under "bloodsucking" and
     * "consort_yu_bloodsucking".
     */
    public static final RegistrySupplier<org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.BloodsuckingSkill> CONSORT_YU_BLOODSUCKING = register("consort_yu_bloodsucking", org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.BloodsuckingSkill::new);
    public static final RegistrySupplier<EssenceDrainingNoblewomanSkill> ESSENCE_DRAINING_NOBLEWOMAN = register("essence_draining_noblewoman",EssenceDrainingNoblewomanSkill::new);
    /**
     * The Altria entries start here. The first four use constructor references, and the Instinct
     * and Charisma pairs below pass a boolean.
     */
    public static final RegistrySupplier<ManaBurstSkill> MANA_BURST = register("mana_burst", ManaBurstSkill::new);
    public static final RegistrySupplier<DragonReactorCoreSkill> DRAGON_REACTOR_CORE = register("dragon_reactor_core", DragonReactorCoreSkill::new);
    public static final RegistrySupplier<ManaBurstReverseScaleSkill> MANA_BURST_REVERSE_SCALE = register("mana_burst_reverse_scale", ManaBurstReverseScaleSkill::new);
    public static final RegistrySupplier<LadyOfTheLakeSkill> LADY_OF_THE_LAKE = register("lady_of_the_lake", LadyOfTheLakeSkill::new);
    /**
     * InstinctSkill takes a lambda rather than a constructor reference because its constructor
     * needs an argument. The two entries differ only in the boolean they pass, which gives two
     * independent skill objects under separate keys. AltriaCharismaSkill just below follows the
     * same false-then-true pairing, with "_alter" added to the path of the true entry.
     */
    public static final RegistrySupplier<InstinctSkill> ALTRIA_INSTINCT = register("altria_instinct" ,() -> new InstinctSkill(false));
    public static final RegistrySupplier<InstinctSkill> ALTRIA_INSTINCT_ALTER = register("altria_instinct_alter" ,() -> new InstinctSkill(true));
    public static final RegistrySupplier<AltriaCharismaSkill> ALTRIA_CHARISMA = register("altria_charisma", () -> new AltriaCharismaSkill(false));
    public static final RegistrySupplier<AltriaCharismaSkill> ALTRIA_CHARISMA_ALTER = register("altria_charisma_alter", () -> new AltriaCharismaSkill(true));

    /**
     * The nobunaga package's four skills. All use no-argument constructors, so their paths are the
     * only thing that sets them apart in the registry.
     */
    public static final RegistrySupplier<DemonKingSkill> DEMON_KING = register("demon_king", DemonKingSkill::new);
    public static final RegistrySupplier<UnifyingTheNationByForceSkill> UNIFYING_THE_NATION_BY_FORCE = register("unifying_the_nation_by_force", UnifyingTheNationByForceSkill::new);
    public static final RegistrySupplier<StrategySkill> STRATEGY = register("strategy", StrategySkill::new);
    public static final RegistrySupplier<NobunagaTacticSkill> NOBUNAGA_TACTIC = register("nobunaga_tactic",NobunagaTacticSkill::new);

    /**
     * Keyed "concert_stage", not after the field name or the class ConcertStageTerritorySkill. Any
     * code that looks this skill up by id has to use that string.
     */
    public static final RegistrySupplier<ConcertStageTerritorySkill> MOZART_TERRITORY_CREATION = register("concert_stage", ConcertStageTerritorySkill::new);
    /**
     * ProtectionOfTheMusicGodSkill backs both this entry and AMADEUS, and only the boolean
     * differs. The two paths share no prefix, so the link between them shows only through the
     * shared class and constructor.
     */
    public static final RegistrySupplier<ProtectionOfTheMusicGodSkill> PROTECTION_OF_THE_MUSIC_GOD = register("protection_of_the_music_god" ,() -> new ProtectionOfTheMusicGodSkill(false));
    public static final RegistrySupplier<ProtectionOfTheMusicGodSkill> AMADEUS = register("amadeus" ,() -> new ProtectionOfTheMusicGodSkill(true));
    /**
     * AppreciationOfArtSkill follows the same scheme: false under "appreciation_of_art" and true
     * under "melody_of_angel". Each field gets its own instance, because each lambda calls new
     * when the registry runs it.
     */
    public static final RegistrySupplier<AppreciationOfArtSkill> APPRECIATION_OF_ART = register("appreciation_of_art" ,() -> new AppreciationOfArtSkill(false));
    public static final RegistrySupplier<AppreciationOfArtSkill> MELODY_OF_ANGEL = register("melody_of_angel" ,() -> new AppreciationOfArtSkill(true));
    public static final RegistrySupplier<EineKleineNachtmusikSkill> EINE_KLEINE_NACHTMUSIK = register("eine_kleine_nachtmusik", EineKleineNachtmusikSkill::new);

    /**
     * The ushiwakamaru entries. TenguArtOfWarSkill uses its no-argument constructor, and
     * FeatOfTheSwallowSkill is registered twice with a boolean.
     */
    public static final RegistrySupplier<TenguArtOfWarSkill> TENGU_ART_OF_WAR = register("tengu_art_of_war", TenguArtOfWarSkill::new);
    /**
     * FeatOfTheSwallowSkill passes false here and true under "lightning_speed". The true entry's
     * path does not share the class's name.
     */
    public static final RegistrySupplier<FeatOfTheSwallowSkill> FEAT_OF_THE_SWALLOW = register("feat_of_the_swallow" ,() -> new FeatOfTheSwallowSkill(false));
    public static final RegistrySupplier<FeatOfTheSwallowSkill> LIGHTNING_SPEED = register("lightning_speed" ,() -> new FeatOfTheSwallowSkill(true));

    /**
     * The caligula package's entries. ImperialPrivilegeSkill is also registered a second time much
     * further down as IMPERIAL_PRIVILEGE_EX, among the nero entries, using a two-argument
     * constructor.
     */
    public static final RegistrySupplier<CaligulaMadEnhancementSkill> CALIGULA_MAD_ENHANCEMENT = register("caligula_mad_enhancement", CaligulaMadEnhancementSkill::new);
    /**
     * Uses ImperialPrivilegeSkill's no-argument constructor. The class also has a constructor
     * taking a FateClassSkillRank and a boolean, which IMPERIAL_PRIVILEGE_EX uses with
     * FateClassSkillRank.A and true.
     */
    public static final RegistrySupplier<ImperialPrivilegeSkill> IMPERIAL_PRIVILEGE = register("imperial_privilege", ImperialPrivilegeSkill::new);
    public static final RegistrySupplier<SadisticConstitutionSkill> SADISTIC_CONSTITUTION = register("sadistic_constitution", SadisticConstitutionSkill::new);
    public static final RegistrySupplier<GloryOfThePastDaysSkill> GLORY_OF_THE_PAST_DAYS = register("glory_of_the_past_days", GloryOfThePastDaysSkill::new);
    public static final RegistrySupplier<ImperialArtSkill> IMPERIAL_ART = register("imperial_art", ImperialArtSkill::new);
    public static final RegistrySupplier<ImperialItemConstructionSkill> IMPERIAL_ITEM_CONSTRUCTION = register("imperial_item_construction", ImperialItemConstructionSkill::new);
    public static final RegistrySupplier<ImperialTerritoryCreationSkill> IMPERIAL_TERRITORY_CREATION = register("imperial_territory_creation", ImperialTerritoryCreationSkill::new);
    /**
     * From the medusa package. MonstrousStrengthSkill passes false here and true under
     * "monstrous_snake_transformation". The statement wraps over two lines only for width.
     */
    public static final RegistrySupplier<MonstrousStrengthSkill> MONSTROUS_STRENGTH =
            register("monstrous_strength", () -> new MonstrousStrengthSkill(false));
    public static final RegistrySupplier<MonstrousStrengthSkill> MONSTROUS_SNAKE_TRANSFORMATION =
            register("monstrous_snake_transformation", () -> new MonstrousStrengthSkill(true));
    public static final RegistrySupplier<MysticEyesOfPetrificationSkill> MYSTIC_EYES_OF_PETRIFICATION =
            register("mystic_eyes_of_petrification", MysticEyesOfPetrificationSkill::new);
    /**
     * The karna package's entries, all built with no-argument constructors.
     * ARJUNA_MANA_BURST_FLAME near the end uses a different class, ArjunaManaBurstFlameSkill, and
     * its path carries an "arjuna_" prefix to stay distinct from "mana_burst_flame".
     */
    public static final RegistrySupplier<ManaBurstFlameSkill> MANA_BURST_FLAME = register("mana_burst_flame", ManaBurstFlameSkill::new);
    public static final RegistrySupplier<FlashOfTheSunGodSkill> FLASH_OF_THE_SUN_GOD = register("flash_of_the_sun_god", FlashOfTheSunGodSkill::new);
    public static final RegistrySupplier<KnowledgeOfTheDeprivedSkill> KNOWLEDGE_OF_THE_DEPRIVED = register("knowledge_of_the_deprived", KnowledgeOfTheDeprivedSkill::new);
    public static final RegistrySupplier<UncrownedArmsMasterySkill> UNCROWNED_ARMS_MASTERY = register("uncrowned_arms_mastery", UncrownedArmsMasterySkill::new);

    /**
     * The babbage entries. One class per item construction and per obstinacy skill, while
     * BabbagePassiveSkill and OverloadSkill are each registered twice.
     */
    public static final RegistrySupplier<BabbageItemConstructionSkill> BABBAGE_ITEM_CONSTRUCTION =
            register("babbage_item_construction", BabbageItemConstructionSkill::new);
    public static final RegistrySupplier<ObstinateSkill> OBSTINATE = register("obstinate", ObstinateSkill::new);
    /**
     * BabbagePassiveSkill receives its own registry path as a string, so the path appears twice in
     * this statement: once for the key and once for the constructor. Renaming one without the
     * other leaves them different. TamamoPassiveSkill, OryouPassiveSkill, GawainPassiveSkill,
     * ChachaPassiveSkill, RolandPassiveSkill, GilgameshPassiveSkill and AzraelPassiveSkill below
     * follow the same pattern, with the string equal to the path in each shown case.
     */
    public static final RegistrySupplier<BabbagePassiveSkill> MECHANISED_ARMOR = register("mechanised_armor",
            () -> new BabbagePassiveSkill("mechanised_armor"));
    /**
     * Same class as MECHANISED_ARMOR. Only the string argument and the key differ, so both entries
     * are separate instances of BabbagePassiveSkill.
     */
    public static final RegistrySupplier<BabbagePassiveSkill> SINGLE_MINDEDNESS = register("single_mindedness",
            () -> new BabbagePassiveSkill("single_mindedness"));
    /**
     * OverloadSkill passes false here and true under "steam_engine_output_increase".
     */
    public static final RegistrySupplier<OverloadSkill> OVERLOAD = register("overload", () -> new OverloadSkill(false));
    public static final RegistrySupplier<OverloadSkill> STEAM_ENGINE_OUTPUT_INCREASE =
            register("steam_engine_output_increase", () -> new OverloadSkill(true));

    /**
     * HassanPresenceConcealmentSkill is built here with its no-argument constructor and five more
     * times by concealmentRanks with an int rank. This rank-less entry is registered first because
     * its field comes before HUNDRED_FACE_CONCEALMENT.
     */
    public static final RegistrySupplier<HassanPresenceConcealmentSkill> HASSAN_PRESENCE_CONCEALMENT = register("hassan_presence_concealment", HassanPresenceConcealmentSkill::new);
    /**
     * Filled during static initialization by calling concealmentRanks, so its five registrations
     * happen at this point in field order: right after HASSAN_PRESENCE_CONCEALMENT and before
     * THROWING_DAGGER. The list index equals the rank passed to the skill, so index 0 is the "e"
     * entry with rank 0 and index 4 is the "a" entry with rank 4. The final modifier fixes only
     * the reference. The ArrayList itself stays modifiable, so the index-to-rank match holds only
     * while no code reorders it.
     */
    public static final List<RegistrySupplier<HassanPresenceConcealmentSkill>> HUNDRED_FACE_CONCEALMENT = concealmentRanks();

    /**
     * Builds one registry entry per rank letter by appending each letter to a shared path prefix.
     * It is called from a field initializer and can sit below that field in the source, because
     * method declarations are not bound by field initialization order. It touches only register
     * and its own locals, so no static field of this class needs to be set before it runs.
     */
    private static List<RegistrySupplier<HassanPresenceConcealmentSkill>> concealmentRanks() {
        // The letter's position in this array, not the letter itself, decides the rank passed. For
        // example, "c" is at index 2, so "hundred_face_presence_concealment_c" gets rank 2.
        // Inserting or reordering letters would shift the ranks of every later letter.
        final String[] keys = {"e", "d", "c", "b", "a"};
        final List<RegistrySupplier<HassanPresenceConcealmentSkill>> out = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            // A lambda may capture only effectively final locals, and i changes on every pass, so
            // each pass copies its value into rank. Each supplier keeps the rank of its own pass,
            // from 0 for "e" to 4 for "a", even if the registry calls it after the loop has
            // finished.
            final int rank = i;
            // Each handle is appended in keys order, which is what makes the list index agree with
            // the rank captured by the supplier.
            out.add(register("hundred_face_presence_concealment_" + keys[i],
                    () -> new HassanPresenceConcealmentSkill(rank)));
        }
        // Returns five handles in total, one per letter in keys. An empty keys array would return
        // an empty list and register nothing.
        return out;
    }

    /**
     * ThrowingDaggerSkill is registered four times. Here and at THROWING_RETRIEVAL it takes a
     * boolean (false and true). At THROWING_DAGGER_C and POISONED_BLADE it takes a
     * ThrowingDaggerSkill.Kind value. So the class offers at least these two constructor forms,
     * and changing either one affects entries spread across the file.
     */
    public static final RegistrySupplier<ThrowingDaggerSkill> THROWING_DAGGER =
            register("throwing_dagger", () -> new ThrowingDaggerSkill(false));
    /**
     * PactOfAllianceSkill comes from the alliance package rather than an intrinsic skill package,
     * but it goes through the same helper and namespace. Register's generic bound requires it to
     * be a ManasSkill for this line to compile.
     */
    public static final RegistrySupplier<PactOfAllianceSkill> PACT_OF_ALLIANCE = register(
            "pact_of_alliance",PactOfAllianceSkill::new);
    /**
     * The tamamo entries. TamamoPassiveSkill backs both CURSED_ART and CURSED_LAYER, with the
     * other three tamamo classes registered in between.
     */
    public static final RegistrySupplier<TamamoTerritorySkill> TAMAMO_TERRITORY_CREATION =
            register("tamamo_territory_creation",TamamoTerritorySkill::new);
    /**
     * The string passed to TamamoPassiveSkill is the same as the registry path, the same pattern
     * as the Babbage passives.
     */
    public static final RegistrySupplier<TamamoPassiveSkill> CURSED_ART =
            register("cursed_art", () -> new TamamoPassiveSkill("cursed_art"));
    public static final RegistrySupplier<TamamoShapeshiftSkill> TAMAMO_SHAPESHIFT = register("tamamo_shapeshift", TamamoShapeshiftSkill::new);
    public static final RegistrySupplier<FoxWeddingSkill> FOX_WEDDING = register("fox_wedding", FoxWeddingSkill::new);
    public static final RegistrySupplier<TamamoPassiveSkill> CURSED_LAYER =
            register("cursed_layer", () -> new TamamoPassiveSkill("cursed_layer"));

    /**
     * The paracelsus entries. All five use no-argument constructors, and their fields run in one
     * block.
     */
    public static final RegistrySupplier<ParacelsusTerritorySkill> PARACELSUS_TERRITORY_CREATION = register("paracelsus_territory_creation", ParacelsusTerritorySkill::new);
    public static final RegistrySupplier<ParacelsusItemConstructionSkill> PARACELSUS_ITEM_CONSTRUCTION = register("paracelsus_item_construction", ParacelsusItemConstructionSkill::new);
    public static final RegistrySupplier<HighSpeedIncantationSkill> HIGH_SPEED_INCANTATION = register("high_speed_incantation", HighSpeedIncantationSkill::new);
    /**
     * Keyed "paracelsus_elemental" while the field is named ELEMENTAL. The prefix exists only in
     * the path, so id-based lookups must include it.
     */
    public static final RegistrySupplier<ElementalSkill> ELEMENTAL = register("paracelsus_elemental", ElementalSkill::new);
    public static final RegistrySupplier<PhilosophersStoneSkill> PHILOSOPHERS_STONE = register("philosophers_stone", PhilosophersStoneSkill::new);
    /**
     * Start of the leonidas entries.
     */
    public static final RegistrySupplier<PrideOfTheRearguardSkill> PRIDE_OF_THE_REARGUARD = register("pride_of_the_rearguard", PrideOfTheRearguardSkill::new);
    /**
     * LeonidasBattleContinuationSkill passes false here and true under "defiance_of_the_300". Its
     * class name keeps it apart from the other battle-continuation classes imported into this
     * file.
     */
    public static final RegistrySupplier<LeonidasBattleContinuationSkill> LEONIDAS_BATTLE_CONTINUATION =
            register("leonidas_battle_continuation", () -> new LeonidasBattleContinuationSkill(false));
    public static final RegistrySupplier<LeonidasBattleContinuationSkill> DEFIANCE_OF_THE_300 =
            register("defiance_of_the_300", () -> new LeonidasBattleContinuationSkill(true));
    public static final RegistrySupplier<WarriorWarCrySkill> WARRIOR_WAR_CRY =
            register("warrior_war_cry", WarriorWarCrySkill::new);

    /**
     * The ryouma package's entries. OryouPassiveSkill is registered twice with a path string, and
     * the rest use no-argument constructors.
     */
    public static final RegistrySupplier<OryouDivinitySkill> ORYOU_DIVINITY = register("oryou_divinity", OryouDivinitySkill::new);
    public static final RegistrySupplier<HeroOfRestorationSkill> HERO_OF_THE_RESTORATION = register("hero_of_the_restoration", HeroOfRestorationSkill::new);
    /**
     * OryouPassiveSkill gets a string equal to its path. RYOUMA_RAMPAGE below uses the same class
     * with "ryouma_rampage".
     */
    public static final RegistrySupplier<OryouPassiveSkill> ORYOU_MONSTROUS_STRENGTH = register("oryou_monstrous_strength",
            () -> new OryouPassiveSkill("oryou_monstrous_strength"));
    public static final RegistrySupplier<EightProposalsSkill> EIGHT_PROPOSALS = register("eight_proposals", EightProposalsSkill::new);
    public static final RegistrySupplier<OryouPassiveSkill> RYOUMA_RAMPAGE = register("ryouma_rampage",
            () -> new OryouPassiveSkill("ryouma_rampage"));
    /**
     * GawainPassiveSkill is registered here and again as NUMERAL_OF_THE_SAINT_B among the barghest
     * entries, each time with its own path as the argument.
     */
    public static final RegistrySupplier<GawainPassiveSkill> NUMERAL_OF_THE_SAINT = register("numeral_of_the_saint",
            () -> new GawainPassiveSkill("numeral_of_the_saint"));
    public static final RegistrySupplier<BeltOfBertilakSkill> BELT_OF_BERTILAK = register("belt_of_bertilak", BeltOfBertilakSkill::new);
    public static final RegistrySupplier<NightlessSkill> NIGHTLESS = register("nightless", NightlessSkill::new);

    /**
     * The daikokuten entries. Each uses a constructor reference, so each of these classes needs a
     * no-argument constructor. TO_BENEFIT_ALL_SENTIENT_BEINGS is the one whose path and field name
     * do not follow its class name, SentientBenefitSkill.
     */
    public static final RegistrySupplier<DaikokutenItemConstructionSkill> DAIKOKUTEN_ITEM_CONSTRUCTION =
            register("daikokuten_item_construction", DaikokutenItemConstructionSkill::new);
    public static final RegistrySupplier<DaikokutenTerritorySkill> DAIKOKUTEN_TERRITORY_CREATION =
            register("daikokuten_territory_creation", DaikokutenTerritorySkill::new);
    public static final RegistrySupplier<DaikokutenDivinitySkill> DAIKOKUTEN_DIVINITY =
            register("daikokuten_divinity", DaikokutenDivinitySkill::new);
    public static final RegistrySupplier<PropagationSkill> PROPAGATION =
            register("propagation", PropagationSkill::new);
    public static final RegistrySupplier<KingdomOfMiceSkill> KINGDOM_OF_MICE =
            register("kingdom_of_mice", KingdomOfMiceSkill::new);
    public static final RegistrySupplier<MeritoriousServiceSkill> MERITORIOUS_SERVICE =
            register("meritorious_service", MeritoriousServiceSkill::new);
    public static final RegistrySupplier<ServitudeSkill> SERVITUDE =
            register("servitude", ServitudeSkill::new);
    /**
     * Keyed "to_benefit_all_sentient_beings". The class is SentientBenefitSkill.
     */
    public static final RegistrySupplier<SentientBenefitSkill> TO_BENEFIT_ALL_SENTIENT_BEINGS =
            register("to_benefit_all_sentient_beings", SentientBenefitSkill::new);

    /**
     * The nobukatsu entries. WarTornFlowerSkill, from the same package, is registered much further
     * down beside the okita entries, so grouping by package in this file is loose and registration
     * order follows text position only.
     */
    public static final RegistrySupplier<ClumsySchemesSkill> CLUMSY_SCHEMES = register("clumsy_schemes", ClumsySchemesSkill::new);
    public static final RegistrySupplier<IntoTheHeavensSkill> INTO_THE_HEAVENS = register("into_the_heavens", IntoTheHeavensSkill::new);

    /**
     * HarpOfHealingSkill passes false here and true under "in_sonorous_praise_of_love". That path
     * is longer than the field name SONOROUS_PRAISE.
     */
    public static final RegistrySupplier<HarpOfHealingSkill> HARP_OF_HEALING = register("harp_of_healing", () -> new HarpOfHealingSkill(false));
    public static final RegistrySupplier<HarpOfHealingSkill> SONOROUS_PRAISE = register("in_sonorous_praise_of_love", () -> new HarpOfHealingSkill(true));
    public static final RegistrySupplier<UnblessedBirthSkill> UNBLESSED_BIRTH = register("unblessed_birth", UnblessedBirthSkill::new);
    /**
     * Keyed "admonishment_to_the_king_of_knights". The field name ADMONISHMENT keeps only the
     * first word.
     */
    public static final RegistrySupplier<AdmonishmentSkill> ADMONISHMENT = register("admonishment_to_the_king_of_knights", AdmonishmentSkill::new);
    public static final RegistrySupplier<ReversalSkill> REVERSAL = register("reversal", ReversalSkill::new);
    public static final RegistrySupplier<WeaknessPoisonSkill> WEAKNESS_POISON = register("weakness_poison", WeaknessPoisonSkill::new);

    /**
     * The barghest entries. FairyKnightBSkill and FairyKnightEXSkill from the same package are
     * registered later as separate classes, each under its own path.
     */
    public static final RegistrySupplier<BarghestMadEnhancementSkill> BARGHEST_MAD_ENHANCEMENT =
            register("barghest_mad_enhancement", BarghestMadEnhancementSkill::new);
    /**
     * Reuses GawainPassiveSkill from the gawain package for a barghest entry. The "_b" suffix
     * appears both in the path and in the string argument.
     */
    public static final RegistrySupplier<GawainPassiveSkill> NUMERAL_OF_THE_SAINT_B = register("numeral_of_the_saint_b", () -> new GawainPassiveSkill("numeral_of_the_saint_b"));
    public static final RegistrySupplier<WildRuleSkill> WILD_RULE = register("wild_rule", WildRuleSkill::new);
    public static final RegistrySupplier<FoulWeatherSkill> FOUL_WEATHER = register("foul_weather", FoulWeatherSkill::new);
    /**
     * FairyKnightSkill, FairyKnightBSkill and FairyKnightEXSkill are three different classes. They
     * share no constructor through this file, only a path prefix.
     */
    public static final RegistrySupplier<FairyKnightSkill> FAIRY_KNIGHT = register("fairy_knight", FairyKnightSkill::new);

    /**
     * The mori entries. DAREDEVIL_WARRIOR, also from mori, follows after the cuchulainn block.
     */
    public static final RegistrySupplier<MentalPollutionSkill> MENTAL_POLLUTION_WICKED =
            register("mental_pollution_wicked", MentalPollutionSkill::new);
    public static final RegistrySupplier<BloodsoakedRecklessnessSkill> BLOODSOAKED_RECKLESSNESS =
            register("bloodsoaked_recklessness", BloodsoakedRecklessnessSkill::new);

    /**
     * The cuchulainn entries. Two classes here are registered several times with different
     * constructor arguments.
     */
    public static final RegistrySupplier<ProtectionFromArrowsSkill> PROTECTION_FROM_ARROWS =
            register("protection_from_arrows", ProtectionFromArrowsSkill::new);
    /**
     * Keyed "haunted_land_territory_creation". The field name stops at TERRITORY.
     */
    public static final RegistrySupplier<HauntedLandTerritorySkill> HAUNTED_LAND_TERRITORY =
            register("haunted_land_territory_creation", HauntedLandTerritorySkill::new);
    public static final RegistrySupplier<CuMadEnhancementSkill> CU_MAD_ENHANCEMENT =
            register("cu_mad_enhancement", CuMadEnhancementSkill::new);
    /**
     * CuBattleContinuationSkill is registered three times, once for each Form value used here:
     * BASE, ATH_NGABLA and MAD_KING. The field and path carry the form name, not the class name.
     */
    public static final RegistrySupplier<CuBattleContinuationSkill> CU_BATTLE_CONTINUATION =
            register("cu_battle_continuation", () -> new CuBattleContinuationSkill(CuBattleContinuationSkill.Form.BASE));
    public static final RegistrySupplier<CuBattleContinuationSkill> ATH_NGABLA =
            register("ath_ngabla", () -> new CuBattleContinuationSkill(CuBattleContinuationSkill.Form.ATH_NGABLA));
    public static final RegistrySupplier<CuBattleContinuationSkill> THE_MAD_KING =
            register("the_mad_king", () -> new CuBattleContinuationSkill(CuBattleContinuationSkill.Form.MAD_KING));
    /**
     * CuDisengageSkill passes false here and true under "at_the_well". It is a separate class from
     * the ibaraki DisengageSkill registered further down.
     */
    public static final RegistrySupplier<CuDisengageSkill> CU_DISENGAGE =
            register("cu_disengage", () -> new CuDisengageSkill(false));
    public static final RegistrySupplier<CuDisengageSkill> AT_THE_WELL =
            register("at_the_well", () -> new CuDisengageSkill(true));

    /**
     * Two more cuchulainn skills, listed after the disengage pair.
     */
    public static final RegistrySupplier<MadnessOfTheSpiritSkill> MADNESS_OF_THE_SPIRIT =
            register("madness_of_the_spirit", MadnessOfTheSpiritSkill::new);
    public static final RegistrySupplier<PrimordialRuneSkill> PRIMORDIAL_RUNE =
            register("primordial_rune", PrimordialRuneSkill::new);

    /**
     * Keyed "will_of_the_daredevil_warrior". The field drops the leading words.
     */
    public static final RegistrySupplier<DaredevilWarriorSkill> DAREDEVIL_WARRIOR =
            register("will_of_the_daredevil_warrior", DaredevilWarriorSkill::new);

    /**
     * The only takeda entry in this block. The remaining takeda skills are registered further
     * down, after RAY_HORIZON.
     */
    public static final RegistrySupplier<TakedaTerritorySkill> TAKEDA_TERRITORY_CREATION =
            register("takeda_territory_creation", TakedaTerritorySkill::new);

    /**
     * The baobhan entries. The territory skill comes first and the three others follow after it.
     */
    public static final RegistrySupplier<BaobhanTerritorySkill> BAOBHAN_TERRITORY_CREATION =
            register("baobhan_territory_creation", BaobhanTerritorySkill::new);

    public static final RegistrySupplier<GrimalkinSkill> GRIMALKIN =
            register("grimalkin", GrimalkinSkill::new);
    public static final RegistrySupplier<BlessedSuccessorSkill> BLESSED_SUCCESSOR =
            register("blessed_successor", BlessedSuccessorSkill::new);
    public static final RegistrySupplier<FairyBloodsuckingSkill> FAIRY_BLOODSUCKING =
            register("fairy_bloodsucking", FairyBloodsuckingSkill::new);

    /**
     * More barghest classes. FairyKnightEXSkill's path is lowercased to "fairy_knight_ex",
     * matching the lowercase paths used throughout.
     */
    public static final RegistrySupplier<FairyKnightBSkill> FAIRY_KNIGHT_B =
            register("fairy_knight_b", FairyKnightBSkill::new);
    public static final RegistrySupplier<FairyKnightEXSkill> FAIRY_KNIGHT_EX =
            register("fairy_knight_ex", FairyKnightEXSkill::new);

    /**
     * The melusine entries. RAY_HORIZON from the same package is registered later, next to
     * HOLY_SWORD_CREATION.
     */
    public static final RegistrySupplier<MelusineTerritorySkill> MELUSINE_TERRITORY_CREATION =
            register("melusine_territory_creation", MelusineTerritorySkill::new);
    public static final RegistrySupplier<DragonHeartSkill> DRAGON_HEART =
            register("dragon_heart", DragonHeartSkill::new);
    public static final RegistrySupplier<EternalArmsMasterySkill> ETERNAL_ARMS_MASTERY =
            register("eternal_arms_mastery", EternalArmsMasterySkill::new);
    public static final RegistrySupplier<PerryDancerSkill> PERRY_DANCER =
            register("perry_dancer", PerryDancerSkill::new);

    /**
     * The first morgan entry. The other morgan skills follow after the habetrot block.
     */
    public static final RegistrySupplier<FromTheEndOfTheWorldSkill> FROM_THE_END_OF_THE_WORLD =
            register("from_the_end_of_the_world", FromTheEndOfTheWorldSkill::new);

    /**
     * The altriacaster entries. HOLY_SWORD_CREATION from this package is registered separately
     * further down.
     */
    public static final RegistrySupplier<FairyEyesSkill> FAIRY_EYES =
            register("fairy_eyes", FairyEyesSkill::new);
    public static final RegistrySupplier<CharismaOfHopeSkill> CHARISMA_OF_HOPE =
            register("charisma_of_hope", CharismaOfHopeSkill::new);
    /**
     * ProtectionOfTheLakeSkill is different from the morgan package's ProtectionOfTheLakeCSkill,
     * registered later under "protection_of_the_lake_c".
     */
    public static final RegistrySupplier<ProtectionOfTheLakeSkill> PROTECTION_OF_THE_LAKE =
            register("protection_of_the_lake", ProtectionOfTheLakeSkill::new);
    public static final RegistrySupplier<AltriaItemConstructionSkill> ALTRIA_ITEM_CONSTRUCTION =
            register("altria_item_construction", AltriaItemConstructionSkill::new);
    public static final RegistrySupplier<AltriaTerritorySkill> ALTRIA_TERRITORY_CREATION =
            register("altria_territory_creation", AltriaTerritorySkill::new);
    public static final RegistrySupplier<BellsOfPilgrimageSkill> BELLS_OF_PILGRIMAGE =
            register("bells_of_pilgrimage", BellsOfPilgrimageSkill::new);
    public static final RegistrySupplier<CaliburnSkill> CALIBURN =
            register("caliburn", CaliburnSkill::new);
    public static final RegistrySupplier<AvalonLeFaeSkill> AVALON_LE_FAE =
            register("avalon_le_fae", AvalonLeFaeSkill::new);

    /**
     * The habetrot entries. QUICK_SPINNING and GUARDIAN_OF_THE_BRIDE follow after the morgan
     * block. FairyEyesCSkill is separate from the altriacaster FairyEyesSkill.
     */
    public static final RegistrySupplier<HabetrotRidingSkill> HABETROT_RIDING =
            register("habetrot_riding", HabetrotRidingSkill::new);
    public static final RegistrySupplier<HabetrotItemConstructionSkill> HABETROT_ITEM_CONSTRUCTION =
            register("habetrot_item_construction", HabetrotItemConstructionSkill::new);
    public static final RegistrySupplier<FairyEyesCSkill> FAIRY_EYES_C =
            register("fairy_eyes_c", FairyEyesCSkill::new);
    public static final RegistrySupplier<LuckySpinningSkill> LUCKY_SPINNING =
            register("lucky_spinning", LuckySpinningSkill::new);

    /**
     * The morgan entries. MorganMadEnhancementSkill is one of several distinct mad-enhancement
     * classes, each with its own prefixed path.
     */
    public static final RegistrySupplier<MorganMadEnhancementSkill> MORGAN_MAD_ENHANCEMENT =
            register("morgan_mad_enhancement", MorganMadEnhancementSkill::new);
    public static final RegistrySupplier<CharismaOfDesireSkill> CHARISMA_OF_DESIRE =
            register("charisma_of_desire", CharismaOfDesireSkill::new);
    public static final RegistrySupplier<ProtectionOfTheLakeCSkill> PROTECTION_OF_THE_LAKE_C =
            register("protection_of_the_lake_c", ProtectionOfTheLakeCSkill::new);
    public static final RegistrySupplier<MorganTerritorySkill> MORGAN_TERRITORY_CREATION =
            register("morgan_territory_creation", MorganTerritorySkill::new);
    public static final RegistrySupplier<MorganItemConstructionSkill> MORGAN_ITEM_CONSTRUCTION =
            register("morgan_item_construction", MorganItemConstructionSkill::new);

    /**
     * The last two habetrot skills, placed after the morgan block.
     */
    public static final RegistrySupplier<QuickSpinningSkill> QUICK_SPINNING =
            register("quick_spinning", QuickSpinningSkill::new);
    public static final RegistrySupplier<GuardianOfTheBrideSkill> GUARDIAN_OF_THE_BRIDE =
            register("guardian_of_the_bride", GuardianOfTheBrideSkill::new);

    /**
     * HOLY_SWORD_CREATION belongs to altriacaster and RAY_HORIZON to melusine, even though they
     * sit together here.
     */
    public static final RegistrySupplier<HolySwordCreationSkill> HOLY_SWORD_CREATION =
            register("holy_sword_creation", HolySwordCreationSkill::new);
    public static final RegistrySupplier<RayHorizonSkill> RAY_HORIZON =
            register("ray_horizon", RayHorizonSkill::new);

    /**
     * The takeda entries, continued from TAKEDA_TERRITORY_CREATION above. TakedaRidingSkill is
     * separate from the habetrot and medb riding classes.
     */
    public static final RegistrySupplier<TigerOfKaiSkill> TIGER_OF_KAI =
            register("tiger_of_kai", TigerOfKaiSkill::new);
    public static final RegistrySupplier<CrimsonFlameSkill> CRIMSON_FLAME =
            register("crimson_flame", CrimsonFlameSkill::new);

    public static final RegistrySupplier<TakedaRidingSkill> TAKEDA_RIDING =
            register("takeda_riding", TakedaRidingSkill::new);
    public static final RegistrySupplier<ShieldlessSkill> SHIELDLESS =
            register("shieldless", ShieldlessSkill::new);

    /**
     * The okita entries, with two entries from other packages mixed in: MIND_EYES_FAKE_A from
     * heracles and WAR_TORN_FLOWER from nobukatsu.
     */
    public static final RegistrySupplier<WeakConstitutionSkill> WEAK_CONSTITUTION =
            register("weak_constitution", WeakConstitutionSkill::new);
    public static final RegistrySupplier<AbsoluteBladeSkill> ABSOLUTE_BLADE =
            register("absolute_blade", AbsoluteBladeSkill::new);
    public static final RegistrySupplier<ShukuchiSkill> SHUKUCHI =
            register("shukuchi", ShukuchiSkill::new);
    /**
     * Reuses the heracles MindEyesFakeSkill through a two-argument constructor that takes a number
     * and its own path. MIND_EYES_FAKE above uses the no-argument constructor. The value 30.0 is
     * passed unchanged from here.
     */
    public static final RegistrySupplier<MindEyesFakeSkill> MIND_EYES_FAKE_A =
            register("mind_eyes_fake_a", () -> new MindEyesFakeSkill(30.0, "mind_eyes_fake_a"));
    public static final RegistrySupplier<WarTornFlowerSkill> WAR_TORN_FLOWER =
            register("war_torn_flower", WarTornFlowerSkill::new);

    /**
     * The chacha entries. GoldenRuleWickedSkill is registered twice with a boolean, and
     * ChachaPassiveSkill twice with a path string.
     */
    public static final RegistrySupplier<ChachaMadEnhancementSkill> CHACHA_MAD_ENHANCEMENT =
            register("chacha_mad_enhancement", ChachaMadEnhancementSkill::new);
    /**
     * GoldenRuleWickedSkill passes false here and true under "golden_rule_wicked_plus".
     */
    public static final RegistrySupplier<GoldenRuleWickedSkill> GOLDEN_RULE_WICKED =
            register("golden_rule_wicked", () -> new GoldenRuleWickedSkill(false));
    public static final RegistrySupplier<GoldenRuleWickedSkill> GOLDEN_RULE_WICKED_PLUS =
            register("golden_rule_wicked_plus", () -> new GoldenRuleWickedSkill(true));
    /**
     * ChachaPassiveSkill's path string "innocent_monster_flame" keeps this key apart from the
     * vladiii "innocent_monster".
     */
    public static final RegistrySupplier<ChachaPassiveSkill> INNOCENT_MONSTER_FLAME =
            register("innocent_monster_flame", () -> new ChachaPassiveSkill("innocent_monster_flame"));
    public static final RegistrySupplier<ChachaPassiveSkill> CONSORT_OF_THE_SUN =
            register("consort_of_the_sun", () -> new ChachaPassiveSkill("consort_of_the_sun"));

    /**
     * The emiya and emiyaassassin entries. EmiyaClairvoyanceSkill is a different class from the
     * arjuna ClairvoyanceSkill registered later.
     */
    public static final RegistrySupplier<EmiyaClairvoyanceSkill> EMIYA_CLAIRVOYANCE =
            register("emiya_clairvoyance", EmiyaClairvoyanceSkill::new);
    public static final RegistrySupplier<MindsEyeTrueSkill> MINDS_EYE_TRUE =
            register("minds_eye_true", MindsEyeTrueSkill::new);
    /**
     * MagusKillerSkill takes its path and a boolean: false here, and true for LETHAL_SUPPRESSION
     * with path "lethal_suppression".
     */
    public static final RegistrySupplier<MagusKillerSkill> MAGUS_KILLER_MAGECRAFT =
            register("magus_killer_magecraft", () -> new MagusKillerSkill("magus_killer_magecraft", false));
    public static final RegistrySupplier<AffectionOfTheHolyGrailSkill> AFFECTION_OF_THE_HOLY_GRAIL =
            register("affection_of_the_holy_grail", AffectionOfTheHolyGrailSkill::new);
    public static final RegistrySupplier<ScapegoatSkill> SCAPEGOAT =
            register("scapegoat", ScapegoatSkill::new);
    public static final RegistrySupplier<MagusKillerSkill> LETHAL_SUPPRESSION =
            register("lethal_suppression", () -> new MagusKillerSkill("lethal_suppression", true));

    /**
     * The roland entries. RolandPassiveSkill is registered twice, each time with a string equal to
     * its path.
     */
    public static final RegistrySupplier<RolandPassiveSkill> BITTER_TEARS =
            register("bitter_tears", () -> new RolandPassiveSkill("bitter_tears"));
    public static final RegistrySupplier<RolandPassiveSkill> DIAMOND_BODY =
            register("diamond_body", () -> new RolandPassiveSkill("diamond_body"));

    /**
     * The ibaraki entries. The package's DisengageSkill and ShapeshiftingSkill are different
     * classes from CuDisengageSkill, ShapeshiftSkill, ShapeshifterSkill and TamamoShapeshiftSkill,
     * which the imports keep apart.
     */
    public static final RegistrySupplier<OniKindDemonSkill> ONI_KIND_DEMON =
            register("oni_kind_demon", OniKindDemonSkill::new);
    /**
     * DisengageSkill passes false here and true under "oni_of_ooe_riot".
     */
    public static final RegistrySupplier<DisengageSkill> DISENGAGE =
            register("disengage", () -> new DisengageSkill(false));
    public static final RegistrySupplier<DisengageSkill> ONI_OF_OOE_RIOT =
            register("oni_of_ooe_riot", () -> new DisengageSkill(true));
    public static final RegistrySupplier<ShapeshiftingSkill> ONI_SHAPESHIFTING =
            register("oni_shapeshifting", ShapeshiftingSkill::new);

    /**
     * Uses ThrowingDaggerSkill's Kind-taking constructor with DAGGER_C. POISONED_BLADE just below
     * uses Kind.POISONED_BLADE, while THROWING_DAGGER and THROWING_RETRIEVAL use the boolean
     * constructor.
     */
    public static final RegistrySupplier<ThrowingDaggerSkill> THROWING_DAGGER_C =
            register("throwing_dagger_c", () -> new ThrowingDaggerSkill(ThrowingDaggerSkill.Kind.DAGGER_C));
    public static final RegistrySupplier<ThrowingDaggerSkill> POISONED_BLADE =
            register("poisoned_blade", () -> new ThrowingDaggerSkill(ThrowingDaggerSkill.Kind.POISONED_BLADE));
    /**
     * The serenity entries. DanceSkill passes false for "dance_of_silence" and true for
     * "dance_of_the_pale_death".
     */
    public static final RegistrySupplier<DanceSkill> DANCE_OF_SILENCE =
            register("dance_of_silence", () -> new DanceSkill(false));
    public static final RegistrySupplier<DanceSkill> DANCE_OF_THE_PALE_DEATH =
            register("dance_of_the_pale_death", () -> new DanceSkill(true));
    public static final RegistrySupplier<ShapeshiftSkill> SHAPESHIFT =
            register("shapeshift", ShapeshiftSkill::new);

    /**
     * This is the true half of the boolean pair whose false half, THROWING_DAGGER, is registered
     * far above. Together with the self-modification entry below, it belongs with the hassan
     * imports.
     */
    public static final RegistrySupplier<ThrowingDaggerSkill> THROWING_RETRIEVAL =
            register("throwing_retrieval", () -> new ThrowingDaggerSkill(true));
    public static final RegistrySupplier<SelfModificationSkill> SELF_MODIFICATION =
            register("self_modification", SelfModificationSkill::new);
    /**
     * The nero entries begin here, interrupted only by the caligula IMPERIAL_PRIVILEGE_EX.
     */
    public static final RegistrySupplier<MigraineSkill> MIGRAINE =
            register("migraine", MigraineSkill::new);
    /**
     * Passes FateClassSkillRank.A and true to ImperialPrivilegeSkill. The rank comes from the
     * classskill package's FateClassSkillRank, which is its only use in this file.
     */
    public static final RegistrySupplier<ImperialPrivilegeSkill> IMPERIAL_PRIVILEGE_EX =
            register("imperial_privilege_ex", () -> new ImperialPrivilegeSkill(FateClassSkillRank.A, true));
    public static final RegistrySupplier<StarsInHeavenSkill> STARS_IN_HEAVEN =
            register("stars_in_heaven", StarsInHeavenSkill::new);
    public static final RegistrySupplier<FlowerOfEarthSkill> FLOWER_OF_EARTH =
            register("flower_of_earth", FlowerOfEarthSkill::new);
    public static final RegistrySupplier<LoveToThePeopleSkill> LOVE_TO_THE_PEOPLE =
            register("love_to_the_people", LoveToThePeopleSkill::new);
    public static final RegistrySupplier<InvictusSpiritusSkill> INVICTUS_SPIRITUS =
            register("invictus_spiritus", InvictusSpiritusSkill::new);
    public static final RegistrySupplier<NeroTerritoryCreationSkill> NERO_TERRITORY_CREATION =
            register("nero_territory_creation", NeroTerritoryCreationSkill::new);
    public static final RegistrySupplier<ItemConstructionOddSkill> ITEM_CONSTRUCTION_ODD =
            register("item_construction_odd", ItemConstructionOddSkill::new);
    /**
     * SevenCrownSkill and SevenCrownsOfTheBeastSkill are two different classes, registered under
     * "seven_crown" and "seven_crowns_of_the_beast".
     */
    public static final RegistrySupplier<SevenCrownSkill> SEVEN_CROWN =
            register("seven_crown", SevenCrownSkill::new);
    public static final RegistrySupplier<AuthorityOfTheBeastSkill> AUTHORITY_OF_THE_BEAST =
            register("authority_of_the_beast", AuthorityOfTheBeastSkill::new);
    public static final RegistrySupplier<IndependentManifestationSkill> INDEPENDENT_MANIFESTATION =
            register("independent_manifestation", IndependentManifestationSkill::new);
    public static final RegistrySupplier<NegaMessiahSkill> NEGA_MESSIAH =
            register("nega_messiah", NegaMessiahSkill::new);
    public static final RegistrySupplier<NumberOfTheBeastSkill> NUMBER_OF_THE_BEAST =
            register("number_of_the_beast", NumberOfTheBeastSkill::new);
    public static final RegistrySupplier<SevenCrownsOfTheBeastSkill> SEVEN_CROWNS_OF_THE_BEAST =
            register("seven_crowns_of_the_beast", SevenCrownsOfTheBeastSkill::new);
    public static final RegistrySupplier<AureaPoculumSkill> AUREA_POCULUM =
            register("aurea_poculum", AureaPoculumSkill::new);
    /**
     * The vangogh entries. All use no-argument constructors.
     */
    public static final RegistrySupplier<ExistenceOutsideTheDomainSkill> EXISTENCE_OUTSIDE_THE_DOMAIN =
            register("existence_outside_the_domain", ExistenceOutsideTheDomainSkill::new);
    public static final RegistrySupplier<VanGoghInsanitySkill> VAN_GOGH_INSANITY =
            register("van_gogh_insanity", VanGoghInsanitySkill::new);
    public static final RegistrySupplier<CurseOfTheSunFlowerSkill> CURSE_OF_THE_SUN_FLOWER =
            register("curse_of_the_sun_flower", CurseOfTheSunFlowerSkill::new);
    public static final RegistrySupplier<SoulOfWaterChannelsSkill> SOUL_OF_WATER_CHANNELS =
            register("soul_of_water_channels", SoulOfWaterChannelsSkill::new);
    public static final RegistrySupplier<ShadowOfLongingSkill> SHADOW_OF_LONGING =
            register("shadow_of_longing", ShadowOfLongingSkill::new);
    public static final RegistrySupplier<LevitationSkill> LEVITATION =
            register("levitation", LevitationSkill::new);
    /**
     * Keyed "item_construction_art", while the class is VanGoghItemConstructionSkill.
     */
    public static final RegistrySupplier<VanGoghItemConstructionSkill> ITEM_CONSTRUCTION_ART =
            register("item_construction_art", VanGoghItemConstructionSkill::new);
    public static final RegistrySupplier<ImaginaryNumberFineArtsSkill> IMAGINARY_NUMBER_FINE_ARTS =
            register("imaginary_number_fine_arts", ImaginaryNumberFineArtsSkill::new);

    /**
     * ClairvoyanceSkill takes its path and a Kind. The three entries pass ARCHER, BOWMAN and
     * TRANSCENDENCE, and the path string matches the key each time.
     */
    public static final RegistrySupplier<ClairvoyanceSkill> CLAIRVOYANCE =
            register("clairvoyance", () -> new ClairvoyanceSkill("clairvoyance", ClairvoyanceSkill.Kind.ARCHER));
    public static final RegistrySupplier<ClairvoyanceSkill> CLAIRVOYANCE_BOWMAN =
            register("clairvoyance_bowman", () -> new ClairvoyanceSkill("clairvoyance_bowman", ClairvoyanceSkill.Kind.BOWMAN));
    public static final RegistrySupplier<ClairvoyanceSkill> CLAIRVOYANCE_TRANSCENDENCE =
            register("clairvoyance_transcendence", () -> new ClairvoyanceSkill("clairvoyance_transcendence", ClairvoyanceSkill.Kind.TRANSCENDENCE));

    /**
     * The medb entries. MedbRidingSkill is separate from the other riding classes.
     */
    public static final RegistrySupplier<MedbRidingSkill> MEDB_RIDING =
            register("medb_riding", MedbRidingSkill::new);
    /**
     * GoldenRuleBodySkill passes false here and true under "queen_substance".
     */
    public static final RegistrySupplier<GoldenRuleBodySkill> GOLDEN_RULE_BODY =
            register("golden_rule_body", () -> new GoldenRuleBodySkill(false));
    public static final RegistrySupplier<GoldenRuleBodySkill> QUEEN_SUBSTANCE =
            register("queen_substance", () -> new GoldenRuleBodySkill(true));
    public static final RegistrySupplier<QueenDisciplineSkill> QUEEN_DISCIPLINE =
            register("queen_discipline", QueenDisciplineSkill::new);
    public static final RegistrySupplier<AlluringEuphonySkill> ALLURING_EUPHONY =
            register("alluring_euphony", AlluringEuphonySkill::new);

    /**
     * The gilgamesh entries. GilgameshPassiveSkill is used five times, once with only its path
     * string and twice with an extra number (15.0 and 20.0).
     */
    public static final RegistrySupplier<GilgameshPassiveSkill> GOLDEN_RULE_WEALTH =
            register("golden_rule_wealth", () -> new GilgameshPassiveSkill("golden_rule_wealth"));
    /**
     * Uses the two-argument GilgameshPassiveSkill constructor with 15.0. THE_ONE_WHO_SAW_IT_ALL
     * passes 20.0 to the same constructor.
     */
    public static final RegistrySupplier<GilgameshPassiveSkill> KINGS_RETURN =
            register("kings_return", () -> new GilgameshPassiveSkill("kings_return", 15.0));
    public static final RegistrySupplier<GilgameshPassiveSkill> THE_ONE_WHO_SAW_IT_ALL =
            register("the_one_who_saw_it_all", () -> new GilgameshPassiveSkill("the_one_who_saw_it_all", 20.0));
    public static final RegistrySupplier<FalseItemConstructionSkill> FALSE_ITEM_CONSTRUCTION =
            register("false_item_construction", FalseItemConstructionSkill::new);
    public static final RegistrySupplier<KingsTerritorySkill> KINGS_TERRITORY =
            register("kings_territory", KingsTerritorySkill::new);
    public static final RegistrySupplier<GilgameshPassiveSkill> COLLECTOR =
            register("collector", () -> new GilgameshPassiveSkill("collector"));
    public static final RegistrySupplier<GilgameshPassiveSkill> SOVEREIGN_OF_MAGICAL_WAND =
            register("sovereign_of_magical_wand", () -> new GilgameshPassiveSkill("sovereign_of_magical_wand"));

    /**
     * The enkidu entries. All three use no-argument constructors.
     */
    public static final RegistrySupplier<TransfigurationSkill> TRANSFIGURATION =
            register("transfiguration", TransfigurationSkill::new);
    public static final RegistrySupplier<PerfectFormSkill> PERFECT_FORM =
            register("perfect_form", PerfectFormSkill::new);
    public static final RegistrySupplier<PresenceDetectionSkill> PRESENCE_DETECTION =
            register("presence_detection", PresenceDetectionSkill::new);

    /**
     * The remaining arjuna entries, after the medb and gilgamesh blocks.
     */
    public static final RegistrySupplier<AntiEvilSkill> ANTI_EVIL =
            register("anti_evil", AntiEvilSkill::new);
    public static final RegistrySupplier<LamplightOfTheSoulSkill> LAMPLIGHT_OF_THE_SOUL =
            register("lamplight_of_the_soul", LamplightOfTheSoulSkill::new);
    public static final RegistrySupplier<ArjunaManaBurstFlameSkill> ARJUNA_MANA_BURST_FLAME =
            register("arjuna_mana_burst_flame", ArjunaManaBurstFlameSkill::new);

    /**
     * The hundredface entries. HundredFaceSelfModificationSkill is a different class from the
     * hassan SelfModificationSkill registered under "self_modification".
     */
    public static final RegistrySupplier<LibraryOfKnowledgeSkill> LIBRARY_OF_KNOWLEDGE =
            register("library_of_knowledge", LibraryOfKnowledgeSkill::new);
    public static final RegistrySupplier<AllKindOfSpecialisationSkill> ALL_KIND_OF_SPECIALISATION =
            register("all_kind_of_specialisation", AllKindOfSpecialisationSkill::new);
    public static final RegistrySupplier<HundredFaceSelfModificationSkill> HUNDRED_FACE_SELF_MODIFICATION =
            register("hundred_face_self_modification", HundredFaceSelfModificationSkill::new);
    public static final RegistrySupplier<BattleRetreatSkill> BATTLE_RETREAT =
            register("battle_retreat", BattleRetreatSkill::new);

    /**
     * The azrael entries, the last block before the helper methods.
     */
    public static final RegistrySupplier<AzraelMagicResistanceSkill> AZRAEL_MAGIC_RESISTANCE =
            register("azrael_magic_resistance", AzraelMagicResistanceSkill::new);
    /**
     * AzraelPresenceConcealmentSkill takes an int and a rank label. This entry passes 3 and
     * "C+++", and the "_a" entry passes 4 and "A".
     */
    public static final RegistrySupplier<AzraelPresenceConcealmentSkill> AZRAEL_PRESENCE_CONCEALMENT =
            register("azrael_presence_concealment", () -> new AzraelPresenceConcealmentSkill(3, "C+++"));
    public static final RegistrySupplier<AzraelPresenceConcealmentSkill> AZRAEL_PRESENCE_CONCEALMENT_A =
            register("azrael_presence_concealment_a", () -> new AzraelPresenceConcealmentSkill(4, "A"));
    public static final RegistrySupplier<AngelicBodySkill> ANGELIC_BODY =
            register("angelic_body", AngelicBodySkill::new);
    public static final RegistrySupplier<NaturalBodySkill> NATURAL_BODY =
            register("natural_body", NaturalBodySkill::new);
    /**
     * AzraelBattleContinuationSkill uses its own Form enum: EX here and ABYSS for
     * "abyss_of_death".
     */
    public static final RegistrySupplier<AzraelBattleContinuationSkill> AZRAEL_BATTLE_CONTINUATION =
            register("azrael_battle_continuation", () -> new AzraelBattleContinuationSkill(AzraelBattleContinuationSkill.Form.EX));
    public static final RegistrySupplier<AzraelBattleContinuationSkill> ABYSS_OF_DEATH =
            register("abyss_of_death", () -> new AzraelBattleContinuationSkill(AzraelBattleContinuationSkill.Form.ABYSS));
    public static final RegistrySupplier<UncrownedMartialArtsSkill> UNCROWNED_MARTIAL_ARTS =
            register("uncrowned_martial_arts", UncrownedMartialArtsSkill::new);
    /**
     * The plain "protection_of_fate" entry passes true and the "_a" entry passes false, so for
     * this class the suffixed path carries the false value.
     */
    public static final RegistrySupplier<ProtectionOfFateSkill> PROTECTION_OF_FATE =
            register("protection_of_fate", () -> new ProtectionOfFateSkill(true));
    public static final RegistrySupplier<ProtectionOfFateSkill> PROTECTION_OF_FATE_A =
            register("protection_of_fate_a", () -> new ProtectionOfFateSkill(false));
    public static final RegistrySupplier<ThirtyBirdsSkill> THIRTY_BIRDS =
            register("thirty_birds", ThirtyBirdsSkill::new);
    /**
     * EveningBellSkill passes false here and true under "evening_bell_return_to_dust".
     */
    public static final RegistrySupplier<EveningBellSkill> EVENING_BELL =
            register("evening_bell", () -> new EveningBellSkill(false));
    public static final RegistrySupplier<EveningBellSkill> EVENING_BELL_DUST =
            register("evening_bell_return_to_dust", () -> new EveningBellSkill(true));
    /**
     * AzraelPassiveSkill is registered twice, with strings equal to the paths "at_the_boundary"
     * and "organiser".
     */
    public static final RegistrySupplier<AzraelPassiveSkill> AT_THE_BOUNDARY =
            register("at_the_boundary", () -> new AzraelPassiveSkill("at_the_boundary"));
    public static final RegistrySupplier<AzraelPassiveSkill> ORGANISER =
            register("organiser", () -> new AzraelPassiveSkill("organiser"));
    public static final RegistrySupplier<ZaqqumTreeSkill> ZAQQUM_TREE =
            register("zaqqum_tree", ZaqqumTreeSkill::new);

    /**
     * Builds the key with ResourceLocation.fromNamespaceAndPath, which throws on paths containing
     * characters outside its allowed set, and returns whatever handle SkillRegistry.SKILLS gives
     * back. The generic bound keeps the concrete subtype, so TACTIQUE, for example, is typed
     * RegistrySupplier<TactiqueSkill> and callers need no cast. Because the helper receives a
     * Supplier rather than an instance, constructor work happens whenever the registry invokes
     * that supplier, not on this line.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier){
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",name), supplier);
    }

    /**
     * Only the first thing that initializes the class runs the registrations, and later calls
     * return at once. Reading any public field here would also initialize the class, since none is
     * a compile-time constant, so an explicit call only sets the moment at which every entry above
     * reaches the registry.
     */
    public static void init(){
        // Calling this loads the class, which runs the static registrations above.
    }
}
