/*
 * Checks the magus lineage races through the race and skill APIs on live server players. Each test
 * gets fresh players from player(), which moves the shared z counter by four and records every
 * player so logOut removes and discards them after each test. give sets a race, with or without
 * the evolution flag, and returns the resulting instance; learnable and progress cast that
 * instance's race to read its offered intrinsic skills and the progress of each evolution
 * requirement. The tests cover Einzbern stages, configs and requirements, the two Aozaki lines,
 * affinity lookup with and without a lineage, and the Tohsaka element choice.
 */
package org.cyvitix.fate_tensura_addon.race.magus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.cyvitix.fate_tensura_addon.config.race.AozakiConfig;
import org.cyvitix.fate_tensura_addon.config.race.EinzbernConfig;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusAffinity;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaElements;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MagusRaceTest {
    /**
     * Static so the count keeps rising across test instances: the first call makes magus1004 at z
     * 1004, the next magus1008 at z 1008, so no two players share a name or a spot.
     */
    private static int z = 1000;

    /**
     * Per instance, so logOut only removes the players made by the test that just ran.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    private ServerPlayer player() {
        z += 4;
        ServerPlayer player = Started.player("magus" + z, 1008, 64, z);
        players.add(player);
        return player;
    }

    @AfterEach
    void logOut() {
        for (ServerPlayer player : players) {
            // Removed from the server's player list as well as discarded, so a logged-out player
            // is not kept in the list.
            Started.server().getPlayerList().remove(player);
            player.discard();
        }
    }

    private static ManasRace race(ResourceLocation id) {
        return RaceAPI.getRaceRegistry().get(id);
    }

    private static ManasRaceInstance give(ServerPlayer player, ResourceLocation id, boolean evolution) {
        // The flag is passed straight to setRace; tests pass true when stepping up a line and
        // false when placing a stage directly.
        RaceAPI.getRaceFrom(player).setRace(race(id), evolution);
        // orElseThrow fails the test at once if setting the race left the player without one.
        return RaceAPI.getRaceFrom(player).getRace().orElseThrow();
    }

    private static boolean has(ServerPlayer player, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent();
    }

    private static List<TensuraSkill> learnable(ServerPlayer player) {
        ManasRaceInstance instance = RaceAPI.getRaceFrom(player).getRace().orElseThrow();
        // The cast holds only for magus lineage races; every caller first gives such a race.
        return ((MagusRace) instance.getRace()).getIntrinsicLearnable(instance, player);
    }

    private static List<Float> progress(ServerPlayer player) {
        ManasRaceInstance instance = RaceAPI.getRaceFrom(player).getRace().orElseThrow();
        Map<EvolutionRequirement, Float> requirements =
                ((TensuraRace) instance.getRace()).getEvolutionRequirements(instance, player);
        List<Float> out = new ArrayList<>();
        // Results come in the map's key order, which the tests rely on when comparing whole lists
        // or reading index 2.
        requirements.keySet().forEach(requirement -> out.add(requirement.getProgress(instance, player)));
        return out;
    }

    @Test
    void einzbernMagusReportsItsStageAndLearnsTheSkillsOfThatStage() {
        ServerPlayer player = player();
        // Set without the evolution flag, and the stage's skills are still learned.
        give(player, AllRaces.einzbern(2), false);

        assertSame(race(AllRaces.einzbern(2)), MagusRace.of(player));
        assertEquals(MagusFamily.EINZBERN, MagusRace.familyOf(player));
        assertEquals(2, MagusRace.stageOf(player));
        assertTrue(has(player, MagecraftSkills.ALCHEMY_HOMUNCULI_MEDIUM.get()));
        assertTrue(has(player, MagecraftSkills.MAGIC_CREST_EINZBERN.get()));
        assertTrue(has(player, MagecraftSkills.REVERSE_CREST.get()));
        assertFalse(has(player, MagecraftSkills.HEAVENS_FEEL.get()));

        // Jumping from stage 2 to stage 5 with the evolution flag grants the stage 5 skills
        // without passing stages 3 and 4.
        give(player, AllRaces.einzbern(5), true);
        assertEquals(5, MagusRace.stageOf(player));
        assertTrue(has(player, MagecraftSkills.ALCHEMY_HOMUNCULI_GREATER.get()));
        assertTrue(has(player, MagecraftSkills.HEAVENS_FEEL.get()));
        assertTrue(has(player, IntrinsicSkills.POSSESSION.get()));

        ServerPlayer novice = player();
        give(novice, AllRaces.einzbern(0), false);
        // learnable gives what the race offers, not what is learned, so the novice's list holds
        // just the base homunculus skill.
        assertEquals(List.of(MagecraftSkills.ALCHEMY_HOMUNCULI_BASE.get()), learnable(novice), "no crest before stage 1");
    }

    @Test
    void einzbernEvolvesStageByStageToMagicienAndEachStageReadsItsConfigSection() {
        EinzbernConfig config = ConfigRegistry.getConfig(EinzbernConfig.class);
        ServerPlayer player = player();
        // The loop checks each stage, then evolves into the next, so it walks all six stages 0
        // through 5 on one player.
        ManasRaceInstance instance = give(player, AllRaces.einzbern(0), false);
        for (int stage = 0; stage <= 5; stage++) {
            MagusRace current = (MagusRace) instance.getRace();
            assertEquals(stage, current.stage());
            assertSame(config.stage(stage), current.getDefaultConfig());
            // The race applies max health as a modifier keyed by the default race id; its amount
            // must equal the section's value.
            double health = player.getAttribute(Attributes.MAX_HEALTH).getModifier(TensuraRace.DEFAULT_RACE_ID).amount();
            assertEquals(config.stage(stage).getMaxHealth(), health, 1.0E-6);

            ManasRace next = current.getDefaultEvolution(instance, player);
            if (stage == 5) {
                assertNull(next, "magicien is the last stage");
                assertTrue(current.getNextEvolutions(instance, player).isEmpty());
            } else {
                assertSame(race(AllRaces.einzbern(stage + 1)), next);
                assertEquals(List.of(next), current.getNextEvolutions(instance, player));
                // The instance is replaced each step, because current and next are read from the
                // race now on the player.
                instance = give(player, next.getRegistryName(), true);
            }
        }
        // Two neighbouring sections differ, so the assertSame checks above cannot pass by every
        // stage sharing one section.
        assertNotEquals(config.stage(1).getMinMagicule(), config.stage(2).getMinMagicule());
    }

    @Test
    void einzbernRequirementsFollowTheStageAndTakingTheRootClosesTheLast() {
        ServerPlayer player = player();
        give(player, AllRaces.einzbern(0), false);
        assertEquals(List.of(), progress(player), "stage 0 asks for nothing");

        give(player, AllRaces.einzbern(2), false);
        // Stage 2 has two requirements, both at zero on a fresh player.
        assertEquals(List.of(0F, 0F), progress(player));
        // Half of the lesser homunculus mastery and half of the ten experiments.
        SkillAPI.getSkillsFrom(player).learnSkill(MagecraftSkills.ALCHEMY_HOMUNCULI_LESSER.get());
        var lesser = SkillAPI.getSkillsFrom(player).getSkill(MagecraftSkills.ALCHEMY_HOMUNCULI_LESSER.get()).orElseThrow();
        // Half of the maximum mastery makes the first requirement 0.5; five experiments, with the
        // ten the comment above gives, make the second 0.5.
        lesser.setMastery(lesser.getMaxMastery() / 2.0);
        MagusProgress.add(player, MagusProgress.EXPERIMENTS, 5);
        assertEquals(List.of(0.5F, 0.5F), progress(player));

        ManasRaceInstance instance = give(player, AllRaces.einzbern(3), false);
        var weights = ((TensuraRace) instance.getRace()).getEvolutionRequirements(instance, player).values();
        // Stage 3 has three requirements where stage 2 had two.
        assertEquals(3, weights.size());
        // Each weight is 100 / 3, about 33.333, so the three add up to 100; the tolerance 1e-4
        // covers float rounding.
        weights.forEach(weight -> assertEquals(100F / 3, weight, 1.0E-4));

        give(player, AllRaces.einzbern(5), false);
        // The third requirement at stage 5 reads 1 while ROOT_TAKEN is zero.
        assertEquals(1F, progress(player).get(2), "the root is still open");
        MagusProgress.add(player, MagusProgress.ROOT_TAKEN, 1);
        // One ROOT_TAKEN count drops that requirement's progress from 1 to 0.
        assertEquals(0F, progress(player).get(2));
    }

    @Test
    void aozakiNoPedigreeBranchesIntoBothLinesWhichThenStayApart() {
        ServerPlayer player = player();
        ManasRaceInstance none = give(player, AllRaces.aozaki(0, AozakiPath.NONE), false);
        // The unbranched stage 0 offers both lines, legitimate first.
        assertEquals(List.of(race(AllRaces.aozaki(1, AozakiPath.LEGITIMATE)), race(AllRaces.aozaki(1, AozakiPath.ILLEGITIMATE))),
                none.getRace().getNextEvolutions(none, player));
        // The default evolution is the first of the two branches, the legitimate line.
        assertSame(race(AllRaces.aozaki(1, AozakiPath.LEGITIMATE)), none.getRace().getDefaultEvolution(none, player));

        ManasRaceInstance illegitimate = give(player, AllRaces.aozaki(3, AozakiPath.ILLEGITIMATE), true);
        // Once on the illegitimate line, only its own next stage is offered.
        assertEquals(List.of(race(AllRaces.aozaki(4, AozakiPath.ILLEGITIMATE))),
                illegitimate.getRace().getNextEvolutions(illegitimate, player));

        ManasRaceInstance last = give(player, AllRaces.aozaki(5, AozakiPath.LEGITIMATE), true);
        assertTrue(last.getRace().getNextEvolutions(last, player).isEmpty());
        // Stage 5 ends the line: no next races and a null default.
        assertNull(last.getRace().getDefaultEvolution(last, player));
    }

    @Test
    void aozakiLineDecidesSkillsAndConfigAtTheSameStage() {
        ServerPlayer unbranched = player();
        give(unbranched, AllRaces.aozaki(0, AozakiPath.NONE), false);
        // The unbranched magus is offered tier 0 of both ladders and nothing else.
        assertEquals(List.of(MagecraftSkills.numerologyTier(0), MagecraftSkills.researchTier(0)), learnable(unbranched),
                "an unbranched magus learns both ladders and no crest");

        ServerPlayer legitimate = player();
        give(legitimate, AllRaces.aozaki(2, AozakiPath.LEGITIMATE), false);
        List<TensuraSkill> legit = learnable(legitimate);
        assertTrue(legit.containsAll(List.of(MagecraftSkills.numerologyTier(2), MagecraftSkills.NUMEROLOGICAL_CREST.get(),
                MagecraftSkills.SPIRITUAL_LAND.get(), MagecraftSkills.MAGIC_BULLET.get())));
        // The legitimate line at stage 2 leaves out the research ladder and the Aozaki crest.
        assertFalse(legit.contains(MagecraftSkills.researchTier(2)));
        assertFalse(legit.contains(MagecraftSkills.MAGIC_CREST_AOZAKI.get()));

        ServerPlayer illegitimate = player();
        give(illegitimate, AllRaces.aozaki(2, AozakiPath.ILLEGITIMATE), false);
        List<TensuraSkill> illegit = learnable(illegitimate);
        assertTrue(illegit.containsAll(List.of(MagecraftSkills.researchTier(2), MagecraftSkills.MAGIC_CREST_AOZAKI.get(),
                MagecraftSkills.ENCHANTMENT_EYES.get(), MagecraftSkills.RUNE_MAGECRAFT.get())));
        // The illegitimate line leaves out the numerology ladder instead.
        assertFalse(illegit.contains(MagecraftSkills.numerologyTier(2)));
        // has checks learned skills, so Rune Magecraft is learned outright as well as offered.
        assertTrue(has(illegitimate, MagecraftSkills.RUNE_MAGECRAFT.get()));

        AozakiConfig config = ConfigRegistry.getConfig(AozakiConfig.class);
        // The config section is picked by both stage and line, so two players at stage 2 read
        // different sections.
        assertSame(config.stage(2, AozakiPath.LEGITIMATE), ((AozakiRace) MagusRace.of(legitimate)).getDefaultConfig());
        assertSame(config.stage(2, AozakiPath.ILLEGITIMATE), ((AozakiRace) MagusRace.of(illegitimate)).getDefaultConfig());
        // The two stage 2 sections differ, so the assertSame pair cannot pass with a shared
        // section.
        assertNotEquals(config.stage(2, AozakiPath.LEGITIMATE).getMinMagicule(),
                config.stage(2, AozakiPath.ILLEGITIMATE).getMinMagicule());
    }

    @Test
    void aozakiLineDecidesCircuitOutputAndAffinityOverTheFamilyTable() {
        ServerPlayer legitimate = player();
        give(legitimate, AllRaces.aozaki(1, AozakiPath.LEGITIMATE), false);
        ServerPlayer illegitimate = player();
        give(illegitimate, AllRaces.aozaki(1, AozakiPath.ILLEGITIMATE), false);
        ServerPlayer unbranched = player();
        give(unbranched, AllRaces.aozaki(0, AozakiPath.NONE), false);

        // The legitimate line keeps a circuit factor of 1.0; the illegitimate line uses
        // CIRCUIT_EX.
        assertEquals(1.0, AozakiRace.circuitFactor(legitimate));
        assertEquals(AozakiRace.CIRCUIT_EX, AozakiRace.circuitFactor(illegitimate));

        // Each line sets its own specialty field, so numerology and rune swap between SPECIALTY
        // and a lower affinity.
        assertEquals(MagusAffinity.SPECIALTY, MagusRace.affinity(legitimate, MagecraftField.NUMEROLOGY));
        assertEquals(MagusAffinity.OTHER_MAGUS, MagusRace.affinity(legitimate, MagecraftField.RUNE));
        assertEquals(MagusAffinity.SPECIALTY, MagusRace.affinity(illegitimate, MagecraftField.RUNE));
        assertEquals(MagusAffinity.SECONDARY, MagusRace.affinity(illegitimate, MagecraftField.NUMEROLOGY));
        // Without a line the family table answers, giving rune SECONDARY where the legitimate line
        // gives OTHER_MAGUS.
        assertEquals(MagusAffinity.SECONDARY, MagusRace.affinity(unbranched, MagecraftField.RUNE), "the family table");
    }

    @Test
    void withoutALineageTheStageFallsBackToTheCasterServantStage() {
        ServerPlayer family = player();
        // MAGUS_FAMILY is the base race without a lineage.
        give(family, AllRaces.MAGUS_FAMILY, false);
        assertNull(MagusRace.of(family), "the family-less base race is no lineage");
        assertNull(MagusRace.familyOf(family));
        // With no lineage the stage is -1 and every lookup below falls to the non-magus answers.
        assertEquals(-1, MagusRace.stageOf(family));
        assertEquals(MagusAffinity.NON_MAGUS, MagusRace.affinity(family, MagecraftField.ALCHEMY));

        ServerPlayer caster = player();
        // A Cu Chulainn caster stage has no magus lineage, yet stageOf reads 2 from the caster
        // servant's stage.
        give(caster, AllRaces.CU_CASTER_SECOND, false);
        assertEquals(2, MagusRace.stageOf(caster));
        assertEquals(MagusAffinity.OTHER_MAGUS, MagusRace.affinity(caster, MagecraftField.FIRE));
        // The caster's rune field is SPECIALTY while another field such as fire stays OTHER_MAGUS.
        assertEquals(MagusAffinity.SPECIALTY, MagusRace.affinity(caster, MagecraftField.RUNE), "Cu's rune specialty");
    }

    @Test
    void aChosenTohsakaElementOverridesTheFamilyDefault() {
        ServerPlayer player = player();
        give(player, AllRaces.tohsaka(1), false);
        // Before any choice the Tohsaka stage 1 defaults put fire at OTHER_MAGUS and jewel at
        // SPECIALTY.
        assertEquals(MagusAffinity.OTHER_MAGUS, MagusRace.affinity(player, MagecraftField.FIRE));
        assertEquals(MagusAffinity.SPECIALTY, MagusRace.affinity(player, MagecraftField.JEWEL));

        // choose returns true when the element is set.
        assertTrue(TohsakaElements.choose(player, MagecraftField.FIRE, TohsakaElements.SPECIALTY));
        assertEquals(MagusAffinity.SPECIALTY, MagusRace.affinity(player, MagecraftField.FIRE));
        // The choice lifts only the chosen field; water stays at OTHER_MAGUS.
        assertEquals(MagusAffinity.OTHER_MAGUS, MagusRace.affinity(player, MagecraftField.WATER));
    }
}
