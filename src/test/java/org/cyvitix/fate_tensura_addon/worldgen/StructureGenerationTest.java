/*
 * Finds structures with /locate from far-off players, lays a stone floor there and walks the
 * player in chunk by chunk, so the server builds the structure as its chunks come into view. The
 * workshop test then checks the sunken core, its chests, that /locate still names the same spot,
 * and, after 20 ticks, the rogue and guardians the core raised for its archetype. The shrine test
 * gives the player the Bells of Pilgrimage and reads the distance and direction they report to the
 * bell. Each test uses its own far-apart coordinates in the one shared overworld and logs its
 * player out at the end; the last checks that /locate finds no workshop in the avalon dimension.
 */
package org.cyvitix.fate_tensura_addon.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.cyvitix.fate_tensura_addon.entity.rogue.RogueMagusEntity;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueArchetype;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueCoreBlock;
import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.RogueItems;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The structure step: the chunks coming into a player's view get the structures their sets pick, which /locate and the Bells find. */
class StructureGenerationTest {
    /**
     * Takes x and z from the reply, e.g. "is at [330016, ~, -48]" gives 330016 and -48.
     */
    private static final Pattern AT = Pattern.compile("is at \\[(-?\\d+), ~, (-?\\d+)\\]");

    /** Where /locate structure, run by the player, says the nearest structure of the id is (x and z). */
    private static BlockPos locate(ServerPlayer player, String id) throws CommandSyntaxException {
        CommandSourceStack source = new CommandSourceStack(Started.server(), player.serverLevel(), player.position(), player, 2);
        // A new source is built per call and the reply is read as its first message; the command's
        // return value is not used.
        Started.server().getCommands().getDispatcher().execute("locate structure fate_tensura_addon:" + id, source);
        Matcher m = AT.matcher(source.getMessages().get(0).getString());
        assertTrue(m.find(), source.getMessages().get(0).getString());
        // y is set to 0 because the reply gives only "~" for it, so two results compare equal by x
        // and z alone.
        return new BlockPos(Integer.parseInt(m.group(1)), 0, Integer.parseInt(m.group(2)));
    }

    /** Stone at y 63 around the spot, standing in for the terrain the stand-in does not generate. */
    private static void ground(BlockPos spot) {
        // A 49 by 49 slab, 24 each way; UPDATE_CLIENTS alone sends the change without neighbour
        // updates.
        for (BlockPos p : BlockPos.betweenClosed(spot.getX() - 24, 63, spot.getZ() - 24, spot.getX() + 24, 63, spot.getZ() + 24))
            Started.level().setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /** The blocks of the kind within 40 blocks of the spot, from 24 below the ground to 24 above. */
    private static List<BlockPos> find(BlockPos spot, Block block) {
        ServerLevel level = Started.level();
        List<BlockPos> found = new ArrayList<>();
        // 81 by 81 columns over y 40 to 88, so 321,489 positions per call.
        for (BlockPos p : BlockPos.betweenClosed(spot.getX() - 40, 40, spot.getZ() - 40, spot.getX() + 40, 88, spot.getZ() + 40))
            if (level.getBlockState(p).is(block)) found.add(p.immutable());
        return found;
    }

    /** Walks the player to the spot from 400 blocks west of it, 16 blocks a server tick. */
    private static void walkTo(ServerPlayer player, BlockPos spot) {
        // From 400 west in steps of 16 this is 26 teleports (x offsets -400, -384, ..., 0), one
        // chunk per step, each followed by one tick so the server handles the chunks around that
        // step before the next.
        for (int x = spot.getX() - 400; x <= spot.getX(); x += 16) {
            player.teleportTo(x + 0.5, 64, spot.getZ() + 0.5);
            // A supplier that always gives true tells the tick it has time left for all its extra
            // work.
            Started.server().tickServer(() -> true);
        }
    }

    private static void logOut(ServerPlayer player) {
        // Taken off the player list and discarded, so later tests in the shared world do not see
        // this player.
        Started.server().getPlayerList().remove(player);
        player.discard();
    }

    @Test
    void aWalkerComesUponARogueWorkshopWhereItsSetPicksAndLocateGivesThatSpot() throws CommandSyntaxException {
        ServerPlayer walker = Started.player("i33_walker", 330000.5, 64, 0.5);
        // Without gravity the player stays at y 64 between teleports and ticks.
        walker.setNoGravity(true);
        BlockPos spot = locate(walker, "rogue_workshop");
        ground(spot);
        // 400 blocks is 25 chunks west of the spot.
        walker.teleportTo(spot.getX() - 400.5, 64, spot.getZ() + 0.5);
        Started.server().tickServer(() -> true);
        assertTrue(find(spot, RogueItems.ROGUE_CORE.get()).isEmpty(), "25 chunks off, the workshop's chunk is not loaded yet");

        walkTo(walker, spot);
        List<BlockPos> cores = find(spot, RogueItems.ROGUE_CORE.get());
        assertEquals(1, cores.size(), "the workshop stands at the spot");
        BlockPos core = cores.get(0);
        // Below the stone floor laid at y 63.
        assertTrue(core.getY() < 63, "sunk below the ground: " + core);
        int chests = 0;
        for (BlockPos p : find(spot, Blocks.CHEST)) if (Started.level().getBlockEntity(p) instanceof ChestBlockEntity) chests++;
        assertTrue(chests >= 2, "chests: " + chests);
        // After generation /locate must still give the same x and z.
        assertEquals(spot, locate(walker, "rogue_workshop"), "/locate gives the workshop's spot");

        // The rogue and guardians are checked only after these 20 ticks.
        for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);
        // The core's block state keeps the archetype as an index, which byIndex turns back into
        // the enum.
        RogueArchetype archetype = RogueArchetype.byIndex(Started.level().getBlockState(core).getValue(RogueCoreBlock.ARCHETYPE));
        // The core's one-block box grown 48 each way: 97 blocks wide.
        AABB around = new AABB(core).inflate(48);
        List<RogueMagusEntity> rogues = Started.level().getEntitiesOfClass(RogueMagusEntity.class, around);
        assertEquals(1, rogues.size(), "the core raised its rogue");
        assertEquals(archetype, rogues.get(0).archetype());
        // An enum switch expression with no default must cover every archetype, so a new archetype
        // does not compile until its guardians are listed here.
        List<EntityType<?>> guardians = switch (archetype) {
            case JEWEL -> List.of(AllEntities.RUBY_GOLEM.get());
            case WORM -> List.of(AllEntities.BLADE_LARVA.get(), AllEntities.LARGE_LARVA.get());
            case PUPPET -> List.of(AllEntities.LESSER_PUPPET.get());
        };
        List<Entity> raised = Started.level().getEntitiesOfClass(Entity.class, around, e -> guardians.contains(e.getType()));
        assertFalse(raised.isEmpty(), archetype + " guardians");

        // Removed so the shared overworld holds no leftovers for later tests.
        rogues.forEach(Entity::discard);
        raised.forEach(Entity::discard);
        logOut(walker);
    }

    @Test
    void aPilgrimComesUponABellShrineAndTheBellsPointToIt() throws CommandSyntaxException {
        ServerPlayer pilgrim = Started.player("i33_pilgrim", 370000.5, 64, 60000.5);
        pilgrim.setNoGravity(true);
        var bells = PersonalFateSkill.BELLS_OF_PILGRIMAGE.get();
        assertTrue(SkillAPI.getSkillsFrom(pilgrim).learnSkill(bells));
        // Slot 0 of the active preset, the same index pressed below.
        TensuraStorages.getAbilityFrom(pilgrim).setAbilityInActivePreset(bells, 0);
        BlockPos spot = locate(pilgrim, "bell_shrine");
        ground(spot);
        walkTo(pilgrim, spot);
        List<BlockPos> found = find(spot, AltriaCasterItems.PILGRIMAGE_BELL.get());
        assertEquals(1, found.size(), "the shrine stands at the spot with its bell");
        BlockPos bell = found.get(0);

        // 40 blocks east and 30 south of the bell, on the ground, the Bells name it to the north-west.
        pilgrim.teleportTo(bell.getX() + 40.5, 64, bell.getZ() + 30.5);
        Started.server().tickServer(() -> true);
        SkillKeys.press(pilgrim, 0);
        SkillKeys.release(pilgrim, 0);
        // The last message the player received after the press.
        String said = pilgrim.getReceivedMessages().get(pilgrim.getReceivedMessages().size() - 1).getString();
        // Straight-line distance between the bell and the player's block, truncated; with the bell
        // at y 64 the 40 and 30 offsets give sqrt(1600 + 900) = 50.
        int distance = (int) Math.sqrt(bell.distSqr(pilgrim.blockPosition()));
        // Only the key, the distance and the direction are checked; the arguments before them are
        // left free.
        assertTrue(said.startsWith("fate_tensura_addon.skill.bells_of_pilgrimage.nearest[")
                && said.endsWith(", " + distance + ", fate_tensura_addon.direction.north_west]"), said);
        logOut(pilgrim);
    }

    @Test
    void whereNoStructureGeneratesLocateStillFindsNone() {
        ServerLevel avalon = Started.server().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "avalon")));
        // No entity, at x 340000 in avalon, with permission level 2.
        CommandSourceStack source = new CommandSourceStack(Started.server(), avalon, new Vec3(340000, 64, 0), null, 2);
        // Locate reports no match by throwing, with the message checked below.
        CommandSyntaxException none = assertThrows(CommandSyntaxException.class, () -> Started.server().getCommands()
                .getDispatcher().execute("locate structure fate_tensura_addon:rogue_workshop", source));
        assertEquals("Could not find a structure of type \"fate_tensura_addon:rogue_workshop\" nearby", none.getMessage());
    }
}
