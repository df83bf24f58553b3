/*
 * Registers an operator-only /fatetest rogue command tree when commands are registered. "locate"
 * hands off to the vanilla locate structure command with this structure's id. "spawn" resolves an
 * archetype, builds one rogue workshop piece in front of the calling player, wraps it in a
 * StructureStart, and places it in every chunk its bounding box touches. Only a player source can
 * spawn; any other source gets result 0 and no message.
 */
package org.cyvitix.fate_tensura_addon.worldgen;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.cyvitix.fate_tensura_addon.magus.rogue.RogueArchetype;

/**
 * {@code /fatetest rogue locate} finds the nearest rogue workshop; {@code /fatetest rogue spawn [archetype]}
 * builds one in front of the player, with a random archetype when none (or an unknown one) is given.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class RogueWorkshopCommand {

    /**
     * This id is looked up in the structure registry, not the structure type registry; spawn
     * returns 0 if no structure is loaded under it.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "rogue_workshop");

    private RogueWorkshopCommand() {}

    @SubscribeEvent
    public static void onCommands(final RegisterCommandsEvent event) {
        // requires(2) on the root literal gates every subcommand, so both locate and spawn need
        // permission level 2.
        event.getDispatcher().register(Commands.literal("fatetest")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("rogue")
                        .then(Commands.literal("locate").executes(ctx -> {
                            // The locate command runs as the same source, so it searches from the
                            // caller's position and reports its own result; this executor returns
                            // 1 whatever it finds.
                            ctx.getSource().getServer().getCommands()
                                    .performPrefixedCommand(ctx.getSource(), "locate structure " + ID);
                            return 1;
                        }))
                        .then(Commands.literal("spawn").executes(ctx -> spawn(ctx, null))
                                .then(Commands.argument("archetype", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            // Suggestions are lowercase enum names, but spawn
                                            // matches case-insensitively, so upper-case input also
                                            // resolves.
                                            for (RogueArchetype a : RogueArchetype.values()) {
                                                b.suggest(a.name().toLowerCase(Locale.ROOT));
                                            }
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> spawn(ctx, StringArgumentType.getString(ctx, "archetype")))))));
    }

    /**
     * name is null for a bare "spawn" and otherwise holds the typed word.
     */
    private static int spawn(CommandContext<CommandSourceStack> ctx, String name) {
        CommandSourceStack source = ctx.getSource();
        // Console and command-block sources have no player entity, so they stop here with 0.
        if (!(source.getEntity() instanceof ServerPlayer player)) return 0;
        ServerLevel level = player.serverLevel();

        RogueArchetype archetype = null;
        // equalsIgnoreCase(null) is false, so a null or unknown name leaves archetype null. The
        // loop does not break, but enum names are distinct, so at most one entry matches.
        for (RogueArchetype a : RogueArchetype.values()) {
            if (a.name().equalsIgnoreCase(name)) {
                archetype = a;
            }
        }
        if (archetype == null) {
            // nextInt gives an index from 0 to count - 1, which is passed to byIndex, so every
            // archetype can be picked.
            archetype = RogueArchetype.byIndex(level.random.nextInt(RogueArchetype.values().length));
        }

        Structure structure = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ID);
        if (structure == null) return 0;

        // Build the workshop 24 blocks ahead of the player, anchored to the surface there.
        Direction facing = player.getDirection();
        // getDirection gives the player's horizontal facing, so centre is 24 blocks ahead on that
        // axis, keeping the player's own y.
        BlockPos centre = player.blockPosition().relative(facing, 24);
        // WORLD_SURFACE gives the y just above the highest non-air block in that column.
        int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, centre.getX(), centre.getZ());
        // The offsets use world axes whatever the facing. For example, centre (100, y, 200) with
        // surface 70 gives a box origin of (88, 60, 181).
        BlockPos at = new BlockPos(centre.getX() - 12, surface - 10, centre.getZ() - 19);
        RogueWorkshopPiece piece = new RogueWorkshopPiece(at, facing, archetype);
        // The start is keyed to the chunk holding centre and has a reference count of 0; it is
        // never stored in the level, only placed.
        StructureStart start = new StructureStart(structure, new ChunkPos(centre), 0,
                new PiecesContainer(List.of(piece)));

        // Place the structure chunk by chunk across its whole bounding box.
        BoundingBox box = start.getBoundingBox();
        // >> 4 is floor division by 16, so a negative x such as -5 maps to chunk -1 rather than 0.
        ChunkPos min = new ChunkPos(box.minX() >> 4, box.minZ() >> 4);
        ChunkPos max = new ChunkPos(box.maxX() >> 4, box.maxZ() >> 4);
        for (int cx = min.x; cx <= max.x; cx++) {
            for (int cz = min.z; cz <= max.z; cz++) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                // Each call's box is one chunk column across the full build height, so
                // placeInChunk writes only that chunk's slice of the piece, and looping over all
                // chunks covers the whole box.
                start.placeInChunk(level, level.structureManager(), level.getChunkSource().getGenerator(),
                        level.random,
                        new BoundingBox(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ(),
                                chunk.getMaxBlockX(), level.getMaxBuildHeight(), chunk.getMaxBlockZ()), chunk);
            }
        }

        // The copy gives the lambda an effectively final variable, since archetype may be
        // reassigned above.
        final RogueArchetype chosen = archetype;
        // Passing true also lets other operators see the message, and the box centre is given as
        // x, y, z.
        source.sendSuccess(() -> Component.literal("Rogue workshop (" + chosen.name().toLowerCase(Locale.ROOT)
                + ") built at " + box.getCenter().toShortString())
                .withStyle(ChatFormatting.GOLD), true);
        return 1;
    }
}
