// Stand-in for Minecraft's Level: a world of chunks holding block states, block entities and entities,
// with its clock, rules and randomness. Sounds and particles go nowhere.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor, BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final LevelData levelData;
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ChunkGenerator generator = new ChunkGenerator();
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private DamageSources damageSources;
    private RecipeManager recipeManager;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, dimension == NETHER ? DimensionType.NETHER : dimension == END ? DimensionType.END : DimensionType.OVERWORLD,
                isClientSide);
    }

    /** A level of a dimension whose type is given (a data-pack dimension's). */
    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.dimensionType = dimensionType;
        this.levelData = new LevelData(false);
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    // ---- identity, clock, rules -------------------------------------------------------------

    @Override
    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public DimensionType dimensionType() { return dimensionType; }

    @Override
    public RandomSource getRandom() { return random; }

    public LevelData getLevelData() { return levelData; }

    public long getGameTime() { return levelData.getGameTime(); }

    public long getDayTime() { return levelData.getDayTime(); }

    /** Daytime: the sun is up (dimensions with a fixed time never have day). */
    public boolean isDay() {
        if (dimensionType.hasFixedTime()) return false;
        long t = Math.floorMod(getDayTime(), 24000L);
        return t < 12000L || t >= 23500L;
    }

    /** Whether it rains here (never in dimensions without a sky). */
    public boolean isRaining() { return dimensionType.hasSkyLight() && levelData.isRaining(); }

    public GameRules getGameRules() { return gameRules; }

    public Difficulty getDifficulty() { return levelData.getDifficulty(); }

    /** The local difficulty at a position (the stand-in does not scale it by time spent in the area). */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(); }

    public RegistryAccess registryAccess() { return registryAccess; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public RecipeManager getRecipeManager() {
        if (recipeManager == null) recipeManager = new RecipeManager();
        return recipeManager;
    }

    /** The server running this level; a client level has none. */
    @Override
    public MinecraftServer getServer() { return null; }

    // ---- height and chunks ------------------------------------------------------------------

    @Override
    public int getHeight() { return dimensionType.height(); }

    @Override
    public int getMinBuildHeight() { return dimensionType.minY(); }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public int getSeaLevel() { return 63; }

    /** The chunk column (every chunk of the stand-in level is loaded; it is made on first use). */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), (long k) -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** The chunks made so far (the server sends the block entities of those near a player). */
    public List<LevelChunk> loadedChunks() { return List.copyOf(chunks.values()); }

    /** What this level's chunks were generated by (biomes come from its biome source). */
    public ChunkGenerator getGenerator() { return generator; }

    public Holder<Biome> getBiome(BlockPos pos) {
        return getChunk(pos).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** Every chunk of the stand-in level counts as loaded. */
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public boolean hasChunkAt(BlockPos pos) { return isInWorldBounds(pos); }

    public boolean hasChunksAt(int minX, int minZ, int maxX, int maxZ) { return true; }

    public boolean isLoaded(BlockPos pos) { return isInWorldBounds(pos); }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15);
    }

    /** Whether nothing that blocks motion or holds fluid stands above pos. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /** Runs the ticker of every block entity whose block has one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) all.addAll(chunk.getBlockEntities().values());
        for (BlockEntity be : all) {
            if (be.isRemoved() || getBlockEntity(be.getBlockPos()) != be) continue;
            BlockState state = be.getBlockState();
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    // ---- blocks ------------------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunk(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** Puts a state at pos; false when pos is outside the world or the state was already there. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /**
     * Puts a state at pos; unless the flags say its shape is known, each neighbour then takes the
     * shape the new state leaves it (updateShape), so a plant whose ground went breaks, as far as
     * recursionLeft changes deep.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!isInWorldBounds(pos) || getChunk(pos).setBlockState(pos, state, (flags & 64) != 0) == null) return false;
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0)
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Clears the block, leaving the fluid it held (water stays where a waterlogged block was). */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, fluidBlock(getFluidState(pos)), Block.UPDATE_ALL | (isMoving ? 64 : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    /** Breaks the block (dropping its items if asked) and leaves its fluid; false if there was nothing to break. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return setBlock(pos, fluidBlock(fluid), Block.UPDATE_ALL, recursionLeft);
    }

    private static BlockState fluidBlock(FluidState fluid) {
        if (fluid.isSource() && fluid.is(Fluids.WATER)) return Blocks.WATER.defaultBlockState();
        if (fluid.isSource() && fluid.is(Fluids.LAVA)) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunk(pos).getBlockEntity(pos);
    }

    /** What the block at pos exposes for the capability from that side (NeoForge's lookup); null if nothing. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunk(pos).removeBlockEntity(pos);
    }

    /** A block entity's data changed: its chunk needs saving. */
    public void blockEntityChanged(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunk(pos).setUnsaved(true);
    }

    /** Neoforge: forget cached capabilities at pos (the stand-in caches none, it asks every time). */
    public void invalidateCapabilities(BlockPos pos) {
    }

    /** Tells clients a block changed (there are no clients to tell in the stand-in). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Lets the neighbours of pos react to a change there. */
    public void blockUpdated(BlockPos pos, Block block) {
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            BlockPos n = pos.relative(d);
            BlockState state = getBlockState(n);
            BlockState updated = state.updateShape(d.getOpposite(), getBlockState(pos), this, n, pos);
            if (updated != state) setBlock(n, updated, Block.UPDATE_ALL);
        }
    }

    /**
     * Each neighbour of pos reshapes to the state now there: a changed shape is set, one that turns
     * to air is broken (dropping its items unless the flags suppress drops; not on a client).
     */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            BlockPos n = pos.relative(d);
            BlockState old = getBlockState(n);
            BlockState updated = old.updateShape(d.getOpposite(), state, this, n, pos);
            if (updated == old) continue;
            if (!updated.isAir()) setBlock(n, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
            else if (!isClientSide()) destroyBlock(n, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        }
    }

    /** Plays a world event (sounds, particles) for clients: nothing to play in the stand-in. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /** Shows block-breaking cracks to clients: nothing is drawn in the stand-in. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    // ---- sounds and particles (nothing plays or is drawn) ---------------------------------

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Sends an entity status byte to clients (nothing receives it in the stand-in). */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // ---- entities ----------------------------------------------------------------------------

    /** Adds the entity to the level; false if it is already in it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        if (entity.level() != this) entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    /** The entities in the level, dropping any that were removed or moved to another level since. */
    protected List<Entity> liveEntities() {
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        return new ArrayList<>(entities);
    }

    public Entity getEntity(int id) {
        for (Entity e : liveEntities()) if (e.getId() == id) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** The nearest player within distance of the entity (any distance when negative), spectators aside. */
    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player best = null;
        double bestSqr = Double.MAX_VALUE;
        for (Player p : players()) {
            if (p.isSpectator() || !p.isAlive()) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestSqr) {
                best = p;
                bestSqr = d;
            }
        }
        return best;
    }

    /** The nearest player the conditions accept for the entity looking (which may be null). */
    public Player getNearestPlayer(TargetingConditions conditions, LivingEntity looker, double x, double y, double z) {
        return getNearestEntity(players(), conditions, looker, x, y, z);
    }

    public Player getNearestPlayer(TargetingConditions conditions, LivingEntity looker) {
        return getNearestPlayer(conditions, looker, looker.getX(), looker.getY(), looker.getZ());
    }

    public <T extends LivingEntity> T getNearestEntity(Class<? extends T> type, TargetingConditions conditions,
                                                       LivingEntity looker, double x, double y, double z, AABB box) {
        return getNearestEntity(getEntitiesOfClass(type, box, e -> true), conditions, looker, x, y, z);
    }

    /** The entity of the list nearest to (x, y, z) that the conditions accept. */
    public <T extends LivingEntity> T getNearestEntity(List<? extends T> candidates, TargetingConditions conditions,
                                                       LivingEntity looker, double x, double y, double z) {
        T best = null;
        double bestSqr = Double.MAX_VALUE;
        for (T e : candidates) {
            if (!conditions.test(looker, e)) continue;
            double d = e.distanceToSqr(x, y, z);
            if (d < bestSqr) {
                best = e;
                bestSqr = d;
            }
        }
        return best;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    /** Whether no block collision shape overlaps the box. */
    public boolean noCollision(AABB box) { return noCollision(null, box); }

    public boolean noCollision(Entity entity, AABB box) {
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            p.set(x, y, z);
            BlockState state = getBlockState(p);
            if (state.isAir()) continue;
            VoxelShape shape = state.getCollisionShape(this, p, context);
            for (AABB b : shape.toAabbs()) if (b.move(p).intersects(box)) return false;
        }
        return true;
    }

    // ---- explosions --------------------------------------------------------------------------

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blockInteraction(interaction));
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction,
                             ParticleOptions small, ParticleOptions large, Holder<SoundEvent> sound) {
        return explode(source, damageSource, calculator, x, y, z, radius, fire, interaction);
    }

    /** How an explosion of this kind treats blocks here (mob explosions obey the mobGriefing rule). */
    private Explosion.BlockInteraction blockInteraction(ExplosionInteraction interaction) {
        return switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case MOB -> gameRules.getBoolean(GameRules.RULE_MOBGRIEFING) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY
                    : Explosion.BlockInteraction.KEEP;
            case BLOCK, TNT -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
        };
    }

    // ---- members the add-on's mixins target ----

    /** Whether rain falls on this spot: it is raining and nothing overhead shelters it. */
    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos);
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }
}
