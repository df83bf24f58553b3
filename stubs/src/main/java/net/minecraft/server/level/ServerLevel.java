// Stand-in for Minecraft's ServerLevel: the server's level of one dimension (the launcher makes the overworld's,
// the server one per data-pack dimension), with its players, saved data and chunk source.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import it.unimi.dsi.fastutil.longs.LongSet;
import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();
    private final long seed = WORLD_SEED;
    /** The world's seed, the same for every level and every start (a fixed level seed), so the world generates alike each time. */
    private static final long WORLD_SEED = 8_031_945_219_774_130_561L;
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, getGenerator());
    }

    /** The level of a data-pack dimension, with the traits of its dimension type. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, getGenerator());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    /** The server's recipes: every level of the server shares them. */
    @Override
    public RecipeManager getRecipeManager() { return server.getRecipeManager(); }

    /**
     * One level tick, as MinecraftServer.tickServer runs it every server tick: the clock moves on, the chunks newly in a player's view are
     * generated, block entities with a ticker tick, then the entities that ride nothing.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        getLevelData().setGameTime(getGameTime() + 1);
        getLevelData().setDayTime(getDayTime() + 1);
        chunkSource.tick();
        tickBlockEntities();
        for (Entity e : liveEntities()) {
            if (!e.isRemoved() && !e.isPassenger()) {
                guardEntityTick(e, false);
                tickPassengers(e);
            }
        }
    }

    /** Ticks an entity (a passenger by rideTick) between EntityTickEvent.Pre and Post; a cancelled Pre skips it. */
    private static void guardEntityTick(Entity entity, boolean riding) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(entity)).isCanceled()) return;
        if (riding) entity.rideTick(); else entity.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(entity));
    }

    private static void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (!passenger.isRemoved() && passenger.getVehicle() == vehicle) {
                guardEntityTick(passenger, true);
                tickPassengers(passenger);
            }
        }
    }

    @Override
    public ServerLevel getLevel() { return this; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public StructureManager structureManager() { return structureManager; }

    public long getSeed() { return seed; }

    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }

    public void setDayTime(long time) { getLevelData().setDayTime(time); }

    /** Keeps a chunk loaded or lets it go (every chunk stays loaded in the stand-in); true if it was a change. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        return chunkSource.setForced(chunkX, chunkZ, forced);
    }

    /** The packed positions of the chunks kept loaded by setChunkForced. */
    public LongSet getForcedChunks() { return chunkSource.forcedChunks(); }

    /** Whether the entities of the chunk with this packed position are loaded (all are, in the stand-in). */
    public boolean areEntitiesLoaded(long chunkPos) { return true; }

    /** The nearest structure of the tagged kind within searchRadius chunks, through the chunk generator's search; null if none. */
    public BlockPos findNearestMapStructure(TagKey<Structure> structures, BlockPos from, int searchRadius, boolean skipKnown) {
        Optional<HolderSet.Named<Structure>> tagged = registryAccess().registryOrThrow(Registries.STRUCTURE).getTag(structures);
        if (tagged.isEmpty()) return null;
        Pair<BlockPos, Holder<Structure>> found = getGenerator().findNearestMapStructure(this, tagged.get(), from, searchRadius, skipKnown);
        return found == null ? null : found.getFirst();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : liveEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() { return liveEntities(); }

    /** Adds the entity and, in turn, its passengers; adds none when one of their ids is already here. */
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        List<Entity> all = new ArrayList<>();
        collectWithPassengers(entity, all);
        for (Entity e : all) if (getEntity(e.getUUID()) != null) return false;
        for (Entity e : all) addFreshEntity(e);
        return true;
    }

    private static void collectWithPassengers(Entity entity, List<Entity> into) {
        into.add(entity);
        for (Entity passenger : entity.getPassengers()) collectWithPassengers(passenger, into);
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** Sends particles to the players in range; no client receives them in the stand-in, so none are sent. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** Sends particles to one player; no client receives them in the stand-in. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        return false;
    }
}
