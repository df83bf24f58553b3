/*
 * Registers an op-only (permission level 2) "fatetest lostgarden" command tree whose trap, release
 * and list branches each fetch the server-wide LostGardens store and delegate to it. Trap and
 * release loop over the selected entities and count how many store calls report success. That
 * count is both shown to the command source and returned as the command result. List shows the
 * store's lines joined by semicolons and returns how many there are.
 */
package org.cyvitix.fate_tensura_addon.morgan;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Op test commands for the Lost Garden: trap, release and list dreamers. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class MorganCommands {
    private MorganCommands() {}

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        // Trap without a seconds argument uses 180. An explicit value is bounded to 1..3600, so
        // Brigadier rejects 0 or 3601 before trap runs.
        event.getDispatcher().register(Commands.literal("fatetest").requires(s -> s.hasPermission(2))
                .then(Commands.literal("lostgarden")
                        .then(Commands.literal("trap")
                                .then(Commands.argument("targets", EntityArgument.entities())
                                        .executes(c -> trap(c, 180))
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600))
                                                .executes(c -> trap(c, IntegerArgumentType.getInteger(c, "seconds"))))))
                        .then(Commands.literal("release")
                                .then(Commands.argument("targets", EntityArgument.entities())
                                        .executes(MorganCommands::release)))
                        .then(Commands.literal("list").executes(MorganCommands::list))));
    }

    /** Trap the targets directly. The queen is the commander when it is another living entity, otherwise the
     *  victim itself. */
    private static int trap(CommandContext<CommandSourceStack> c, int seconds) throws CommandSyntaxException {
        LostGardens data = LostGardens.get(c.getSource().getServer());
        int n = 0;
        for (Entity e : EntityArgument.getEntities(c, "targets")) {
            // Non-living entities, entities outside a server level and already-trapped entities
            // are skipped, so naming the same target twice does not raise the count.
            if (e instanceof LivingEntity victim && e.level() instanceof ServerLevel level
                    && !data.trapped(e.getUUID())) {
                // A player targeting a zombie becomes its queen. A command block (no entity) or a
                // player targeting themself makes the victim its own queen.
                LivingEntity queen = c.getSource().getEntity() instanceof LivingEntity l && l != victim ? l : victim;
                if (data.trap(level, queen, victim, seconds)) n++;
            }
        }
        // n changes inside the loop, so it is copied to an effectively final local that the
        // message lambda can capture.
        int done = n;
        c.getSource().sendSuccess(() -> Component.literal(
                "Lost Will: " + done + " taken into the dream for " + seconds + " s."), true);
        return n;
    }

    private static int release(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        LostGardens data = LostGardens.get(c.getSource().getServer());
        int n = 0;
        for (Entity e : EntityArgument.getEntities(c, "targets")) {
            // Only entities the store reports as released are counted, so untrapped targets add
            // nothing.
            if (data.release(e.getUUID())) n++;
        }
        int done = n;
        c.getSource().sendSuccess(() -> Component.literal(
                "Lost Will: " + done + " will wake."), true);
        return n;
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        List<String> lines = LostGardens.get(c.getSource().getServer()).list(c.getSource().getServer());
        c.getSource().sendSuccess(() -> Component.literal(
                lines.isEmpty() ? "Nobody dreams." : "Dreaming: " + String.join("; ", lines)), false);
        // The result is the number of dreamers listed, 0 when the store is empty.
        return lines.size();
    }
}
