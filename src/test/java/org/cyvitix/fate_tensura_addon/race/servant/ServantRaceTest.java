/*
 * Checks the servant races on live server players: which skills each stage grants or offers, how
 * stages evolve and branch, which config section each stage reads, and a Babbage evolving through
 * a skill press. Players come from player(), which moves the shared z counter by four and records
 * each player so logOut removes and discards it after every test. give sets a race and returns the
 * live instance, and raceHealth reads the max-health modifier the race applies. GAWAIN is the
 * expected evolution walk and also drives the per-stage loops, with a stage's index equal to its
 * stage number.
 */
package org.cyvitix.fate_tensura_addon.race.servant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.ObstinateSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.babbage.DimensionOfSteamSkill;
import org.cyvitix.fate_tensura_addon.config.race.CuChulainnConfig;
import org.cyvitix.fate_tensura_addon.config.race.GawainConfig;
import org.cyvitix.fate_tensura_addon.race.servant.altria.AltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.babbage.BabbageRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CuRace;
import org.cyvitix.fate_tensura_addon.race.servant.gawain.GawainRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServantRaceTest {
    private static final List<ResourceLocation> GAWAIN = List.of(AllRaces.GAWAIN_BASE,
            AllRaces.GAWAIN_FIRST_ASCENSION, AllRaces.GAWAIN_SECOND_ASCENSION,
            AllRaces.GAWAIN_THIRD_ASCENSION, AllRaces.GAWAIN_LAST_ASCENSION);

    /**
     * Static so names and spots keep rising across tests: the first call makes races1004 at z
     * 1004, the next races1008.
     */
    private static int z = 1000;

    /**
     * Per instance, so logOut clears only the players of the test that just ran.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    private ServerPlayer player() {
        z += 4;
        ServerPlayer player = Started.player("races" + z, 1000, 64, z);
        players.add(player);
        return player;
    }

    @AfterEach
    void logOut() {
        for (ServerPlayer player : players) {
            // Removed from the player list as well as discarded, so no logged-out player stays in
            // the list.
            Started.server().getPlayerList().remove(player);
            player.discard();
        }
    }

    private static ManasRace race(ResourceLocation id) {
        return RaceAPI.getRaceRegistry().get(id);
    }

    private static ManasRaceInstance give(ServerPlayer player, ResourceLocation id, boolean evolution) {
        RaceAPI.getRaceFrom(player).setRace(race(id), evolution);
        return RaceAPI.getRaceFrom(player).getRace().orElseThrow();
    }

    private static boolean has(ServerPlayer player, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent();
    }

    private static double raceHealth(ServerPlayer player) {
        // The race's max health is the amount of the modifier keyed by the default race id.
        return player.getAttribute(Attributes.MAX_HEALTH).getModifier(TensuraRace.DEFAULT_RACE_ID).amount();
    }

    @Test
    void gawainBaseReportsStageZeroAndLearnsItsThreeIntrinsicSkills() {
        ServerPlayer player = player();
        // A fresh player without a Gawain race reads stage -1.
        assertEquals(-1, GawainRace.stage(player), "no race yet");
        // Counting before the race is set lets the test check that exactly three skills are added,
        // whatever the new player already had.
        int before = SkillAPI.getSkillsFrom(player).getLearnedSkills().size();

        give(player, AllRaces.GAWAIN_BASE, false);

        assertEquals(0, GawainRace.stage(player));
        assertTrue(GawainRace.isGawain(player));
        assertEquals(before + 3, SkillAPI.getSkillsFrom(player).getLearnedSkills().size());
        assertTrue(has(player, IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get()));
        assertTrue(has(player, IntrinsicFateSkill.RIDING.get()));
        assertTrue(has(player, NoblePhantasmFateSkill.EXCALIBUR_GALATINE.get()));
    }

    @Test
    void gawainStageIsTheHighestFlagAndEachAscensionAddsItsSkills() {
        ServerPlayer player = player();
        // Learnable list size per stage 0 to 4: each ascension adds one skill, the last adds two,
        // giving 3, 4, 5, 6 and 8.
        int[] counts = {3, 4, 5, 6, 8};
        for (int stage = 0; stage < GAWAIN.size(); stage++) {
            // Only stage 0 is set without the evolution flag; each later stage is given as an
            // evolution on the same player.
            ManasRaceInstance instance = give(player, GAWAIN.get(stage), stage > 0);
            assertEquals(stage, GawainRace.stage(player), GAWAIN.get(stage).toString());
            List<TensuraSkill> learnable = ((GawainRace) instance.getRace()).getIntrinsicLearnable(instance, player);
            assertEquals(counts[stage], learnable.size(), GAWAIN.get(stage).toString());
        }
        // Skills from the later ascensions are learned by the end of the climb.
        assertTrue(has(player, PersonalFateSkill.NUMERAL_OF_THE_SAINT.get()));
        assertTrue(has(player, PersonalFateSkill.NIGHTLESS.get()));
        assertTrue(has(player, NoblePhantasmFateSkill.SWORD_OF_REVOLVING_VICTORY.get()));

        give(player, AllRaces.CU_BASE, false);
        // Switching to the Cu Chulainn base race drops the stage back to -1.
        assertEquals(-1, GawainRace.stage(player), "another servant is no Gawain");
        assertFalse(GawainRace.isGawain(player));
    }

    @Test
    void gawainEvolvesStageByStageToTheLastWhichHasNoEvolution() {
        ServerPlayer player = player();
        List<ResourceLocation> walked = new ArrayList<>();
        ManasRaceInstance instance = give(player, AllRaces.GAWAIN_BASE, false);
        // Follows the default evolution from the base until it returns null, recording each race
        // passed.
        while (true) {
            ManasRace current = instance.getRace();
            walked.add(current.getRegistryName());
            ManasRace next = current.getDefaultEvolution(instance, player);
            if (next == null) {
                assertTrue(current.getNextEvolutions(instance, player).isEmpty());
                break;
            }
            // Each non-final Gawain stage offers exactly one evolution, and it is the default.
            assertEquals(List.of(next), current.getNextEvolutions(instance, player));
            instance = give(player, next.getRegistryName(), true);
        }
        // Equal to GAWAIN only if the walk visits every stage once, in order, and ends at the last
        // ascension.
        assertEquals(GAWAIN, walked);
    }

    @Test
    void eachGawainStageReadsItsOwnConfigSection() {
        GawainConfig config = ConfigRegistry.getConfig(GawainConfig.class);
        // The sections in stage order, so sections.get(stage) matches GAWAIN.get(stage).
        List<RaceConfig.Default> sections = List.of(config.Base, config.FirstAscension,
                config.SecondAscension, config.ThirdAscension, config.LastAscension);
        ServerPlayer player = player();
        Set<Double> healths = new TreeSet<>();
        for (int stage = 0; stage < GAWAIN.size(); stage++) {
            // Each stage is set directly, without the evolution flag, so its section is checked on
            // its own.
            ServantRace race = (ServantRace) give(player, GAWAIN.get(stage), false).getRace();
            assertSame(sections.get(stage), race.getDefaultConfig(), GAWAIN.get(stage).toString());
            assertEquals(sections.get(stage).getMaxHealth(), raceHealth(player), 1.0E-6);
            // The evolution threshold is the stage's minimum magicule plus minimum aura.
            assertEquals(sections.get(stage).getMinMagicule() + sections.get(stage).getMinAura(), race.evolutionThreshold());
            healths.add(raceHealth(player));
        }
        // A TreeSet drops equal values, so a size of 5 means all five healths differ; the message
        // prints them sorted.
        assertEquals(5, healths.size(), "every stage has its own max health: " + healths);
    }

    @Test
    void cuBaseBranchesIntoThreeLinesAndEachLineStaysOnItsOwn() {
        ServerPlayer player = player();
        ManasRaceInstance base = give(player, AllRaces.CU_BASE, false);
        // The base offers three lines in the order lancer, caster, berserker.
        assertEquals(List.of(race(AllRaces.CU_LANCER_FIRST), race(AllRaces.CU_CASTER_FIRST), race(AllRaces.CU_BERSERKER_FIRST)),
                base.getRace().getNextEvolutions(base, player));
        // The default evolution is the first of them, the lancer line.
        assertSame(race(AllRaces.CU_LANCER_FIRST), base.getRace().getDefaultEvolution(base, player));

        // Caster second is given directly, which puts the player at stage 2 on the caster path.
        ManasRaceInstance caster = give(player, AllRaces.CU_CASTER_SECOND, true);
        assertEquals(2, CuRace.stage(player));
        assertEquals(CuRace.Path.CASTER, CuRace.path(player));
        // On the caster line only the caster third stage is offered.
        assertEquals(List.of(race(AllRaces.CU_CASTER_THIRD)), caster.getRace().getNextEvolutions(caster, player));

        ManasRaceInstance last = give(player, AllRaces.CU_BERSERKER_LAST, true);
        assertTrue(last.getRace().getNextEvolutions(last, player).isEmpty());
        // The berserker last stage ends its line: no next races and a null default.
        assertNull(last.getRace().getDefaultEvolution(last, player));
    }

    @Test
    void cuStageReadsTheSectionOfItsPathAndStage() {
        CuChulainnConfig config = ConfigRegistry.getConfig(CuChulainnConfig.class);
        // Fails with a clear message if the config was not registered, before the sections are
        // read.
        assertNotNull(config, "the mod registers the Cu Chulainn config");
        ServerPlayer player = player();
        CuRace casterSecond = (CuRace) give(player, AllRaces.CU_CASTER_SECOND, false).getRace();
        // The section is picked by both path and stage, so the caster and berserker second stages
        // read different sections.
        assertSame(config.CasterSecond, casterSecond.getDefaultConfig());
        assertEquals(config.CasterSecond.getMaxHealth(), raceHealth(player), 1.0E-6);

        give(player, AllRaces.CU_BERSERKER_SECOND, false);
        assertEquals(config.BerserkerSecond.getMaxHealth(), raceHealth(player), 1.0E-6);
        // The two health values differ, so the health checks above cannot pass with one shared
        // section.
        assertNotEquals(config.CasterSecond.getMaxHealth(), config.BerserkerSecond.getMaxHealth());
    }

    @Test
    void cuEvolvingIntoBerserkerSwapsDivinityBForC() {
        ServerPlayer player = player();
        ManasSkill divinityB = IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B).get();
        ManasSkill divinityC = IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.C).get();
        give(player, AllRaces.CU_BASE, false);
        // The base race grants Divinity at rank B.
        assertTrue(has(player, divinityB));

        // Evolving into the berserker line removes rank B and grants rank C along with Gae Bolg
        // Alter.
        give(player, AllRaces.CU_BERSERKER_FIRST, true);
        assertFalse(has(player, divinityB));
        assertTrue(has(player, divinityC));
        assertTrue(has(player, NoblePhantasmFateSkill.GAE_BOLG_ALTER.get()));

        ServerPlayer lancer = player();
        give(lancer, AllRaces.CU_BASE, false);
        give(lancer, AllRaces.CU_LANCER_FIRST, true);
        // A separate player on the lancer line keeps rank B after the same kind of evolution.
        assertTrue(has(lancer, divinityB), "only the Berserker line drops rank B");
    }

    @Test
    void cuKeepsLearnedAlternativesExceptWhereBerserkerTakesMadness() {
        ServerPlayer player = player();
        ManasRaceInstance lancer = give(player, AllRaces.CU_LANCER_THIRD, false);
        // With no alternatives learned, the lancer third stage offers its default pair.
        List<TensuraSkill> plain = ((CuRace) lancer.getRace()).getIntrinsicLearnable(lancer, player);
        assertTrue(plain.contains(PersonalFateSkill.CU_BATTLE_CONTINUATION.get()));
        assertTrue(plain.contains(PersonalFateSkill.CU_DISENGAGE.get()));

        // All three are learned on the same player before reading the list again, so the second
        // list shows which learned alternatives the race keeps in place of its defaults.
        SkillAPI.getSkillsFrom(player).learnSkill(PersonalFateSkill.ATH_NGABLA.get());
        SkillAPI.getSkillsFrom(player).learnSkill(PersonalFateSkill.THE_MAD_KING.get());
        SkillAPI.getSkillsFrom(player).learnSkill(PersonalFateSkill.AT_THE_WELL.get());
        List<TensuraSkill> kept = ((CuRace) lancer.getRace()).getIntrinsicLearnable(lancer, player);
        assertTrue(kept.contains(PersonalFateSkill.ATH_NGABLA.get()), "Ath-Ngabla wins over The Mad King");
        assertFalse(kept.contains(PersonalFateSkill.THE_MAD_KING.get()));
        assertFalse(kept.contains(PersonalFateSkill.CU_BATTLE_CONTINUATION.get()));
        assertTrue(kept.contains(PersonalFateSkill.AT_THE_WELL.get()));
        assertFalse(kept.contains(PersonalFateSkill.CU_DISENGAGE.get()));

        // The same player, still holding all three learned skills, is moved to the berserker third
        // stage.
        ManasRaceInstance berserker = give(player, AllRaces.CU_BERSERKER_THIRD, false);
        List<TensuraSkill> mad = ((CuRace) berserker.getRace()).getIntrinsicLearnable(berserker, player);
        assertTrue(mad.contains(PersonalFateSkill.MADNESS_OF_THE_SPIRIT.get()));
        // The berserker list offers Madness of the Spirit and leaves out At The Well even though
        // it is learned.
        assertFalse(mad.contains(PersonalFateSkill.AT_THE_WELL.get()), "Berserker ignores At The Well");
    }

    @Test
    void altriaBranchesIntoCorruptionWhichTradesExcaliburForItsAlter() {
        ServerPlayer player = player();
        ManasRaceInstance base = give(player, AllRaces.ALTRIA_BASE, false);
        // The base offers two lines, the first ascension before corruption.
        assertEquals(List.of(race(AllRaces.ALTRIA_FIRST_ASCENSION), race(AllRaces.ALTRIA_CORRUPTION_ASCENSION)),
                base.getRace().getNextEvolutions(base, player));
        // The default evolution is the first ascension.
        assertSame(race(AllRaces.ALTRIA_FIRST_ASCENSION), base.getRace().getDefaultEvolution(base, player));
        assertTrue(has(player, NoblePhantasmFateSkill.EXCALIBUR.get()));

        give(player, AllRaces.ALTRIA_CORRUPTION_ASCENSION, true);
        // Evolving into corruption removes Excalibur and grants Excalibur Morgan, and Mana Burst
        // stays learned.
        assertFalse(has(player, NoblePhantasmFateSkill.EXCALIBUR.get()));
        assertTrue(has(player, NoblePhantasmFateSkill.EXCALIBUR_MORGAN.get()));
        assertTrue(has(player, PersonalFateSkill.MANA_BURST.get()));

        // On the corrupted line Mana Burst evolves into its reverse-scale form, and the race then
        // offers that form in its place.
        AltriaRace.evolveManaBurstIfEligible(player);
        assertFalse(has(player, PersonalFateSkill.MANA_BURST.get()));
        assertTrue(has(player, PersonalFateSkill.MANA_BURST_REVERSE_SCALE.get()));
        // The race instance is read again after the skill change, and the new list offers the
        // reverse-scale form instead of plain Mana Burst.
        ManasRaceInstance alter = RaceAPI.getRaceFrom(player).getRace().orElseThrow();
        List<TensuraSkill> learnable = ((AltriaRace) alter.getRace()).getIntrinsicLearnable(alter, player);
        assertTrue(learnable.contains(PersonalFateSkill.MANA_BURST_REVERSE_SCALE.get()));
        assertFalse(learnable.contains(PersonalFateSkill.MANA_BURST.get()));

        ServerPlayer saber = player();
        give(saber, AllRaces.ALTRIA_BASE, false);
        give(saber, AllRaces.ALTRIA_FIRST_ASCENSION, true);
        assertTrue(has(saber, NoblePhantasmFateSkill.EXCALIBUR.get()), "the ascension line keeps Excalibur");
        // The same call on the ascension line yields Dragon Reactor Core.
        AltriaRace.evolveManaBurstIfEligible(saber);
        assertTrue(has(saber, PersonalFateSkill.DRAGON_REACTOR_CORE.get()));
    }

    /** A Babbage whose EP is below the next stage's banks with Obstinate; the paid press is the evolution. */
    @Test
    void aBabbagePressOfDimensionOfSteamPaysAndEvolvesOneStage() {
        // Placed at x 200000.5, far from the other test players, and added to players so logOut
        // still removes it.
        ServerPlayer babbage = Started.player("races_babbage", 200000.5, 64, 0.5);
        players.add(babbage);
        ReincarnationMenu.setRace(babbage, race(AllRaces.BABBAGE_BASE), true, false);
        // Max and current magicule are both set to 100,000, a full pool.
        EnergyHelper.setMaxMagicule(babbage, 100_000);
        TensuraStorages.getExistenceFrom(babbage).setMagicule(100_000);
        // Preset slots 0 and 1 are the indexes pressed through SkillKeys below.
        TensuraStorages.getAbilityFrom(babbage).setAbilityInActivePreset(PersonalFateSkill.OBSTINATE.get(), 0);
        TensuraStorages.getAbilityFrom(babbage).setAbilityInActivePreset(NoblePhantasmFateSkill.DIMENSION_OF_STEAM.get(), 1);
        // Three presses and releases of slot 0 run Obstinate three times before the cost is
        // checked.
        for (int i = 0; i < 3; i++) {
            SkillKeys.press(babbage, 0);
            SkillKeys.release(babbage, 0);
        }
        // After the three presses, the cost of the next Dimension of Steam press reads zero.
        assertEquals(0, DimensionOfSteamSkill.currentCost(babbage), "the bank covers the evolution");

        // Pressing slot 1 uses Dimension of Steam; that press is the evolution.
        SkillKeys.press(babbage, 1);
        SkillKeys.release(babbage, 1);
        // The Babbage moves from stage 0 to stage 1, and the bank reads zero after paying.
        assertEquals(1, BabbageRace.stage(babbage));
        assertEquals(0, ObstinateSkill.banked(babbage), "the bank paid for it");
    }
}
