// Stand-in for Minecraft's MinecraftServer: holds the levels, players, commands, registries and the tick count.
package net.minecraft.server;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(registryAccess);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ResourceManager resourceManager;
    private final Queue<Runnable> pending = new ArrayDeque<>();
    private int tickCount;

    /** A server whose data files come from the "data" folders on the classpath. */
    public MinecraftServer() {
        this.resourceManager = new ResourceManager(classpathDataRoots());
    }

    private static List<Path> classpathDataRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = MinecraftServer.class.getClassLoader().getResources("data");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) roots.add(Path.of(url.toURI()));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list data folders", e);
        }
        return roots;
    }

    /** Adds a level under its dimension key (the host creates its levels at startup). */
    public void addLevel(ResourceKey<Level> dimension, ServerLevel level) {
        levels.put(dimension, level);
    }

    public ServerLevel overworld() { return levels.get(OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public boolean isHardcore() { return false; }

    public int getTickCount() { return tickCount; }

    /** Queues a task for the start of the next server tick. */
    public void execute(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
    }

    /** One server tick: runs the queued tasks and counts the tick (levels are ticked by whoever drives the server). */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        List<Runnable> tasks;
        synchronized (pending) {
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        tasks.forEach(Runnable::run);
        tickCount++;
    }

    /** A console source at the overworld origin with full permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), Vec3.ZERO, null, 4);
    }
}
