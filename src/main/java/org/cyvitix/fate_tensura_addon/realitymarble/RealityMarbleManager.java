/*
 * Keeps the server-wide record of open reality marbles: which slot each owner holds, the theme
 * built there, and where every participant came from. open() builds the arena, forces its chunks,
 * records participants before moving them in, then registers the marble. close() sends
 * participants home, files those who cannot be moved now under pendingReturns or strandedHomes,
 * and clears the arena. onLogin, rescue, rescueEntity and holds/holdsEntity use those records to
 * send people back or to decide whether an entity belongs there. The state lives in overworld
 * saved data, so every caller shares one instance and must call setDirty after changes for them to
 * be written.
 */
package org.cyvitix.fate_tensura_addon.realitymarble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.tohsaka.ObservationRoom;
import org.cyvitix.fate_tensura_addon.nobukatsu.Billionfold;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * Tracks the open reality marbles: who is inside, where they came from, and how they get out.
 * Saved with the overworld's data so marbles and pending returns survive restarts and disconnects.
 */
public class RealityMarbleManager extends SavedData {
    /**
     * Key under which this data is stored in the overworld's data storage; changing it orphans
     * existing saves.
     */
    private static final String DATA_NAME = "fate_tensura_addon_reality_marbles";

    /** owner → their open marble. */
    private final Map<UUID, Marble> marbles = new HashMap<>();
    /** Players whose marble ended while they were offline; sent home on next login. */
    private final Map<UUID, Participant> pendingReturns = new HashMap<>();
    /** Where each player last stepped into a marble from — a way out if that marble is lost. */
    private final Map<UUID, Participant> lastHomes = new HashMap<>();
    /** Non-player participants that were not loaded when their marble closed; sent home by rescueEntity. */
    private final Map<UUID, Participant> strandedHomes = new HashMap<>();
    /** slot → game time at which its temporary chunk forcing ends. */
    private final Map<Integer, Long> ongoingSweeps = new HashMap<>();

    /**
     * slot → theme last built on that slot, kept after the marble closes. open() compares against
     * it to decide whether to wipe first, and the sweeps use it to size the chunk area; it is
     * saved, unlike ongoingSweeps.
     */
    private final Map<Integer, String> builtThemes = new HashMap<>();

    /**
     * Loads the saved instance on first use or creates an empty one, then returns the same cached
     * object on later calls.
     */
    public static RealityMarbleManager get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(RealityMarbleManager::new, RealityMarbleManager::load),
                        DATA_NAME);
    }

    public Marble getByOwner(UUID owner) {
        return marbles.get(owner);
    }

    /**
     * Returns a copy, so a caller may close marbles (which removes them from the map) while
     * iterating.
     */
    public Iterable<Marble> all() {
        return new ArrayList<>(marbles.values());
    }

    /**
     * Linear scan; slots are unique among open marbles because open() always picks the lowest slot
     * with no marble.
     */
    public @Nullable Marble getBySlot(int slot) {
        for (Marble m : marbles.values()) if (m.slot == slot) return m;
        return null;
    }

    /**
     * Default theme and duration in ticks, with every nearby eligible entity drawn in.
     */
    public boolean open(ServerLevel from, LivingEntity owner) {
        return open(from, owner, "papiyas", 9600);
    }

    public boolean open(ServerLevel from, LivingEntity owner, String theme, int durationTicks) {
        return open(from, owner, theme, durationTicks, e -> true);
    }

    /** Only entities for which {@code inside} holds are drawn in (default: everything). */
    public boolean open(ServerLevel from, LivingEntity owner, String theme, int durationTicks,
                        Predicate<LivingEntity> inside) {
        // Refuses when the marble dimension is not loaded, the owner already has a marble, or the
        // caster already stands in the marble dimension.
        MinecraftServer server = from.getServer();
        ServerLevel marbleLevel = server.getLevel(RealityMarble.DIMENSION);
        if (marbleLevel == null
                || marbles.containsKey(owner.getUUID())
                || from == marbleLevel) {
            return false;
        }

        // Lowest free slot: with marbles on slots 0 and 2, slot 1 is reused.
        int slot = 0;
        while (getBySlot(slot) != null) slot++;
        BlockPos center = RealityMarble.slotCenter(slot);

        // A slot that last held a different theme is wiped first. Example: papiyas previously
        // built, now steam, so the wipe radius is the larger of the two arena radii plus 4; a
        // never-built slot uses 70.
        String withering = builtThemes.get(slot);
        if (!theme.equals(withering)) {
            int wipe = withering == null ? 70 : Math.max(RealityMarble.arenaRadius(withering),
                            RealityMarble.arenaRadius(theme)) + 4;
            RealityMarbleBuilder.wipe(marbleLevel, center, wipe);
            if ("unlimited_blade_works".equals(withering)) {
                UbwBuilder.biome(marbleLevel, center, UbwBuilder.BURNING_REALM);
            }
            builtThemes.put(slot, theme);
            setDirty();
        }
        // Building runs on every open, even when the theme matches and no wipe happened; unknown
        // themes fall through to the default builder.
        if ("steam".equals(theme)) {
            RealityMarbleBuilder.buildSteam(marbleLevel, center, slot);
        } else if ("starry_night".equals(theme)) {
            StarryNightBuilder.build(marbleLevel, center, slot);
        } else if ("unlimited_blade_works".equals(theme)) {
            UbwBuilder.build(marbleLevel, center, slot);
        } else if ("papiyas_billionfold".equals(theme)) {
            Billionfold.build(marbleLevel, center, slot);
        } else {
            RealityMarbleBuilder.build(marbleLevel, center, slot);
        }

        // endTick is in overworld game time, matching the clock sweepIdleArenas uses.
        Marble marble = new Marble(owner.getUUID(), slot,
                server.overworld().getGameTime() + durationTicks, theme);
        // Chunks stay forced for the marble's whole life and are released in close().
        forceArena(marbleLevel, slot, theme, true);

        double pull = RealityMarble.pullRadius(theme);
        int arena = RealityMarble.arenaRadius(theme);
        double standoff = "steam".equals(theme) ? 22.0 : 6.0;
        // Candidates are gathered around the owner's current position before the owner moves. The
        // box is inflated by pull, and the squared-distance test then trims it to a circle of
        // radius pull.
        List<LivingEntity> dragged = from.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(pull),
                e -> e != owner && e.isAlive() && !e.isSpectator()
                        && e.canChangeDimensions(from, marbleLevel)
                        && inside.test(e)
                        && ObservationRoom.trappable(e, owner)
                        && e.distanceToSqr(owner) <= pull * pull);

        // Captured before teleporting, because each dragged entity's offset is measured from where
        // the owner stood.
        Vec3 oldCentre = owner.position();
        // Participant.of snapshots the pre-teleport position, which becomes the return point; the
        // owner is listed first.
        marble.participants.add(Participant.of(owner));
        // The owner lands at least one block above the slot centre, or on the highest
        // motion-blocking surface if that is higher.
        int ownerGround = marbleLevel.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                center.getX(), center.getZ());
        teleport(owner, marbleLevel, new Vec3(center.getX() + 0.5, Math.max(center.getY() + 1,
                        ownerGround), center.getZ() + 0.5),
                owner.getYRot(), owner.getXRot());

        // Keep each entity's offset from the owner, clamped between the standoff and the arena edge.
        for (LivingEntity e : dragged) {
            // Riders are dismounted so each entity teleports on its own.
            if (e.isPassenger()) e.stopRiding();
            marble.participants.add(Participant.of(e));
            Vec3 rel = e.position().subtract(oldCentre);
            double dist = Math.sqrt(rel.x * rel.x + rel.z * rel.z);
            // Steam pushes everyone outward. At distance 5 the scale is max(1.4, 22/5 = 4.4), so
            // they land 22 away; at 30 the factor is 1.4, giving 42 before the arena clamp.
            if ("steam".equals(theme) && dist > 0.001) {
                rel = rel.scale(Math.max(1.4, standoff / dist));
                dist = Math.sqrt(rel.x * rel.x + rel.z * rel.z);
            }
            // Keeps targets 8 blocks inside the arena edge: with arena 40, a 50-block offset is
            // scaled to 32.
            if (dist > arena - 8) rel = rel.scale((arena - 8) / dist);
            // Non-steam example: an entity 3 blocks away is pushed out to 6; one exactly on the
            // owner goes 6 blocks along +X.
            if (dist < standoff) {
                rel = dist < 0.001 ? new Vec3(standoff, 0, 0) : rel.scale(standoff / dist);
            }
            // The int cast truncates toward zero, so the target block can be up to one block
            // nearer the centre on each axis.
            int tx = center.getX() + (int) rel.x;
            int tz = center.getZ() + (int) rel.z;
            int y = marbleLevel.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, tx, tz);
            teleport(e, marbleLevel, new Vec3(tx + 0.5, y, tz + 0.5), e.getYRot(), e.getXRot());
        }

        // Registered only after everyone has moved, so getBySlot does not report this slot while
        // it is still being filled.
        marbles.put(owner.getUUID(), marble);
        setDirty();

        if ("papiyas_billionfold".equals(theme)) Billionfold.onOpen(server, marble);

        marbleLevel.playSound(null, center, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 3.0f, 0.5f);
        marbleLevel.playSound(null, center, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 2.0f, 0.6f);
        return true;
    }

    /**
     * Every player participant's origin goes into lastHomes before anything else, so rescue() can
     * still return them if they end up stuck.
     */
    public void close(MinecraftServer server, Marble marble) {
        for (Participant p : marble.participants) {
            if (p.player) lastHomes.put(p.id, p);
        }
        // Removed before anyone is moved, so holds() and getBySlot no longer see this marble
        // during the returns below.
        marbles.remove(marble.owner);
        setDirty();

        ServerLevel marbleLevel = server.getLevel(RealityMarble.DIMENSION);
        // Without the marble dimension nothing can be moved or unforced, so the method stops after
        // updating the records.
        if (marbleLevel == null) return;

        Participant ownerHome = null;
        for (Participant p : marble.participants) {
            if (p.id.equals(marble.owner)) ownerHome = p;
            // Online players are returned only if they are still in the marble level and alive;
            // those who already left or died are left where they are.
            ServerPlayer player = server.getPlayerList().getPlayer(p.id);
            if (player != null) {
                if (player.level() == marbleLevel && player.isAlive()) p.returnHome(server, player);
            } else {
                // Offline players and unloaded entities cannot be moved now. Players wait in
                // pendingReturns for onLogin; other entities wait in strandedHomes for
                // rescueEntity.
                Entity e = marbleLevel.getEntity(p.id);
                if (e != null) p.returnHome(server, e);
                else if (p.player) pendingReturns.put(p.id, p);
                else strandedHomes.put(p.id, p);
            }
        }

        // Everything else left in the arena is cleared once the owner's record is found: tagged
        // entities and non-item, non-living objects are discarded, while items, XP orbs and
        // leftover mobs go to the owner's origin. The box reaches arena+8 sideways and 64 blocks
        // up and down from the centre.
        if (ownerHome != null) {
            BlockPos c = RealityMarble.slotCenter(marble.slot);
            int arena = RealityMarble.arenaRadius(marble.theme);
            AABB area = new AABB(c).inflate(arena + 8, 64, arena + 8);
            for (Entity e : marbleLevel.getEntitiesOfClass(Entity.class, area,
                    x -> !(x instanceof ServerPlayer))) {
                if (e.getPersistentData().getBoolean("fate_steam_marble")) {
                    e.discard();
                } else if (e instanceof ItemEntity
                        || e instanceof ExperienceOrb
                        || e instanceof LivingEntity) {
                    ownerHome.returnHome(server, e);
                } else {
                    e.discard();
                }
            }
        }

        // Released last so the returns and discards above run while the chunks are still loaded.
        forceArena(marbleLevel, marble.slot, marble.theme, false);
    }

    /**
     * Covers a square of chunks around the slot centre. Example: arena radius 40 gives r = 48, 48
     * >> 4 = 3, plus 1 = 4, so 9×9 chunks are toggled.
     */
    public static void forceArena(ServerLevel level, int slot, String theme, boolean forced) {
        BlockPos c = RealityMarble.slotCenter(slot);
        int r = RealityMarble.arenaRadius(theme) + 8;
        int cx = c.getX() >> 4, cz = c.getZ() >> 4;
        int radius = (r >> 4) + 1;
        for (int x = cx - radius; x <= cx + radius; ++x)
            for (int z = cz - radius; z <= cz + radius; ++z)
                level.setChunkForced(x, z, forced);
    }

    /**
     * Every slot that has been built and has no open marble gets its chunks forced again, and its
     * release is scheduled 200 ticks later in ongoingSweeps.
     */
    public void sweepIdleArenas(ServerLevel marbleLevel) {
        long now = marbleLevel.getServer().overworld().getGameTime();
        for (var entry : builtThemes.entrySet()) {
            if (getBySlot(entry.getKey()) != null) continue;
            forceArena(marbleLevel, entry.getKey(), entry.getValue(), true);
            ongoingSweeps.put(entry.getKey(), now + 200L);
        }
    }

    /**
     * Drops each sweep whose end time has passed. Chunks are unforced only if the slot is still
     * free; if a marble reopened there meanwhile, open() has taken over the forcing.
     */
    public void endSweeps(ServerLevel marbleLevel, long now) {
        ongoingSweeps.entrySet().removeIf(e -> {
            if (now < e.getValue()) return false;
            if (getBySlot(e.getKey()) == null) {
                forceArena(marbleLevel, e.getKey(),
                        builtThemes.getOrDefault(e.getKey(), "papiyas"), false);
            }
            return true;
        });
    }

    /**
     * Order of fallbacks: the entity's stranded record, then its owner if the owner is online
     * outside the marble dimension, then overworld spawn at the motion-blocking surface height.
     */
    public void rescueEntity(MinecraftServer server, Entity entity) {
        Participant p = strandedHomes.remove(entity.getUUID());
        setDirty();
        if (p != null) {
            p.returnHome(server, entity);
            return;
        }
        if (entity instanceof OwnableEntity owned
                && owned.getOwnerUUID() != null) {
            ServerPlayer owner = server.getPlayerList().getPlayer(owned.getOwnerUUID());
            if (owner != null && owner.level().dimension() != RealityMarble.DIMENSION) {
                teleport(entity, owner.serverLevel(), owner.position(), owner.getYRot(), 0.0F);
                return;
            }
        }
        ServerLevel overworld = server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        teleport(entity, overworld, new Vec3(spawn.getX() + 0.5,
                overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, spawn.getX(), spawn.getZ()),
                spawn.getZ() + 0.5), 0, 0);
    }

    /**
     * Entities more than 1024 blocks from Z = 0, or carrying the fate_medb_nest tag, count as held
     * regardless of slot. Otherwise an entity is held when its X falls in an occupied slot and it
     * is not awaiting rescue.
     */
    public boolean holdsEntity(Entity entity) {
        if (Math.abs(entity.getZ()) > 1024
                || entity.getPersistentData().contains("fate_medb_nest")) return true;
        return getBySlot(RealityMarble.slotAt(entity.getX())) != null
                && !strandedHomes.containsKey(entity.getUUID());
    }

    /**
     * Uses and consumes the origin saved at the player's last close; without one the player goes
     * to overworld spawn.
     */
    public void rescue(ServerPlayer player) {
        Participant p = lastHomes.remove(player.getUUID());
        if (p != null) {
            p.returnHome(player.server, player);
            return;
        }
        ServerLevel overworld = player.server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.teleportTo(overworld, spawn.getX() + 0.5,
                overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, spawn.getX(), spawn.getZ()),
                spawn.getZ() + 0.5, 0, 0);
    }

    /**
     * The player's X picks the slot, and the player must also be a listed participant of that
     * slot's marble; standing there uninvited is not enough.
     */
    public boolean holds(ServerPlayer player) {
        Marble m = getBySlot(RealityMarble.slotAt(player.getX()));
        return m != null && m.find(player.getUUID()) != null;
    }

    /**
     * A pending return takes priority. Otherwise a player who logs in inside the marble dimension
     * without belonging to the marble on their slot is sent to overworld spawn.
     */
    public void onLogin(ServerPlayer player) {
        Participant p = pendingReturns.remove(player.getUUID());
        if (p != null) {
            p.returnHome(player.server, player);
            setDirty();
            return;
        }
        if (player.level().dimension() == RealityMarble.DIMENSION) {
            Marble m = getBySlot(RealityMarble.slotAt(player.getX()));
            if (m == null || m.find(player.getUUID()) == null) {
                ServerLevel overworld = player.server.overworld();
                BlockPos spawn = overworld.getSharedSpawnPos();
                player.teleportTo(overworld, spawn.getX() + 0.5,
                        overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, spawn.getX(), spawn.getZ()),
                        spawn.getZ() + 0.5, 0, 0);
            }
        }
    }

    /**
     * Players dismount and use teleportTo; a warning is logged if a cross-dimension move leaves
     * them in the source level. Non-players move in place within one level or through
     * changeDimension, which returns the moved entity. Fall distance is reset on that entity and
     * on the original reference.
     */
    public static void teleport(Entity entity, ServerLevel level, Vec3 pos, float yRot, float xRot) {
        if (entity instanceof ServerPlayer sp) {
            ServerLevel from = sp.serverLevel();
            if (sp.isPassenger()) sp.stopRiding();
            sp.teleportTo(level, pos.x, pos.y, pos.z, yRot, xRot);
            if (from != level && sp.level() == from) {
                LoggerFactory.getLogger("fate_tensura_addon").warn(
                        "Reality marble: could not move {} from {} to {} (removed={}, alive={}, effects={})",
                        sp.getGameProfile().getName(), from.dimension().location(),
                        level.dimension().location(), sp.isRemoved(), sp.isAlive(),
                        sp.getActiveEffects().stream()
                                .map(e -> e.getEffect().getRegisteredName()).toList());
            }
        } else if (entity.level() == level) {
            entity.teleportTo(pos.x, pos.y, pos.z);
        } else {
            Entity moved = entity.changeDimension(new DimensionTransition(level, pos, Vec3.ZERO,
                    yRot, xRot, DimensionTransition.DO_NOTHING));
            if (moved != null) moved.fallDistance = 0;
        }
        entity.fallDistance = 0;
    }

    /**
     * Slot keys in BuiltThemes are written as decimal strings because compound keys are strings;
     * load() parses them back.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Marble m : marbles.values()) list.add(m.save());
        tag.put("Marbles", list);

        ListTag pending = new ListTag();
        for (Participant p : pendingReturns.values()) pending.add(p.save());
        tag.put("PendingReturns", pending);

        CompoundTag built = new CompoundTag();
        builtThemes.forEach((slot, theme) -> built.putString(Integer.toString(slot), theme));
        tag.put("BuiltThemes", built);

        ListTag stranded = new ListTag();
        for (Participant p : strandedHomes.values()) stranded.add(p.save());
        tag.put("Stranded", stranded);
        return tag;
    }

    private static RealityMarbleManager load(CompoundTag tag, HolderLookup.Provider registries) {
        RealityMarbleManager m = new RealityMarbleManager();
        // Each compound in these lists is cast to CompoundTag; getList with TAG_COMPOUND only
        // returns compound elements.
        for (Tag t : tag.getList("Marbles", Tag.TAG_COMPOUND)) {
            Marble marble = Marble.load((CompoundTag) t);
            m.marbles.put(marble.owner, marble);
        }
        for (Tag t : tag.getList("PendingReturns", Tag.TAG_COMPOUND)) {
            Participant p = Participant.load((CompoundTag) t);
            m.pendingReturns.put(p.id, p);
        }
        CompoundTag built = tag.getCompound("BuiltThemes");
        for (String k : built.getAllKeys()) {
            m.builtThemes.put(Integer.parseInt(k), built.getString(k));
        }
        for (Tag t : tag.getList("Stranded", Tag.TAG_COMPOUND)) {
            Participant p = Participant.load((CompoundTag) t);
            m.strandedHomes.put(p.id, p);
        }
        return m;
    }

    /** One open marble. */
    public static final class Marble {
        /**
         * owner, slot, endTick and theme are fixed at creation; only the participant list grows.
         */
        public final UUID owner;
        public final int slot;
        public final long endTick;
        public final String theme;
        final List<Participant> participants = new ArrayList<>();

        Marble(UUID owner, int slot, long endTick, String theme) {
            this.owner = owner;
            this.slot = slot;
            this.endTick = endTick;
            this.theme = theme;
        }

        /**
         * Linear search by UUID; returns null if the id was never drawn in.
         */
        @Nullable
        Participant find(UUID id) {
            for (Participant p : participants) if (p.id.equals(id)) return p;
            return null;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Owner", owner);
            tag.putInt("Slot", slot);
            tag.putLong("End", endTick);
            tag.putString("Theme", theme);
            ListTag list = new ListTag();
            for (Participant p : participants) list.add(p.save());
            tag.put("Participants", list);
            return tag;
        }

        static Marble load(CompoundTag tag) {
            // Entries saved without a Theme read back as the default theme.
            String theme = tag.contains("Theme") ? tag.getString("Theme") : "papiyas";
            Marble m = new Marble(tag.getUUID("Owner"), tag.getInt("Slot"), tag.getLong("End"), theme);
            for (Tag t : tag.getList("Participants", Tag.TAG_COMPOUND)) {
                m.participants.add(Participant.load((CompoundTag) t));
            }
            return m;
        }
    }

    /**
     * Snapshot of one entity's dimension, position and facing from when it entered, plus whether
     * it was a player, which decides between pendingReturns and strandedHomes.
     */
    static final class Participant {
        final UUID id;
        final ResourceKey<Level> dimension;
        final Vec3 pos;
        final float yRot;
        final float xRot;
        final boolean player;

        Participant(UUID id, ResourceKey<Level> dimension, Vec3 pos, float yRot, float xRot, boolean player) {
            this.id = id;
            this.dimension = dimension;
            this.pos = pos;
            this.yRot = yRot;
            this.xRot = xRot;
            this.player = player;
        }

        static Participant of(Entity entity) {
            return new Participant(entity.getUUID(), entity.level().dimension(), entity.position(),
                    entity.getYRot(), entity.getXRot(), entity instanceof ServerPlayer);
        }

        /**
         * If the recorded dimension is no longer available, the entity goes to the same
         * coordinates in the overworld.
         */
        void returnHome(MinecraftServer server, Entity entity) {
            ServerLevel level = server.getLevel(dimension);
            if (level == null) level = server.overworld();
            RealityMarbleManager.teleport(entity, level, pos, yRot, xRot);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Id", id);
            tag.putString("Dimension", dimension.location().toString());
            tag.putDouble("X", pos.x);
            tag.putDouble("Y", pos.y);
            tag.putDouble("Z", pos.z);
            tag.putFloat("YRot", yRot);
            tag.putFloat("XRot", xRot);
            tag.putBoolean("Player", player);
            return tag;
        }

        static Participant load(CompoundTag tag) {
            // Rebuilds the dimension key from its saved string form.
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(tag.getString("Dimension")));
            return new Participant(tag.getUUID("Id"), dimension,
                    new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")),
                    tag.getFloat("YRot"), tag.getFloat("XRot"), tag.getBoolean("Player"));
        }
    }
}
