/*
 * Keeps the world's rune zones and pending delayed casts in two static lists shared by every
 * level, and persists the zones through one SavedData instance on the overworld. load must run
 * before use: it empties both lists and then lets the overworld's data storage either create an
 * empty instance or rebuild zones from NBT through read. tick drives everything. It fires delayed
 * casts whose time has come, removes expired or sprung zones, reattaches each zone's caster, and
 * dispatches on Kind to the trap, storm, aura, sense, barrier, seal or pressure handling. place
 * and placePressure add zones, magicAt springs latent traps from outside, and delayed casts are
 * never written to disk.
 */
package org.cyvitix.fate_tensura_addon.magus.rune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Rune zones placed in the world: traps, storms, auras, sensing zones, barriers, sanctuaries,
 * seals and pressure walls.
 *
 * <p>They are stored as a {@link SavedData} on the overworld. The caster is kept as a UUID and
 * resolved again after a reload.</p>
 */
public final class RuneZones extends SavedData {

    /**
     * Saved by constant name, so renaming a constant makes read skip saved zones of that kind.
     */
    public enum Kind { TRAP, STORM, AURA, SENSE, BARRIER, SANCTUARY, SEAL, PRESSURE }

    /**
     * One placed zone. The constructor arguments plus pulsesLeft go to NBT; sprung and caster live
     * only in memory.
     */
    public static final class Zone {
        final ServerLevel level;
        final UUID owner;
        final int mode;
        final RuneSpell spell;
        final Vec3 centre;
        final double radius;
        final Kind kind;
        final long until;
        /**
         * Counted down only by the STORM branch of tick, one per burst.
         */
        int pulsesLeft;
        /**
         * Once set, magicAt ignores the zone, save leaves it out, and the next tick removes it.
         */
        boolean sprung;
        @Nullable RuneCasting.Caster caster; // repaired after each reload

        Zone(ServerLevel level, UUID owner, int mode, RuneSpell spell, Vec3 centre, Kind kind,
             long until, int pulsesLeft) {
            this.level = level;
            this.owner = owner;
            this.mode = mode;
            this.spell = spell;
            this.centre = centre;
            // Radius is floored at 2, so a spell radius of 1 still gives a zone 2 blocks wide from
            // its centre.
            this.radius = Math.max(2, spell.radius);
            this.kind = kind;
            this.until = until;
            this.pulsesLeft = pulsesLeft;
        }

        /**
         * Upright cylinder test. With radius 3 and centre y 64, a point counts when it is within 3
         * blocks horizontally and has y strictly between 62 and 69.
         */
        boolean inside(Vec3 p) {
            double dx = p.x - centre.x, dz = p.z - centre.z, dy = p.y - centre.y;
            return dx * dx + dz * dz <= radius * radius && dy > -2 && dy < radius + 2;
        }

        /**
         * The caster is not written; resolve rebuilds it from Owner and Mode after a reload.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putString("Dim", level.dimension().location().toString());
            t.putUUID("Owner", owner);
            t.putInt("Mode", mode);
            t.put("Spell", spell.save());
            t.putDouble("X", centre.x);
            t.putDouble("Y", centre.y);
            t.putDouble("Z", centre.z);
            t.putString("Kind", kind.name());
            t.putLong("Until", until);
            t.putInt("Pulses", pulsesLeft);
            return t;
        }
    }

    /** A spell held back and cast once its game time is reached. */
    private record Delayed(ServerLevel level, RuneCasting.Caster caster, RuneSpell spell, long at) { }

    private static final List<Zone> ZONES = new ArrayList<>();
    private static final List<Delayed> DELAYED = new ArrayList<>();
    /**
     * Used only to mark the data dirty; null before load and after clear, when dirty does nothing.
     */
    private static @Nullable RuneZones data;
    private static final String NAME = "fate_tensura_addon_rune_zones";

    private RuneZones() { }

    /**
     * The lists are cleared first so that read appends to empty lists; when no saved data exists,
     * the factory's plain constructor runs and the lists stay empty.
     */
    public static void load(MinecraftServer server) {
        ZONES.clear();
        DELAYED.clear();
        data = server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RuneZones::new, (tag, reg) -> read(server, tag), null), NAME);
    }

    private static RuneZones read(MinecraftServer server, CompoundTag tag) {
        // Type id 10 is the NBT compound tag, so entries of any other type are skipped.
        for (Tag raw : tag.getList("Zones", 10)) {
            CompoundTag t = (CompoundTag) raw;
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(t.getString("Dim"))));
            RuneSpell spell = RuneSpell.load(t.getCompound("Spell"));
            // Entries with an unknown dimension, a spell that fails to load, or no owner UUID are
            // dropped without notice.
            if (level == null || spell == null || !t.hasUUID("Owner")) continue;
            Kind kind;
            try { kind = Kind.valueOf(t.getString("Kind")); }
            catch (IllegalArgumentException e) { continue; }
            ZONES.add(new Zone(level, t.getUUID("Owner"), t.getInt("Mode"), spell,
                    new Vec3(t.getDouble("X"), t.getDouble("Y"), t.getDouble("Z")),
                    kind, t.getLong("Until"), t.getInt("Pulses")));
        }
        // The returned instance holds nothing; the zones themselves live in the static list.
        return new RuneZones();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Expired zones not yet removed are still written, and the first tick after loading
        // removes them.
        for (Zone z : ZONES) if (!z.sprung) list.add(z.save());
        tag.put("Zones", list);
        return tag;
    }

    private static void dirty() {
        if (data != null) data.setDirty();
    }

    /** Plants the zone that follows from the kind of spell cast. */
    public static void place(ServerLevel level, RuneCasting.Caster c, RuneSpell s, Vec3 at,
                             @Nullable Direction facing) {
        // HARM gives a STORM only when there is more than one pulse and the spell is not latent,
        // so a latent three-pulse spell becomes a TRAP. For WARD, INGUZ_SEAL gives SEAL,
        // ALGIZ_SANCTUARY without barrier gives SANCTUARY, and everything else gives BARRIER.
        Kind kind = switch (s.core.nature) {
            case HARM -> s.pulses > 1 && !s.latent ? Kind.STORM : Kind.TRAP;
            case AID -> Kind.AURA;
            case SENSE -> Kind.SENSE;
            case WARD -> s.core == Interp.INGUZ_SEAL ? Kind.SEAL
                       : s.core == Interp.ALGIZ_SANCTUARY && !s.barrier ? Kind.SANCTUARY : Kind.BARRIER;
            default -> Kind.AURA;
        };
        // Latent spells last 36000 ticks and traps 6000; all others use the spell's duration.
        // until is an absolute game time of the zone's own level.
        long life = s.latent ? 36000L
                : kind == Kind.TRAP ? 6000L : s.duration;
        Zone z = new Zone(level, c.entity().getUUID(), c.mode(), s, at, kind,
                level.getGameTime() + life, s.pulses);
        // The live caster is attached at once, so resolve keeps it and does no lookup while that
        // entity lives.
        z.caster = c;
        ZONES.add(z);
        dirty();
        RuneFx.zoneMark(level, at, s, Math.max(2, s.radius));
    }

    /** Places a pressure zone: a square wall around the given point. */
    public static void placePressure(ServerLevel level, RuneCasting.Caster c, RuneSpell s, Vec3 at) {
        // The zone's radius serves as the square's half-side, floored at 2 like every other zone.
        Zone z = new Zone(level, c.entity().getUUID(), c.mode(), s, at, Kind.PRESSURE,
                level.getGameTime() + s.duration, 1);
        z.caster = c;
        ZONES.add(z);
        dirty();
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 0.6f);
    }

    /** Casts a non-latent copy of the spell after the given number of ticks. */
    public static void delay(ServerLevel level, RuneCasting.Caster c, RuneSpell s, int ticks) {
        // The spell goes through its NBT form and latent is cleared on the result; if loading
        // yields null, no cast is scheduled.
        RuneSpell woken = RuneSpell.load(s.save());
        if (woken == null) return;
        woken.latent = false;
        // Fires on the first tick whose game time reaches now plus ticks, so 0 fires on the next
        // tick. Pending casts are lost on reload.
        DELAYED.add(new Delayed(level, c, woken, level.getGameTime() + ticks));
    }

    /** Magic at a point springs every latent trap whose area contains it. */
    public static void magicAt(ServerLevel level, Vec3 at) {
        magicAt(level, at, 0);
    }

    /** Magic at a point springs every latent trap within its area widened by the reach. */
    public static void magicAt(ServerLevel level, Vec3 at, double reach) {
        // A trap springs only if it is in the same level, latent, not yet sprung, and its owner
        // can be resolved; otherwise it stays dormant. The vertical check is symmetric, unlike
        // inside. With radius 3 and reach 1, a point within 4 blocks horizontally and less than 6
        // above or below the centre springs it.
        for (Zone z : ZONES) {
            if (z.level != level || !z.spell.latent || z.sprung) continue;
            if (resolve(z) == null) continue;
            double dx = at.x - z.centre.x, dz = at.z - z.centre.z;
            if (dx * dx + dz * dz > (z.radius + reach) * (z.radius + reach)
                    || Math.abs(at.y - z.centre.y) >= z.radius + reach + 2.0) continue;
            spring(z);
        }
    }

    /** Springs a latent trap when a modded projectile, other than a runestone, enters it. */
    private static void magicMissiles(Zone z) {
        // The box is widened by 1 before the exact cylinder test. Projectile classes under the
        // vanilla package are skipped, and the first match springs the trap and ends the scan.
        for (Projectile p : z.level.getEntitiesOfClass(Projectile.class,
                new AABB(z.centre, z.centre).inflate(z.radius + 1))) {
            if (p.getClass().getName().startsWith("net.minecraft.")
                    || p instanceof RunestoneProjectile
                    || !z.inside(p.position())) continue;
            spring(z);
            return;
        }
    }

    /** Repairs a zone's caster after the world reloads. */
    private static @Nullable RuneCasting.Caster resolve(Zone z) {
        // A live, unremoved caster entity is kept as it is. Otherwise the owner is looked up as an
        // online player anywhere on the server, then as an entity in the zone's level, and a fresh
        // Caster is built with the saved mode. On failure the caster is cleared and null is
        // returned; the zone stays in the list until it expires.
        LivingEntity current = z.caster == null ? null : z.caster.entity();
        if (current != null && current.isAlive() && !current.isRemoved()) return z.caster;

        MinecraftServer server = z.level.getServer();
        LivingEntity owner = server.getPlayerList().getPlayer(z.owner);
        if (owner == null) {
            var e = z.level.getEntity(z.owner);
            owner = e instanceof LivingEntity living ? living : null;
        }
        if (owner == null || !owner.isAlive()) { z.caster = null; return null; }
        z.caster = new RuneCasting.Caster(owner, RuneMagecraftSkill.instanceOf(owner), z.mode);
        return z.caster;
    }

    public static void tick(MinecraftServer server) {
        Iterator<Delayed> it = DELAYED.iterator();
        while (it.hasNext()) {
            Delayed d = it.next();
            // Each delayed cast is measured against its own level's game time, and it runs only if
            // its stored caster entity is still alive.
            if (d.level.getGameTime() < d.at) continue;
            it.remove();
            if (d.caster.entity().isAlive()) RuneCasting.cast(d.level, d.caster, d.spell);
        }

        boolean changed = false;
        Iterator<Zone> zoneIt = ZONES.iterator();
        while (zoneIt.hasNext()) {
            Zone z = zoneIt.next();
            long now = z.level.getGameTime();
            // A sprung zone is removed on the tick after it springs. Zones whose level belongs to
            // a different server instance are removed here as well.
            if (now >= z.until || z.sprung || z.level.getServer() != server) {
                zoneIt.remove();
                changed = true;
                continue;
            }
            // Zones whose centre chunk is not loaded do nothing, though expiry above is still
            // checked every tick.
            if (!z.level.isLoaded(BlockPos.containing(z.centre))) continue;

            // Pressure zones draw their own walls in pressure; the last argument marks a latent
            // trap.
            if (now % 10 == 0 && z.kind != Kind.PRESSURE) {
                RuneFx.zone(z.level, z.centre, z.spell, z.radius, z.kind == Kind.TRAP && z.spell.latent);
            }

            var c = resolve(z);
            // Without a resolvable owner the zone keeps its place but does nothing this tick.
            if (c == null) continue;
            LivingEntity owner = c.entity();

            switch (z.kind) {
                case TRAP -> {
                    // Latent traps wait for magic; the others spring on a threatening foe.
                    if (z.spell.latent && now % 2L == 0) magicMissiles(z);
                    if (!z.spell.latent && now % 5L == 0) {
                        boolean foe = RuneCasting.foes(z.level, owner, z.centre, z.radius).stream()
                                .anyMatch(e -> RuneCasting.threat(owner, e));
                        if (foe) spring(z);
                    }
                }
                case STORM -> {
                    // One burst every 20 ticks. A storm with 3 pulses bursts three times, is
                    // marked sprung on the third, and is removed on the next tick. pulsesLeft is
                    // saved, so a reload resumes the count.
                    if (now % 20L == 0) {
                        RuneFx.hail(z.level, z.centre, z.spell, z.radius);
                        burst(z, c);
                        if (--z.pulsesLeft <= 0) z.sprung = true;
                    }
                }
                case AURA, SANCTUARY -> {
                    // Friends inside are tended every two seconds.
                    if (now % 40L == 0) {
                        for (LivingEntity e : within(z)) {
                            if (RuneCasting.isFriend(owner, e)) tend(z, c, e);
                        }
                    }
                }
                case SENSE -> {
                    if (now % 20L == 0) {
                        for (LivingEntity e : within(z)) {
                            if (RuneCasting.isFriend(owner, e)) continue;
                            // Delivered at zero strength: only the spell's effects apply.
                            RuneCasting.deliver(z.level, c, z.spell, e, 0f);
                        }
                    }
                }
                // Barrier, seal and pressure run every tick and do their own timing inside.
                case BARRIER -> barrier(z, owner);
                case SEAL -> seal(z, owner);
                case PRESSURE -> pressure(z, c);
            }
        }

        // Also saves every 600 server ticks, which captures storm pulse counts that change without
        // marking the data dirty.
        if (changed || server.getTickCount() % 600 == 0) dirty();
    }

    /**
     * The box inflated by 1 only narrows the search; the exact cylinder test decides membership.
     */
    private static List<LivingEntity> within(Zone z) {
        return z.level.getEntitiesOfClass(LivingEntity.class,
                new AABB(z.centre, z.centre).inflate(z.radius + 1),
                e -> e.isAlive() && z.inside(e.position()));
    }

    /** Applies the zone's healing and helpful riders to a friend inside it. */
    private static void tend(Zone z, RuneCasting.Caster c, LivingEntity friend) {
        // A sanctuary heals 15% of spell power per visit, and a HEAL rider heals the same amount
        // again. At power 20 that is 3, or 6 for a sanctuary with HEAL.
        if (z.kind == Kind.SANCTUARY) {
            friend.heal(z.spell.power * 0.15f);
        }
        for (Interp.Rider r : z.spell.riders) {
            if (!r.helpful) continue;
            if (r == Interp.Rider.HEAL) { friend.heal(z.spell.power * 0.15f); continue; }
            // Resurrection and mana riders are not repeated by zones.
            if (r == Interp.Rider.RESURRECT || r == Interp.Rider.MANA) continue;
            // Short-lived, so that the effect fades after leaving the zone.
            RuneCasting.rider(z.level, c, shortened(z.spell), r, friend);
        }
    }

    /**
     * An 80-tick duration outlasts the 40-tick tending interval, so effects are refreshed while a
     * friend stays inside. If the reload fails, the original spell is used.
     */
    private static RuneSpell shortened(RuneSpell s) {
        RuneSpell copy = RuneSpell.load(s.save());
        if (copy != null) copy.duration = 80;
        return copy == null ? s : copy;
    }

    /** Springs a trap: one burst at the foes within, then it is gone. */
    private static void spring(Zone z) {
        var c = resolve(z);
        if (c == null) return;
        z.sprung = true;
        dirty();
        burst(z, c);
    }

    /**
     * Effects appear half a block above the centre, and each foe that RuneCasting.foes finds
     * receives the spell at full strength.
     */
    private static void burst(Zone z, RuneCasting.Caster c) {
        RuneFx.burst(z.level, z.centre.add(0, 0.5, 0), z.spell);
        for (LivingEntity foe : RuneCasting.foes(z.level, c.entity(), z.centre, z.radius)) {
            RuneCasting.deliver(z.level, c, z.spell, foe, 1f);
        }
    }

    /** A barrier destroys hostile projectiles entering it and pushes threats out. */
    private static void barrier(Zone z, LivingEntity owner) {
        for (Projectile p : z.level.getEntitiesOfClass(Projectile.class,
                new AABB(z.centre, z.centre).inflate(z.radius + 2))) {
            if (!(p.getOwner() instanceof LivingEntity shooter) || RuneCasting.isFriend(owner, shooter)) continue;
            if (z.inside(p.position()) || z.inside(p.position().add(p.getDeltaMovement()))) {
                RuneFx.spark(z.level, p.position(), z.spell);
                p.discard();
            }
        }

        // Pushing happens on even game ticks only.
        if (z.level.getGameTime() % 2L != 0) return;
        for (LivingEntity e : within(z)) {
            if (!RuneCasting.threat(owner, e)) continue;
            // Keeps 20% of horizontal speed and adds 0.5 outward along the flat direction from the
            // centre, defaulting to +x when the entity stands on the centre. hurtMarked makes the
            // server send the new velocity to clients.
            Vec3 out = e.position().subtract(z.centre).multiply(1, 0, 1);
            if (out.lengthSqr() < 1e-4) out = new Vec3(1, 0, 0);
            e.setDeltaMovement(e.getDeltaMovement().multiply(0.2, 1, 0.2)
                    .add(out.normalize().scale(0.5)));
            e.hurtMarked = true;
        }
    }

    /**
     * A pressure zone is a square wall around its centre: projectiles not owned by friends are
     * destroyed when they cross it, and threats at the wall are pushed back and hurt every
     * half second.
     */
    private static void pressure(Zone z, RuneCasting.Caster c) {
        LivingEntity owner = c.entity();
        long now = z.level.getGameTime();

        // The walls are shown to the owner only.
        if (now % 10L == 0 && owner instanceof ServerPlayer player
                && player.level() == z.level) {
            var shimmer = new FateColoredParticleOptions(
                    AllParticles.FATE_GLOW_SOFT.get(),
                    new Vector3f(0.65f, 0.8f, 1.0f), 0.5f);
            double r = z.radius;
            // The wall is sampled at 2r steps. Radius 3 gives 7 points per side, at 4 heights 0.8
            // apart, for 112 particles every 10 ticks.
            int per = (int) (r * 2);
            for (int i = 0; i <= per; i++) {
                double t = -r + 2 * r * i / per;
                for (int h = 0; h < 4; h++) {
                    double y = z.centre.y + 0.2 + h * 0.8;
                    z.level.sendParticles(player, shimmer, false, z.centre.x + t, y, z.centre.z - r,
                            1, 0, 0, 0, 0);
                    z.level.sendParticles(player, shimmer, false, z.centre.x + t, y, z.centre.z + r,
                            1, 0, 0, 0, 0);
                    z.level.sendParticles(player, shimmer, false, z.centre.x - r, y, z.centre.z + t,
                            1, 0, 0, 0, 0);
                    z.level.sendParticles(player, shimmer, false, z.centre.x + r, y, z.centre.z + t,
                            1, 0, 0, 0, 0);
                }
            }
        }

        // Shots that would cross the wall line are destroyed.
        for (Projectile p : z.level.getEntitiesOfClass(Projectile.class,
                new AABB(z.centre, z.centre).inflate(z.radius + 3))) {
            // Unlike barrier, projectiles with no living shooter are not exempt here.
            if (p.getOwner() instanceof LivingEntity shooter && RuneCasting.isFriend(owner, shooter)) continue;
            boolean before = inBox(z, p.position());
            boolean after = inBox(z, p.position().add(p.getDeltaMovement()));
            // Only a change of side counts, inward or outward; shots wholly inside or wholly
            // outside are untouched.
            if (before == after) continue;
            RuneFx.spark(z.level, p.position(), z.spell);
            p.discard();
        }

        // Threats at a wall are pushed back across it and take damage every half second.
        for (LivingEntity e : z.level.getEntitiesOfClass(LivingEntity.class,
                new AABB(z.centre, z.centre).inflate(z.radius + 1.5), LivingEntity::isAlive)) {
            if (!RuneCasting.threat(owner, e)) continue;
            Vec3 out = wallPush(z, e.position());
            if (out == null) continue;
            // Keeps 10% of horizontal speed and adds 0.7 away from the wall. Damage of 20% of
            // spell power is dealt on ticks divisible by 10.
            e.setDeltaMovement(e.getDeltaMovement().multiply(0.1, 1, 0.1).add(out.scale(0.7)));
            e.hurtMarked = true;
            if (now % 10L == 0) {
                RuneCasting.damage(z.level, c, z.spell, e, z.spell.power * 0.2f);
                RuneFx.spark(z.level, e.position().add(0, e.getBbHeight() / 2.0F, 0), z.spell);
            }
        }
    }

    /** Whether a point stands within the walled square. */
    private static boolean inBox(Zone z, Vec3 p) {
        // The height band runs from just above centre.y minus 1 to just below centre.y plus 4,
        // both ends exclusive.
        return Math.abs(p.x - z.centre.x) <= z.radius && Math.abs(p.z - z.centre.z) <= z.radius
                && p.y > z.centre.y - 1 && p.y < z.centre.y + 4;
    }

    /** The direction back across the nearest wall, if the point is within reach of one. */
    private static @Nullable Vec3 wallPush(Zone z, Vec3 p) {
        // A point is near a wall within 0.8 blocks either side of it. The x walls are tested
        // first, so they win at corners. The push goes away from the wall on whichever side the
        // point is: with r 4, dx 4.5 gives +x and dx 3.5 gives -x. This height band is inclusive,
        // unlike inBox.
        if (p.y < z.centre.y - 1 || p.y > z.centre.y + 4) return null;
        double dx = p.x - z.centre.x, dz = p.z - z.centre.z;
        double r = z.radius;
        if (Math.abs(dz) <= r + 0.8 && Math.abs(Math.abs(dx) - r) < 0.8)
            return new Vec3(Math.signum(dx) * (Math.abs(dx) >= r ? 1 : -1), 0, 0);
        if (Math.abs(dx) <= r + 0.8 && Math.abs(Math.abs(dz) - r) < 0.8)
            return new Vec3(0, 0, Math.signum(dz) * (Math.abs(dz) >= r ? 1 : -1));
        return null;
    }

    /** A seal marks non-friends at its rim as sealed and pulls them back inward. */
    private static void seal(Zone z, LivingEntity owner) {
        for (LivingEntity e : z.level.getEntitiesOfClass(LivingEntity.class,
                new AABB(z.centre, z.centre).inflate(z.radius + 3), LivingEntity::isAlive)) {
            if (RuneCasting.isFriend(owner, e)
                    || e instanceof Player p
                    && (p.isCreative() || p.isSpectator())) continue;
            Vec3 flat = e.position().subtract(z.centre).multiply(1, 0, 1);
            double d = flat.length();
            if (d < z.radius - 1.2 || d > z.radius + 2.5) continue;
            // The mark is set to this zone's end only once the stored time has passed, so a
            // still-running mark is never overwritten.
            if (e.getPersistentData().getLong("fate_rune_seal") < z.level.getGameTime()) {
                e.getPersistentData().putLong("fate_rune_seal", z.until);
            }
            Vec3 in = flat.scale(-1.0).normalize();
            e.setDeltaMovement(e.getDeltaMovement().multiply(0.1, 1, 0.1).add(in.scale(0.45)));
            e.hurtMarked = true;
        }
    }

    /**
     * Drops all state; dirty does nothing until the next load.
     */
    public static void clear() {
        ZONES.clear();
        DELAYED.clear();
        data = null;
    }

    /** Whether spells of this nature are placed as zones. */
    public static boolean zoned(Interp.Nature nature) {
        // Only WARD answers true, though place still maps every nature to a kind.
        return nature == Interp.Nature.WARD;
    }
}
