/*
 * Keeps at most one light wall per owner in saved data held by the overworld, so a single instance
 * covers every dimension. raise checks the owner's built throne and records a wall, tick runs each
 * server tick to pay upkeep once a second and sweep intruders every fourth tick, and fell removes
 * walls whose tower breaks. Entities first seen inside the ring are remembered in the wall's held
 * map and teleported back inward if they reach the rim. Each second the visible walls, plus the
 * seals from RoadlessCamelot, are sent to nearby players. save and load keep only owner,
 * dimension, tower and EP.
 */
package org.cyvitix.fate_tensura_addon.morgan;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity;
import org.cyvitix.fate_tensura_addon.entity.morgan.ThoughtformEntity;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Wall of Light: a ring around a built throne that holds back every living intruder whose max EP is
 * below the queen's, paid for from the throne's stored energy.
 */
public final class WallOfLight extends SavedData {

    /**
     * Energy drawn from the throne's store once per second while the wall stands.
     */
    public static final double UPKEEP = 5_000.0;
    /**
     * Key under which get stores and finds this data in the overworld's data storage.
     */
    private static final String NAME = "fate_tensura_addon_wall_of_light";
    /**
     * RGB colour of the glow particles shown where an entity is thrown back.
     */
    private static final Vector3f LIGHT = new Vector3f(1.0F, 0.95F, 0.7F);

    /**
     * Fields are package-private and changed in place by this class; nothing here copies a Wall.
     */
    public static final class Wall {

        UUID owner;
        ResourceKey<Level> dim;
        /**
         * Position of the tower block that raised the wall.
         */
        BlockPos tower;
        /**
         * The owner's max EP; refreshed every second while she is online.
         */
        double queenEP;
        /**
         * Not saved, so after a load it stays false until the next once-a-second pass in tick.
         */
        boolean up;
        /**
         * Entities seen inside the ring, with their last position there. Not persisted.
         */
        final Map<UUID, Vec3> held = new HashMap<>();
    }

    /**
     * Keyed by owner UUID, which gives each owner at most one wall; raise refuses a second one.
     */
    private final Map<UUID, Wall> walls = new HashMap<>();

    /**
     * Returns the loaded instance, or creates an empty one when nothing is stored under NAME yet.
     */
    public static WallOfLight get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WallOfLight::new, WallOfLight::load, null), NAME);
    }

    /**
     * Raises the placer's wall if the tower stands inside her built throne; returns an error key or null.
     */
    public String raise(ServerLevel level, LivingEntity placer, BlockPos pos) {
        // The tower's block centre must lie inside the placer's own built throne, in the same
        // dimension.
        MorganThrones.Throne throne = MorganThrones.get(level.getServer()).of(placer.getUUID());
        if (throne == null || !throne.built() || !throne.contains(level.dimension(), Vec3.atCenterOf(pos)))
            return "fate_tensura_addon.wall_of_light.no_empire";
        if (walls.containsKey(placer.getUUID())) return "fate_tensura_addon.wall_of_light.already";
        Wall wall = new Wall();
        wall.owner = placer.getUUID();
        wall.dim = level.dimension();
        wall.tower = pos;
        // Captured at raise; tick refreshes it only while the owner is an online player.
        wall.queenEP = EnergyHelper.getMaxEP(placer);
        walls.put(wall.owner, wall);
        setDirty();
        if (placer instanceof ServerPlayer player)
            player.displayClientMessage(Component.translatable("fate_tensura_addon.wall_of_light.raised").withStyle(ChatFormatting.GOLD), false);
        // Null signals success; any other return is a translation key for the failure.
        return null;
    }

    public Optional<GlobalPos> tower(UUID owner) {
        Wall wall = walls.get(owner);
        return wall == null ? Optional.empty() : Optional.of(GlobalPos.of(wall.dim, wall.tower));
    }

    public boolean isTower(UUID owner, ResourceKey<Level> dim, BlockPos pos) {
        Wall wall = walls.get(owner);
        return wall != null && wall.dim.equals(dim) && wall.tower.equals(pos);
    }

    /**
     * The tower at this position was broken: its wall is removed and the owner told.
     */
    public void fell(ServerLevel level, BlockPos pos) {
        // An iterator allows removal while looping, and the loop goes on so every wall whose tower
        // sits at this position is removed.
        Iterator<Wall> it = walls.values().iterator();
        while (it.hasNext()) {
            Wall wall = it.next();
            if (!wall.dim.equals(level.dimension()) || !wall.tower.equals(pos)) continue;
            it.remove();
            setDirty();
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(wall.owner);
            if (player != null)
                player.displayClientMessage(Component.translatable("fate_tensura_addon.wall_of_light.fell")
                        .withStyle(ChatFormatting.RED), false);
        }
    }

    /**
     * Shows the owner's wall state, held count and upkeep on the action bar.
     */
    public void status(ServerPlayer player) {
        Wall w = walls.get(player.getUUID());
        if (w == null) return;
        player.displayClientMessage(Component.translatable(
                w.up ? "fate_tensura_addon.wall_of_light.status_up" : "fate_tensura_addon.wall_of_light.status_down",
                w.held.size(), (long) UPKEEP).withStyle(ChatFormatting.GOLD), true);
    }

    public boolean has(UUID owner) {
        return walls.containsKey(owner);
    }

    public void tick(MinecraftServer server) {
        // The server tick count sets the cadence: every 20 ticks for upkeep and sending, every 4
        // ticks for holding.
        int tick = server.getTickCount();
        MorganThrones thrones = MorganThrones.get(server);
        List<MorganPayloads.WallEntry> shown = new ArrayList<>();
        for (Wall wall : walls.values()) {
            ServerLevel level = server.getLevel(wall.dim);
            MorganThrones.Throne throne = thrones.of(wall.owner);
            // The wall stays registered but goes down while its level is unloaded or its throne is
            // missing, unbuilt or in another dimension.
            if (level == null || throne == null || !throne.built() || !throne.dim.equals(wall.dim)) {
                wall.up = false;
                continue;
            }
            if (tick % 20 == 0) {
                ServerPlayer queen = server.getPlayerList().getPlayer(wall.owner);
                if (queen != null) wall.queenEP = EnergyHelper.getMaxEP(queen);
                boolean was = wall.up;
                // Whether the wall stands is decided before paying. With 12,000 stored it pays to
                // 7,000, then to 2,000, and on the third second it falls below 5,000, goes down
                // and its held set is cleared.
                wall.up = throne.stored >= UPKEEP;
                if (wall.up) {
                    throne.stored -= UPKEEP;
                    thrones.setDirty();
                } else wall.held.clear();
                // Only the change from up to down sends the warning, not every dry second.
                if (was && !wall.up && queen != null)
                    queen.displayClientMessage(Component.translatable("fate_tensura_addon.wall_of_light.dry")
                            .withStyle(ChatFormatting.RED), false);
            }
            if (!wall.up) continue;
            // The ring is drawn around the throne's seat with the throne's radius, not around the
            // tower block.
            shown.add(new MorganPayloads.WallEntry(
                    wall.dim.location(), throne.seat, throne.radius()));
            if (tick % 4 == 0) hold(level, wall, throne);
        }
        if (tick % 20 == 0) {
            // Seals are added only on sending ticks, after all walls have been collected.
            shown.addAll(RoadlessCamelot.seals(server));
            // Each player gets the walls whose rim lies within 128 blocks of them.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                List<MorganPayloads.WallEntry> near = new ArrayList<>();
                for (MorganPayloads.WallEntry e : shown) {
                    if (!e.dim().equals(player.level().dimension().location())) continue;
                    double dx = player.getX() - e.seat().getX(), dz = player.getZ() - e.seat().getZ();
                    // Compares the distance to the rim, not to the seat: with radius 50, a player
                    // 170 blocks out gives 120 and is included, as is one at the seat (50).
                    if (Math.abs(Math.sqrt(dx * dx + dz * dz) - e.radius()) < 128) near.add(e);
                }
                // Sent even when the list is empty, so clients also learn that no wall is near.
                PacketDistributor.sendToPlayer(player, new MorganPayloads.Walls(near));
            }
        }
    }

    /**
     * Horizontal distance from a point to the centre of the block, ignoring height.
     */
    private static double flat(Vec3 from, BlockPos center) {
        double dx = from.x - (center.getX() + 0.5), dz = from.z - (center.getZ() + 0.5);
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Whether the wall restrains this entity: alive, not the owner, not a creative or spectator player,
     * not one of the owner's thoughtforms, and with less max EP than the owner.
     */
    private boolean holds(Wall wall, LivingEntity other) {
        // The EP test is strict, so an entity with exactly the owner's max EP is not held.
        return other.isAlive() && !other.getUUID().equals(wall.owner)
                && !(other instanceof Player p && (p.isCreative() || p.isSpectator()))
                && !(other instanceof ThoughtformEntity t
                        && wall.owner.equals(t.getOwnerUUID()))
                && EnergyHelper.getMaxEP(other) < wall.queenEP;
    }

    private void hold(ServerLevel level, Wall wall, MorganThrones.Throne throne) {
        double radius = throne.radius();
        BlockPos c = throne.seat;
        Set<UUID> seen = new HashSet<>();
        // The box reaches six blocks past the rim and spans the full world height, so entities
        // that just crossed the rim are still found.
        AABB box = new AABB(c).inflate(radius + 6, level.getHeight(), radius + 6);
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, box,
                o -> holds(wall, o))) {
            seen.add(other.getUUID());
            double d = flat(other.position(), c);
            // Inside the ring: remember the entity as held.
            if (d < radius - 0.8) {
                wall.held.put(other.getUUID(), other.position());
                continue;
            }
            // At or past the rim: only entities already held are thrown back.
            if (wall.held.containsKey(other.getUUID())) throwBack(level, other, c, radius);
        }
        // Held entities outside the search box are still checked; dead or unloaded ones are dropped.
        Iterator<Map.Entry<UUID, Vec3>> it = wall.held.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Vec3> h = it.next();
            // Skips entities already handled in the sweep above so none is thrown twice.
            if (seen.contains(h.getKey())) continue;
            // Lookup is by UUID in this level only; entities gone, dead or in another dimension
            // are forgotten.
            if (level.getEntity(h.getKey()) instanceof LivingEntity held && held.isAlive()) {
                // holds is checked again because the entity's EP or the owner's EP may have
                // changed.
                if (holds(wall, held) && flat(held.position(), c) >= radius - 0.8)
                    throwBack(level, held, c, radius);
            } else it.remove();
        }
    }

    private static void throwBack(ServerLevel level, LivingEntity other, BlockPos c, double radius) {
        Vec3 centre = Vec3.atBottomCenterOf(c);
        Vec3 out = new Vec3(
                other.getX() - centre.x, 0, other.getZ() - centre.z);
        // An entity standing exactly over the centre has no outward direction, so +X is used
        // instead.
        Vec3 dir = out.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : out.normalize();
        Vec3 wallPoint = centre.add(dir.scale(radius));
        // Put the entity back two blocks inside the wall, pushing it towards the centre.
        Vec3 drop = centre.add(dir.scale(radius - 2));
        // The search for a free height starts at the entity's current height.
        double y = free(level, other, drop, other.getY());
        other.teleportTo(drop.x, y, drop.z);
        // Pushes 0.5 inward and 0.2 up; hurtMarked makes the server send this motion to the
        // client.
        other.setDeltaMovement(-dir.x * 0.5, 0.2, -dir.z * 0.5);
        other.hurtMarked = true;
        // Particles rise from the rim point, one block above the height the entity was placed at.
        RhongomyniadSpearEntity.fx(level,
                new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), LIGHT, 0.8f),
                wallPoint.x, y + 1.0, wallPoint.z, 20, 0.2, 1.2, 0.2, 0.02);
        level.playSound(null, BlockPos.containing(wallPoint), SoundEvents.BEACON_DEACTIVATE,
                SoundSource.BLOCKS, 0.8f, 1.6f);
        if (other instanceof ServerPlayer player)
            player.displayClientMessage(Component.translatable("fate_tensura_addon.wall_of_light.holds")
                    .withStyle(ChatFormatting.GOLD), true);
    }

    /**
     * Finds the nearest height within six blocks of {@code from} where the entity's box fits at
     * {@code drop}, trying up before down; otherwise the surface height there.
     */
    static double free(ServerLevel level, LivingEntity other, Vec3 drop, double from) {
        // Probes from, then +1, -1, +2, -2 up to ±6; from 64 that is 64, 65, 63, 66 and so on, and
        // the first height where the moved box collides with nothing wins.
        for (int y = 0; y <= 6; y++)
            for (int sign : new int[]{1, -1}) {
                double probe = from + y * sign;
                if (level.noCollision(other, other.getBoundingBox().move(drop.x - other.getX(),
                        probe - other.getY(), drop.z - other.getZ()))) return probe;
                // At offset zero the down probe would repeat the same height, so it is skipped.
                if (y == 0) break;
            }
        // Fallback is the top motion-blocking, non-leaf height at the floored drop column.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(drop.x), (int) Math.floor(drop.z));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Wall w : walls.values()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("owner", w.owner);
            c.putString("dim", w.dim.location().toString());
            c.putLong("tower", w.tower.asLong());
            c.putDouble("ep", w.queenEP);
            list.add(c);
        }
        tag.put("walls", list);
        return tag;
    }

    private static WallOfLight load(CompoundTag tag, HolderLookup.Provider registries) {
        WallOfLight data = new WallOfLight();
        // Reads back the same fields; up and held start empty, so walls rebuild their state on the
        // next tick.
        for (Tag t : tag.getList("walls", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            Wall w = new Wall();
            w.owner = c.getUUID("owner");
            w.dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(c.getString("dim")));
            w.tower = BlockPos.of(c.getLong("tower"));
            w.queenEP = c.getDouble("ep");
            data.walls.put(w.owner, w);
        }
        return data;
    }
}
