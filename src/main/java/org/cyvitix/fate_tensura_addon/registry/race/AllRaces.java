/*
 * Declares the ids for the races registered here and registers one race object under each of them
 * when the race registry is built. Fixed lines are static ResourceLocation constants, all made
 * through the private id helper in the fate_tensura_addon namespace. The magus families and the
 * servants with several paths also get static helpers that rebuild the same strings from a stage
 * number, and from a path where there is one. The mod event bus calls register for each registry
 * event, and only the race registry's pass runs the lambda, which pairs each id with a new race
 * instance. The helpers and the constants agree only through their strings, so a string changed in
 * one place must be changed in the other.
 */
package org.cyvitix.fate_tensura_addon.registry.race;

import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.race.magus.BaseMagusFamilyRace;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.race.magus.einzbern.EinzbernRace;
import org.cyvitix.fate_tensura_addon.race.magus.matou.MatouRace;
import org.cyvitix.fate_tensura_addon.race.magus.tohsaka.TohsakaRace;
import org.cyvitix.fate_tensura_addon.race.servant.BaseServantRace;
import org.cyvitix.fate_tensura_addon.race.servant.altria.BaseAltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.altria.CorruptionAscensionAltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.altria.FirstAscensionAltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.altria.LastAscensionAltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.altria.LastCorruptionAltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.altria.SecondAscensionAltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.altria.SecondCorruptionAltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.altria.ThirdAscensionAltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.altria.ThirdCorruptionAltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.AvalonAltriaCasterRace;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.BaseAltriaCasterRace;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.FirstAscensionAltriaCasterRace;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.LastAscensionAltriaCasterRace;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.SecondAscensionAltriaCasterRace;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.ThirdAscensionAltriaCasterRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArcherFirstArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArcherLastArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArcherSecondArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArcherThirdArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.BaseArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.BerserkerFirstArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.BerserkerLastArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.BerserkerSecondArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.BerserkerThirdArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AngelFirstAzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AngelLastAzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AngelSecondAzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AngelThirdAzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.BaseAzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.OldManFirstAzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.OldManLastAzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.OldManSecondAzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.OldManThirdAzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.babbage.BaseBabbageRace;
import org.cyvitix.fate_tensura_addon.race.servant.babbage.FirstAscensionBabbageRace;
import org.cyvitix.fate_tensura_addon.race.servant.babbage.LastAscensionBabbageRace;
import org.cyvitix.fate_tensura_addon.race.servant.babbage.SecondAscensionBabbageRace;
import org.cyvitix.fate_tensura_addon.race.servant.babbage.ThirdAscensionBabbageRace;
import org.cyvitix.fate_tensura_addon.race.servant.baobhan.BaseBaobhanRace;
import org.cyvitix.fate_tensura_addon.race.servant.baobhan.FirstAscensionBaobhanRace;
import org.cyvitix.fate_tensura_addon.race.servant.baobhan.LastAscensionBaobhanRace;
import org.cyvitix.fate_tensura_addon.race.servant.baobhan.SecondAscensionBaobhanRace;
import org.cyvitix.fate_tensura_addon.race.servant.baobhan.ThirdAscensionBaobhanRace;
import org.cyvitix.fate_tensura_addon.race.servant.barghest.BaseBarghestRace;
import org.cyvitix.fate_tensura_addon.race.servant.barghest.FirstAscensionBarghestRace;
import org.cyvitix.fate_tensura_addon.race.servant.barghest.LastAscensionBarghestRace;
import org.cyvitix.fate_tensura_addon.race.servant.barghest.SecondAscensionBarghestRace;
import org.cyvitix.fate_tensura_addon.race.servant.barghest.ThirdAscensionBarghestRace;
import org.cyvitix.fate_tensura_addon.race.servant.caligula.BaseCaligulaRace;
import org.cyvitix.fate_tensura_addon.race.servant.caligula.FirstAscensionCaligulaRace;
import org.cyvitix.fate_tensura_addon.race.servant.caligula.LastAscensionCaligulaRace;
import org.cyvitix.fate_tensura_addon.race.servant.caligula.SecondAscensionCaligulaRace;
import org.cyvitix.fate_tensura_addon.race.servant.caligula.ThirdAscensionCaligulaRace;
import org.cyvitix.fate_tensura_addon.race.servant.chacha.BaseChachaRace;
import org.cyvitix.fate_tensura_addon.race.servant.chacha.FirstAscensionChachaRace;
import org.cyvitix.fate_tensura_addon.race.servant.chacha.LastAscensionChachaRace;
import org.cyvitix.fate_tensura_addon.race.servant.chacha.SecondAscensionChachaRace;
import org.cyvitix.fate_tensura_addon.race.servant.chacha.ThirdAscensionChachaRace;
import org.cyvitix.fate_tensura_addon.race.servant.consortyu.BaseConsortYuRace;
import org.cyvitix.fate_tensura_addon.race.servant.consortyu.FirstAscensionConsortYuRace;
import org.cyvitix.fate_tensura_addon.race.servant.consortyu.LastAscensionConsortYuRace;
import org.cyvitix.fate_tensura_addon.race.servant.consortyu.SecondAscensionConsortYuRace;
import org.cyvitix.fate_tensura_addon.race.servant.consortyu.ThirdAscensionConsortYuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.BaseCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.BerserkerFirstCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.BerserkerLastCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.BerserkerSecondCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.BerserkerThirdCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CasterFirstCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CasterLastCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CasterSecondCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CasterThirdCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.LancerFirstCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.LancerLastCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.LancerSecondCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.LancerThirdCuRace;
import org.cyvitix.fate_tensura_addon.race.servant.daikokuten.BaseDaikokutenRace;
import org.cyvitix.fate_tensura_addon.race.servant.daikokuten.FirstAscensionDaikokutenRace;
import org.cyvitix.fate_tensura_addon.race.servant.daikokuten.LastAscensionDaikokutenRace;
import org.cyvitix.fate_tensura_addon.race.servant.daikokuten.SecondAscensionDaikokutenRace;
import org.cyvitix.fate_tensura_addon.race.servant.daikokuten.ThirdAscensionDaikokutenRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiya.BaseEmiyaRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiya.FirstAscensionEmiyaRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiya.LastAscensionEmiyaRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiya.SecondAscensionEmiyaRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiya.ThirdAscensionEmiyaRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin.BaseEmiyaAssassinRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin.FirstAscensionEmiyaAssassinRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin.LastAscensionEmiyaAssassinRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin.SecondAscensionEmiyaAssassinRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin.ThirdAscensionEmiyaAssassinRace;
import org.cyvitix.fate_tensura_addon.race.servant.enkidu.BaseEnkiduRace;
import org.cyvitix.fate_tensura_addon.race.servant.enkidu.FirstAscensionEnkiduRace;
import org.cyvitix.fate_tensura_addon.race.servant.enkidu.LastAscensionEnkiduRace;
import org.cyvitix.fate_tensura_addon.race.servant.enkidu.SecondAscensionEnkiduRace;
import org.cyvitix.fate_tensura_addon.race.servant.enkidu.ThirdAscensionEnkiduRace;
import org.cyvitix.fate_tensura_addon.race.servant.gawain.BaseGawainRace;
import org.cyvitix.fate_tensura_addon.race.servant.gawain.FirstAscensionGawainRace;
import org.cyvitix.fate_tensura_addon.race.servant.gawain.LastAscensionGawainRace;
import org.cyvitix.fate_tensura_addon.race.servant.gawain.SecondAscensionGawainRace;
import org.cyvitix.fate_tensura_addon.race.servant.gawain.ThirdAscensionGawainRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.ArcherFirstGilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.ArcherLastGilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.ArcherSecondGilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.ArcherThirdGilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.BaseGilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.CasterFirstGilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.CasterLastGilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.CasterSecondGilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.CasterThirdGilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.GilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.habetrot.BaseHabetrotRace;
import org.cyvitix.fate_tensura_addon.race.servant.habetrot.FirstAscensionHabetrotRace;
import org.cyvitix.fate_tensura_addon.race.servant.habetrot.LastAscensionHabetrotRace;
import org.cyvitix.fate_tensura_addon.race.servant.habetrot.SecondAscensionHabetrotRace;
import org.cyvitix.fate_tensura_addon.race.servant.habetrot.ThirdAscensionHabetrotRace;
import org.cyvitix.fate_tensura_addon.race.servant.hassan.BaseHassanRace;
import org.cyvitix.fate_tensura_addon.race.servant.hassan.FirstAscensionHassanRace;
import org.cyvitix.fate_tensura_addon.race.servant.hassan.LastAscensionHassanRace;
import org.cyvitix.fate_tensura_addon.race.servant.hassan.SecondAscensionHassanRace;
import org.cyvitix.fate_tensura_addon.race.servant.hassan.ThirdAscensionHassanRace;
import org.cyvitix.fate_tensura_addon.race.servant.heracles.BaseHeraclesRace;
import org.cyvitix.fate_tensura_addon.race.servant.heracles.FirstAscensionHeraclesRace;
import org.cyvitix.fate_tensura_addon.race.servant.heracles.LastAscensionHeraclesRace;
import org.cyvitix.fate_tensura_addon.race.servant.heracles.SecondAscensionHeraclesRace;
import org.cyvitix.fate_tensura_addon.race.servant.heracles.ThirdAscensionHeraclesRace;
import org.cyvitix.fate_tensura_addon.race.servant.hundredface.BaseHundredFaceRace;
import org.cyvitix.fate_tensura_addon.race.servant.hundredface.FirstAscensionHundredFaceRace;
import org.cyvitix.fate_tensura_addon.race.servant.hundredface.LastAscensionHundredFaceRace;
import org.cyvitix.fate_tensura_addon.race.servant.hundredface.SecondAscensionHundredFaceRace;
import org.cyvitix.fate_tensura_addon.race.servant.hundredface.ThirdAscensionHundredFaceRace;
import org.cyvitix.fate_tensura_addon.race.servant.ibaraki.BaseIbarakiRace;
import org.cyvitix.fate_tensura_addon.race.servant.ibaraki.FirstAscensionIbarakiRace;
import org.cyvitix.fate_tensura_addon.race.servant.ibaraki.LastAscensionIbarakiRace;
import org.cyvitix.fate_tensura_addon.race.servant.ibaraki.SecondAscensionIbarakiRace;
import org.cyvitix.fate_tensura_addon.race.servant.ibaraki.ThirdAscensionIbarakiRace;
import org.cyvitix.fate_tensura_addon.race.servant.karna.BaseKarnaRace;
import org.cyvitix.fate_tensura_addon.race.servant.karna.FirstAscensionKarnaRace;
import org.cyvitix.fate_tensura_addon.race.servant.karna.LastAscensionKarnaRace;
import org.cyvitix.fate_tensura_addon.race.servant.karna.SecondAscensionKarnaRace;
import org.cyvitix.fate_tensura_addon.race.servant.karna.ThirdAscensionKarnaRace;
import org.cyvitix.fate_tensura_addon.race.servant.leonidas.BaseLeonidasRace;
import org.cyvitix.fate_tensura_addon.race.servant.leonidas.FirstAscensionLeonidasRace;
import org.cyvitix.fate_tensura_addon.race.servant.leonidas.LastAscensionLeonidasRace;
import org.cyvitix.fate_tensura_addon.race.servant.leonidas.SecondAscensionLeonidasRace;
import org.cyvitix.fate_tensura_addon.race.servant.leonidas.ThirdAscensionLeonidasRace;
import org.cyvitix.fate_tensura_addon.race.servant.medb.BaseMedbRace;
import org.cyvitix.fate_tensura_addon.race.servant.medb.FirstAscensionMedbRace;
import org.cyvitix.fate_tensura_addon.race.servant.medb.LastAscensionMedbRace;
import org.cyvitix.fate_tensura_addon.race.servant.medb.SecondAscensionMedbRace;
import org.cyvitix.fate_tensura_addon.race.servant.medb.ThirdAscensionMedbRace;
import org.cyvitix.fate_tensura_addon.race.servant.medusa.BaseMedusaRace;
import org.cyvitix.fate_tensura_addon.race.servant.medusa.FirstAscensionMedusaRace;
import org.cyvitix.fate_tensura_addon.race.servant.medusa.LastAscensionMedusaRace;
import org.cyvitix.fate_tensura_addon.race.servant.medusa.SecondAscensionMedusaRace;
import org.cyvitix.fate_tensura_addon.race.servant.medusa.ThirdAscensionMedusaRace;
import org.cyvitix.fate_tensura_addon.race.servant.melusine.BaseMelusineRace;
import org.cyvitix.fate_tensura_addon.race.servant.melusine.FirstAscensionMelusineRace;
import org.cyvitix.fate_tensura_addon.race.servant.melusine.LastAscensionMelusineRace;
import org.cyvitix.fate_tensura_addon.race.servant.melusine.SecondAscensionMelusineRace;
import org.cyvitix.fate_tensura_addon.race.servant.melusine.ThirdAscensionMelusineRace;
import org.cyvitix.fate_tensura_addon.race.servant.morgan.BaseMorganRace;
import org.cyvitix.fate_tensura_addon.race.servant.morgan.FirstAscensionMorganRace;
import org.cyvitix.fate_tensura_addon.race.servant.morgan.LastAscensionMorganRace;
import org.cyvitix.fate_tensura_addon.race.servant.morgan.SecondAscensionMorganRace;
import org.cyvitix.fate_tensura_addon.race.servant.morgan.ThirdAscensionMorganRace;
import org.cyvitix.fate_tensura_addon.race.servant.mori.BaseMoriRace;
import org.cyvitix.fate_tensura_addon.race.servant.mori.FirstAscensionMoriRace;
import org.cyvitix.fate_tensura_addon.race.servant.mori.LastAscensionMoriRace;
import org.cyvitix.fate_tensura_addon.race.servant.mori.SecondAscensionMoriRace;
import org.cyvitix.fate_tensura_addon.race.servant.mori.ThirdAscensionMoriRace;
import org.cyvitix.fate_tensura_addon.race.servant.mozart.BaseMozartRace;
import org.cyvitix.fate_tensura_addon.race.servant.mozart.FirstAscensionMozartRace;
import org.cyvitix.fate_tensura_addon.race.servant.mozart.LastAscensionMozartRace;
import org.cyvitix.fate_tensura_addon.race.servant.mozart.SecondAscensionMozartRace;
import org.cyvitix.fate_tensura_addon.race.servant.mozart.ThirdAscensionMozartRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.BaseNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.BeastFirstNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.BeastLastNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.BeastSecondNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.BeastThirdNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.CasterFirstNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.CasterLastNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.CasterSecondNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.CasterThirdNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.NeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.SaberFirstNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.SaberLastNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.SaberSecondNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.SaberThirdNeroRace;
import org.cyvitix.fate_tensura_addon.race.servant.nobukatsu.BaseNobukatsuRace;
import org.cyvitix.fate_tensura_addon.race.servant.nobukatsu.FirstAscensionNobukatsuRace;
import org.cyvitix.fate_tensura_addon.race.servant.nobukatsu.LastAscensionNobukatsuRace;
import org.cyvitix.fate_tensura_addon.race.servant.nobukatsu.SecondAscensionNobukatsuRace;
import org.cyvitix.fate_tensura_addon.race.servant.nobukatsu.ThirdAscensionNobukatsuRace;
import org.cyvitix.fate_tensura_addon.race.servant.nobunaga.BaseNobunagaRace;
import org.cyvitix.fate_tensura_addon.race.servant.nobunaga.FirstAscensionNobunagaRace;
import org.cyvitix.fate_tensura_addon.race.servant.nobunaga.LastAscensionNobunagaRace;
import org.cyvitix.fate_tensura_addon.race.servant.nobunaga.SecondAscensionNobunagaRace;
import org.cyvitix.fate_tensura_addon.race.servant.nobunaga.ThirdAscensionNobunagaRace;
import org.cyvitix.fate_tensura_addon.race.servant.okita.BaseOkitaRace;
import org.cyvitix.fate_tensura_addon.race.servant.okita.FirstAscensionOkitaRace;
import org.cyvitix.fate_tensura_addon.race.servant.okita.LastAscensionOkitaRace;
import org.cyvitix.fate_tensura_addon.race.servant.okita.SecondAscensionOkitaRace;
import org.cyvitix.fate_tensura_addon.race.servant.okita.ThirdAscensionOkitaRace;
import org.cyvitix.fate_tensura_addon.race.servant.paracelsus.BaseParacelsusRace;
import org.cyvitix.fate_tensura_addon.race.servant.paracelsus.FirstAscensionParacelsusRace;
import org.cyvitix.fate_tensura_addon.race.servant.paracelsus.LastAscensionParacelsusRace;
import org.cyvitix.fate_tensura_addon.race.servant.paracelsus.SecondAscensionParacelsusRace;
import org.cyvitix.fate_tensura_addon.race.servant.paracelsus.ThirdAscensionParacelsusRace;
import org.cyvitix.fate_tensura_addon.race.servant.roland.BaseRolandRace;
import org.cyvitix.fate_tensura_addon.race.servant.roland.FirstAscensionRolandRace;
import org.cyvitix.fate_tensura_addon.race.servant.roland.LastAscensionRolandRace;
import org.cyvitix.fate_tensura_addon.race.servant.roland.SecondAscensionRolandRace;
import org.cyvitix.fate_tensura_addon.race.servant.roland.ThirdAscensionRolandRace;
import org.cyvitix.fate_tensura_addon.race.servant.ryouma.BaseRyoumaRace;
import org.cyvitix.fate_tensura_addon.race.servant.ryouma.FirstAscensionRyoumaRace;
import org.cyvitix.fate_tensura_addon.race.servant.ryouma.LastAscensionRyoumaRace;
import org.cyvitix.fate_tensura_addon.race.servant.ryouma.SecondAscensionRyoumaRace;
import org.cyvitix.fate_tensura_addon.race.servant.ryouma.ThirdAscensionRyoumaRace;
import org.cyvitix.fate_tensura_addon.race.servant.serenity.BaseSerenityRace;
import org.cyvitix.fate_tensura_addon.race.servant.serenity.FirstAscensionSerenityRace;
import org.cyvitix.fate_tensura_addon.race.servant.serenity.LastAscensionSerenityRace;
import org.cyvitix.fate_tensura_addon.race.servant.serenity.SecondAscensionSerenityRace;
import org.cyvitix.fate_tensura_addon.race.servant.serenity.ThirdAscensionSerenityRace;
import org.cyvitix.fate_tensura_addon.race.servant.takeda.BaseTakedaRace;
import org.cyvitix.fate_tensura_addon.race.servant.takeda.FirstAscensionTakedaRace;
import org.cyvitix.fate_tensura_addon.race.servant.takeda.LastAscensionTakedaRace;
import org.cyvitix.fate_tensura_addon.race.servant.takeda.SecondAscensionTakedaRace;
import org.cyvitix.fate_tensura_addon.race.servant.takeda.ThirdAscensionTakedaRace;
import org.cyvitix.fate_tensura_addon.race.servant.tamamo.BaseTamamoRace;
import org.cyvitix.fate_tensura_addon.race.servant.tamamo.FirstAscensionTamamoRace;
import org.cyvitix.fate_tensura_addon.race.servant.tamamo.LastAscensionTamamoRace;
import org.cyvitix.fate_tensura_addon.race.servant.tamamo.SecondAscensionTamamoRace;
import org.cyvitix.fate_tensura_addon.race.servant.tamamo.ThirdAscensionTamamoRace;
import org.cyvitix.fate_tensura_addon.race.servant.tristan.BaseTristanRace;
import org.cyvitix.fate_tensura_addon.race.servant.tristan.FirstAscensionTristanRace;
import org.cyvitix.fate_tensura_addon.race.servant.tristan.LastAscensionTristanRace;
import org.cyvitix.fate_tensura_addon.race.servant.tristan.SecondAscensionTristanRace;
import org.cyvitix.fate_tensura_addon.race.servant.tristan.ThirdAscensionTristanRace;
import org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru.BaseUshiwakamaruRace;
import org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru.FirstAscensionUshiwakamaruRace;
import org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru.LastAscensionUshiwakamaruRace;
import org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru.SecondAscensionUshiwakamaruRace;
import org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru.ThirdAscensionUshiwakamaruRace;
import org.cyvitix.fate_tensura_addon.race.servant.vangogh.BaseVanGoghRace;
import org.cyvitix.fate_tensura_addon.race.servant.vangogh.FirstAscensionVanGoghRace;
import org.cyvitix.fate_tensura_addon.race.servant.vangogh.LastAscensionVanGoghRace;
import org.cyvitix.fate_tensura_addon.race.servant.vangogh.SecondAscensionVanGoghRace;
import org.cyvitix.fate_tensura_addon.race.servant.vangogh.ThirdAscensionVanGoghRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.BaseVladIIIRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.BerserkerBaseVladIIIRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.BerserkerFirstAscensionVladIIIRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.BerserkerLastAscensionVladIIIRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.BerserkerSecondAscensionVladIIIRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.BerserkerThirdAscensionVladIIIRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.FirstAscensionVladIIIRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.LastAscensionVladIIIRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.SecondAscensionVladIIIRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.ThirdAscensionVladIIIRace;

@EventBusSubscriber(modid = "fate_tensura_addon",bus= EventBusSubscriber.Bus.MOD)
public class AllRaces{

    /**
     * Gawain ids: a base and four ascensions of the form gawain_<ordinal>_ascension, where the
     * fourth step is named last rather than fourth. No stage helper exists for this line, so
     * callers reach each step only through these five constants. Near the end of register they are
     * paired with BaseGawainRace and the four Gawain ascension classes.
     */
    public static final ResourceLocation GAWAIN_BASE
            = id("gawain");
    public static final ResourceLocation GAWAIN_FIRST_ASCENSION
            = id("gawain_first_ascension");
    public static final ResourceLocation GAWAIN_SECOND_ASCENSION
            = id("gawain_second_ascension");
    public static final ResourceLocation GAWAIN_THIRD_ASCENSION
            = id("gawain_third_ascension");
    public static final ResourceLocation GAWAIN_LAST_ASCENSION
            = id("gawain_last_ascension");
    /**
     * Daikokuten ids. The registry keys come from the path strings, not the field names, so
     * DAIKOKUTEN_SECOND_ASCENSION is stored as fate_tensura_addon:daikokuten_second_ascension.
     */
    public static final ResourceLocation DAIKOKUTEN_BASE
            = id("daikokuten");
    public static final ResourceLocation DAIKOKUTEN_FIRST_ASCENSION
            = id("daikokuten_first_ascension");
    public static final ResourceLocation DAIKOKUTEN_SECOND_ASCENSION
            = id("daikokuten_second_ascension");
    public static final ResourceLocation DAIKOKUTEN_THIRD_ASCENSION
            = id("daikokuten_third_ascension");
    public static final ResourceLocation DAIKOKUTEN_LAST_ASCENSION
            = id("daikokuten_last_ascension");
    /**
     * Nobukatsu ids. The base path is the bare name, and each ascension appends
     * _<ordinal>_ascension with first, second, third and last.
     */
    public static final ResourceLocation NOBUKATSU_BASE
            = id("nobukatsu");
    public static final ResourceLocation NOBUKATSU_FIRST_ASCENSION
            = id("nobukatsu_first_ascension");
    public static final ResourceLocation NOBUKATSU_SECOND_ASCENSION
            = id("nobukatsu_second_ascension");
    public static final ResourceLocation NOBUKATSU_THIRD_ASCENSION
            = id("nobukatsu_third_ascension");
    public static final ResourceLocation NOBUKATSU_LAST_ASCENSION
            = id("nobukatsu_last_ascension");
    /**
     * Chacha ids. Like every constant here, they are built once during class initialisation, so
     * all code that reads them shares the same five ResourceLocation instances.
     */
    public static final ResourceLocation CHACHA_BASE
            = id("chacha");
    public static final ResourceLocation CHACHA_FIRST_ASCENSION
            = id("chacha_first_ascension");
    public static final ResourceLocation CHACHA_SECOND_ASCENSION
            = id("chacha_second_ascension");
    public static final ResourceLocation CHACHA_THIRD_ASCENSION
            = id("chacha_third_ascension");
    public static final ResourceLocation CHACHA_LAST_ASCENSION
            = id("chacha_last_ascension");
    /**
     * Ibaraki ids, registered in the lambda in base, first, second, third, last order, each beside
     * its matching Ibaraki race class.
     */
    public static final ResourceLocation IBARAKI_BASE
            = id("ibaraki");
    public static final ResourceLocation IBARAKI_FIRST_ASCENSION
            = id("ibaraki_first_ascension");
    public static final ResourceLocation IBARAKI_SECOND_ASCENSION
            = id("ibaraki_second_ascension");
    public static final ResourceLocation IBARAKI_THIRD_ASCENSION
            = id("ibaraki_third_ascension");
    public static final ResourceLocation IBARAKI_LAST_ASCENSION
            = id("ibaraki_last_ascension");
    /**
     * Hundred Face ids keep the underscore from the field name in the path, which gives
     * hundred_face and hundred_face_first_ascension. Lowercase letters and underscores are valid
     * in a ResourceLocation path.
     */
    public static final ResourceLocation HUNDRED_FACE_BASE
            = id("hundred_face");
    public static final ResourceLocation HUNDRED_FACE_FIRST_ASCENSION
            = id("hundred_face_first_ascension");
    public static final ResourceLocation HUNDRED_FACE_SECOND_ASCENSION
            = id("hundred_face_second_ascension");
    public static final ResourceLocation HUNDRED_FACE_THIRD_ASCENSION
            = id("hundred_face_third_ascension");
    public static final ResourceLocation HUNDRED_FACE_LAST_ASCENSION
            = id("hundred_face_last_ascension");
    /**
     * Serenity ids: another fixed five-step line with no stage helper. Code that needs the id for
     * an ascension number has to pick among these constants itself.
     */
    public static final ResourceLocation SERENITY_BASE
            = id("serenity");
    public static final ResourceLocation SERENITY_FIRST_ASCENSION
            = id("serenity_first_ascension");
    public static final ResourceLocation SERENITY_SECOND_ASCENSION
            = id("serenity_second_ascension");
    public static final ResourceLocation SERENITY_THIRD_ASCENSION
            = id("serenity_third_ascension");
    public static final ResourceLocation SERENITY_LAST_ASCENSION
            = id("serenity_last_ascension");
    /**
     * Gilgamesh has one shared base and two four-step paths, archer and caster, which makes nine
     * ids. gilgamesh() returns this base for any stage of 0 or below, whatever path is passed.
     */
    public static final ResourceLocation GILGAMESH_BASE =
            id("gilgamesh");
    /**
     * Archer path ids. gilgamesh() rebuilds exactly these strings for a path whose lower-cased
     * name is archer; stage 3 gives gilgamesh_archer_third_ascension, equal to
     * GILGAMESH_ARCHER_THIRD.
     */
    public static final ResourceLocation GILGAMESH_ARCHER_FIRST =
            id("gilgamesh_archer_first_ascension");
    public static final ResourceLocation GILGAMESH_ARCHER_SECOND =
            id("gilgamesh_archer_second_ascension");
    public static final ResourceLocation GILGAMESH_ARCHER_THIRD =
            id("gilgamesh_archer_third_ascension");
    public static final ResourceLocation GILGAMESH_ARCHER_LAST =
            id("gilgamesh_archer_last_ascension");
    /**
     * Caster path ids, mirroring the archer set. Both sets use GILGAMESH_BASE as their stage-0
     * result in gilgamesh().
     */
    public static final ResourceLocation GILGAMESH_CASTER_FIRST =
            id("gilgamesh_caster_first_ascension");
    public static final ResourceLocation GILGAMESH_CASTER_SECOND =
            id("gilgamesh_caster_second_ascension");
    public static final ResourceLocation GILGAMESH_CASTER_THIRD =
            id("gilgamesh_caster_third_ascension");
    public static final ResourceLocation GILGAMESH_CASTER_LAST =
            id("gilgamesh_caster_last_ascension");
    /**
     * Enkidu ids, a fixed five-step line with no helper. They are the last entries registered in
     * the lambda, right after the Gilgamesh block.
     */
    public static final ResourceLocation ENKIDU_BASE =
            id("enkidu");
    public static final ResourceLocation ENKIDU_FIRST_ASCENSION =
            id("enkidu_first_ascension");
    public static final ResourceLocation ENKIDU_SECOND_ASCENSION =
            id("enkidu_second_ascension");
    public static final ResourceLocation ENKIDU_THIRD_ASCENSION =
            id("enkidu_third_ascension");
    public static final ResourceLocation ENKIDU_LAST_ASCENSION =
            id("enkidu_last_ascension");


    /**
     * Builds a Gilgamesh id from a path and a stage by string assembly alone, without any registry
     * lookup. A stage of 0 or below returns the shared base. Stages 1 to 3 pick first, second or
     * third, and any stage of 4 or more is capped to last. Trace: a path named CASTER with stage 2
     * gives gilgamesh_caster_second_ascension, the same path with stage 9 gives
     * gilgamesh_caster_last_ascension, and stage -1 gives gilgamesh. The result names a registered
     * race only when the lowered path name is archer or caster.
     */
    public static ResourceLocation gilgamesh(GilgameshRace.Path path, int stage) {
        // Returning before path is read means stage 0 or below works even with a null path. For
        // any positive stage, a null path fails at path.name().
        if (stage <= 0) return GILGAMESH_BASE;
        // Index 0 stands for stage 1, so the array is read at stage minus one.
        String[] stages = {"first", "second", "third", "last"};
        return id("gilgamesh_" + path.name().toLowerCase(java.util.Locale.ROOT)
                + "_" + stages[Math.min(stage, 4) - 1] + "_ascension");
    }

    /**
     * Single id for the shared magus family race. It is registered first in the lambda with
     * BaseMagusFamilyRace and, unlike the family ids below, takes no stage.
     */
    public static final ResourceLocation MAGUS_FAMILY =
            id("magus_family");

    /**
     * Maps a stage to an Einzbern id by clamping it into 0..5 and appending the matching
     * MagusRace.STAGE_IDS entry, so an out-of-range stage never throws here: -2 reads index 0 and
     * 8 reads index 5. STAGE_IDS therefore needs at least six entries, and the loop in register
     * creates one race for each of those six indices.
     */
    public static ResourceLocation einzbern(int stage) {
        return id("einzbern_" + MagusRace.STAGE_IDS[Math.max(0, Math.min(5, stage))]);
    }

    /**
     * Same clamp and suffix as einzbern, with the tohsaka_ prefix. Stages 0 to 5 return exactly
     * the ids the register loop adds, and any other stage falls back to the nearer end of that
     * range.
     */
    public static ResourceLocation tohsaka(int stage) {
        return id("tohsaka_" + MagusRace.STAGE_IDS[Math.max(0, Math.min(5, stage))]);
    }

    /**
     * Matou counterpart of the two helpers above. All three read the same STAGE_IDS array, so a
     * change to that array renames the ids of all three families at once.
     */
    public static ResourceLocation matou(int stage) {
        return id("matou_" + MagusRace.STAGE_IDS[Math.max(0, Math.min(5, stage))]);
    }

    /**
     * Aozaki ids depend on both the stage and the pedigree path. The stage is first clamped to
     * 0..5. A clamped stage of 0, or the NONE path at any stage, returns the single no-pedigree
     * id, so aozaki(4, NONE) and aozaki(0, LEGITIMATE) both give aozaki_no_pedigree. Otherwise the
     * path's id() and the stage suffix are joined; for example, stage 3 gives aozaki_ followed by
     * the path id, an underscore and STAGE_IDS[3].
     */
    public static ResourceLocation aozaki(int stage, AozakiPath path) {
        // The clamp runs before the stage test, so a negative stage counts as 0 and also lands on
        // the no-pedigree id.
        int s = Math.max(0, Math.min(5, stage));
        // Because this check sends every NONE request to one key, register adds only one NONE
        // race. The check also runs before path is used, so a stage of 0 accepts a null path.
        if (s == 0 || path == AozakiPath.NONE) return id("aozaki_no_pedigree");
        // Reached only for stages 1 to 5 with a path other than NONE. A null path fails here at
        // path.id().
        return id("aozaki_" + path.id() + "_" + MagusRace.STAGE_IDS[s]);
    }

    /**
     * Id of the generic servant race. It is registered with BaseServantRace after the magus and
     * Aozaki entries and before any named servant line.
     */
    public static final ResourceLocation SERVANT
            =id("servant");


    /**
     * Vlad III's standard line: a base and four ascensions under the vlad_iii stem.
     */
    public static final ResourceLocation VLAD_III_BASE
        = id("vlad_iii");
    public static final ResourceLocation VLAD_III_FIRST_ASCENSION
        = id("vlad_iii_first_ascension");
    public static final ResourceLocation VLAD_III_SECOND_ASCENSION
        = id("vlad_iii_second_ascension");
    public static final ResourceLocation VLAD_III_THIRD_ASCENSION
        = id("vlad_iii_third_ascension");
    public static final ResourceLocation VLAD_III_LAST_ASCENSION
        = id("vlad_iii_last_ascension");

    /**
     * A second, separate Vlad III line with its own base. Its paths all start with
     * vlad_iii_berserker, so they never equal a standard vlad_iii_<ordinal>_ascension id even
     * though both lines share the vlad_iii prefix.
     */
    public static final ResourceLocation VLAD_III_BERSERKER_BASE
            = id("vlad_iii_berserker");
    public static final ResourceLocation VLAD_III_BERSERKER_FIRST_ASCENSION
            = id("vlad_iii_berserker_first_ascension");
    public static final ResourceLocation VLAD_III_BERSERKER_SECOND_ASCENSION
            = id("vlad_iii_berserker_second_ascension");
    public static final ResourceLocation VLAD_III_BERSERKER_THIRD_ASCENSION
            = id("vlad_iii_berserker_third_ascension");
    public static final ResourceLocation VLAD_III_BERSERKER_LAST_ASCENSION
            = id("vlad_iii_berserker_last_ascension");

    /**
     * Heracles ids. In register they are paired with BaseHeraclesRace and its four ascension
     * classes, straight after the Vlad III entries.
     */
    public static final ResourceLocation HERACLES_BASE
        = id("heracles");
    public static final ResourceLocation HERACLES_FIRST_ASCENSION
        = id("heracles_first_ascension");
    public static final ResourceLocation HERACLES_SECOND_ASCENSION
        = id("heracles_second_ascension");
    public static final ResourceLocation HERACLES_THIRD_ASCENSION
        = id("heracles_third_ascension");
    public static final ResourceLocation HERACLES_LAST_ASCENSION
        = id("heracles_last_ascension");

    /**
     * Consort Yu ids. The field prefix CONSORT_YU maps to the path stem consort_yu.
     */
    public static final ResourceLocation CONSORT_YU_BASE
        = id("consort_yu");
    public static final ResourceLocation CONSORT_YU_FIRST_ASCENSION
        = id("consort_yu_first_ascension");
    public static final ResourceLocation CONSORT_YU_SECOND_ASCENSION
        = id("consort_yu_second_ascension");
    public static final ResourceLocation CONSORT_YU_THIRD_ASCENSION
        = id("consort_yu_third_ascension");
    public static final ResourceLocation CONSORT_YU_LAST_ASCENSION
        = id("consort_yu_last_ascension");

    /**
     * Altria's regular ascension line. The corruption ids that follow belong to the same character
     * but use a different naming scheme.
     */
    public static final ResourceLocation ALTRIA_BASE
        = id("altria");
    public static final ResourceLocation ALTRIA_FIRST_ASCENSION
        = id("altria_first_ascension");
    public static final ResourceLocation ALTRIA_SECOND_ASCENSION
        = id("altria_second_ascension");
    public static final ResourceLocation ALTRIA_THIRD_ASCENSION
        = id("altria_third_ascension");
    public static final ResourceLocation ALTRIA_LAST_ASCENSION
        = id("altria_last_ascension");

    /**
     * First step of the corruption branch. Its path ends in _corruption_ascension, while the next
     * three drop the ascension suffix and read altria_<ordinal>_corruption. No single format
     * string produces all four, so they can only be used through these constants.
     */
    public static final ResourceLocation ALTRIA_CORRUPTION_ASCENSION
        = id("altria_corruption_ascension");
    public static final ResourceLocation ALTRIA_SECOND_CORRUPTION
        = id("altria_second_corruption");
    public static final ResourceLocation ALTRIA_THIRD_CORRUPTION
        = id("altria_third_corruption");
    public static final ResourceLocation ALTRIA_LAST_CORRUPTION
        = id("altria_last_corruption");

    /**
     * Nobunaga ids. This line is separate from the Nobukatsu ids above: the field names both start
     * with NOBU, but the path stems nobunaga and nobukatsu differ.
     */
    public static final ResourceLocation NOBUNAGA_BASE
        = id("nobunaga");
    public static final ResourceLocation NOBUNAGA_FIRST_ASCENSION
        = id("nobunaga_first_ascension");
    public static final ResourceLocation NOBUNAGA_SECOND_ASCENSION
        = id("nobunaga_second_ascension");
    public static final ResourceLocation NOBUNAGA_THIRD_ASCENSION
        = id("nobunaga_third_ascension");
    public static final ResourceLocation NOBUNAGA_LAST_ASCENSION
        = id("nobunaga_last_ascension");

    /**
     * Mozart ids, a plain five-step line registered straight after Nobunaga.
     */
    public static final ResourceLocation MOZART_BASE
        = id("mozart");
    public static final ResourceLocation MOZART_FIRST_ASCENSION
        = id("mozart_first_ascension");
    public static final ResourceLocation MOZART_SECOND_ASCENSION
        = id("mozart_second_ascension");
    public static final ResourceLocation MOZART_THIRD_ASCENSION
        = id("mozart_third_ascension");
    public static final ResourceLocation MOZART_LAST_ASCENSION
        = id("mozart_last_ascension");

    /**
     * Ushiwakamaru ids. As with the other single-path lines, there is no helper, and the constant
     * names are the only route to each step.
     */
    public static final ResourceLocation USHIWAKAMARU_BASE
        = id("ushiwakamaru");
    public static final ResourceLocation USHIWAKAMARU_FIRST_ASCENSION
        = id("ushiwakamaru_first_ascension");
    public static final ResourceLocation USHIWAKAMARU_SECOND_ASCENSION
        = id("ushiwakamaru_second_ascension");
    public static final ResourceLocation USHIWAKAMARU_THIRD_ASCENSION
        = id("ushiwakamaru_third_ascension");
    public static final ResourceLocation USHIWAKAMARU_LAST_ASCENSION
        = id("ushiwakamaru_last_ascension");

    /**
     * Caligula ids, a plain base-plus-four line.
     */
    public static final ResourceLocation CALIGULA_BASE
        = id("caligula");
    public static final ResourceLocation CALIGULA_FIRST_ASCENSION
        = id("caligula_first_ascension");
    public static final ResourceLocation CALIGULA_SECOND_ASCENSION
        = id("caligula_second_ascension");
    public static final ResourceLocation CALIGULA_THIRD_ASCENSION
        = id("caligula_third_ascension");
    public static final ResourceLocation CALIGULA_LAST_ASCENSION
        = id("caligula_last_ascension");

    /**
     * Medusa ids, a plain base-plus-four line.
     */
    public static final ResourceLocation MEDUSA_BASE
        = id("medusa");
    public static final ResourceLocation MEDUSA_FIRST_ASCENSION
        = id("medusa_first_ascension");
    public static final ResourceLocation MEDUSA_SECOND_ASCENSION
        = id("medusa_second_ascension");
    public static final ResourceLocation MEDUSA_THIRD_ASCENSION
        = id("medusa_third_ascension");
    public static final ResourceLocation MEDUSA_LAST_ASCENSION
        = id("medusa_last_ascension");

    /**
     * Karna ids, a plain base-plus-four line.
     */
    public static final ResourceLocation KARNA_BASE
        = id("karna");
    public static final ResourceLocation KARNA_FIRST_ASCENSION
        = id("karna_first_ascension");
    public static final ResourceLocation KARNA_SECOND_ASCENSION
        = id("karna_second_ascension");
    public static final ResourceLocation KARNA_THIRD_ASCENSION
        = id("karna_third_ascension");
    public static final ResourceLocation KARNA_LAST_ASCENSION
        = id("karna_last_ascension");

    /**
     * Babbage ids, a plain base-plus-four line.
     */
    public static final ResourceLocation BABBAGE_BASE
        = id("babbage");
    public static final ResourceLocation BABBAGE_FIRST_ASCENSION
        = id("babbage_first_ascension");
    public static final ResourceLocation BABBAGE_SECOND_ASCENSION
        = id("babbage_second_ascension");
    public static final ResourceLocation BABBAGE_THIRD_ASCENSION
        = id("babbage_third_ascension");
    public static final ResourceLocation BABBAGE_LAST_ASCENSION
        = id("babbage_last_ascension");

    /**
     * Hassan ids. They are separate from the Hundred Face line, which has its own stem, base and
     * race classes.
     */
    public static final ResourceLocation HASSAN_BASE
        = id("hassan");
    public static final ResourceLocation HASSAN_FIRST_ASCENSION
        = id("hassan_first_ascension");
    public static final ResourceLocation HASSAN_SECOND_ASCENSION
        = id("hassan_second_ascension");
    public static final ResourceLocation HASSAN_THIRD_ASCENSION
        = id("hassan_third_ascension");
    public static final ResourceLocation HASSAN_LAST_ASCENSION
        = id("hassan_last_ascension");

    /**
     * Nero shares one base across three four-step paths, saber, caster and beast, which makes
     * thirteen ids. nero() returns this base for any stage of 0 or below.
     */
    public static final ResourceLocation NERO_BASE
        = id("nero");
    /**
     * Saber path ids. nero() with a path named SABER and stage 1 gives nero_saber_first_ascension,
     * equal to NERO_SABER_FIRST.
     */
    public static final ResourceLocation NERO_SABER_FIRST
        = id("nero_saber_first_ascension");
    public static final ResourceLocation NERO_SABER_SECOND
        = id("nero_saber_second_ascension");
    public static final ResourceLocation NERO_SABER_THIRD
        = id("nero_saber_third_ascension");
    public static final ResourceLocation NERO_SABER_LAST
        = id("nero_saber_last_ascension");
    /**
     * Caster path ids. The path word sits between the character stem and the ordinal, the same
     * position where nero() inserts the lowered enum name.
     */
    public static final ResourceLocation NERO_CASTER_FIRST
        = id("nero_caster_first_ascension");
    public static final ResourceLocation NERO_CASTER_SECOND
        = id("nero_caster_second_ascension");
    public static final ResourceLocation NERO_CASTER_THIRD
        = id("nero_caster_third_ascension");
    public static final ResourceLocation NERO_CASTER_LAST
        = id("nero_caster_last_ascension");
    /**
     * Beast path ids, the third Nero path. register lists them after the caster entries.
     */
    public static final ResourceLocation NERO_BEAST_FIRST
        = id("nero_beast_first_ascension");
    public static final ResourceLocation NERO_BEAST_SECOND
        = id("nero_beast_second_ascension");
    public static final ResourceLocation NERO_BEAST_THIRD
        = id("nero_beast_third_ascension");
    public static final ResourceLocation NERO_BEAST_LAST
        = id("nero_beast_last_ascension");

    /**
     * Van Gogh ids. The two-word name becomes the stem van_gogh.
     */
    public static final ResourceLocation VAN_GOGH_BASE
        = id("van_gogh");
    public static final ResourceLocation VAN_GOGH_FIRST_ASCENSION
        = id("van_gogh_first_ascension");
    public static final ResourceLocation VAN_GOGH_SECOND_ASCENSION
        = id("van_gogh_second_ascension");
    public static final ResourceLocation VAN_GOGH_THIRD_ASCENSION
        = id("van_gogh_third_ascension");
    public static final ResourceLocation VAN_GOGH_LAST_ASCENSION
        = id("van_gogh_last_ascension");

    /**
     * Arjuna has one base and two paths, archer and berserker. arjuna() returns this base for any
     * stage of 0 or below.
     */
    public static final ResourceLocation ARJUNA_BASE
            = id("arjuna");
    /**
     * Archer path. arjuna() with a path named ARCHER and any stage of 4 or more gives
     * arjuna_archer_last_ascension, equal to ARJUNA_ARCHER_LAST.
     */
    public static final ResourceLocation ARJUNA_ARCHER_FIRST
            = id("arjuna_archer_first_ascension");
    public static final ResourceLocation ARJUNA_ARCHER_SECOND
            = id("arjuna_archer_second_ascension");
    public static final ResourceLocation ARJUNA_ARCHER_THIRD
            = id("arjuna_archer_third_ascension");
    public static final ResourceLocation ARJUNA_ARCHER_LAST
            = id("arjuna_archer_last_ascension");
    /**
     * Berserker path. These are the strings arjuna() produces for a path named BERSERKER, so the
     * enum constant names and these ids must change together.
     */
    public static final ResourceLocation ARJUNA_BERSERKER_FIRST
            = id("arjuna_berserker_first_ascension");
    public static final ResourceLocation ARJUNA_BERSERKER_SECOND
            = id("arjuna_berserker_second_ascension");
    public static final ResourceLocation ARJUNA_BERSERKER_THIRD
            = id("arjuna_berserker_third_ascension");
    public static final ResourceLocation ARJUNA_BERSERKER_LAST
            = id("arjuna_berserker_last_ascension");

    /**
     * Medb ids, a plain base-plus-four line.
     */
    public static final ResourceLocation MEDB_BASE
            =id("medb");
    public static final ResourceLocation MEDB_FIRST_ASCENSION
            =id("medb_first_ascension");
    public static final ResourceLocation MEDB_SECOND_ASCENSION
            =id("medb_second_ascension");
    public static final ResourceLocation MEDB_THIRD_ASCENSION
            =id("medb_third_ascension");
    public static final ResourceLocation MEDB_LAST_ASCENSION
            =id("medb_last_ascension");
    /**
     * Tamamo ids, a plain base-plus-four line.
     */
    public static final ResourceLocation TAMAMO_BASE =
            id("tamamo");
    public static final ResourceLocation TAMAMO_FIRST_ASCENSION =
            id("tamamo_first_ascension");
    public static final ResourceLocation TAMAMO_SECOND_ASCENSION =
            id("tamamo_second_ascension");
    public static final ResourceLocation TAMAMO_THIRD_ASCENSION =
            id("tamamo_third_ascension");
    public static final ResourceLocation TAMAMO_LAST_ASCENSION =
            id("tamamo_last_ascension");

    /**
     * Paracelsus ids, a plain base-plus-four line.
     */
    public static final ResourceLocation PARACELSUS_BASE =
            id("paracelsus");
    public static final ResourceLocation PARACELSUS_FIRST_ASCENSION =
            id("paracelsus_first_ascension");
    public static final ResourceLocation PARACELSUS_SECOND_ASCENSION =
            id("paracelsus_second_ascension");
    public static final ResourceLocation PARACELSUS_THIRD_ASCENSION =
            id("paracelsus_third_ascension");
    public static final ResourceLocation PARACELSUS_LAST_ASCENSION =
            id("paracelsus_last_ascension");

    /**
     * Emiya Assassin ids start with emiya_assassin. They share a prefix with the Emiya ids below
     * but never equal any of them; for example, emiya_first_ascension and
     * emiya_assassin_first_ascension are separate keys.
     */
    public static final ResourceLocation EMIYA_ASSASSIN_BASE =
            id("emiya_assassin");
    public static final ResourceLocation EMIYA_ASSASSIN_FIRST_ASCENSION =
            id("emiya_assassin_first_ascension");
    public static final ResourceLocation EMIYA_ASSASSIN_SECOND_ASCENSION =
            id("emiya_assassin_second_ascension");
    public static final ResourceLocation EMIYA_ASSASSIN_THIRD_ASCENSION =
            id("emiya_assassin_third_ascension");
    public static final ResourceLocation EMIYA_ASSASSIN_LAST_ASCENSION =
            id("emiya_assassin_last_ascension");

    /**
     * Emiya ids, registered right after the Emiya Assassin line with their own base class.
     */
    public static final ResourceLocation EMIYA_BASE =
            id("emiya");
    public static final ResourceLocation EMIYA_FIRST_ASCENSION =
            id("emiya_first_ascension");
    public static final ResourceLocation EMIYA_SECOND_ASCENSION =
            id("emiya_second_ascension");
    public static final ResourceLocation EMIYA_THIRD_ASCENSION =
            id("emiya_third_ascension");
    public static final ResourceLocation EMIYA_LAST_ASCENSION =
            id("emiya_last_ascension");
    /**
     * Roland ids, a plain base-plus-four line.
     */
    public static final ResourceLocation ROLAND_BASE =
            id("roland");
    public static final ResourceLocation ROLAND_FIRST_ASCENSION =
            id("roland_first_ascension");
    public static final ResourceLocation ROLAND_SECOND_ASCENSION =
            id("roland_second_ascension");
    public static final ResourceLocation ROLAND_THIRD_ASCENSION =
            id("roland_third_ascension");
    public static final ResourceLocation ROLAND_LAST_ASCENSION =
            id("roland_last_ascension");
    /**
     * Leonidas ids, registered straight after Roland.
     */
    public static final ResourceLocation LEONIDAS_BASE
            =id("leonidas");
    public static final ResourceLocation LEONIDAS_FIRST_ASCENSION
            =id("leonidas_first_ascension");
    public static final ResourceLocation LEONIDAS_SECOND_ASCENSION
            =id("leonidas_second_ascension");
    public static final ResourceLocation LEONIDAS_THIRD_ASCENSION
            =id("leonidas_third_ascension");
    public static final ResourceLocation LEONIDAS_LAST_ASCENSION
            =id("leonidas_last_ascension");

    /**
     * Ryouma ids, a plain base-plus-four line.
     */
    public static final ResourceLocation RYOUMA_BASE
            = id("ryouma");
    public static final ResourceLocation RYOUMA_FIRST_ASCENSION
            = id("ryouma_first_ascension");
    public static final ResourceLocation RYOUMA_SECOND_ASCENSION
            = id("ryouma_second_ascension");
    public static final ResourceLocation RYOUMA_THIRD_ASCENSION
            = id("ryouma_third_ascension");
    public static final ResourceLocation RYOUMA_LAST_ASCENSION
            = id("ryouma_last_ascension");

    /**
     * Okita ids, registered straight after Ryouma.
     */
    public static final ResourceLocation OKITA_BASE
            = id("okita");
    public static final ResourceLocation OKITA_FIRST_ASCENSION
            = id("okita_first_ascension");
    public static final ResourceLocation OKITA_SECOND_ASCENSION
            = id("okita_second_ascension");
    public static final ResourceLocation OKITA_THIRD_ASCENSION
            = id("okita_third_ascension");
    public static final ResourceLocation OKITA_LAST_ASCENSION
            = id("okita_last_ascension");
    /**
     * Takeda ids, a plain base-plus-four line.
     */
    public static final ResourceLocation TAKEDA_BASE =
            id("takeda");
    public static final ResourceLocation TAKEDA_FIRST_ASCENSION =
            id("takeda_first_ascension");
    public static final ResourceLocation TAKEDA_SECOND_ASCENSION =
            id("takeda_second_ascension");
    public static final ResourceLocation TAKEDA_THIRD_ASCENSION =
            id("takeda_third_ascension");
    public static final ResourceLocation TAKEDA_LAST_ASCENSION =
            id("takeda_last_ascension");

    /**
     * The fields are shortened to CU, but the path stem is cu_chulainn. This base is shared by the
     * lancer, caster and berserker paths, thirteen ids in all, and cu() returns it for any stage
     * of 0 or below.
     */
    public static final ResourceLocation CU_BASE =
            id("cu_chulainn");
    /**
     * Lancer path. cu() with a path named LANCER and stage 2 gives
     * cu_chulainn_lancer_second_ascension, equal to CU_LANCER_SECOND.
     */
    public static final ResourceLocation CU_LANCER_FIRST =
            id("cu_chulainn_lancer_first_ascension");
    public static final ResourceLocation CU_LANCER_SECOND =
            id("cu_chulainn_lancer_second_ascension");
    public static final ResourceLocation CU_LANCER_THIRD =
            id("cu_chulainn_lancer_third_ascension");
    public static final ResourceLocation CU_LANCER_LAST =
            id("cu_chulainn_lancer_last_ascension");

    /**
     * Caster path, with the same shape as the lancer set.
     */
    public static final ResourceLocation CU_CASTER_FIRST =
            id("cu_chulainn_caster_first_ascension");
    public static final ResourceLocation CU_CASTER_SECOND =
            id("cu_chulainn_caster_second_ascension");
    public static final ResourceLocation CU_CASTER_THIRD =
            id("cu_chulainn_caster_third_ascension");
    public static final ResourceLocation CU_CASTER_LAST =
            id("cu_chulainn_caster_last_ascension");

    /**
     * Berserker path, the third Cu Chulainn path. It is registered last in that block.
     */
    public static final ResourceLocation CU_BERSERKER_FIRST =
            id("cu_chulainn_berserker_first_ascension");
    public static final ResourceLocation CU_BERSERKER_SECOND =
            id("cu_chulainn_berserker_second_ascension");
    public static final ResourceLocation CU_BERSERKER_THIRD =
            id("cu_chulainn_berserker_third_ascension");
    public static final ResourceLocation CU_BERSERKER_LAST =
            id("cu_chulainn_berserker_last_ascension");
    /**
     * Tristan ids, a plain base-plus-four line.
     */
    public static final ResourceLocation TRISTAN_BASE =
            id("tristan");
    public static final ResourceLocation TRISTAN_FIRST_ASCENSION =
            id("tristan_first_ascension");
    public static final ResourceLocation TRISTAN_SECOND_ASCENSION =
            id("tristan_second_ascension");
    public static final ResourceLocation TRISTAN_THIRD_ASCENSION =
            id("tristan_third_ascension");
    public static final ResourceLocation TRISTAN_LAST_ASCENSION =
            id("tristan_last_ascension");

    /**
     * Barghest ids, a plain base-plus-four line.
     */
    public static final ResourceLocation BARGHEST_BASE =
            id("barghest");
    public static final ResourceLocation BARGHEST_FIRST_ASCENSION =
            id("barghest_first_ascension");
    public static final ResourceLocation BARGHEST_SECOND_ASCENSION =
            id("barghest_second_ascension");
    public static final ResourceLocation BARGHEST_THIRD_ASCENSION =
            id("barghest_third_ascension");
    public static final ResourceLocation BARGHEST_LAST_ASCENSION =
            id("barghest_last_ascension");
    /**
     * Baobhan ids, a plain base-plus-four line.
     */
    public static final ResourceLocation BAOBHAN_BASE =
            id("baobhan");
    public static final ResourceLocation BAOBHAN_FIRST_ASCENSION =
            id("baobhan_first_ascension");
    public static final ResourceLocation BAOBHAN_SECOND_ASCENSION =
            id("baobhan_second_ascension");
    public static final ResourceLocation BAOBHAN_THIRD_ASCENSION =
            id("baobhan_third_ascension");
    public static final ResourceLocation BAOBHAN_LAST_ASCENSION=
            id("baobhan_last_ascension");

    /**
     * Melusine ids, a plain base-plus-four line.
     */
    public static final ResourceLocation MELUSINE_BASE =
            id("melusine");
    public static final ResourceLocation MELUSINE_FIRST_ASCENSION =
            id("melusine_first_ascension");
    public static final ResourceLocation MELUSINE_SECOND_ASCENSION =
            id("melusine_second_ascension");
    public static final ResourceLocation MELUSINE_THIRD_ASCENSION =
            id("melusine_third_ascension");
    public static final ResourceLocation MELUSINE_LAST_ASCENSION=
            id("melusine_last_ascension");

    /**
     * Altria Caster ids start with altria_caster, so they sit beside the Altria ids without
     * colliding. The standalone Avalon id declared further down is registered with this group.
     */
    public static final ResourceLocation ALTRIA_CASTER_BASE =
            id("altria_caster");
    public static final ResourceLocation ALTRIA_CASTER_FIRST_ASCENSION =
            id("altria_caster_first_ascension");
    public static final ResourceLocation ALTRIA_CASTER_SECOND_ASCENSION =
            id("altria_caster_second_ascension");
    public static final ResourceLocation ALTRIA_CASTER_THIRD_ASCENSION =
            id("altria_caster_third_ascension");
    public static final ResourceLocation ALTRIA_CASTER_LAST_ASCENSION=
            id("altria_caster_last_ascension");

    /**
     * Habetrot ids, a plain base-plus-four line.
     */
    public static final ResourceLocation HABETROT_BASE =
            id("habetrot");
    public static final ResourceLocation HABETROT_FIRST_ASCENSION =
            id("habetrot_first_ascension");
    public static final ResourceLocation HABETROT_SECOND_ASCENSION =
            id("habetrot_second_ascension");
    public static final ResourceLocation HABETROT_THIRD_ASCENSION =
            id("habetrot_third_ascension");
    public static final ResourceLocation HABETROT_LAST_ASCENSION=
            id("habetrot_last_ascension");

    /**
     * Morgan ids, a plain base-plus-four line.
     */
    public static final ResourceLocation MORGAN_BASE =
            id("morgan");
    public static final ResourceLocation MORGAN_FIRST_ASCENSION =
            id("morgan_first_ascension");
    public static final ResourceLocation MORGAN_SECOND_ASCENSION =
            id("morgan_second_ascension");
    public static final ResourceLocation MORGAN_THIRD_ASCENSION =
            id("morgan_third_ascension");
    public static final ResourceLocation MORGAN_LAST_ASCENSION=
            id("morgan_last_ascension");

    /**
     * Azrael base, shared by the old man and angel paths. azrael() returns it for any stage of 0
     * or below.
     */
    public static final ResourceLocation AZRAEL_BASE =
            id("azrael");
    /**
     * Old man path. Its segment contains an underscore, so azrael() reproduces these ids only if
     * the path constant is named OLD_MAN, whose lower-cased name is old_man.
     */
    public static final ResourceLocation AZRAEL_OLD_MAN_FIRST =
            id("azrael_old_man_first_ascension");
    public static final ResourceLocation AZRAEL_OLD_MAN_SECOND =
            id("azrael_old_man_second_ascension");
    public static final ResourceLocation AZRAEL_OLD_MAN_THIRD =
            id("azrael_old_man_third_ascension");
    public static final ResourceLocation AZRAEL_OLD_MAN_LAST =
            id("azrael_old_man_last_ascension");
    /**
     * Angel path. azrael() with a path named ANGEL and stage 1 gives azrael_angel_first_ascension,
     * equal to AZRAEL_ANGEL_FIRST.
     */
    public static final ResourceLocation AZRAEL_ANGEL_FIRST =
            id("azrael_angel_first_ascension");
    public static final ResourceLocation AZRAEL_ANGEL_SECOND =
            id("azrael_angel_second_ascension");
    public static final ResourceLocation AZRAEL_ANGEL_THIRD =
            id("azrael_angel_third_ascension");
    public static final ResourceLocation AZRAEL_ANGEL_LAST =
            id("azrael_angel_last_ascension");

    /**
     * Standalone id that belongs to no base-plus-ascension sequence. register pairs it with
     * AvalonAltriaCasterRace at the end of the Altria Caster block.
     */
    public static final ResourceLocation ALTRIA_AVALON =
            id("altria_avalon");

    /**
     * Mori ids, a plain base-plus-four line.
     */
    public static final ResourceLocation MORI_BASE =
            id("mori");
    public static final ResourceLocation MORI_FIRST_ASCENSION =
            id("mori_first_ascension");
    public static final ResourceLocation MORI_SECOND_ASCENSION =
            id("mori_second_ascension");
    public static final ResourceLocation MORI_THIRD_ASCENSION =
            id("mori_third_ascension");
    public static final ResourceLocation MORI_LAST_ASCENSION=
            id("mori_last_ascension");

    /**
     * Arjuna version of the path-and-stage helper. It takes the same steps as gilgamesh(), with
     * the arjuna_ stem and ARJUNA_BASE as the fallback. Trace: a path named BERSERKER with stage 3
     * gives arjuna_berserker_third_ascension, which is ARJUNA_BERSERKER_THIRD, and stage 0 gives
     * arjuna.
     */
    public static ResourceLocation arjuna(ArjunaRace.Path path, int stage) {
        // Any stage of 0 or below stops here, before the stages array is indexed with stage minus
        // one.
        if (stage <= 0) return ARJUNA_BASE;
        String[] stages = {"first", "second", "third", "last"};
        // The stage is capped at 4, so index 3, last, is the highest ever read.
        return id("arjuna_" + path.name().toLowerCase(java.util.Locale.ROOT)
                + "_" + stages[Math.min(stage, 4) - 1] + "_ascension");
    }

    /**
     * Azrael version of the helper, falling back to AZRAEL_BASE. For example, a path named ANGEL
     * with stage 4 gives azrael_angel_last_ascension, matching AZRAEL_ANGEL_LAST.
     */
    public static ResourceLocation azrael(AzraelRace.Path path, int stage) {
        if (stage <= 0) return AZRAEL_BASE;
        String[] stages = {"first", "second", "third", "last"};
        // The lowered enum name is inserted as it is, underscores included, which is how a
        // constant named OLD_MAN becomes the old_man segment.
        return id("azrael_" + path.name().toLowerCase(java.util.Locale.ROOT)
                + "_" + stages[Math.min(stage, 4) - 1] + "_ascension");
    }

    /**
     * Cu Chulainn version of the helper. Its cu_chulainn_ stem must match the constants above,
     * which use that stem despite the shorter CU field names. A path named LANCER with stage 4
     * gives cu_chulainn_lancer_last_ascension.
     */
    public static ResourceLocation cu(CuRace.Path path, int stage) {
        if (stage <= 0) return CU_BASE;
        String[] stages = {"first", "second", "third", "last"};
        // A stage of 5 or more is capped at 4 and returns the last ascension of the chosen path.
        return id("cu_chulainn_" + path.name().toLowerCase(java.util.Locale.ROOT)
                + "_" + stages[Math.min(stage, 4) - 1] + "_ascension");
    }

    /**
     * Nero version over three paths. A path named BEAST with stage 2 gives
     * nero_beast_second_ascension, equal to NERO_BEAST_SECOND, and any path with stage -4 gives
     * nero.
     */
    public static ResourceLocation nero(NeroRace.Path path, int stage) {
        if (stage <= 0) return NERO_BASE;
        String[] stages = {"first", "second", "third", "last"};
        // Each helper returns a newly built ResourceLocation rather than one of the constants.
        // Compare a result with a constant using equals, which checks namespace and path, and not
        // with ==.
        return id("nero_" + path.name().toLowerCase(java.util.Locale.ROOT)
                + "_" + stages[Math.min(stage, 4) - 1] + "_ascension");
    }

    /**
     * Factory for every id in this class, with the namespace fixed to fate_tensura_addon.
     * fromNamespaceAndPath rejects invalid characters. A path with an uppercase letter or a space
     * would throw during class initialisation, and the class would fail to load, taking every
     * constant with it.
     */
    private static ResourceLocation id(String path){
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",path);
    }

    /**
     * Runs on the mod bus for each registry's RegisterEvent. Races are added only during the pass
     * for the race registry key that RaceAPI supplies.
     */
    @SubscribeEvent
    public static void register(RegisterEvent event){
        // event.register with a registry key runs the lambda only when the event belongs to that
        // registry, so the race objects below are built once, during the race registry's pass.
        // helper.register binds each id to a newly created instance, and no instance is shared
        // between two keys.
        event.register(RaceAPI.getRaceRegistryKey(),helper->{
            // The family base race is registered before any of the per-family stage races.
            helper.register(MAGUS_FAMILY, new BaseMagusFamilyRace());
            // One pass for each stage from 0 to 5, the same range the family helpers clamp to, so
            // every helper call in that range names a registered race. Each pass adds one
            // Einzbern, one Matou and one Tohsaka race, eighteen entries in total. The same i goes
            // to both the id helper and the race constructor, so each key matches its race's
            // stage.
            for (int i = 0; i <= 5; i++) {
                helper.register(einzbern(i), new EinzbernRace(i));
                helper.register(matou(i), new MatouRace(i));
                helper.register(tohsaka(i), new TohsakaRace(i));
            }
            // Aozaki: stage 0 has no pedigree; stages 1-5 exist for both pedigrees.
            helper.register(aozaki(0, AozakiPath.NONE), new AozakiRace(0, AozakiPath.NONE));
            // Stages start at 1 because aozaki() maps any stage-0 request to the no-pedigree id
            // registered just above. Starting at 0 would register that key a second time.
            for (int i = 1; i <= 5; i++) {
                // Only the two pedigree paths are listed. NONE is left out because aozaki() would
                // collapse it onto the no-pedigree key at every stage. Five stages times two paths
                // gives ten entries, plus the one before the loop.
                for (var path : new org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath[]{
                        org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath.LEGITIMATE,
                        org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath.ILLEGITIMATE}) {
                    // The same stage and path go to both aozaki() and the AozakiRace constructor,
                    // so the object and its key describe the same combination.
                    helper.register(aozaki(i, path), new AozakiRace(i, path));
                }
            }
            // From here on, every entry uses a fixed constant and no path helper is called. For
            // each path and stage, a helper's result and the constant registered here match only
            // if their strings are identical.
            helper.register(SERVANT,new BaseServantRace());
            // Vlad III's standard line comes first, then its Berserker line, and each starts with
            // its own base race.
            helper.register(VLAD_III_BASE, new BaseVladIIIRace());
            helper.register(VLAD_III_FIRST_ASCENSION,new FirstAscensionVladIIIRace());
            helper.register(VLAD_III_SECOND_ASCENSION,new SecondAscensionVladIIIRace());
            helper.register(VLAD_III_THIRD_ASCENSION, new ThirdAscensionVladIIIRace());
            helper.register(VLAD_III_LAST_ASCENSION, new LastAscensionVladIIIRace());
            // The Berserker base is a different class from BaseVladIIIRace, matching its separate
            // vlad_iii_berserker id.
            helper.register(VLAD_III_BERSERKER_BASE, new BerserkerBaseVladIIIRace());
            helper.register(VLAD_III_BERSERKER_FIRST_ASCENSION,
                    new BerserkerFirstAscensionVladIIIRace());
            helper.register(VLAD_III_BERSERKER_SECOND_ASCENSION,
                    new BerserkerSecondAscensionVladIIIRace());
            helper.register(VLAD_III_BERSERKER_THIRD_ASCENSION,
                    new BerserkerThirdAscensionVladIIIRace());
            helper.register(VLAD_III_BERSERKER_LAST_ASCENSION,
                    new BerserkerLastAscensionVladIIIRace());
            // Heracles and Consort Yu follow as plain five-entry blocks, each listed base first.
            helper.register(HERACLES_BASE,new BaseHeraclesRace());
            helper.register(HERACLES_FIRST_ASCENSION,new FirstAscensionHeraclesRace());
            helper.register(HERACLES_SECOND_ASCENSION,new SecondAscensionHeraclesRace());
            helper.register(HERACLES_THIRD_ASCENSION,new ThirdAscensionHeraclesRace());
            helper.register(HERACLES_LAST_ASCENSION,new LastAscensionHeraclesRace());
            helper.register(CONSORT_YU_BASE,new BaseConsortYuRace());
            helper.register(CONSORT_YU_FIRST_ASCENSION,new FirstAscensionConsortYuRace());
            helper.register(CONSORT_YU_SECOND_ASCENSION,new SecondAscensionConsortYuRace());
            helper.register(CONSORT_YU_THIRD_ASCENSION,new ThirdAscensionConsortYuRace());
            helper.register(CONSORT_YU_LAST_ASCENSION,new LastAscensionConsortYuRace());

            // Altria's four regular ascensions are followed by her four-step corruption branch.
            // Both branches come after the single Altria base registered here.
            helper.register(ALTRIA_BASE,new BaseAltriaRace());
            helper.register(ALTRIA_FIRST_ASCENSION,new FirstAscensionAltriaRace());
            helper.register(ALTRIA_SECOND_ASCENSION,new SecondAscensionAltriaRace());
            helper.register(ALTRIA_THIRD_ASCENSION,new ThirdAscensionAltriaRace());
            helper.register(ALTRIA_LAST_ASCENSION,new LastAscensionAltriaRace());
            // The corruption branch uses its own classes. Its first class is named
            // CorruptionAscension rather than FirstCorruption, matching the irregular id it is
            // paired with.
            helper.register(ALTRIA_CORRUPTION_ASCENSION,new CorruptionAscensionAltriaRace());
            helper.register(ALTRIA_SECOND_CORRUPTION,new SecondCorruptionAltriaRace());
            helper.register(ALTRIA_THIRD_CORRUPTION,new ThirdCorruptionAltriaRace());
            helper.register(ALTRIA_LAST_CORRUPTION,new LastCorruptionAltriaRace());

            // Single-path lines from Nobunaga to Hassan. Each registers a base class and then its
            // First, Second, Third and Last ascension classes.
            helper.register(NOBUNAGA_BASE,new BaseNobunagaRace());
            helper.register(NOBUNAGA_FIRST_ASCENSION,new FirstAscensionNobunagaRace());
            helper.register(NOBUNAGA_SECOND_ASCENSION,new SecondAscensionNobunagaRace());
            helper.register(NOBUNAGA_THIRD_ASCENSION,new ThirdAscensionNobunagaRace());
            helper.register(NOBUNAGA_LAST_ASCENSION,new LastAscensionNobunagaRace());

            helper.register(MOZART_BASE,new BaseMozartRace());
            helper.register(MOZART_FIRST_ASCENSION,new FirstAscensionMozartRace());
            helper.register(MOZART_SECOND_ASCENSION,new SecondAscensionMozartRace());
            helper.register(MOZART_THIRD_ASCENSION,new ThirdAscensionMozartRace());
            helper.register(MOZART_LAST_ASCENSION,new LastAscensionMozartRace());

            helper.register(USHIWAKAMARU_BASE,new BaseUshiwakamaruRace());
            helper.register(USHIWAKAMARU_FIRST_ASCENSION,new FirstAscensionUshiwakamaruRace());
            helper.register(USHIWAKAMARU_SECOND_ASCENSION,new SecondAscensionUshiwakamaruRace());
            helper.register(USHIWAKAMARU_THIRD_ASCENSION,new ThirdAscensionUshiwakamaruRace());
            helper.register(USHIWAKAMARU_LAST_ASCENSION,new LastAscensionUshiwakamaruRace());

            helper.register(CALIGULA_BASE,new BaseCaligulaRace());
            helper.register(CALIGULA_FIRST_ASCENSION,new FirstAscensionCaligulaRace());
            helper.register(CALIGULA_SECOND_ASCENSION,new SecondAscensionCaligulaRace());
            helper.register(CALIGULA_THIRD_ASCENSION,new ThirdAscensionCaligulaRace());
            helper.register(CALIGULA_LAST_ASCENSION,new LastAscensionCaligulaRace());

            helper.register(MEDUSA_BASE,new BaseMedusaRace());
            helper.register(MEDUSA_FIRST_ASCENSION,new FirstAscensionMedusaRace());
            helper.register(MEDUSA_SECOND_ASCENSION,new SecondAscensionMedusaRace());
            helper.register(MEDUSA_THIRD_ASCENSION,new ThirdAscensionMedusaRace());
            helper.register(MEDUSA_LAST_ASCENSION,new LastAscensionMedusaRace());

            helper.register(KARNA_BASE,new BaseKarnaRace());
            helper.register(KARNA_FIRST_ASCENSION,new FirstAscensionKarnaRace());
            helper.register(KARNA_SECOND_ASCENSION,new SecondAscensionKarnaRace());
            helper.register(KARNA_THIRD_ASCENSION,new ThirdAscensionKarnaRace());
            helper.register(KARNA_LAST_ASCENSION,new LastAscensionKarnaRace());

            helper.register(BABBAGE_BASE,new BaseBabbageRace());
            helper.register(BABBAGE_FIRST_ASCENSION,new FirstAscensionBabbageRace());
            helper.register(BABBAGE_SECOND_ASCENSION,new SecondAscensionBabbageRace());
            helper.register(BABBAGE_THIRD_ASCENSION,new ThirdAscensionBabbageRace());
            helper.register(BABBAGE_LAST_ASCENSION,new LastAscensionBabbageRace());

            helper.register(HASSAN_BASE,new BaseHassanRace());
            helper.register(HASSAN_FIRST_ASCENSION,new FirstAscensionHassanRace());
            helper.register(HASSAN_SECOND_ASCENSION,new SecondAscensionHassanRace());
            helper.register(HASSAN_THIRD_ASCENSION,new ThirdAscensionHassanRace());
            helper.register(HASSAN_LAST_ASCENSION,new LastAscensionHassanRace());

            // Thirteen Nero entries: the shared base, then saber, caster and beast in four stages
            // each, in the same order as the constant declarations.
            helper.register(NERO_BASE, new BaseNeroRace());
            helper.register(NERO_SABER_FIRST,new SaberFirstNeroRace());
            helper.register(NERO_SABER_SECOND,new SaberSecondNeroRace());
            helper.register(NERO_SABER_THIRD,new SaberThirdNeroRace());
            helper.register(NERO_SABER_LAST,new SaberLastNeroRace());
            helper.register(NERO_CASTER_FIRST,new CasterFirstNeroRace());
            helper.register(NERO_CASTER_SECOND,new CasterSecondNeroRace());
            helper.register(NERO_CASTER_THIRD,new CasterThirdNeroRace());
            helper.register(NERO_CASTER_LAST,new CasterLastNeroRace());
            helper.register(NERO_BEAST_FIRST,new BeastFirstNeroRace());
            helper.register(NERO_BEAST_SECOND,new BeastSecondNeroRace());
            helper.register(NERO_BEAST_THIRD,new BeastThirdNeroRace());
            helper.register(NERO_BEAST_LAST,new BeastLastNeroRace());

            // Van Gogh and Medb are plain five-entry blocks placed between Nero and Arjuna.
            helper.register(VAN_GOGH_BASE,new BaseVanGoghRace());
            helper.register(VAN_GOGH_FIRST_ASCENSION,new FirstAscensionVanGoghRace());
            helper.register(VAN_GOGH_SECOND_ASCENSION,new SecondAscensionVanGoghRace());
            helper.register(VAN_GOGH_THIRD_ASCENSION,new ThirdAscensionVanGoghRace());
            helper.register(VAN_GOGH_LAST_ASCENSION,new LastAscensionVanGoghRace());

            helper.register(MEDB_BASE,new BaseMedbRace());
            helper.register(MEDB_FIRST_ASCENSION,new FirstAscensionMedbRace());
            helper.register(MEDB_SECOND_ASCENSION,new SecondAscensionMedbRace());
            helper.register(MEDB_THIRD_ASCENSION,new ThirdAscensionMedbRace());
            helper.register(MEDB_LAST_ASCENSION,new LastAscensionMedbRace());

            // Arjuna's base followed by the archer and berserker paths, nine entries. Each id is
            // paired with the class for the same path and stage.
            helper.register(ARJUNA_BASE,new BaseArjunaRace());
            helper.register(ARJUNA_ARCHER_FIRST,new ArcherFirstArjunaRace());
            helper.register(ARJUNA_ARCHER_SECOND,new ArcherSecondArjunaRace());
            helper.register(ARJUNA_ARCHER_THIRD,new ArcherThirdArjunaRace());
            helper.register(ARJUNA_ARCHER_LAST,new ArcherLastArjunaRace());
            helper.register(ARJUNA_BERSERKER_FIRST,new BerserkerFirstArjunaRace());
            helper.register(ARJUNA_BERSERKER_SECOND,new BerserkerSecondArjunaRace());
            helper.register(ARJUNA_BERSERKER_THIRD,new BerserkerThirdArjunaRace());
            helper.register(ARJUNA_BERSERKER_LAST,new BerserkerLastArjunaRace());

            // Tamamo and Paracelsus are plain five-entry blocks.
            helper.register(TAMAMO_BASE,new BaseTamamoRace());
            helper.register(TAMAMO_FIRST_ASCENSION,new FirstAscensionTamamoRace());
            helper.register(TAMAMO_SECOND_ASCENSION,new SecondAscensionTamamoRace());
            helper.register(TAMAMO_THIRD_ASCENSION,new ThirdAscensionTamamoRace());
            helper.register(TAMAMO_LAST_ASCENSION,new LastAscensionTamamoRace());

            helper.register(PARACELSUS_BASE,new BaseParacelsusRace());
            helper.register(PARACELSUS_FIRST_ASCENSION,new FirstAscensionParacelsusRace());
            helper.register(PARACELSUS_SECOND_ASCENSION,new SecondAscensionParacelsusRace());
            helper.register(PARACELSUS_THIRD_ASCENSION,new ThirdAscensionParacelsusRace());
            helper.register(PARACELSUS_LAST_ASCENSION,new LastAscensionParacelsusRace());

            // Emiya Assassin and Emiya are registered back to back as separate lines with separate
            // base classes.
            helper.register(EMIYA_ASSASSIN_BASE,new BaseEmiyaAssassinRace());
            helper.register(EMIYA_ASSASSIN_FIRST_ASCENSION
                    ,new FirstAscensionEmiyaAssassinRace());
            helper.register(EMIYA_ASSASSIN_SECOND_ASCENSION
                    ,new SecondAscensionEmiyaAssassinRace());
            helper.register(EMIYA_ASSASSIN_THIRD_ASCENSION
                    ,new ThirdAscensionEmiyaAssassinRace());
            helper.register(EMIYA_ASSASSIN_LAST_ASCENSION
                    ,new LastAscensionEmiyaAssassinRace());

            helper.register(EMIYA_BASE,new BaseEmiyaRace());
            helper.register(EMIYA_FIRST_ASCENSION,new FirstAscensionEmiyaRace());
            helper.register(EMIYA_SECOND_ASCENSION,new SecondAscensionEmiyaRace());
            helper.register(EMIYA_THIRD_ASCENSION,new ThirdAscensionEmiyaRace());
            helper.register(EMIYA_LAST_ASCENSION,new LastAscensionEmiyaRace());

            // Roland through Takeda are plain five-entry blocks, each listed base first.
            helper.register(ROLAND_BASE,new BaseRolandRace());
            helper.register(ROLAND_FIRST_ASCENSION,new FirstAscensionRolandRace());
            helper.register(ROLAND_SECOND_ASCENSION,new SecondAscensionRolandRace());
            helper.register(ROLAND_THIRD_ASCENSION,new ThirdAscensionRolandRace());
            helper.register(ROLAND_LAST_ASCENSION,new LastAscensionRolandRace());
            helper.register(LEONIDAS_BASE,new BaseLeonidasRace());
            helper.register(LEONIDAS_FIRST_ASCENSION,new FirstAscensionLeonidasRace());
            helper.register(LEONIDAS_SECOND_ASCENSION,new SecondAscensionLeonidasRace());
            helper.register(LEONIDAS_THIRD_ASCENSION,new ThirdAscensionLeonidasRace());
            helper.register(LEONIDAS_LAST_ASCENSION,new LastAscensionLeonidasRace());

            helper.register(RYOUMA_BASE,new BaseRyoumaRace());
            helper.register(RYOUMA_FIRST_ASCENSION,new FirstAscensionRyoumaRace());
            helper.register(RYOUMA_SECOND_ASCENSION,new SecondAscensionRyoumaRace());
            helper.register(RYOUMA_THIRD_ASCENSION,new ThirdAscensionRyoumaRace());
            helper.register(RYOUMA_LAST_ASCENSION,new LastAscensionRyoumaRace());
            helper.register(OKITA_BASE,new BaseOkitaRace());
            helper.register(OKITA_FIRST_ASCENSION,new FirstAscensionOkitaRace());
            helper.register(OKITA_SECOND_ASCENSION,new SecondAscensionOkitaRace());
            helper.register(OKITA_THIRD_ASCENSION,new ThirdAscensionOkitaRace());
            helper.register(OKITA_LAST_ASCENSION,new LastAscensionOkitaRace());

            helper.register(TAKEDA_BASE,new BaseTakedaRace());
            helper.register(TAKEDA_FIRST_ASCENSION,new FirstAscensionTakedaRace());
            helper.register(TAKEDA_SECOND_ASCENSION,new SecondAscensionTakedaRace());
            helper.register(TAKEDA_THIRD_ASCENSION,new ThirdAscensionTakedaRace());
            helper.register(TAKEDA_LAST_ASCENSION,new LastAscensionTakedaRace());

            // Cu Chulainn's base followed by the lancer, caster and berserker paths in that order,
            // thirteen entries.
            helper.register(CU_BASE,new BaseCuRace());
            helper.register(CU_LANCER_FIRST,new LancerFirstCuRace());
            helper.register(CU_LANCER_SECOND,new LancerSecondCuRace());
            helper.register(CU_LANCER_THIRD,new LancerThirdCuRace());
            helper.register(CU_LANCER_LAST,new LancerLastCuRace());
            helper.register(CU_CASTER_FIRST,new CasterFirstCuRace());
            helper.register(CU_CASTER_SECOND,new CasterSecondCuRace());
            helper.register(CU_CASTER_THIRD,new CasterThirdCuRace());
            helper.register(CU_CASTER_LAST,new CasterLastCuRace());
            helper.register(CU_BERSERKER_FIRST,new BerserkerFirstCuRace());
            helper.register(CU_BERSERKER_SECOND,new BerserkerSecondCuRace());
            helper.register(CU_BERSERKER_THIRD,new BerserkerThirdCuRace());
            helper.register(CU_BERSERKER_LAST,new BerserkerLastCuRace());

            // Tristan, Barghest, Baobhan and Melusine are plain five-entry blocks.
            helper.register(TRISTAN_BASE,new BaseTristanRace());
            helper.register(TRISTAN_FIRST_ASCENSION,new FirstAscensionTristanRace());
            helper.register(TRISTAN_SECOND_ASCENSION,new SecondAscensionTristanRace());
            helper.register(TRISTAN_THIRD_ASCENSION,new ThirdAscensionTristanRace());
            helper.register(TRISTAN_LAST_ASCENSION,new LastAscensionTristanRace());

            helper.register(BARGHEST_BASE,new BaseBarghestRace());
            helper.register(BARGHEST_FIRST_ASCENSION,new FirstAscensionBarghestRace());
            helper.register(BARGHEST_SECOND_ASCENSION,new SecondAscensionBarghestRace());
            helper.register(BARGHEST_THIRD_ASCENSION,new ThirdAscensionBarghestRace());
            helper.register(BARGHEST_LAST_ASCENSION,new LastAscensionBarghestRace());

            helper.register(BAOBHAN_BASE,new BaseBaobhanRace());
            helper.register(BAOBHAN_FIRST_ASCENSION,new FirstAscensionBaobhanRace());
            helper.register(BAOBHAN_SECOND_ASCENSION,new SecondAscensionBaobhanRace());
            helper.register(BAOBHAN_THIRD_ASCENSION,new ThirdAscensionBaobhanRace());
            helper.register(BAOBHAN_LAST_ASCENSION,new LastAscensionBaobhanRace());

            helper.register(MELUSINE_BASE,new BaseMelusineRace());
            helper.register(MELUSINE_FIRST_ASCENSION,new FirstAscensionMelusineRace());
            helper.register(MELUSINE_SECOND_ASCENSION,new SecondAscensionMelusineRace());
            helper.register(MELUSINE_THIRD_ASCENSION,new ThirdAscensionMelusineRace());
            helper.register(MELUSINE_LAST_ASCENSION,new LastAscensionMelusineRace());

            // Altria Caster's five-step line. The standalone Avalon id is registered right after
            // it.
            helper.register(ALTRIA_CASTER_BASE,new BaseAltriaCasterRace());
            helper.register(ALTRIA_CASTER_FIRST_ASCENSION,new FirstAscensionAltriaCasterRace());
            helper.register(ALTRIA_CASTER_SECOND_ASCENSION,new SecondAscensionAltriaCasterRace());
            helper.register(ALTRIA_CASTER_THIRD_ASCENSION,new ThirdAscensionAltriaCasterRace());
            helper.register(ALTRIA_CASTER_LAST_ASCENSION,new LastAscensionAltriaCasterRace());
            // ALTRIA_AVALON is paired with AvalonAltriaCasterRace, a class from the altriacaster
            // package, even though its id has no caster segment.
            helper.register(ALTRIA_AVALON,new AvalonAltriaCasterRace());

            // Habetrot and Morgan are plain five-entry blocks.
            helper.register(HABETROT_BASE,new BaseHabetrotRace());
            helper.register(HABETROT_FIRST_ASCENSION,new FirstAscensionHabetrotRace());
            helper.register(HABETROT_SECOND_ASCENSION,new SecondAscensionHabetrotRace());
            helper.register(HABETROT_THIRD_ASCENSION,new ThirdAscensionHabetrotRace());
            helper.register(HABETROT_LAST_ASCENSION,new LastAscensionHabetrotRace());

            helper.register(MORGAN_BASE,new BaseMorganRace());
            helper.register(MORGAN_FIRST_ASCENSION,new FirstAscensionMorganRace());
            helper.register(MORGAN_SECOND_ASCENSION,new SecondAscensionMorganRace());
            helper.register(MORGAN_THIRD_ASCENSION,new ThirdAscensionMorganRace());
            helper.register(MORGAN_LAST_ASCENSION,new LastAscensionMorganRace());

            // Azrael's base followed by the old man and angel paths, nine entries.
            helper.register(AZRAEL_BASE,new BaseAzraelRace());
            helper.register(AZRAEL_OLD_MAN_FIRST,new OldManFirstAzraelRace());
            helper.register(AZRAEL_OLD_MAN_SECOND,new OldManSecondAzraelRace());
            helper.register(AZRAEL_OLD_MAN_THIRD,new OldManThirdAzraelRace());
            helper.register(AZRAEL_OLD_MAN_LAST,new OldManLastAzraelRace());
            helper.register(AZRAEL_ANGEL_FIRST,new AngelFirstAzraelRace());
            helper.register(AZRAEL_ANGEL_SECOND,new AngelSecondAzraelRace());
            helper.register(AZRAEL_ANGEL_THIRD,new AngelThirdAzraelRace());
            helper.register(AZRAEL_ANGEL_LAST,new AngelLastAzraelRace());

            // Mori, then the lines from Gawain to Serenity, are plain five-entry blocks whose
            // constants are declared at the top of the class.
            helper.register(MORI_BASE,new BaseMoriRace());
            helper.register(MORI_FIRST_ASCENSION,new FirstAscensionMoriRace());
            helper.register(MORI_SECOND_ASCENSION,new SecondAscensionMoriRace());
            helper.register(MORI_THIRD_ASCENSION,new ThirdAscensionMoriRace());
            helper.register(MORI_LAST_ASCENSION,new LastAscensionMoriRace());

            helper.register(GAWAIN_BASE,new BaseGawainRace());
            helper.register(GAWAIN_FIRST_ASCENSION,new FirstAscensionGawainRace());
            helper.register(GAWAIN_SECOND_ASCENSION,new SecondAscensionGawainRace());
            helper.register(GAWAIN_THIRD_ASCENSION,new ThirdAscensionGawainRace());
            helper.register(GAWAIN_LAST_ASCENSION,new LastAscensionGawainRace());

            helper.register(DAIKOKUTEN_BASE,new BaseDaikokutenRace());
            helper.register(DAIKOKUTEN_FIRST_ASCENSION,new FirstAscensionDaikokutenRace());
            helper.register(DAIKOKUTEN_SECOND_ASCENSION,new SecondAscensionDaikokutenRace());
            helper.register(DAIKOKUTEN_THIRD_ASCENSION,new ThirdAscensionDaikokutenRace());
            helper.register(DAIKOKUTEN_LAST_ASCENSION,new LastAscensionDaikokutenRace());

            helper.register(NOBUKATSU_BASE,new BaseNobukatsuRace());
            helper.register(NOBUKATSU_FIRST_ASCENSION,new FirstAscensionNobukatsuRace());
            helper.register(NOBUKATSU_SECOND_ASCENSION,new SecondAscensionNobukatsuRace());
            helper.register(NOBUKATSU_THIRD_ASCENSION,new ThirdAscensionNobukatsuRace());
            helper.register(NOBUKATSU_LAST_ASCENSION,new LastAscensionNobukatsuRace());

            helper.register(CHACHA_BASE,new BaseChachaRace());
            helper.register(CHACHA_FIRST_ASCENSION,new FirstAscensionChachaRace());
            helper.register(CHACHA_SECOND_ASCENSION,new SecondAscensionChachaRace());
            helper.register(CHACHA_THIRD_ASCENSION,new ThirdAscensionChachaRace());
            helper.register(CHACHA_LAST_ASCENSION,new LastAscensionChachaRace());

            helper.register(IBARAKI_BASE,new BaseIbarakiRace());
            helper.register(IBARAKI_FIRST_ASCENSION,new FirstAscensionIbarakiRace());
            helper.register(IBARAKI_SECOND_ASCENSION,new SecondAscensionIbarakiRace());
            helper.register(IBARAKI_THIRD_ASCENSION,new ThirdAscensionIbarakiRace());
            helper.register(IBARAKI_LAST_ASCENSION,new LastAscensionIbarakiRace());

            helper.register(HUNDRED_FACE_BASE,new BaseHundredFaceRace());
            helper.register(HUNDRED_FACE_FIRST_ASCENSION,new FirstAscensionHundredFaceRace());
            helper.register(HUNDRED_FACE_SECOND_ASCENSION,new SecondAscensionHundredFaceRace());
            helper.register(HUNDRED_FACE_THIRD_ASCENSION,new ThirdAscensionHundredFaceRace());
            helper.register(HUNDRED_FACE_LAST_ASCENSION,new LastAscensionHundredFaceRace());

            helper.register(SERENITY_BASE,new BaseSerenityRace());
            helper.register(SERENITY_FIRST_ASCENSION,new FirstAscensionSerenityRace());
            helper.register(SERENITY_SECOND_ASCENSION,new SecondAscensionSerenityRace());
            helper.register(SERENITY_THIRD_ASCENSION,new ThirdAscensionSerenityRace());
            helper.register(SERENITY_LAST_ASCENSION,new LastAscensionSerenityRace());

            // Gilgamesh's base and its archer and caster paths, nine entries.
            helper.register(GILGAMESH_BASE, new BaseGilgameshRace());
            helper.register(GILGAMESH_ARCHER_FIRST, new ArcherFirstGilgameshRace());
            helper.register(GILGAMESH_ARCHER_SECOND, new ArcherSecondGilgameshRace());
            helper.register(GILGAMESH_ARCHER_THIRD, new ArcherThirdGilgameshRace());
            helper.register(GILGAMESH_ARCHER_LAST, new ArcherLastGilgameshRace());
            helper.register(GILGAMESH_CASTER_FIRST, new CasterFirstGilgameshRace());
            helper.register(GILGAMESH_CASTER_SECOND, new CasterSecondGilgameshRace());
            helper.register(GILGAMESH_CASTER_THIRD, new CasterThirdGilgameshRace());
            helper.register(GILGAMESH_CASTER_LAST, new CasterLastGilgameshRace());
            // Enkidu is the last line registered. A race added to the mod needs its own register
            // call in this lambda as well as its id constant.
            helper.register(ENKIDU_BASE, new BaseEnkiduRace());
            helper.register(ENKIDU_FIRST_ASCENSION, new FirstAscensionEnkiduRace());
            helper.register(ENKIDU_SECOND_ASCENSION, new SecondAscensionEnkiduRace());
            helper.register(ENKIDU_THIRD_ASCENSION, new ThirdAscensionEnkiduRace());
            helper.register(ENKIDU_LAST_ASCENSION, new LastAscensionEnkiduRace());
        });
    }
}
