/*
 * Cross-checks the race ids that AllRaces exposes against what the race registry holds. namedIds
 * gathers every id from a public static ResourceLocation constant or from a stage helper called
 * for every path over stages -1 to 7. The first test requires that set to equal the add-on's
 * registered ids exactly, and requires each id to map to a race that reports that id. The other
 * tests pin the helpers' clamping. Through the registered race objects, they also check that each
 * helper's id names the race of the family, path and stage asked for. The game is started once, in
 * start, before any test runs.
 */
package org.cyvitix.fate_tensura_addon.registry.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.resources.ResourceLocation;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArjunaRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AzraelRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CuRace;
import org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.GilgameshRace;
import org.cyvitix.fate_tensura_addon.race.servant.nero.NeroRace;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AllRacesTest {

    /**
     * Runs once before all tests, so every test can read the filled registries directly.
     */
    @BeforeAll
    static void start() {
        Started.get();
    }

    /** Every id a constant names or a helper can build, over every path and beyond the stage range. */
    private static Set<String> namedIds() throws IllegalAccessException {
        // A TreeSet drops the duplicates that clamped stages produce and sorts the ids, so an
        // assertEquals failure lists both sets in the same order.
        Set<String> ids = new TreeSet<>();
        // getFields returns only public fields; the static and type checks keep just the
        // ResourceLocation constants.
        for (Field field : AllRaces.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == ResourceLocation.class) {
                // field.get(null) is valid here because the field was checked to be static.
                ids.add(field.get(null).toString());
            }
        }
        // Stages -1 and 7 reach past the ranges checked below (0 to 5 for the magus families, up
        // to 4 for Cu). If a helper failed to clamp them, its out-of-range id would land in this
        // set with no race behind it.
        for (int stage = -1; stage <= 7; stage++) {
            ids.add(AllRaces.einzbern(stage).toString());
            ids.add(AllRaces.matou(stage).toString());
            ids.add(AllRaces.tohsaka(stage).toString());
            // Each helper is called for every value of its path enum, so a new enum value is
            // covered without changing this loop.
            for (AozakiPath path : AozakiPath.values()) ids.add(AllRaces.aozaki(stage, path).toString());
            for (GilgameshRace.Path path : GilgameshRace.Path.values()) ids.add(AllRaces.gilgamesh(path, stage).toString());
            for (ArjunaRace.Path path : ArjunaRace.Path.values()) ids.add(AllRaces.arjuna(path, stage).toString());
            for (AzraelRace.Path path : AzraelRace.Path.values()) ids.add(AllRaces.azrael(path, stage).toString());
            for (CuRace.Path path : CuRace.Path.values()) ids.add(AllRaces.cu(path, stage).toString());
            for (NeroRace.Path path : NeroRace.Path.values()) ids.add(AllRaces.nero(path, stage).toString());
        }
        return ids;
    }

    @Test
    void everyNamedIdHasItsOwnRaceAndNothingElseIsRegistered() throws IllegalAccessException {
        Set<String> named = namedIds();
        Set<String> registered = new TreeSet<>();
        // Only ids in the add-on's namespace are collected; races from other mods in the same
        // registry are ignored.
        for (var entry : RaceAPI.getRaceRegistry().entrySet()) {
            ResourceLocation id = entry.getKey().location();
            if (id.getNamespace().equals("fate_tensura_addon")) registered.add(id.toString());
        }
        // Set equality catches both directions: a named id with no race behind it, and a
        // registered race that no constant or helper can name.
        assertEquals(named, registered);
        for (String id : named) {
            ManasRace race = RaceAPI.getRaceRegistry().get(ResourceLocation.parse(id));
            assertNotNull(race, id);
            // One instance per id: the race reports the id it was registered under.
            assertEquals(id, String.valueOf(race.getRegistryName()));
        }
    }

    @Test
    void magusHelpersClampTheStageAndNameTheRaceOfThatStage() {
        // -2 clamps up to stage 0 and 9 clamps down to stage 5, the lowest and highest magus
        // stages checked in the loop below.
        assertEquals(AllRaces.einzbern(0), AllRaces.einzbern(-2));
        assertEquals(AllRaces.tohsaka(5), AllRaces.tohsaka(9));
        // For each family and stage, assertStage checks the race's class, family and stage, and
        // that the id's path ends with that stage's suffix.
        for (int stage = 0; stage <= 5; stage++) {
            assertStage(AllRaces.einzbern(stage), MagusFamily.EINZBERN, stage);
            assertStage(AllRaces.matou(stage), MagusFamily.MATOU, stage);
            assertStage(AllRaces.tohsaka(stage), MagusFamily.TOHSAKA, stage);
        }
        // Stage 0 and the NONE path both collapse to the one no-pedigree race.
        ResourceLocation noPedigree = AllRaces.aozaki(0, AozakiPath.NONE);
        assertEquals(noPedigree, AllRaces.aozaki(3, AozakiPath.NONE));
        assertEquals(noPedigree, AllRaces.aozaki(0, AozakiPath.LEGITIMATE));
        assertEquals(AozakiPath.NONE, aozaki(noPedigree).path());
        // Each pedigree path, at stages 1 to 5, must name an AozakiRace that carries exactly that
        // stage and path; NONE is left out because it collapses to the no-pedigree race at every
        // stage.
        for (int stage = 1; stage <= 5; stage++) {
            for (AozakiPath path : new AozakiPath[]{AozakiPath.LEGITIMATE, AozakiPath.ILLEGITIMATE}) {
                AozakiRace race = aozaki(AllRaces.aozaki(stage, path));
                assertEquals(stage, race.stage());
                assertEquals(path, race.path());
            }
        }
        // Stage 8 clamps to stage 5 on the illegitimate path as well.
        assertEquals(AllRaces.aozaki(5, AozakiPath.ILLEGITIMATE), AllRaces.aozaki(8, AozakiPath.ILLEGITIMATE));
    }

    @Test
    void pathHelpersMatchTheConstantsAndClampAboveTheLastStage() {
        // Stage 0 of the Archer path maps to the base constant rather than to a path-specific one.
        assertEquals(AllRaces.GILGAMESH_BASE, AllRaces.gilgamesh(GilgameshRace.Path.ARCHER, 0));
        assertEquals(AllRaces.GILGAMESH_ARCHER_SECOND, AllRaces.gilgamesh(GilgameshRace.Path.ARCHER, 2));
        // Stage 9 clamps to the Caster path's last constant, while Cu's stage 4 is already the
        // Lancer path's last.
        assertEquals(AllRaces.GILGAMESH_CASTER_LAST, AllRaces.gilgamesh(GilgameshRace.Path.CASTER, 9));
        assertEquals(AllRaces.AZRAEL_OLD_MAN_FIRST, AllRaces.azrael(AzraelRace.Path.OLD_MAN, 1));
        assertEquals(AllRaces.CU_LANCER_LAST, AllRaces.cu(CuRace.Path.LANCER, 4));
        assertEquals(AllRaces.NERO_BEAST_SECOND, AllRaces.nero(NeroRace.Path.BEAST, 2));
        assertEquals(AllRaces.ARJUNA_BERSERKER_THIRD, AllRaces.arjuna(ArjunaRace.Path.BERSERKER, 3));
        // Each stage id of a path holds the race of that path and stage.
        for (CuRace.Path path : CuRace.Path.values()) {
            // Stages run from 1 to 4, the last being the stage at which CU_LANCER_LAST is matched
            // above.
            for (int stage = 1; stage <= 4; stage++) {
                CuRace race = assertInstanceOf(CuRace.class, RaceAPI.getRaceRegistry().get(AllRaces.cu(path, stage)));
                assertEquals(path, race.path());
                assertEquals(stage, race.stage());
            }
        }
    }

    /**
     * Every assertion carries id.toString() as its message, so a failure names the race id at
     * fault.
     */
    private static void assertStage(ResourceLocation id, MagusFamily family, int stage) {
        MagusRace race = assertInstanceOf(MagusRace.class, RaceAPI.getRaceRegistry().get(id), id.toString());
        assertEquals(family, race.family(), id.toString());
        assertEquals(stage, race.stage(), id.toString());
        // STAGE_IDS is indexed by stage, so it must hold an entry for each of stages 0 to 5; the
        // suffix check ties the id's path to the race's stage.
        assertTrue(id.getPath().endsWith(MagusRace.STAGE_IDS[stage]), id.toString());
    }

    /**
     * Returns the registered race cast to AozakiRace, failing with the id if the entry is of
     * another class or missing.
     */
    private static AozakiRace aozaki(ResourceLocation id) {
        return assertInstanceOf(AozakiRace.class, RaceAPI.getRaceRegistry().get(id), id.toString());
    }
}
