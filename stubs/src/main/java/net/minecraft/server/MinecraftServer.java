// Stand-in for Minecraft's MinecraftServer: holds the levels (with the data-pack dimensions), players, commands, registries (with the data-pack damage types, structures and tags), and runs the server tick.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Queue;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(registryAccess);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ResourceManager resourceManager;
    private final Queue<Runnable> pending = new ArrayDeque<>();
    private int tickCount;

    /** A server whose data files come from the "data" folders on the classpath. */
    public MinecraftServer() {
        this.resourceManager = new ResourceManager(classpathDataRoots());
        loadDamageTypes();
        loadStructures();
        loadStructureSets();
        loadDimensions();
        loadTags();
        loadRecipes();
        reloadableRegistries.load(resourceManager);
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

    /**
     * Loads the data-pack damage types, as the host does at start: every
     * data/<ns>/damage_type/<id>.json becomes the damage type ns:id (its message_id and exhaustion).
     * The registries are shared by the whole process here, so an id already registered (by code, or
     * by an earlier server) keeps its entry.
     */
    private void loadDamageTypes() {
        // Touching DamageTypes registers the vanilla types first, so tag files can add to their tags.
        DamageTypes.GENERIC.location();
        Registry<DamageType> types = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
        resourceManager.listResources("damage_type", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            ResourceLocation id = fileId(file, "damage_type/");
            if (types.containsKey(id)) return;
            JsonObject json = readJson(file, resource);
            float exhaustion = json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F;
            Registry.register(types, id, new DamageType(json.get("message_id").getAsString(), exhaustion));
        });
    }

    /**
     * Loads the data-pack structures, as the host does at start: every
     * data/<ns>/worldgen/structure/<id>.json becomes the structure ns:id, decoded by the codec of its
     * "type" (a registered structure type, so the mods' RegisterEvent must have run). An id already
     * registered keeps its entry, as for damage types.
     */
    private void loadStructures() {
        Registry<StructureType<?>> structureTypes = registryAccess.registryOrThrow(Registries.STRUCTURE_TYPE);
        Registry<Structure> structures = registryAccess.registryOrThrow(Registries.STRUCTURE);
        resourceManager.listResources("worldgen/structure", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            ResourceLocation id = fileId(file, "worldgen/structure/");
            if (structures.containsKey(id)) return;
            JsonObject json = readJson(file, resource);
            String typeId = json.get("type").getAsString();
            StructureType<?> type = structureTypes.get(ResourceLocation.parse(typeId));
            if (type == null) throw new IllegalStateException("Unknown structure type " + typeId + " in " + file);
            DataResult<? extends Structure> decoded = type.codec().codec().parse(JsonOps.INSTANCE, json);
            Structure structure = decoded.result().orElseThrow(() -> new IllegalStateException("Cannot decode " + file + ": " + decoded.message()));
            Registry.register(structures, id, structure);
        });
    }

    /**
     * Loads the data-pack structure sets, as the host does at start: every
     * data/<ns>/worldgen/structure_set/<id>.json becomes the set ns:id, with its structures (registered
     * ids, each with a weight) and its placement (random_spread, the only type the stand-in places:
     * spacing, separation and salt). An id already registered keeps its entry, as for structures.
     */
    private void loadStructureSets() {
        Registry<Structure> structures = registryAccess.registryOrThrow(Registries.STRUCTURE);
        Registry<StructureSet> sets = registryAccess.registryOrThrow(Registries.STRUCTURE_SET);
        resourceManager.listResources("worldgen/structure_set", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            ResourceLocation id = fileId(file, "worldgen/structure_set/");
            if (sets.containsKey(id)) return;
            JsonObject json = readJson(file, resource);
            List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("structures")) {
                JsonObject entry = element.getAsJsonObject();
                String name = entry.get("structure").getAsString();
                Holder<Structure> structure = structures.getHolder(ResourceLocation.parse(name)).orElseThrow(
                        () -> new IllegalStateException("Unknown structure " + name + " in " + file));
                entries.add(new StructureSet.StructureSelectionEntry(structure, entry.get("weight").getAsInt()));
            }
            JsonObject placement = json.getAsJsonObject("placement");
            ResourceLocation type = ResourceLocation.parse(placement.get("type").getAsString());
            if (!type.equals(ResourceLocation.withDefaultNamespace("random_spread")))
                throw new IllegalStateException("Unknown structure placement " + type + " in " + file);
            Registry.register(sets, id, new StructureSet(entries, new RandomSpreadStructurePlacement(
                    placement.get("spacing").getAsInt(), placement.get("separation").getAsInt(), placement.get("salt").getAsInt())));
        });
    }

    /**
     * Loads the data-pack tags of every registry the server holds, as the host does at start (after
     * the data-pack entries above): see bindTags.
     */
    private void loadTags() {
        for (Registry<?> registry : BuiltInRegistries.registries()) bindTags(registry);
    }

    /**
     * Binds every data/<ns>/tags/<registry path>/<tag>.json to the tag ns:tag of the registry: its
     * values (ids, or #tags, whichever file or code binds them) are added to the tag's current
     * members unless "replace" is true. A #tag is resolved before the tag that names it, so the
     * order of the files does not matter; an unknown id or #tag fails the load, as in the host.
     */
    private <T> void bindTags(Registry<T> registry) {
        String folder = "tags/" + registry.key().location().getPath();
        Map<ResourceLocation, JsonObject> files = new LinkedHashMap<>();
        resourceManager.listResources(folder, id -> id.getPath().endsWith(".json"))
                .forEach((file, resource) -> files.put(fileId(file, folder + "/"), readJson(file, resource)));
        Map<ResourceLocation, Set<T>> resolved = new HashMap<>();
        for (ResourceLocation id : files.keySet()) resolveTag(registry, id, files, resolved, new HashSet<>());
        for (ResourceLocation id : files.keySet()) registry.bindTag(TagKey.create(registry.key(), id), resolved.get(id));
    }

    /** The members of the tag id: its file's values resolved (see bindTags), or what code bound when it has no file. */
    private static <T> Set<T> resolveTag(Registry<T> registry, ResourceLocation id, Map<ResourceLocation, JsonObject> files,
                                         Map<ResourceLocation, Set<T>> resolved, Set<ResourceLocation> resolving) {
        if (resolved.containsKey(id)) return resolved.get(id);
        TagKey<T> tag = TagKey.create(registry.key(), id);
        JsonObject json = files.get(id);
        if (json == null && registry.getTag(tag).isEmpty())
            throw new IllegalStateException("Unknown tag #" + id + " of " + registry.key().location());
        if (!resolving.add(id)) throw new IllegalStateException("Tag #" + id + " of " + registry.key().location() + " includes itself");
        Set<T> members = new LinkedHashSet<>();
        if (json == null || !(json.has("replace") && json.get("replace").getAsBoolean()))
            for (Holder<T> h : registry.getTagOrEmpty(tag)) members.add(h.value());
        if (json != null) {
            for (JsonElement value : json.getAsJsonArray("values")) {
                String entry = value.getAsString();
                if (entry.startsWith("#")) {
                    members.addAll(resolveTag(registry, ResourceLocation.parse(entry.substring(1)), files, resolved, resolving));
                } else {
                    T member = registry.get(ResourceLocation.parse(entry));
                    if (member == null) throw new IllegalStateException("Unknown " + registry.key().location() + " " + entry + " in tag #" + id);
                    members.add(member);
                }
            }
        }
        resolved.put(id, members);
        return members;
    }

    /**
     * Loads the data-pack recipes, as the host does at start (after the tags their ingredients
     * name): every data/<ns>/recipe/<id>.json becomes the recipe ns:id, read by the serializer its
     * "type" names. A file of an unknown type, or one its serializer can't read, fails the load.
     */
    private void loadRecipes() {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        resourceManager.listResources("recipe", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            JsonObject json = readJson(file, resource);
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
            if (serializer == null) throw new IllegalStateException("Unknown recipe type " + json.get("type") + " in " + file);
            Recipe<?> recipe;
            try {
                recipe = serializer.fromJson(json);
            } catch (RuntimeException e) {
                throw new IllegalStateException("Cannot read recipe " + file + ": " + e.getMessage(), e);
            }
            recipes.add(new RecipeHolder<>(fileId(file, "recipe/"), recipe));
        });
        recipeManager.replaceRecipes(recipes);
    }

    /**
     * Creates the data-pack dimensions, as the host does at start: every data/<ns>/dimension/<id>.json
     * becomes a level of the dimension ns:id. Of its "type" (a dimension type id, found in
     * data/<ns>/dimension_type/<id>.json or among the vanilla ones, or the type itself inline) the
     * level takes what the stand-in level honours: fixed time, sky light, heat and height range. The
     * stand-in generates no terrain, so "generator" is not read.
     */
    private void loadDimensions() {
        resourceManager.listResources("dimension", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, fileId(file, "dimension/"));
            JsonElement type = readJson(file, resource).get("type");
            DimensionType dimensionType = type.isJsonObject() ? dimensionType(type.getAsJsonObject())
                    : dimensionType(ResourceLocation.parse(type.getAsString()));
            addLevel(dimension, new ServerLevel(this, dimension, dimensionType));
        });
    }

    private DimensionType dimensionType(ResourceLocation id) {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "dimension_type/" + id.getPath() + ".json");
        Optional<Resource> resource = resourceManager.getResource(file);
        if (resource.isPresent()) return dimensionType(readJson(file, resource.get()));
        return switch (id.toString()) {
            case "minecraft:overworld" -> DimensionType.OVERWORLD;
            case "minecraft:the_nether" -> DimensionType.NETHER;
            case "minecraft:the_end" -> DimensionType.END;
            default -> throw new IllegalStateException("Unknown dimension type " + id);
        };
    }

    private static DimensionType dimensionType(JsonObject json) {
        OptionalLong fixedTime = json.has("fixed_time") ? OptionalLong.of(json.get("fixed_time").getAsLong()) : OptionalLong.empty();
        return new DimensionType(fixedTime, json.get("has_skylight").getAsBoolean(), json.get("ultrawarm").getAsBoolean(),
                json.get("min_y").getAsInt(), json.get("height").getAsInt());
    }

    /** ns:damage_type/a/b.json -> ns:a/b */
    private static ResourceLocation fileId(ResourceLocation file, String folder) {
        String path = file.getPath();
        return ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                path.substring(folder.length(), path.length() - ".json".length()));
    }

    private static JsonObject readJson(ResourceLocation file, Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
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

    /** The server's scoreboard: its teams (the /team command fills them; Entity.getTeam reads them). */
    public Scoreboard getScoreboard() { return scoreboard; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public boolean isHardcore() { return false; }

    public int getTickCount() { return tickCount; }

    /** Queues a task for the start of the next server tick. */
    public void execute(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
    }

    /**
     * One server tick, as the host runs it: the queued tasks, the tick count, ServerTickEvent.Pre,
     * each level's tick between LevelTickEvent.Pre and Post, then ServerTickEvent.Post; then the
     * in-process client ticks once.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        List<Runnable> tasks;
        synchronized (pending) {
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        tasks.forEach(Runnable::run);
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : List.copyOf(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        net.minecraft.client.Minecraft.getInstance().tick();
    }

    /**
     * Stops the server, as the host's server thread does once halted: ServerStoppingEvent, then its
     * players log out, then ServerStoppedEvent. Nothing is saved to disk in the stand-in.
     */
    public void halt(boolean waitForShutdown) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** A console source at the overworld origin with full permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), Vec3.ZERO, null, 4);
    }
}
