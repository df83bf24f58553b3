/*
 * Runs the fatetest rogue command through the server's Brigadier dispatcher, using command sources
 * built for players at permission level 2. One test checks that the add-on's structures and bell
 * tags are loaded into the structure registry. The spawn tests check that spawn builds exactly one
 * rogue core of the named archetype ahead of the player, with the name matched regardless of case.
 * They also check that an unknown name falls back to a random archetype and that the console gets
 * 0. The locate test compares the command's replies with those of /locate structure for the same
 * id.
 */
package org.cyvitix.fate_tensura_addon.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import org.cyvitix.fate_tensura_addon.altriacaster.Bells;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueCoreBlock;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueArchetype;
import org.cyvitix.fate_tensura_addon.registry.magus.RogueItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** /fatetest rogue spawn [archetype]. */
class RogueWorkshopCommandTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "rogue_workshop");

    /**
     * The source acts as the player, at the player's level and position, with the given permission
     * level; every test here passes 2.
     */
    private static CommandSourceStack source(ServerPlayer player, int permission) {
        return new CommandSourceStack(Started.server(), player.serverLevel(), player.position(), player, permission);
    }

    /** Ground at the column 24 blocks south of (x, z), where the workshop is anchored to the surface. */
    private static void ground(int x, int z) {
        // Only this one block is set, at y 69; the rest of the column stays as the world has it.
        Started.level().setBlockAndUpdate(new BlockPos(x, 69, z + 24), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
    }

    /** Every rogue core within the 24-block reach ahead of the player's spot and the workshop's size. */
    private static List<BlockState> cores(int x, int z) {
        var level = Started.level();
        List<BlockState> found = new ArrayList<>();
        // Scans 30 blocks either side in x and from the player's z to 70 blocks south, over the
        // whole build height, so a core anywhere in the workshop is counted and a second core
        // shows as a size above one.
        for (BlockPos p : BlockPos.betweenClosed(x - 30, level.getMinBuildHeight(), z, x + 30, level.getMaxBuildHeight() - 1, z + 70)) {
            BlockState state = level.getBlockState(p);
            // States are kept, not positions, so the archetype property can be read afterwards.
            if (state.is(RogueItems.ROGUE_CORE.get())) found.add(state);
        }
        return found;
    }

    /**
     * The add-on's data pack defines the rogue_workshop and bell_shrine structures and the shrine tag
     * of each bell; the server loads them into the registry.
     */
    @Test
    void theStructuresComeFromTheAddOnsData() {
        Registry<Structure> structures = Started.server().registryAccess().registryOrThrow(Registries.STRUCTURE);
        // The looked-up structure becomes the failure message, so a missing entry (null) or one of
        // the wrong type is named.
        assertTrue(structures.get(ID) instanceof RogueWorkshopStructure, String.valueOf(structures.get(ID)));
        Structure shrine = structures.get(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "bell_shrine"));
        assertTrue(shrine instanceof BellShrineStructure, String.valueOf(shrine));
        // Each bell's tag must hold the one bell_shrine structure and nothing else; the bell's id
        // labels any failure.
        for (int bell = 0; bell < Bells.COUNT; bell++) {
            List<Structure> members = new ArrayList<>();
            structures.getTagOrEmpty(Bells.tag(bell)).forEach(h -> members.add(h.value()));
            assertEquals(List.of(shrine), members, Bells.IDS[bell]);
        }
    }

    @Test
    void spawnBuildsAWorkshopOfTheNamedArchetypeAhead() throws CommandSyntaxException {
        ServerPlayer op = Started.player("rogueBuilder", 5000, 64, 6400);
        ground(5000, 6400);
        CommandSourceStack source = source(op, 2);

        // execute returns the command's result, 1 for a built workshop; WoRm in mixed case must
        // still select WORM.
        assertEquals(1, Started.server().getCommands().getDispatcher().execute("fatetest rogue spawn WoRm", source));

        List<BlockState> cores = cores(5000, 6400);
        assertEquals(1, cores.size());
        // The archetype block property holds the enum's ordinal, so it is compared with
        // WORM.ordinal().
        assertEquals(RogueArchetype.WORM.ordinal(), cores.get(0).getValue(RogueCoreBlock.ARCHETYPE));
        assertTrue(source.getMessages().get(0).getString().startsWith("Rogue workshop (worm) built at "),
                source.getMessages().get(0).getString());
    }

    @Test
    void anUnknownArchetypeFallsBackToARandomOneAndTheConsoleBuildsNothing() throws CommandSyntaxException {
        // From the console source, which has no player, the command returns 0.
        assertEquals(0, Started.server().getCommands().getDispatcher()
                .execute("fatetest rogue spawn jewel", Started.server().createCommandSourceStack()));

        ServerPlayer op = Started.player("rogueBuilder2", 5200, 64, 6400);
        ground(5200, 6400);
        CommandSourceStack source = source(op, 2);
        // dragon names no archetype, yet the command still returns 1 and builds one core; the
        // message must name jewel, worm or puppet.
        assertEquals(1, Started.server().getCommands().getDispatcher().execute("fatetest rogue spawn dragon", source));
        assertEquals(1, cores(5200, 6400).size());
        assertTrue(source.getMessages().get(0).getString().matches("Rogue workshop \\((jewel|worm|puppet)\\) built at .*"),
                source.getMessages().get(0).getString());
    }

    /** The locate branch runs the server's /locate structure, which names the nearest workshop its structure set places. */
    @Test
    void locateAnswersThroughTheServersLocateCommand() throws CommandSyntaxException {
        ServerPlayer op = Started.player("lt_locator", 33000, 64, 33000);
        CommandSourceStack source = source(op, 2);
        assertEquals(1, Started.server().getCommands().getDispatcher().execute("fatetest rogue locate", source));
        // A second source for the same player and spot gives /locate structure the same starting
        // point and its own message list.
        CommandSourceStack direct = source(op, 2);
        Started.server().getCommands().getDispatcher().execute("locate structure " + ID, direct);
        // The two reply lists must match line for line, so the fatetest branch adds, drops or
        // rewords nothing.
        assertEquals(direct.getMessages().stream().map(m -> m.getString()).toList(),
                source.getMessages().stream().map(m -> m.getString()).toList());
        // The reply must report a found workshop, beginning with the id and then its coordinates,
        // not a failure to find one.
        assertTrue(source.getMessages().get(0).getString().startsWith("The nearest " + ID + " is at ["),
                source.getMessages().get(0).getString());
    }
}
