/*
 * Runs server-side, timed light-magic effects. `smite`, `mine`, `wave` and `bolt` each queue a
 * `Work` in one static list shared by every caster. Each call to `serverTick` gives every queued
 * work the same game time and drops any work whose `tick` returns false, that throws a
 * `RuntimeException`, or that reports no level through `Placed`. The helpers `glow`, `soft`,
 * `ring` and `solidRing` draw all the visuals, and `hurt` deals light elemental damage after
 * clearing the target's invulnerability frames. The disc methods hand straight off to
 * `LightDiscEntity`.
 */
package org.cyvitix.fate_tensura_addon.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.altriacaster.LightDiscEntity;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Bell magic: light discs, timed area strikes, mines, waves and arcing bolts. Timed effects
 * are kept as works that the server advances once per tick.
 */
public final class BellMagic {
    private BellMagic() {
    }

    // ------------------------------------------------------------------
    // colours + the shared brush
    // ------------------------------------------------------------------

    public static final Vector3f GOLD = new Vector3f(1.0f, 0.86f, 0.42f);
    public static final Vector3f BLUE = new Vector3f(0.35f, 0.65f, 1.0f);
    public static final Vector3f CYAN = new Vector3f(0.60f, 0.95f, 1.0f);
    public static final Vector3f WHITE = new Vector3f(0.95f, 0.97f, 1.0f);

    /**
     * Sends `count` solid glow particles scattered by `spread` on every axis, with zero speed.
     */
    static void glow(ServerLevel sl, Vector3f colour, float size, Vec3 at, int count, double spread) {
        sl.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), colour, size),
                at.x, at.y, at.z, count, spread, spread, spread, 0.0);
    }

    /**
     * One soft glow particle exactly at `at`, with no scatter.
     */
    static void soft(ServerLevel sl, Vector3f colour, float size, Vec3 at) {
        sl.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), colour, size),
                at.x, at.y, at.z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    /** A ring in the plane normal to `normal`. */
    static void ring(ServerLevel sl, Vector3f colour, float size, Vec3 c, double r, Vec3 normal, int points) {
        // Builds two unit vectors `u` and `v` that span the ring's plane; each point is `c +
        // r·cos(a)·u + r·sin(a)·v`.
        Vec3 n = normal.normalize();
        // When the normal is nearly vertical (|y| > 0.9), crossing it with the up vector would
        // give almost zero, so the x axis is used instead. For normal (0,1,0) this gives u =
        // (1,0,0) and v = (0,0,-1), a flat ring in the x-z plane.
        Vec3 u = Math.abs(n.y) > 0.9 ? new Vec3(1, 0, 0) : n.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 v = n.cross(u).normalize();
        for (int k = 0; k < points; k++) {
            // Points are spaced evenly around the full turn; with 8 points they sit 45° apart, and
            // a count of 0 draws nothing.
            double a = k * Math.PI * 2 / points;
            soft(sl, colour, size, c.add(u.scale(Math.cos(a) * r)).add(v.scale(Math.sin(a) * r)));
        }
    }

    /**
     * Like {@link #ring}, but drawn with the solid glow particle instead of the soft one.
     */
    static void solidRing(ServerLevel sl, Vector3f colour, float size, Vec3 c, double r,
            Vec3 normal, int points) {
        Vec3 n = normal.normalize();
        Vec3 u = Math.abs(n.y) > 0.9 ? new Vec3(1, 0, 0) : n.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 v = n.cross(u).normalize();
        // One options object is built and reused for every point of the ring.
        FateColoredParticleOptions opt = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW.get(), colour, size);
        for (int k = 0; k < points; k++) {
            double a = k * Math.PI * 2 / points;
            Vec3 p = c.add(u.scale(Math.cos(a) * r)).add(v.scale(Math.sin(a) * r));
            sl.sendParticles(opt, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Where the caster is looking: the block hit within range, or else the end of the look
     * ray, clamped down to the ground height below it.
     */
    public static Vec3 lookPoint(LivingEntity caster, double range) {
        BlockHitResult hit = MagecraftHelper.lookBlock(caster, range);
        // A block within range wins; the heightmap fallback below is used only when the look ray
        // hits nothing.
        if (hit != null) {
            return hit.getLocation();
        }
        Vec3 end = caster.getEyePosition().add(caster.getLookAngle().scale(range));
        // Heightmap height at the floored x and z of the ray's end. `Math.min` lowers an end point
        // in the air to that height: an end at y=80 over ground at 64 becomes 64, while an end
        // already below 64 keeps its own y.
        int ground = caster.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(end.x), (int) Math.floor(end.z));
        return new Vec3(end.x, Math.min(end.y, ground), end.z);
    }

    static void hurt(LivingEntity caster, ManasSkillInstance instance, LivingEntity target, float amount) {
        // Clearing invulnerability frames lets several works, or consecutive ticks, each land
        // their damage on the same target.
        target.invulnerableTime = 0;
        target.hurt(MagecraftHelper.source(instance, caster, caster,
                TensuraDamageTypes.LIGHT_ELEMENTAL, 0), amount);
    }

    // ------------------------------------------------------------------
    // the works
    // ------------------------------------------------------------------

    private interface Work {
        /**
         * Returns true to stay queued and false to be removed after this call.
         */
        boolean tick(ServerLevel level, long now);
    }

    private interface Placed {
        ServerLevel level();
    }

    /**
     * Global queue for all casters and levels. Entries leave only when their own `tick` ends them
     * or fails.
     */
    private static final List<Work> WORKS = new ArrayList<>();

    public static void serverTick(MinecraftServer server) {
        if (WORKS.isEmpty()) {
            return;
        }
        // One time value taken from the overworld is handed to every work on this call.
        long now = server.overworld().getGameTime();
        // Iterates over a copy, so works can be removed here, and new ones (the `Shock` a `Smite`
        // adds) can be queued during the loop. A work added this way first ticks on the next call.
        for (Work w : new ArrayList<>(WORKS)) {
            boolean alive = false;
            try {
                // A work that isn't `Placed`, or whose level is null, is treated as dead without
                // being ticked.
                alive = w instanceof Placed p && (p.level() != null && w.tick(p.level(), now));
            } catch (RuntimeException ignored) {
                // a work that would crash the server loop is dead now
            }
            if (!alive) {
                WORKS.remove(w);
            }
        }
    }

    /**
     * A foe is any living entity other than the caster, except armor stands, creative or spectator
     * players, and anything allied to the caster in either direction.
     */
    static boolean foe(LivingEntity caster, LivingEntity e) {
        return e != caster && e.isAlive() && !(e instanceof ArmorStand)
                && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))
                && !e.isAlliedTo(caster) && !caster.isAlliedTo(e);
    }

    // public access to the foe test for callers outside this package
    public static boolean isFoe(LivingEntity caster, LivingEntity e) {
        return foe(caster, e);
    }

    public static void strike(LivingEntity caster, ManasSkillInstance instance, LivingEntity target, float amount) {
        hurt(caster, instance, target, amount);
    }

    public static void burst(ServerLevel level, Vector3f colour, Vec3 at) {
        glow(level, colour, 0.4f, at, 10, 0.3);
        glow(level, WHITE, 0.25f, at, 6, 0.2);
    }

    public static int discs(LivingEntity caster) {
        return LightDiscEntity.count(caster);
    }

    public static boolean addDisc(LivingEntity caster, ManasSkillInstance instance, float damage) {
        return LightDiscEntity.add(caster, instance, damage);
    }

    public static int launchDiscs(LivingEntity caster) {
        return LightDiscEntity.launch(caster);
    }

    /** A marked circle that pins foes inside it, then a column of light falls on it after the hold. */
    private static final class Smite implements Work, Placed {
        final LivingEntity caster;
        final ManasSkillInstance instance;
        final Vec3 at;
        final double radius;
        final float damage;
        final long fall;
        final int hold;

        /**
         * `fall` is the absolute game time of the strike, and `hold` keeps the delay length so
         * `tick` can compute how far the hold has progressed.
         */
        Smite(LivingEntity caster, ManasSkillInstance instance, Vec3 at, double radius, float damage, long now, int delay) {
            this.caster = caster;
            this.instance = instance;
            this.at = at;
            this.radius = radius;
            this.damage = damage;
            this.fall = now + delay;
            this.hold = delay;
        }

        @Override
        public ServerLevel level() {
            // Resolved again on every tick from the caster, so the smite runs in whatever server
            // level the caster is now in.
            return caster.level() instanceof ServerLevel l ? l : null;
        }

        @Override
        public boolean tick(ServerLevel level, long now) {
            // A cylinder test: the box reaches `radius` sideways and 4 blocks up and down, and the
            // distance check compares only x and z because it uses the entity's own y. With radius
            // 3, an offset of (2,2) gives 8 ≤ 9 and is held; an offset of (3,1) gives 10 and is
            // not.
            List<LivingEntity> held = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, at).inflate(radius, 4, radius),
                    e -> foe(caster, e) && e.position().distanceToSqr(at.x, e.getY(), at.z) <= radius * radius);
            // Before `fall` the work only holds and draws. The first tick at or after `fall`
            // strikes and ends. A delay of 0 goes straight to the strike, so the division by
            // `hold` below never sees zero.
            if (now < fall) {
                // the hold: foes inside the circle are stopped, kept from rising and slowed
                for (LivingEntity e : held) {
                    // Horizontal motion is zeroed and only downward vertical motion is kept;
                    // `hurtMarked` makes the server send the new motion to clients.
                    e.setDeltaMovement(0.0, Math.min(0.0, e.getDeltaMovement().y), 0.0);
                    e.hurtMarked = true;
                    // Slowness with amplifier 9 for 10 ticks, renewed every hold tick, with its
                    // particles and icon hidden.
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 9, false, false));
                    if (e instanceof Mob mob) {
                        mob.getNavigation().stop();
                    }
                }
                // rings on the ground and one descending from above, closing in as the fall nears
                double t = 1.0 - (double) (fall - now) / hold;
                solidRing(level, BLUE, 0.3f, at.add(0, 0.15, 0), radius, new Vec3(0, 1, 0), 56);
                solidRing(level, CYAN, 0.22f, at.add(0, 0.15, 0), radius * (0.3 + 0.7 * t), new Vec3(0, 1, 0), 32);
                solidRing(level, WHITE, 0.35f, at.add(0, 24.0 - 4.0 * t, 0), radius * (1.0 - 0.5 * t), new Vec3(0, 1, 0), 28);
                // Every fourth tick, a small ring is drawn around each held foe at half its
                // height.
                if (now % 4 == 0) {
                    for (LivingEntity e : held) {
                        solidRing(level, BLUE, 0.2f, e.position().add(0, e.getBbHeight() * 0.5, 0),
                                e.getBbWidth() + 0.3, new Vec3(0, 1, 0), 14);
                    }
                }
                // Plays only if a tick lands exactly 10 ticks before the fall.
                if (fall - now == 10) {
                    level.playSound(null, at.x, at.y + 10, at.z, SoundEvents.BEACON_POWER_SELECT,
                            SoundSource.PLAYERS, 3.0f, 0.6f);
                }
                return true;
            }
            // The strike hits whoever is inside the circle on the impact tick, found by the same
            // query used for the hold.
            for (LivingEntity e : held) {
                hurt(caster, instance, e, damage);
            }
            FateColoredParticleOptions core = new FateColoredParticleOptions(
                    AllParticles.FATE_GLOW.get(), WHITE, 1.8f);
            FateColoredParticleOptions shell = new FateColoredParticleOptions(
                    AllParticles.FATE_GLOW.get(), BLUE, 1.2f);
            // A 40-block column drawn in 80 steps of 0.5. Around the core, four strands 90° apart
            // at 0.55·radius twist by 0.7 radians per block climbed.
            for (double y = 0; y < 40.0; y += 0.5) {
                level.sendParticles(core, at.x, at.y + y, at.z, 2, 0.15, 0.2, 0.15, 0.0);
                double a = y * 0.7;
                for (int k = 0; k < 4; k++) {
                    double b = a + k * Math.PI / 2;
                    double r = radius * 0.55;
                    level.sendParticles(shell, at.x + Math.cos(b) * r, at.y + y, at.z + Math.sin(b) * r, 1, 0, 0, 0, 0.0);
                }
            }
            level.sendParticles(AllParticles.FLASH_STAR.get(), at.x, at.y + 1, at.z, 2, 0.5, 0.5, 0.5, 0.0);
            // an expanding shock ring from the point of impact, advanced as its own work
            WORKS.add(new Shock(level, at.add(0, 0.2, 0), radius * 1.6, BLUE, 8));
            level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 3.0f, 1.5f);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 2.5f, 1.8f);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 2.5f, 0.6f);
            // Returning false removes the smite; the `Shock` it queued carries the impact on.
            return false;
        }
    }

    /**
     * `delay` is the number of ticks between marking the circle and the column falling.
     */
    public static void smite(LivingEntity caster, ManasSkillInstance instance, Vec3 at, double radius, float damage, int delay) {
        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }
        WORKS.add(new Smite(caster, instance, at, radius, damage, level.getGameTime(), delay));
        level.playSound(null, at.x, at.y, at.z, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 2.0f, 0.7f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 1.5f);
    }

    /** An expanding ring of solid light: an impact's shock. */
    private record Shock(ServerLevel level, Vec3 at, double radius, Vector3f colour,
                         int life, int[] age) implements Work, Placed {
        /**
         * Age lives in a one-element array because record fields are final; this gives the work a
         * mutable counter.
         */
        Shock(ServerLevel level, Vec3 at, double radius, Vector3f colour, int life) {
            this(level, at, radius, colour, life, new int[]{0});
        }

        @Override
        public boolean tick(ServerLevel l, long now) {
            int a = ++age[0];
            // The radius grows linearly with age, and the point count grows with it. With life 8,
            // the first tick draws radius/8 with 30 points and the eighth draws the full radius
            // with 72, then returns false.
            solidRing(l, colour, 0.35f, at, radius * a / life, new Vec3(0, 1, 0), 24 + a * 6);
            return a < life;
        }
    }

    /** Draws a zone's ground ring, with a pulsing inner ring every third tick. */
    public static void markZone(ServerLevel level, Vec3 at, double radius, long now) {
        // The inner ring's radius swings between 0.1 and 0.7 of the zone radius as the sine runs
        // from -1 to 1.
        solidRing(level, BLUE, 0.22f, at.add(0, 0.15, 0), radius, new Vec3(0, 1, 0), 40);
        if (now % 3 == 0) {
            solidRing(level, CYAN, 0.16f, at.add(0, 0.15, 0), radius * (0.4 + 0.3 * Math.sin(now * 0.3)),
                    new Vec3(0, 1, 0), 20);
        }
    }

    public static final int DISC_MAX = 6;
    public static final int MINE_MAX = 12;
    /**
     * 6000 ticks after placement, the mine ends without exploding.
     */
    public static final int MINE_LIFE = 120 * 50;
    /**
     * Ticks after placement before the mine can trigger.
     */
    private static final int MINE_ARM = 20;

    private static final class Mine implements Work, Placed {
        final LivingEntity caster;
        final ManasSkillInstance instance;
        final Vec3 at;
        final float damage;
        final long armed;
        final long dies;
        final ServerLevel placed;

        Mine(LivingEntity caster, ManasSkillInstance instance, Vec3 at, float damage, long now) {
            this.caster = caster;
            // The level is captured once at placement, so the mine stays tied to it; `tick` ends
            // the mine if the caster has since moved to another level.
            this.placed = caster.level() instanceof ServerLevel l ? l : null;
            this.instance = instance;
            this.at = at;
            this.damage = damage;
            this.armed = now + MINE_ARM;
            this.dies = now + MINE_LIFE;
        }

        @Override
        public ServerLevel level() {
            return placed;
        }

        @Override
        public boolean tick(ServerLevel level, long now) {
            // Ends on expiry, on the caster's death, or when the caster is in another level.
            if (now > dies || !caster.isAlive() || caster.level() != level) {
                return false;
            }
            // A marker ring every 10 ticks: white while arming, blue once armed.
            if (now % 10 == 0) {
                ring(level, now < armed ? WHITE : BLUE, 0.3f, at.add(0, 0.1, 0), 0.6, new Vec3(0, 1, 0), 8);
            }
            if (now < armed) {
                return true;
            }
            // Triggering needs a foe within 1.5 blocks sideways and 2 vertically that is a
            // monster, a player, or a mob that currently has a target. A passive mob walking over
            // the mine does not set it off.
            List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, at).inflate(1.5, 2.0, 1.5),
                    e -> foe(caster, e)
                            && (e instanceof Enemy || e instanceof Player
                            || e instanceof Mob m && m.getTarget() != null));
            if (near.isEmpty()) {
                return true;
            }
            // The blast hits every foe within 3.5 blocks (12.25 = 3.5²), including the passive
            // ones that could not trigger it.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, at).inflate(3.5), e -> foe(caster, e) && e.distanceToSqr(at) <= 12.25)) {
                hurt(caster, instance, e, damage);
            }
            glow(level, BLUE, 1.0f, at.add(0, 0.8, 0), 30, 1.2);
            ring(level, CYAN, 0.8f, at.add(0, 0.3, 0), 3.0, new Vec3(0, 1, 0), 30);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 1.2f, 1.5f);
            return false;
        }
    }

    /**
     * Counts this caster's queued mines by identity; finished mines are already gone from the
     * list.
     */
    public static int mines(LivingEntity caster) {
        int n = 0;
        for (Work w : WORKS) {
            if (w instanceof Mine m && m.caster == caster) {
                n++;
            }
        }
        return n;
    }

    public static void mine(LivingEntity caster, ManasSkillInstance instance, Vec3 at, float damage) {
        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }
        WORKS.add(new Mine(caster, instance, at, damage, level.getGameTime()));
    }

    /** A crest of light rolling forward along the look direction, hitting each foe once. */
    private static final class Wave implements Work, Placed {
        final LivingEntity caster;
        final ManasSkillInstance instance;
        final Vec3 dir;
        final Vec3 side;
        Vec3 pos;
        final float damage;
        int age;
        final int life;
        final Set<UUID> hit = new HashSet<>();

        Wave(LivingEntity caster, ManasSkillInstance instance, float damage, int life) {
            this.caster = caster;
            this.instance = instance;
            this.damage = damage;
            this.life = life;
            Vec3 look = caster.getLookAngle();
            // Direction is flattened to the horizontal plane so the wave rolls level. `side` is
            // that direction turned 90° about the vertical.
            this.dir = new Vec3(look.x, 0, look.z).normalize();
            this.side = new Vec3(-dir.z, 0, dir.x);
            this.pos = caster.position().add(dir.scale(1.5));
        }

        @Override
        public ServerLevel level() {
            return caster.level() instanceof ServerLevel l ? l : null;
        }

        @Override
        public boolean tick(ServerLevel level, long now) {
            // Age rises before the check, so the wave draws and hits on `life` ticks and ends on
            // the next one.
            if (++age > life) {
                return false;
            }
            // Moves 1.6 blocks per tick; with life 20 the crest ends about 33.5 blocks out,
            // counting the 1.5-block start offset.
            pos = pos.add(dir.scale(1.6));
            if (age % 4 == 1) {
                level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                        SoundSource.PLAYERS, 1.0f, 0.6f);
            }
            // the crest: columns across the front, tallest in the middle with the sides
            // trailing back; the top of each column is white.
            for (int k = -6; k <= 6; k++) {
                // Thirteen columns, with u from -1 to 1. Heights follow a half-circle profile: 3.2
                // in the middle, 0 at the edges, about 2.77 at u = 0.5. Side columns sit up to 0.6
                // blocks across and up to 0.9 blocks back.
                double u = k / 6.0;
                double h = 3.2 * Math.sqrt(1 - u * u);
                Vec3 base = pos.add(side.scale(u * 0.6)).add(dir.scale(-Math.abs(u) * 0.9));
                // Each column runs from 0.3·h below the base up to h in 0.3 steps. Particles
                // within 0.45 of the top are white.
                for (double y = -h * 0.3; y <= h; y += 0.3) {
                    level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                            Math.abs(y - h) < 0.45 ? WHITE : BLUE, 0.45f),
                            base.x, base.y + y + 0.2, base.z, 1, 0.04, 0.04, 0.04, 0.0);
                }
                level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 0.6f),
                        base.x, base.y + h + 0.3, base.z, 1, 0.0, 0.0, 0.0, 0.0);
            }
            // The box spans 2.4 blocks across and from 0.5 below to 3.6 above. It is stretched 1.6
            // blocks back along the distance moved this tick, so foes between steps are still
            // reached, then grown by 0.4.
            AABB box = new AABB(pos.add(side.scale(-1.2)).add(0, -0.5, 0), pos.add(side.scale(1.2)).add(0, 3.6, 0))
                    .expandTowards(dir.scale(-1.6)).inflate(0.4);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> foe(caster, e) && hit.add(e.getUUID()))) {
                hurt(caster, instance, e, damage);
                // `knockback` pushes opposite to the given x and z, so negating `dir` pushes foes
                // along the wave's path.
                e.knockback(1.0, -dir.x, -dir.z);
                e.hurtMarked = true;
            }
            return true;
        }
    }

    public static void wave(LivingEntity caster, ManasSkillInstance instance, float damage, int life) {
        if (!(caster.level() instanceof ServerLevel)) {
            return;
        }
        WORKS.add(new Wave(caster, instance, damage, life));
    }

    /** A bolt arcing from above the caster onto the target, exploding where it lands. */
    private static final class Bolt implements Work, Placed {
        final LivingEntity caster;
        final ManasSkillInstance instance;
        final LivingEntity target;
        final float damage;
        final Vec3 sky;
        final long launch;
        final long land;

        Bolt(LivingEntity caster, ManasSkillInstance instance, LivingEntity target, float damage, long now, int delay, Vec3 sky) {
            this.caster = caster;
            this.instance = instance;
            this.target = target;
            this.damage = damage;
            this.sky = sky;
            // The flight starts `delay` ticks after queueing and always lasts 24 ticks.
            this.launch = now + delay;
            this.land = launch + 24;
        }

        @Override
        public ServerLevel level() {
            return caster.level() instanceof ServerLevel l ? l : null;
        }

        @Override
        public boolean tick(ServerLevel level, long now) {
            if (now < launch) {
                return true;
            }
            // Both ends are re-read every tick, so the arc follows a moving caster and target.
            Vec3 from = caster.position().add(0, caster.getBbHeight() + 1.8, 0);
            Vec3 to = target.isAlive() ? target.position() : target.position();
            double t = Math.min(1.0, (double) (now - launch) / (land - launch));
            // The control point sits above the midpoint, 16 + `sky.y` higher than the higher end,
            // and is shifted sideways by `sky.x` and `sky.z`.
            Vec3 mid = new Vec3((from.x + to.x) / 2, Math.max(from.y, to.y) + 16 + sky.y, (from.z + to.z) / 2).add(sky.x, 0, sky.z);
            // A quadratic Bézier point. At t = 0.5 it is 0.25·from + 0.5·mid + 0.25·to.
            Vec3 p = from.scale((1 - t) * (1 - t)).add(mid.scale(2 * t * (1 - t))).add(to.scale(t * t));
            // The launch sound plays only if a tick lands exactly on the launch time.
            if (now == launch) {
                level.playSound(null, from.x, from.y, from.z, SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 0.8f, 1.6f);
            }
            glow(level, BLUE, 0.5f, p, 2, 0.03);
            glow(level, WHITE, 0.3f, p, 1, 0.0);
            // Keeps flying until t reaches 1, which happens on or after the landing time.
            if (t < 1.0) {
                return true;
            }
            // On landing, every foe within 3 blocks of the target's position (9 = 3²) takes the
            // damage.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(to, to).inflate(3.0), e -> foe(caster, e) && e.distanceToSqr(to) <= 9.0)) {
                hurt(caster, instance, e, damage);
            }
            glow(level, CYAN, 1.0f, to.add(0, 0.5, 0), 24, 1.0);
            ring(level, BLUE, 0.7f, to.add(0, 0.2, 0), 3.0, new Vec3(0, 1, 0), 24);
            level.playSound(null, to.x, to.y, to.z, SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.2f, 1.3f);
            level.playSound(null, to.x, to.y, to.z, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.5f, 0.8f);
            return false;
        }
    }

    /**
     * `delay` is the wait in ticks before flight; `sky` offsets the arc's peak.
     */
    public static void bolt(LivingEntity caster, ManasSkillInstance instance, LivingEntity target, float damage, int delay, Vec3 sky) {
        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }
        WORKS.add(new Bolt(caster, instance, target, damage, level.getGameTime(), delay, sky));
    }
}
