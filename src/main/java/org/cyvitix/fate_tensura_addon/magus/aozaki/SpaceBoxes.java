package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Compressed Space: the blocks around the caster are copied to an island in a pocket
 * dimension, and the caster and everyone nearby are moved there with them until the box
 * closes. Each box claims a free slot, and with it its own island.
 */
public final class SpaceBoxes extends SavedData {

    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "compressed_space"));

    /** How long a box stays open, in seconds. */
    public static final int SECONDS = 90;

    // The copied room around its centre: 15 wide, from 4 below to 8 above.
    public static final int HALF = 7;
    /**
     * The room spans y from centre-4 to centre+8, so it is 15 x 13 x 15 blocks.
     */
    public static final int DOWN = 4;
    public static final int UP = 8;

    // Height of every island and the distance between neighbouring ones.
    public static final int ISLAND_Y = 100;
    /**
     * Islands lie along x at slot * 512. That is far wider than a room, its margins and the
     * 48-block stray limit, so neighbouring islands never meet.
     */
    public static final int SPACING = 512;

    private static final String NAME = "fate_tensura_addon_space_boxes";

    /** Pocket dimensions of this mod, in which no box can be opened. */
    private static final java.util.Set<String> POCKETS = java.util.Set.of(
            "compressed_space", "reality_marble", "nothingness", "observation_room");

    /** One open box. */
    public static final class Box {
        public final UUID owner;
        public final int slot;
        /** The dimension it was opened in. */
        public final String origin;
        /** Where it was opened; members come back out relative to it. */
        public final net.minecraft.core.BlockPos centre;
        /** Overworld game time at which it closes. */
        public final long until;
        /** Everyone taken inside, owner included. */
        public final java.util.Set<UUID> members = new java.util.HashSet<>();

        /**
         * Members start empty; open() fills them.
         */
        Box(UUID owner, int slot, String origin, net.minecraft.core.BlockPos centre, long until) {
            this.owner = owner;
            this.slot = slot;
            this.origin = origin;
            this.centre = centre;
            this.until = until;
        }

        /**
         * Example: slot 0 is at (0, 100, 0), and slot 2 is at (1024, 100, 0).
         */
        public net.minecraft.core.BlockPos island() {
            return new net.minecraft.core.BlockPos(slot * SPACING, ISLAND_Y, 0);
        }

        /** The room with some space around it, reaching far below and a little above. */
        public net.minecraft.world.phys.AABB islandArea() {
            var c = island();
            // Relative to the island centre, x and z run from -9 to +10 and y from -68 to +24. For
            // slot 0 that is y 32 to 124.
            return new net.minecraft.world.phys.AABB(
                    c.getX() - HALF - 2, c.getY() - DOWN - 64, c.getZ() - HALF - 2,
                    c.getX() + HALF + 3, c.getY() + UP + 16, c.getZ() + HALF + 3);
        }

        /**
         * Shifts by island minus centre, so toWorld undoes it exactly. Example: centre (10, 64,
         * -5) in slot 1 maps (11, 65, -5) to (513, 101, 0).
         */
        Vec3 toIsland(Vec3 world) {
            return world.add(island().getX() - centre.getX(),
                    island().getY() - centre.getY(), island().getZ() - centre.getZ());
        }

        Vec3 toWorld(Vec3 inside) {
            return inside.add(centre.getX() - island().getX(),
                    centre.getY() - island().getY(), centre.getZ() - island().getZ());
        }

        CompoundTag save() {
            var t = new CompoundTag();
            t.putUUID("Owner", owner);
            t.putInt("Slot", slot);
            t.putString("Origin", origin);
            t.put("Centre", net.minecraft.nbt.NbtUtils.writeBlockPos(centre));
            t.putLong("Until", until);
            var list = new net.minecraft.nbt.ListTag();
            for (var id : members) list.add(net.minecraft.nbt.NbtUtils.createUUID(id));
            t.put("Members", list);
            return t;
        }

        static Box load(CompoundTag t) {
            var b = new Box(t.getUUID("Owner"), t.getInt("Slot"), t.getString("Origin"),
                    net.minecraft.nbt.NbtUtils.readBlockPos(t, "Centre").orElse(net.minecraft.core.BlockPos.ZERO),
                    t.getLong("Until"));
            // 11 is the int-array tag type that UUIDs are written as above.
            for (var e : t.getList("Members", 11)) b.members.add(net.minecraft.nbt.NbtUtils.loadUUID(e));
            return b;
        }
    }

    private final java.util.List<Box> boxes = new java.util.ArrayList<>();

    public static SpaceBoxes get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(SpaceBoxes::new, SpaceBoxes::load, null), NAME);
    }

    /** The box opened by this owner, if it is still open. */
    @Nullable
    public static Box of(MinecraftServer server, UUID owner) {
        for (var b : get(server).boxes) if (b.owner.equals(owner)) return b;
        return null;
    }

    /** The box this entity is a member of, wherever it is now. */
    @Nullable
    public static Box holding(Entity entity) {
        if (entity.getServer() == null) return null;
        for (var b : get(entity.getServer()).boxes) if (b.members.contains(entity.getUUID())) return b;
        return null;
    }

    /** Whether this level is one of the pocket dimensions. */
    public static boolean pocket(Level level) {
        // Only paths in this mod's namespace count. The same path under another namespace is not a
        // pocket.
        return level.dimension().location().getNamespace().equals("fate_tensura_addon")
                && POCKETS.contains(level.dimension().location().getPath());
    }

    /**
     * Copies the room around the owner to a free island and moves every living entity in it
     * there, together with the owner and {@code caught}.
     *
     * @param caught an extra entity to take along, if any; when outside the room it is placed
     *               three blocks from the owner.
     */
    public static boolean open(ServerLevel level, LivingEntity owner, @Nullable LivingEntity caught) {
        var server = level.getServer();
        var space = server.getLevel(DIMENSION);
        // No box inside a pocket dimension, or without the compressed space dimension.
        if (space == null || pocket(level)) return false;

        SpaceBoxes data = get(server);
        // Takes the lowest free slot, so the slots of closed boxes are reused.
        int slot = 0;
        while (data.bySlot(slot) != null) slot++;

        BlockPos centre = owner.blockPosition();
        var box = new Box(owner.getUUID(), slot, level.dimension().location().toString(), centre,
                server.overworld().getGameTime() + SECONDS * 20L);
        BlockPos island = box.island();

        // Wipe the island, keep it loaded, and copy every block that has no block entity.
        clear(space, island);
        // The island is cleared first so blocks left in a reused slot don't mix in. Its chunks are
        // forced before any block is placed.
        force(space, island, true);
        for (int x = -HALF; x <= HALF; x++)
            for (int y = -DOWN; y <= UP; y++)
                for (int z = -HALF; z <= HALF; z++) {
                    BlockState state = level.getBlockState(centre.offset(x, y, z));
                    // Air needs nothing, since the island was cleared. Blocks with a block entity
                    // are not copied, so their spots stay air.
                    if (state.isAir() || state.hasBlockEntity()) continue;
                    // Flag 2 sends the change to clients. Flag 16 skips neighbour shape updates,
                    // so copied blocks keep their states.
                    space.setBlock(island.offset(x, y, z), state, 2 | 16);
                }

        // Who is taken in: everything alive in the room, the owner and the caught target.
        var area = new net.minecraft.world.phys.AABB(
                centre.getX() - HALF, centre.getY() - DOWN, centre.getZ() - HALF,
                centre.getX() + HALF + 1, centre.getY() + UP + 1, centre.getZ() + HALF + 1);
        var taken = new java.util.ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e.isAlive() && !e.isSpectator()));
        if (!taken.contains(owner)) taken.add(owner);
        if (caught != null && !taken.contains(caught)) taken.add(caught);
        for (var e : taken) {
            Vec3 at = e.position();
            if (e == caught && !area.contains(at)) {
                // A target outside the room is placed three blocks from the owner, on its side.
                Vec3 away = at.subtract(owner.position()).multiply(1, 0, 1);
                // Only the horizontal direction is used. A target straight above or below the
                // owner (length under 0.01) goes 3 blocks along +x instead.
                at = owner.position().add(away.lengthSqr() < 1e-4 ? new Vec3(3, 0, 0) : away.normalize().scale(3));
            }
            box.members.add(e.getUUID());
            org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager.teleport(
                    e, space, box.toIsland(at), e.getYRot(), e.getXRot());
        }

        // The box is registered only after everyone has been moved.
        data.boxes.add(box);
        data.setDirty();

        space.playSound(null, island, SoundEvents.ENDER_CHEST_CLOSE, SoundSource.PLAYERS, 2, 0.5f);
        level.playSound(null, centre, SoundEvents.ENDER_CHEST_CLOSE, SoundSource.PLAYERS, 2, 0.5f);
        return true;
    }

    @Nullable
    private Box bySlot(int slot) {
        for (var b : boxes) if (b.slot == slot) return b;
        return null;
    }

    // Forces or releases the chunks under an island.
    private static void force(ServerLevel space, BlockPos island, boolean on) {
        // >> 4 turns block x/z into chunk coordinates over ±9 blocks. Example: island x 512 covers
        // blocks 503..521, which is chunks 31..32.
        for (int cx = (island.getX() - HALF - 2) >> 4; cx <= (island.getX() + HALF + 2) >> 4; cx++)
            for (int cz = (island.getZ() - HALF - 2) >> 4; cz <= (island.getZ() + HALF + 2) >> 4; cz++)
                space.setChunkForced(cx, cz, on);
    }

    // Empties the space around an island.
    private static void clear(ServerLevel space, BlockPos island) {
        BlockPos.betweenClosed(island.offset(-HALF - 4, -DOWN - 4, -HALF - 4),
                island.offset(HALF + 4, UP + 8, HALF + 4)).forEach(pos -> {
            if (!space.getBlockState(pos).isAir()) {
                space.removeBlockEntity(pos);
                space.setBlock(pos, Blocks.AIR.defaultBlockState(), 2 | 16);
            }
        });
    }

    /**
     * Closes the box: everything on the island goes back to the matching spot in the origin
     * dimension, the island is wiped and released, and the owner's box item goes on cooldown.
     */
    public static void close(MinecraftServer server, Box box) {
        SpaceBoxes data = get(server);
        // Returns early for a box that is already closed, so a second close does nothing.
        if (!data.boxes.remove(box)) return;
        data.setDirty();

        ServerLevel space = server.getLevel(DIMENSION);
        // Falls back to the overworld when the origin dimension no longer exists.
        ServerLevel home = level(server, box.origin);
        if (space != null) {
            // Living entities, items and orbs on the island, plus members anywhere else in the dimension.
            var out = new java.util.ArrayList<>(space.getEntitiesOfClass(net.minecraft.world.entity.Entity.class,
                    box.islandArea(), e -> e instanceof net.minecraft.world.entity.LivingEntity
                            || e instanceof net.minecraft.world.entity.item.ItemEntity
                            || e instanceof net.minecraft.world.entity.ExperienceOrb));
            // Members who left the island area but are still loaded in this dimension come back
            // too.
            for (var id : box.members) {
                var e = space.getEntity(id);
                if (e != null && !out.contains(e)) out.add(e);
            }
            for (var e : out) {
                if (!e.isAlive()) continue;
                // Uses the same offset as on entry, so everything returns to its spot relative to
                // the centre.
                Vec3 back = box.toWorld(e.position());
                org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager.teleport(
                        e, home, safe(home, back, e), e.getYRot(), e.getXRot());
            }
            clear(space, box.island());
            // Released only after clearing, while the chunks are still loaded.
            force(space, box.island(), false);
        }
        home.playSound(null, box.centre, SoundEvents.ENDER_CHEST_OPEN, SoundSource.PLAYERS, 2, 0.5f);

        if (server.getPlayerList().getPlayer(box.owner) instanceof ServerPlayer player) {
            // 3600 ticks is 180 seconds. An offline owner gets no cooldown.
            player.getCooldowns().addCooldown(org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems.COMPRESSED_SPACE_BOX.get(), 3600);
        }
    }

    private static ServerLevel level(MinecraftServer server, String dimension) {
        for (var l : server.getAllLevels()) if (l.dimension().location().toString().equals(dimension)) return l;
        return server.overworld();
    }

    private static Vec3 safe(ServerLevel level, Vec3 at, Entity e) {
        // The first spot up to eight blocks above that fits the entity, else the top of the column.
        for (int up = 0; up <= UP; up++) {
            Vec3 p = at.add(0, up, 0);
            if (level.noCollision(e, e.getDimensions(e.getPose()).makeBoundingBox(p))) return p;
        }
        var top = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.core.BlockPos.containing(at));
        return Vec3.atBottomCenterOf(top);
    }

    public static void tick(MinecraftServer server) {
        // Every fifth tick. A box closes when its time is up, when the dimension is missing,
        // or when its owner is online but not in the dimension.
        if (server.getTickCount() % 5 != 0) return;
        SpaceBoxes data = get(server);
        if (data.boxes.isEmpty()) return;
        ServerLevel space = server.getLevel(DIMENSION);
        long now = server.overworld().getGameTime();

        // Iterates a copy because close() removes from data.boxes.
        for (Box box : new java.util.ArrayList<>(data.boxes)) {
            Entity owner = space == null ? null : space.getEntity(box.owner);
            // Only an online owner outside the dimension closes the box early. An offline owner's
            // box stays open until its time runs out.
            boolean ownerGone = owner == null && server.getPlayerList().getPlayer(box.owner) != null;
            if (space == null || now >= box.until || ownerGone) { close(server, box); continue; }

            var island = box.island();
            for (var id : new java.util.ArrayList<>(box.members)) {
                var e = space.getEntity(id);
                if (e == null) {
                    // A member online somewhere else is no longer held by the box.
                    if (server.getPlayerList().getPlayer(id) != null) box.members.remove(id);
                    continue;
                }
                // Members who stray too far from the island are pulled back onto it.
                if (Math.abs(e.getX() - island.getX()) > 48.0 || Math.abs(e.getZ() - island.getZ()) > 48.0) {
                    e.teleportTo(island.getX() + 0.5, island.getY() + 1, island.getZ() + 0.5);
                }
                // Keep the boxed effect on living members.
                if (e instanceof net.minecraft.world.entity.LivingEntity living && server.getTickCount() % 40 == 0) {
                    living.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.BOXED, 60, 0, false, false, true));
                }
            }
            // Marked dirty on every pass, because members may have been removed above.
            data.setDirty();
        }
    }

    /**
     * Sends a player who is in the dimension but near no box and a member of none back to
     * their respawn point.
     */
    public static void rescue(ServerPlayer player) {
        if (player.level().dimension() != DIMENSION) return;
        for (var box : get(player.server).boxes) {
            // The same 48 blocks as the stray limit in tick(), so a player within pull-back range
            // is never rescued.
            if (box.islandArea().inflate(48.0, 0, 48.0).contains(player.position())
                    || box.members.contains(player.getUUID())) return;
        }
        ServerLevel home = player.server.getLevel(player.getRespawnDimension());
        if (home == null) home = player.server.overworld();
        // With no respawn position set, the player goes to the shared spawn of the level chosen
        // above.
        BlockPos spawn = player.getRespawnPosition() != null ? player.getRespawnPosition() : home.getSharedSpawnPos();
        org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager.teleport(player, home,
                safe(home, Vec3.atBottomCenterOf(spawn), player), player.getYRot(), player.getXRot());
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new net.minecraft.nbt.ListTag();
        for (var box : boxes) list.add(box.save());
        tag.put("Boxes", list);
        return tag;
    }

    private static SpaceBoxes load(CompoundTag tag, HolderLookup.Provider registries) {
        SpaceBoxes data = new SpaceBoxes();
        for (var e : tag.getList("Boxes", 10)) data.boxes.add(Box.load((CompoundTag) e));
        return data;
    }
}
