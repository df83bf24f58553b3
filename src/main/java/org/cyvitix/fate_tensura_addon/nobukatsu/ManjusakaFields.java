package org.cyvitix.fate_tensura_addon.nobukatsu;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.NobukatsuAllies;
import org.cyvitix.fate_tensura_addon.block.nobukatsu.SpiderLilyBlock;
import org.cyvitix.fate_tensura_addon.network.NobukatsuPayloads;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.jetbrains.annotations.Nullable;

/**
 * Every Manjusaka field in the world.
 *
 * <p>A field is a circle plus an end time. Inside it spider lilies grow outward a batch
 * per tick and allies receive buffs; once the end time passes every lily it planted is
 * removed again. Vision fields are only synced to clients and do neither.
 *
 * <p>Held as saved data on the overworld.
 */
public final class ManjusakaFields extends SavedData {

    /** Default field radius, in blocks. */
    public static final int RADIUS = 32;
    /** Lifetime of a bloomed field, in ticks. */
    public static final int DURATION = 3600;
    /** Ground positions tried per tick while a field is growing. */
    public static final int GROW_PER_TICK = 120;

    /** How far above and below the center a field reaches. */
    public static final double HEIGHT = 24.0;
    /**
     * The saved-data name, which is also its file name.
     */
    private static final String NAME = "fate_tensura_addon_manjusaka";

    /** One flowering field. */
    public static final class Field {
        public UUID id = UUID.randomUUID();
        public UUID owner;
        public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension;
        public BlockPos center;
        public int radius = RADIUS;
        public long end;
        /** True for a vision field, which neither plants nor buffs. */
        public boolean visual;

        /** Who else stood in it when it bloomed. */
        final Set<UUID> allies = new HashSet<>();
        /** Every tile this field planted, and every tile it planted over grass. Kept to reverse. */
        final List<Long> planted = new ArrayList<>();
        /**
         * Grassed tiles are kept apart so wither() can put grass back there instead of air.
         */
        final List<Long> grassed = new ArrayList<>();
        /** The ground yet to open, innermost first, so the lilies creep outward. */
        final ArrayDeque<BlockPos> growing = new ArrayDeque<>();

        public boolean contains(final LivingEntity entity) {
            if (entity.level().dimension() != dimension) return false;
            final double dx = entity.getX() - (center.getX() + 0.5);
            final double dz = entity.getZ() - (center.getZ() + 0.5);
            // The circle is measured from the centre of the block, but the height from its bottom.
            return dx * dx + dz * dz <= radius * radius
                    && Math.abs(entity.getY() - center.getY()) <= HEIGHT;
        }

        /**
         * The growing queue is not saved, so a field loaded from disk stops growing but still
         * buffs and withers.
         */
        CompoundTag save() {
            final CompoundTag tag = new CompoundTag();
            tag.putUUID("Id", id);
            tag.putUUID("Owner", owner);
            tag.putString("Dim", dimension.location().toString());
            tag.putLong("Center", center.asLong());
            tag.putInt("Radius", radius);
            tag.putLong("End", end);
            tag.putBoolean("Visual", visual);
            final ListTag allies = new ListTag();
            for (final UUID ally : this.allies) {
                final CompoundTag a = new CompoundTag(); a.putUUID("Id", ally); allies.add(a);
            }
            tag.put("Allies", allies);
            tag.put("Planted", new LongArrayTag(planted));
            tag.put("Grassed", new LongArrayTag(grassed));
            return tag;
        }

        static Field load(final CompoundTag tag) {
            final Field field = new Field();
            field.id = tag.getUUID("Id");
            field.owner = tag.getUUID("Owner");
            field.dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dim")));
            field.center = BlockPos.of(tag.getLong("Center"));
            field.radius = tag.getInt("Radius");
            field.end = tag.getLong("End");
            field.visual = tag.getBoolean("Visual");
            for (final Tag ally : tag.getList("Allies", Tag.TAG_COMPOUND)) {
                field.allies.add(((CompoundTag) ally).getUUID("Id"));
            }
            for (final long pos : tag.getLongArray("Planted")) field.planted.add(pos);
            for (final long pos : tag.getLongArray("Grassed")) field.grassed.add(pos);
            return field;
        }

        /**
         * Only geometry and end time go to clients: no id, owner or vision flag.
         */
        CompoundTag sync() {
            final CompoundTag tag = new CompoundTag();
            tag.putString("Dim", dimension.location().toString());
            tag.putLong("Center", center.asLong());
            tag.putInt("Radius", radius);
            tag.putLong("End", end);
            return tag;
        }
    }

    /**
     * Fields are keyed by their id.
     */
    private final Map<UUID, Field> fields = new HashMap<>();

    public static ManjusakaFields get(final MinecraftServer server) {
        // This is stored on the overworld, so fields in every dimension share one record.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(ManjusakaFields::new, ManjusakaFields::load), NAME);
    }

    private static ManjusakaFields load(final CompoundTag tag, final HolderLookup.Provider registries) {
        final ManjusakaFields data = new ManjusakaFields();
        for (final Tag field : tag.getList("Fields", Tag.TAG_COMPOUND)) {
            final Field f = Field.load((CompoundTag) field);
            data.fields.put(f.id, f);
        }
        return data;
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        final ListTag fields = new ListTag();
        for (final Field field : this.fields.values()) fields.add(field.save());
        tag.put("Fields", fields);
        return tag;
    }

    /** Opens a field at the caster and notes which allies are inside it. */
    public static Field bloom(final ServerLevel level, final LivingEntity nobukatsu) {
        final ManjusakaFields data = get(level.getServer());
        final Field field = new Field();
        field.owner = nobukatsu.getUUID();
        field.dimension = level.dimension();
        field.center = nobukatsu.blockPosition();
        // End times are on the overworld clock, the same one tick() compares against.
        field.end = level.getServer().overworld().getGameTime() + DURATION;

        // Allies present at the bloom are remembered, so they keep the buff even if the
        // owner is not around later.
        for (final LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(field.center).inflate(field.radius, HEIGHT, field.radius),
                other -> other != nobukatsu && NobukatsuAllies.ally(nobukatsu, other))) {
            // The box is square, so allies in its corners, outside the circle, are recorded too.
            field.allies.add(near.getUUID());
        }

        // Innermost ground first, so it creeps out rather than exists.
        final List<BlockPos> spots = new ArrayList<>();
        for (int dx = -field.radius; dx <= field.radius; dx++) {
            for (int dz = -field.radius; dz <= field.radius; dz++) {
                if (dx * dx + dz * dz <= field.radius * field.radius) {
                    final int x = field.center.getX() + dx;
                    final int z = field.center.getZ() + dz;
                    // The surface height is taken now. grow() checks each block again before
                    // planting.
                    spots.add(new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z));
                }
            }
        }
        // distSqr includes Y, so uneven ground opens later than flat ground at the same horizontal
        // distance. Radius 32 gives about 3200 spots, roughly 27 ticks at 120 a tick.
        spots.sort((a, b) -> Double.compare(a.distSqr(field.center), b.distSqr(field.center)));
        field.growing.addAll(spots);

        data.fields.put(field.id, field);

        data.setDirty();
        sync(level.getServer());
        return field;
    }

    /**
     * Records a field as a <em>Vision</em>: it is synced to clients until {@code end},
     * but plants nothing and buffs no one.
     */
    public static void vision(final MinecraftServer server, final UUID owner,
            final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension,
            final BlockPos center, final int radius, final long end) {
        final ManjusakaFields data = get(server);
        final Field field = new Field();
        field.owner = owner; field.dimension = dimension; field.center = center;
        field.radius = radius; field.end = end; field.visual = true;
        data.fields.put(field.id, field);
        data.setDirty();
        sync(server);
    }

    /** The non-vision field {@code entity} stands in, if any. */
    public static @Nullable Field at(final LivingEntity entity) {
        // On the client this is always null. If fields overlap, the first one found in map order
        // wins.
        if (!(entity.level() instanceof ServerLevel level)) return null;
        for (final Field field : get(level.getServer()).fields.values()) {
            if (!field.visual && field.contains(entity)) return field;
        }
        return null;
    }

    /** Removes every vision field of {@code owner}. */
    public static void endVisions(final MinecraftServer server, final UUID owner) {
        final ManjusakaFields data = get(server);
        // removeIf on the values view removes the entries from the map.
        if (data.fields.values().removeIf(field -> field.visual && field.owner.equals(owner))) {
            data.setDirty();
            sync(server);
        }
    }

    /** Grows and buffs live fields, and withers and removes expired ones. */
    public static void tick(final MinecraftServer server) {
        final ManjusakaFields data = get(server);
        if (data.fields.isEmpty()) return;

        // One clock for all fields, matching how end was set.
        final long now = server.overworld().getGameTime();
        boolean changed = false;

        final Iterator<Field> it = data.fields.values().iterator();
        while (it.hasNext()) {
            final Field field = it.next();
            final ServerLevel level = server.getLevel(field.dimension);
            // When the dimension is missing, the field is dropped without withering, so its lilies
            // stay.
            if (level == null || now >= field.end) {
                // Expired, or its dimension is gone.
                if (level != null) wither(level, field);
                // Removing through the iterator keeps the loop valid.
                it.remove();
                changed = true;
                continue;
            }

            // Vision fields only wait to expire.
            if (field.visual) continue;

            if (!field.growing.isEmpty()) grow(level, field);
            // Every 20 ticks against 60-tick effects, so buffs never lapse while the ally stays
            // inside.
            if (now % 20L == 0L) bless(server, level, field);
        }

        // Only removals are synced; growth changes nothing that clients receive.
        if (changed) {
            data.setDirty();
            sync(server);
        }
    }

    /** Opens a slice of the field's ground, outward from where it all began. */
    private static void grow(final ServerLevel level, final Field field) {
            int done = 0;
            // Every polled position counts toward the 120, including ones that are skipped.
            while (done++ < GROW_PER_TICK && !field.growing.isEmpty()) {
                final BlockPos at = field.growing.poll();
                // Positions in unloaded chunks are dropped, not retried.
                if (!level.isLoaded(at)) continue;
                final BlockState state = level.getBlockState(at);
                final boolean grass = state.is(Blocks.SHORT_GRASS);
                if (!state.isAir() && !grass) continue;
                final BlockPos ground = at.below();
                if (!level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)) continue;

                // Flag 3 updates neighbours as well as clients.
                level.setBlock(at, Fate_tensura_addon.SPIDER_LILY.get().defaultBlockState(), 3);
                (grass ? field.grassed : field.planted).add(at.asLong());
            }

        // Mark dirty now and then, and always once growth finishes, so the planted positions get saved.
        if (level.random.nextInt(4) == 0 || field.growing.isEmpty()) get(level.getServer()).setDirty();
    }

    /** Buffs the owner's allies standing in the field. */
    private static void bless(final MinecraftServer server, final ServerLevel level, final Field field) {
        // Online players are looked up first, then any entity with that UUID in this level. With
        // no owner found, only the recorded allies are buffed.
        final LivingEntity owner = server.getPlayerList().getPlayer(field.owner) != null
                ? server.getPlayerList().getPlayer(field.owner)
                : (level.getEntity(field.owner) instanceof LivingEntity alive ? alive : null);

        for (final LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(field.center).inflate(field.radius, HEIGHT, field.radius),
                other -> other.isAlive() && field.contains(other)
                        && (field.allies.contains(other.getUUID())
                        || owner != null && NobukatsuAllies.ally(owner, other)))) {
            // All effects are ambient and last 60 ticks. MANJUSAKA shows particles; the others
            // show only an icon. Regeneration amplifier 1 is level II.
            entity.addEffect(new MobEffectInstance(AllEffects.MANJUSAKA, 60, 0, true, true, true));
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 1, true, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 0, true, false, true));
            entity.addEffect(new MobEffectInstance(AllEffects.SACRIFICE, 60, 0, true, false, true));
        }
    }

    /** Takes back every lily the field planted -- to air, or back to grass where it replaced grass. */
    private static void wither(final ServerLevel level, final Field field) {
        final SpiderLilyBlock lily = Fate_tensura_addon.SPIDER_LILY.get();
        for (final long pos : field.planted) {
            final BlockPos at = BlockPos.of(pos);
            // Only tiles that are still lilies are reverted; anything placed there since is left
            // alone.
            if (level.getBlockState(at).is(lily)) {
                level.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        for (final long pos : field.grassed) {
            final BlockPos at = BlockPos.of(pos);
            if (level.getBlockState(at).is(lily)) {
                level.setBlock(at, Blocks.SHORT_GRASS.defaultBlockState(), 3);
            }
        }

    }

    /** The whole set, as {@link NobukatsuPayloads.Fields} payloads carry it. */
    private static CompoundTag view(final MinecraftServer server) {
        final ListTag fields = new ListTag();
        for (final Field field : get(server).fields.values()) fields.add(field.sync());
        final CompoundTag tag = new CompoundTag();
        tag.put("Fields", fields);
        // End values are on this clock, so clients can tell how long each field has left.
        tag.putLong("Now", server.overworld().getGameTime());
        return tag;
    }

    /** Sends every field to all players. */
    public static void sync(final MinecraftServer server) {
        // The whole set is sent every time, not just what changed.
        PacketDistributor.sendToAllPlayers(new NobukatsuPayloads.Fields(view(server)));
    }

    public static void sync(final ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new NobukatsuPayloads.Fields(view(player.server)));
    }

    /**
     * This is a snapshot copy; later changes to the fields do not show in it.
     */
    public List<Field> fields() { return Collections.unmodifiableList(new ArrayList<>(this.fields.values())); }
}
