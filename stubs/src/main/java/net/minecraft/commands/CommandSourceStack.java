// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission; keeps the feedback sent to it.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final List<Component> messages = new ArrayList<>();

    /** A source at a position in a level; entity is null for the server console. */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return position; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /** Feedback for a command that worked. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        deliver(message.get());
    }

    /** Feedback for a command that failed (shown in red). */
    public void sendFailure(Component message) {
        deliver(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    // Kept on the source; a player source also receives it as a system message.
    private void deliver(Component message) {
        messages.add(message);
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message);
    }

    /** Everything sent to this source, oldest first. */
    public List<Component> getMessages() { return Collections.unmodifiableList(messages); }
}
