package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.alliance.Alliances;
import org.cyvitix.fate_tensura_addon.block.tohsaka.ThroneBlock;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.SeatEntity;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;

/**
 * The Observation Room — a private dimension with one room per player, each at its own slot
 * {@link #SPACING} blocks along X. Entering remembers where the player came from so that
 * {@link #leave} can send them back. A Kaleidoscope holder inside their own room has their
 * magicules refilled and their magicule costs waived.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class ObservationRoom extends SavedData {

    /**
     * Key of the room dimension; inside() tests against it with ==, since dimension keys are
     * interned by the game.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "observation_room"));

    private static final String DATA_NAME = "fate_tensura_addon_observation_rooms";

    /** Room slot spacing along X. */
    public static final int SPACING = 2048;

    /** Floor height. */
    public static final int FLOOR_Y = 100;

    /** Floor radius. */
    public static final int RADIUS = 11;

    /** Depth beneath the floor. */
    public static final int DEPTH = 7;

    /** Fall below this height and you are put back at the arrival point. */
    private static final double SAFE_FLOOR = FLOOR_Y - 40;

    private final Map<UUID, Integer> slots = new HashMap<>();
    private final Set<Integer> built = new HashSet<>();
    private final Set<Integer> furnished = new HashSet<>();
    private final Map<UUID, Return> returns = new HashMap<>();

    public static ObservationRoom get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(ObservationRoom::new, ObservationRoom::load), DATA_NAME);
    }

    // --- layout ---------------------------------------------------------

    public static BlockPos centre(int slot) {
        // Only X varies between rooms: slot 2 is centred at x = 4096, y = 100, z = 0.
        return new BlockPos(slot * SPACING, FLOOR_Y, 0);
    }

    private static Vec3 arrival(int slot) {
        // Two blocks south of the lectern and one above the floor; the yaw of 180 given on entry
        // faces north, the way the throne faces.
        return Vec3.atBottomCenterOf(centre(slot).offset(0, 1, 2));
    }

    private static BlockPos thronePos(int slot) {
        // Throne sits two blocks further south than the arrival point.
        return centre(slot).offset(0, 1, 4);
    }

    public static boolean inside(Entity entity) {
        return entity.level().dimension() == DIMENSION;
    }

    /** Whether the entity is within half a slot spacing of its own room's centre (server side only). */
    public static boolean inOwnRoom(Entity entity) {
        if (!inside(entity) || entity.level().isClientSide()) return false;
        Integer mine = get(entity.getServer()).slots.get(entity.getUUID());
        // Only X is compared, so "own room" means within 1024 blocks of the centre along X, at any
        // Y or Z.
        return mine != null && Math.abs(entity.getX() - centre(mine).getX()) < SPACING / 2.0;
    }

    // --- entry and exit -------------------------------------------------

    /** Whether the entity has the Kaleidoscope skill. */
    public static boolean hasKaleidoscope(Entity entity) {
        return entity instanceof LivingEntity living
                && SkillAPI.getSkillsFrom(living).getSkill(MagecraftSkills.KALEIDOSCOPE.get()).isPresent();
    }

    /** Sends the player to their room, building and furnishing it on first use. Slots are assigned once and never reused. */
    public static boolean enter(ServerPlayer player) {
        ServerLevel room = player.server.getLevel(DIMENSION);
        // Refusing entry from inside keeps the saved return point from being overwritten with a
        // spot in the room itself.
        if (room == null || inside(player)) return false;
        ObservationRoom data = get(player.server);
        // The mapping function reads the size before the new entry is added, so players get slots
        // 0, 1, 2… in order of first entry. Slots are never removed, so a number is never handed
        // out twice.
        int slot = data.slots.computeIfAbsent(player.getUUID(), id -> data.slots.size());
        // add() is true only the first time a slot is seen, so the floor is built once per slot
        // even across restarts.
        if (data.built.add(slot)) build(room, centre(slot));
        if (data.furnished.add(slot)) {
            furnish(room, slot);
        } else if (room.getBlockState(thronePos(slot)).is(TohsakaItems.KALEIDOSCOPE_THRONE.get())
                && !room.getBlockState(thronePos(slot).above()).is(TohsakaItems.KALEIDOSCOPE_THRONE.get())) {
            // The throne's upper half is missing — raise it again.
            ThroneBlock.raise(room, thronePos(slot), room.getBlockState(thronePos(slot)).getValue(ThroneBlock.FACING));
        }
        // A lectern without its block entity is replaced with a fresh one.
        BlockPos book = centre(slot).above();
        if (room.getBlockState(book).is(TohsakaItems.OBSERVATION_LECTERN.get()) && room.getBlockEntity(book) == null) {
            room.removeBlock(book, false);
            room.setBlock(book, TohsakaItems.OBSERVATION_LECTERN.get().defaultBlockState(), 3);
        }
        // Recorded before the teleport so it holds the spot the player came from.
        data.returns.put(player.getUUID(), Return.of(player));
        data.setDirty();
        if (player.isPassenger()) player.stopRiding();
        Vec3 at = arrival(slot);
        RealityMarbleManager.teleport(player, room, at, 180f, 0f);
        // Seat the player on the throne if it still stands.
        BlockState throne = room.getBlockState(thronePos(slot));
        // Checked again because the throne may have been broken since it was placed.
        if (throne.getBlock() instanceof ThroneBlock) {
            SeatEntity.sit(room, thronePos(slot), throne.getValue(ThroneBlock.FACING), player);
        }
        room.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.5f, 0.6f);
        room.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 1.5f);
        return true;
    }

    /** Sends the player back to where they entered from, or to the overworld spawn if that is unknown. */
    public static void leave(ServerPlayer player) {
        if (player.isPassenger()) player.stopRiding();
        ObservationRoom data = get(player.server);
        // remove() means a second leave with no entry in between falls back to spawn.
        Return back = data.returns.remove(player.getUUID());
        data.setDirty();
        if (back == null) {
            ServerLevel overworld = player.server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            // The heightmap puts the player on the surface above spawn, and the 0.5 offsets centre
            // them on the block.
            RealityMarbleManager.teleport(player, overworld,
                    new Vec3(spawn.getX() + 0.5, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING,
                            spawn.getX(), spawn.getZ()), spawn.getZ() + 0.5), 0f, 0f);
        } else {
            back.send(player);
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.2f, 1.2f);
    }

    // --- construction ---------------------------------------------------

    /** Lays the round crystal floor with a crying obsidian ring and spokes, a blackstone dais, a stepped crystal cone below, and the lectern at the centre. */
    static void build(ServerLevel level, BlockPos c) {
        BlockState crystal = TohsakaItems.KALEIDOSCOPE_CRYSTAL.get().defaultBlockState();
        BlockState inlay = Blocks.CRYING_OBSIDIAN.defaultBlockState();
        BlockState dais = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // The 0.4 slack rounds out the disc's edge so it is not clipped flat at the axes.
                if (d > RADIUS + 0.4) continue;
                // Ring cells lie between 6.5 and 7.5 blocks out.
                boolean ring = Math.abs(d - 7.0) < 0.5;
                // Spokes run along the axes and diagonals from 2.5 to 7 blocks, so they never
                // overlap the dais.
                boolean spoke = d > 2.5 && d < 7.0 && (dx == 0 || dz == 0 || Math.abs(dx) == Math.abs(dz));
                level.setBlock(c.offset(dx, 0, dz), ring || spoke ? inlay : d <= 2 ? dais : crystal, 3);
                // Each layer below the floor is narrower, forming a cone.
                for (int k = 1; k <= DEPTH; k++) {
                    // Layer k keeps cells within 11 × (1 − k/8): 9.625 blocks at k = 1, 1.375 at k
                    // = 7, where only the centre and its four neighbours remain.
                    if (d <= RADIUS * (1 - (double) k / (DEPTH + 1))) {
                        level.setBlock(c.offset(dx, -k, dz), crystal, 3);
                    }
                }
            }
        }
        level.setBlock(c.above(), TohsakaItems.OBSERVATION_LECTERN.get().defaultBlockState(), 3);
    }

    /** Places the north-facing Kaleidoscope throne and raises its upper half. */
    static void furnish(ServerLevel level, int slot) {
        level.setBlock(thronePos(slot), TohsakaItems.KALEIDOSCOPE_THRONE.get().defaultBlockState()
                .setValue(ThroneBlock.FACING, Direction.NORTH), 3);
        ThroneBlock.raise(level, thronePos(slot), Direction.NORTH);
    }

    // --- the rules --------------------------------------------------------

    /** A Kaleidoscope holder can only be trapped by someone on their own side. */
    public static boolean trappable(LivingEntity victim, LivingEntity caster) {
        // Anyone without Kaleidoscope is always trappable.
        return !hasKaleidoscope(victim) || sameSide(victim, caster);
    }

    /** Whether the two are allied by team, by alliance, or one owns the other. */
    public static boolean sameSide(Entity first, Entity second) {
        // Checked both ways so that either entity's view of the alliance counts.
        if (first.isAlliedTo(second) || second.isAlliedTo(first)) return true;
        if (Alliances.between(first, second)) return true;
        // Ownership counts in either direction.
        if (second instanceof OwnableEntity owned && first.getUUID().equals(owned.getOwnerUUID())) return true;
        return first instanceof OwnableEntity mine && second.getUUID().equals(mine.getOwnerUUID());
    }

    // --- upkeep ---------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player && inside(player)) {
            // Refill magicules every 5 ticks for a Kaleidoscope holder in their own room.
            if (player.tickCount % 5 == 0 && inOwnRoom(player) && hasKaleidoscope(player)) {
                EnergyHelper.gainMagicule(player, EnergyHelper.getMaxMagicule(player), EnergyHelper.GainType.NORMAL);
            }
            // 40 blocks under the floor, well below the cone's lowest layer at y = 93.
            if (player.getY() < SAFE_FLOOR) {
                ObservationRoom data = get(player.server);
                Integer slot = data.slots.get(player.getUUID());
                if (slot == null) {
                    // No room of their own to land in — send them out instead.
                    leave(player);
                    return;
                }
                // Keeps the player's current facing instead of resetting it.
                RealityMarbleManager.teleport(player, player.serverLevel(), arrival(slot),
                        player.getYRot(), player.getXRot());
            }
        }
    }

    /** Whether the entity's magicule costs are waived: a Kaleidoscope holder in their own room. */
    public static boolean freeMagicules(@Nullable LivingEntity entity) {
        return entity instanceof ServerPlayer player && inOwnRoom(player) && hasKaleidoscope(player);
    }

    // --- persistence ----------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag s = new CompoundTag();
        slots.forEach((id, slot) -> s.putInt(id.toString(), slot));
        tag.put("Slots", s);
        tag.put("Built", new IntArrayTag(built.stream().mapToInt(Integer::intValue).toArray()));
        tag.put("Furnished", new IntArrayTag(furnished.stream().mapToInt(Integer::intValue).toArray()));
        ListTag list = new ListTag();
        returns.forEach((id, r) -> {
            CompoundTag entry = r.save();
            entry.putUUID("Id", id);
            list.add(entry);
        });
        tag.put("Returns", list);
        return tag;
    }

    private static ObservationRoom load(CompoundTag tag, HolderLookup.Provider registries) {
        ObservationRoom data = new ObservationRoom();
        CompoundTag s = tag.getCompound("Slots");
        // Keys are UUID strings as written by save.
        for (String key : s.getAllKeys()) data.slots.put(UUID.fromString(key), s.getInt(key));
        for (int slot : tag.getIntArray("Built")) data.built.add(slot);
        for (int slot : tag.getIntArray("Furnished")) data.furnished.add(slot);
        // 10 is the compound tag type, matching the entries written by save.
        for (Tag entry : tag.getList("Returns", 10)) {
            CompoundTag r = (CompoundTag) entry;
            data.returns.put(r.getUUID("Id"), Return.load(r));
        }
        return data;
    }

    record Return(ResourceKey<Level> dimension, Vec3 pos, float yRot, float xRot) {
        static Return of(Entity entity) {
            return new Return(entity.level().dimension(), entity.position(), entity.getYRot(), entity.getXRot());
        }

        void send(ServerPlayer player) {
            ServerLevel to = player.server.getLevel(dimension);
            // If the saved dimension is gone, the saved coordinates are used in the overworld.
            if (to == null) to = player.server.overworld();
            RealityMarbleManager.teleport(player, to, pos, yRot, xRot);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // Stored as the resource location string and parsed back into a dimension key in load.
            tag.putString("Dimension", dimension.location().toString());
            tag.putDouble("X", pos.x);
            tag.putDouble("Y", pos.y);
            tag.putDouble("Z", pos.z);
            tag.putFloat("YRot", yRot);
            tag.putFloat("XRot", xRot);
            return tag;
        }

        static Return load(CompoundTag tag) {
            return new Return(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(tag.getString("Dimension"))),
                    new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")),
                    tag.getFloat("YRot"), tag.getFloat("XRot"));
        }
    }
}
