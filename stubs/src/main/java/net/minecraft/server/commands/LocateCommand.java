// Stand-in for Minecraft's LocateCommand: /locate structure <id>, answered through the level's structure search.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;
import java.util.Optional;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class LocateCommand {
    private LocateCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the structure branch is registered here, unlike Minecraft, whose locate also has
        // biome and poi branches and takes a resource-or-tag argument; this single Brigadier word
        // allows no '#' or ':', so only an id without a namespace parses.
        dispatcher.register(Commands.literal("locate").requires(s -> s.hasPermission(2))
                .then(Commands.literal("structure").then(Commands.argument("structure", StringArgumentType.word())
                        .executes(ctx -> locateStructure(ctx.getSource(), StringArgumentType.getString(ctx, "structure"))))));
    }

    /**
     * The nearest structure of the registered id within 100 chunks of the source, from the level's chunk
     * generator; reports its position and horizontal distance (the command's result), or fails when the
     * id names no structure or none is found.
     */
    private static int locateStructure(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        ResourceLocation id = ResourceLocation.tryParse(name);
        Optional<Holder.Reference<Structure>> structure = id == null ? Optional.empty()
                : level.registryAccess().registryOrThrow(Registries.STRUCTURE).getHolder(id);
        if (structure.isEmpty()) throw new CommandSyntaxException("There is no structure with type \"" + name + "\"");
        BlockPos from = BlockPos.containing(source.getPosition());
        Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator()
                .findNearestMapStructure(level, HolderSet.direct(structure.get()), from, 100, false);
        if (found == null) throw new CommandSyntaxException("Could not find a structure of type \"" + name + "\" nearby");
        BlockPos at = found.getFirst();
        int distance = Mth.floor(Math.sqrt(Math.pow(at.getX() - from.getX(), 2) + Math.pow(at.getZ() - from.getZ(), 2)));
        source.sendSuccess(() -> Component.literal("The nearest " + name + " is at [" + at.getX() + ", ~, " + at.getZ()
                + "] (" + distance + " blocks away)"), false);
        return distance;
    }
}
