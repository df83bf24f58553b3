/*
 * Keeps a saved, server-wide list of gardens (owner, dimension, block position) and, on every
 * second tick, holds judged beings and their shots on whichever side of a 20-block sphere around
 * each garden block they were first seen on. Callers obtain the single instance through get,
 * change the list with raise, add, lowerAll or remove, and must call tick each server tick. Each
 * garden's sides map is the state shared between tick, hold and the sweep. Only the list is
 * written to disk; sides start empty after each load.
 */
package org.cyvitix.fate_tensura_addon.morgan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganBlocks;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * <b>The Innocent Gardens</b> — one per owner, and persistent. A barrier walls
 * a 20-block radius against the Sinful; the Innocent pass through freely.
 *
 * <p>The garden records which side of its wall each judged being stood on the
 * first time it was seen, and drives it back whenever that changes: a sinner
 * inside is sealed in, one outside is barred. Projectiles fired by sinners are
 * flared out the instant they cross. A sinner outside who leaves the watched
 * area is forgotten.
 */
public final class InnocentGardens extends SavedData {

    /**
     * Measured with distanceTo from the block centre, so the wall is a sphere, not a cylinder.
     */
    public static final double RADIUS = 20;
    /**
     * Raise lowers only the first matching garden, so it keeps this cap only while the cap stays
     * at one.
     */
    public static final int MAX_EACH = 1;
    private static final String NAME = "fate_tensura_addon_innocent_gardens";
    private static final Vector3f PALE_GOLD = new Vector3f(1.0f, 0.93f, 0.7f);

    /**
     * Sides maps an entity or projectile UUID to true if it was first seen inside the wall.
     */
    public record Garden(UUID owner, ResourceKey<Level> dim, BlockPos pos,
                         Map<UUID, Boolean> sides) {
        Garden(UUID owner, ResourceKey<Level> dim, BlockPos pos) {
            this(owner, dim, pos, new HashMap<>());
        }

        Vec3 centre() {
            return Vec3.atCenterOf(pos);
        }
    }

    private final List<Garden> gardens = new ArrayList<>();

    /**
     * Always stored in the overworld's data storage, whatever dimension the gardens sit in, so
     * there is one list per server.
     */
    public static InnocentGardens get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(InnocentGardens::new, InnocentGardens::load, null), NAME);
    }

    /** Place one, dropping the owner's old one first. */
    public void raise(ServerLevel level, UUID owner, BlockPos pos) {
        // If the new pos equals the old one, lower clears the block and the next line sets it
        // again. Flag 3 updates neighbours and sends the change to clients.
        List<Garden> hers = gardens.stream().filter(g -> g.owner.equals(owner)).toList();
        if (hers.size() >= MAX_EACH) lower(level.getServer(), hers.get(0));
        level.setBlock(pos, MorganBlocks.INNOCENT_GARDEN.get().defaultBlockState(), 3);
        add(new Garden(owner, level.dimension(), pos));
    }

    public void add(Garden g) {
        // Replacing a garden at the same place discards its sides map; add itself never enforces
        // MAX_EACH.
        gardens.removeIf(o -> o.dim.equals(g.dim) && o.pos.equals(g.pos));
        gardens.add(g);
        setDirty();
    }

    /** Lower every Garden one owns; returns how many were lowered. */
    public int lowerAll(MinecraftServer server, UUID owner) {
        // The list is collected first so lower can remove from gardens during forEach without a
        // concurrent modification.
        List<Garden> hers = gardens.stream().filter(g -> g.owner.equals(owner)).toList();
        hers.forEach(g -> lower(server, g));
        return hers.size();
    }

    /**
     * Only a block that is still the garden block is cleared, so anything placed over it survives.
     */
    private void lower(MinecraftServer server, Garden g) {
        gardens.remove(g);
        setDirty();
        ServerLevel level = server.getLevel(g.dim);
        if (level != null && level.getBlockState(g.pos).is(MorganBlocks.INNOCENT_GARDEN.get()))
            level.setBlock(g.pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Linear scan; returns null when nothing is recorded there.
     */
    public Garden at(ResourceKey<Level> dim, BlockPos pos) {
        for (Garden g : gardens) if (g.dim.equals(dim) && g.pos.equals(pos)) return g;
        return null;
    }

    /**
     * Drops only the record and leaves the world untouched.
     */
    public void remove(ResourceKey<Level> dim, BlockPos pos) {
        if (gardens.removeIf(g -> g.dim.equals(dim) && g.pos.equals(pos))) setDirty();
    }

    /** Every other tick, checks which judged beings and shots crossed the wall. */
    public void tick(MinecraftServer server) {
        // Runs on even tick counts only.
        if (server.getTickCount() % 2 != 0) return;
        for (Garden g : gardens) {
            ServerLevel level = server.getLevel(g.dim);
            // Gardens in unloaded places are skipped but keep their sides.
            if (level == null || !level.isLoaded(g.pos)) continue;
            Vec3 c = g.centre();
            // A cube reaching 26 blocks out, wider than the wall, so a sinner standing 24 blocks
            // away is still seen and stays recorded as outside.
            AABB box = new AABB(c, c).inflate(RADIUS + 6);
            Set<UUID> seen = new HashSet<>();

            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e.isAlive() && judged(g, e))) {
                seen.add(e.getUUID());
                boolean in = e.position().distanceTo(c) < RADIUS;
                // The first sighting records the side and returns null; later, if an entity
                // recorded outside is found 15 blocks in, was is false and hold sends it back out.
                Boolean was = g.sides.putIfAbsent(e.getUUID(), in);
                if (was != null && was != in) hold(level, e, c, was);
            }
            // Shots with no living owner are never judged.
            for (Projectile p : level.getEntitiesOfClass(Projectile.class, box, shot -> {
                Entity owner = shot.getOwner();
                return owner instanceof LivingEntity shooter && judged(g, shooter);
            })) {
                seen.add(p.getUUID());
                boolean in = p.position().distanceTo(c) < RADIUS;
                Boolean was = g.sides.putIfAbsent(p.getUUID(), in);
                // A shot crossing in either direction is destroyed where it stands.
                if (was != null && was != in) {
                    flash(level, p.position());
                    p.discard();
                }
            }
            // Who strayed too far to be watched is forgotten.
            Iterator<Map.Entry<UUID, Boolean>> it = g.sides.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Boolean> e = it.next();
                if (seen.contains(e.getKey())) continue;
                // A being recorded inside but no longer in the box, still alive and judged, is
                // pulled back in. Anything else unseen is forgotten, including shots, since
                // getEntity never returns them as LivingEntity.
                if (e.getValue() && level.getEntity(e.getKey()) instanceof LivingEntity le && le.isAlive()
                        && judged(g, le)) {
                    hold(level, le, c, true);   // a sinner still inside stays sealed in
                } else {
                    it.remove();
                }
            }
        }
    }

    /** Only Sinners are judged; never the owner, nor creative or spectator players. */
    private static boolean judged(Garden g, LivingEntity e) {
        if (e.getUUID().equals(g.owner)) return false;
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        // Everything else about guilt is left to Sins.sinner.
        return Sins.sinner(e);
    }

    /** Send them back to whichever side they were last on. */
    private static void hold(ServerLevel level, LivingEntity e, Vec3 c, boolean in) {
        Vec3 off = e.position().subtract(c);
        // Within 0.01 blocks of the centre the offset cannot be normalised, so +x is used instead.
        Vec3 dir = off.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : off.normalize();
        // Sealed beings land 18.5 blocks from the centre, barred ones 21, along the same 3D
        // direction.
        Vec3 to = c.add(dir.scale(in ? RADIUS - 1.5 : RADIUS + 1));
        // Sealed beings never drop below half a block under the centre; barred ones never drop
        // below their current height.
        e.teleportTo(to.x, in ? Math.max(to.y, c.y - 0.5) : Math.max(to.y, e.getY()), to.z);
        // Velocity points inward at 0.4 when sealing and outward at 0.5 when barring, with a small
        // upward lift.
        e.setDeltaMovement(dir.x * (in ? -0.4 : 0.5), 0.2, dir.z * (in ? -0.4 : 0.5));
        // Marks the velocity change so it reaches the client.
        e.hurtMarked = true;
        // Flares at the point on the wall facing the entity.
        flash(level, c.add(dir.scale(RADIUS)));
        // Shown above the hotbar rather than in chat.
        if (e instanceof ServerPlayer p) p.displayClientMessage(Component.translatable(
                in ? "fate_tensura_addon.innocent_garden.sealed"
                        : "fate_tensura_addon.innocent_garden.barred")
                .withStyle(ChatFormatting.GOLD), true);
    }

    private static void flash(ServerLevel level, Vec3 at) {
        RhongomyniadSpearEntity.fx(level, new FateColoredParticleOptions(
                        AllParticles.FATE_GLOW.get(), PALE_GOLD, 0.6f),
                at.x, at.y + 1, at.z, 14, 0.4, 0.7, 0.4, 0.03);
        level.playSound(null, BlockPos.containing(at), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.BLOCKS, 1f, 1.6f);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Garden g : gardens) {
            CompoundTag c = new CompoundTag();
            c.putUUID("owner", g.owner);
            c.putString("dim", g.dim.location().toString());
            c.putLong("pos", g.pos.asLong());
            list.add(c);
        }
        tag.put("gardens", list);
        return tag;
    }

    private static InnocentGardens load(CompoundTag tag, HolderLookup.Provider registries) {
        InnocentGardens d = new InnocentGardens();
        // A missing key yields an empty list, so a fresh save loads with no gardens; entries
        // bypass add, so duplicates are not merged.
        for (Tag t : tag.getList("gardens", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            d.gardens.add(new Garden(c.getUUID("owner"),
                    ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(c.getString("dim"))),
                    BlockPos.of(c.getLong("pos"))));
        }
        return d;
    }
}
