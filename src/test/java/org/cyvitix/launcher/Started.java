package org.cyvitix.launcher;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The stand-in host is started once per test run; every test works in the world it made. */
public final class Started {
    private static Launcher.Start start;

    private Started() {}

    public static synchronized Launcher.Start get() {
        if (start == null) {
            try {
                start = Launcher.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return start;
    }

    public static MinecraftServer server() {
        return get().server();
    }

    public static ServerLevel level() {
        return server().overworld();
    }

    /** The player the started client plays as (its server side; the client's is Minecraft.getInstance().player). */
    public static ServerPlayer clientPlayer() {
        get();
        return Minecraft.getInstance().getConnection().getServerPlayer();
    }

    /** The client's player logged in anew at the given spot (a login with the client's profile takes over). */
    public static ServerPlayer client(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server(), level(), Minecraft.getInstance().getGameProfile());
        player.moveTo(x, y, z, 0, 0);
        server().getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A new player logged in to the overworld at the given spot. */
    public static ServerPlayer player(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server(), level(), new GameProfile(UUID.randomUUID(), name));
        player.moveTo(x, y, z, 0, 0);
        server().getPlayerList().placeNewPlayer(player);
        return player;
    }
}
