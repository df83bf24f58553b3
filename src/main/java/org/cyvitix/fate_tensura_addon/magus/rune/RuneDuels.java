/*
 * Binds two living entities into a pact. start records the pair in a static map keyed by the first
 * entity's UUID and tags both entities' persistent data with the end time. On each call, tick
 * finds both entities again by UUID. If either is missing or dead, they are in different levels,
 * or time is up, the pact ends and the tag is removed. Otherwise tick keeps mob opponents
 * targeting each other, drags both together past LEASH, and draws a crimson chain every 10 game
 * ticks. dueling checks a pair in either order.
 */
package org.cyvitix.fate_tensura_addon.magus.rune;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Dueling pacts: while sealed, two entities cannot leave each other. Once they drift past the leash, both are dragged
 * back toward each other. The pact ends when its time runs out or either side is gone.
 */
public final class RuneDuels {
    /** Radius, in blocks, of the imprisonment. */
    public static final double LEASH = 16;
    /** Bonus factor for duels. */
    public static final float BONUS = 1.2f;

    /**
     * until is an absolute game time in the stored level.
     */
    private record Duel(ServerLevel level, UUID a, UUID b, long until) {
    }

    /**
     * The map is keyed by a alone, so a second start with the same a replaces its earlier pact,
     * while b may appear in several.
     */
    private static final Map<UUID, Duel> DUELS = new HashMap<>();

    private RuneDuels() {
    }

    public static void start(ServerLevel level, LivingEntity a, LivingEntity b, int ticks) {
        long until = level.getGameTime() + ticks;
        DUELS.put(a.getUUID(), new Duel(level, a.getUUID(), b.getUUID(), until));
        // Both entities get the same end time under "fate_rune_seal". tick removes the tag when
        // the pact ends.
        a.getPersistentData().putLong("fate_rune_seal", until);
        b.getPersistentData().putLong("fate_rune_seal", until);
    }

    /** True while these two are sealed to each other. */
    public static boolean dueling(LivingEntity x, LivingEntity y) {
        // The pact is stored under only one of the two, so both orders are looked up.
        Duel d = DUELS.get(x.getUUID());
        if (d != null && d.b.equals(y.getUUID())) return true;
        d = DUELS.get(y.getUUID());
        return d != null && d.b.equals(x.getUUID());
    }

    @Nullable
    private static LivingEntity find(ServerLevel level, UUID id) {
        // Players are looked up server-wide first, then the duel's level is searched. Anything
        // dead or not a LivingEntity counts as absent.
        Entity e = level.getServer().getPlayerList().getPlayer(id);
        if (e == null) e = level.getEntity(id);
        return e instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    public static void tick(MinecraftServer server) {
        Iterator<Duel> it = DUELS.values().iterator();
        while (it.hasNext()) {
            Duel d = it.next();
            LivingEntity a = find(d.level, d.a), b = find(d.level, d.b);
            // An entity is treated as gone if it has died, can't be found, or has moved to a
            // different level from its partner.
            if (a == null || b == null || a.level() != b.level() || d.level.getGameTime() >= d.until) {
                if (a != null) a.getPersistentData().remove("fate_rune_seal");
                if (b != null) b.getPersistentData().remove("fate_rune_seal");
                it.remove();
                continue;
            }
            // keep mobs locked onto their opponent
            if (b instanceof Mob mob && mob.getTarget() != a) mob.setTarget(a);
            if (a instanceof Mob mob && mob.getTarget() != b) mob.setTarget(b);
            double dist = a.distanceTo(b);
            if (dist > LEASH) {
                // Both sides are pulled toward each other, each with the same distance-based
                // strength.
                drag(b, a, dist);
                drag(a, b, dist);
            }
            if (d.level.getGameTime() % 10 == 0) {
                var crimson = new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(),
                        new Vector3f(0.85f, 0.1f, 0.1f), 0.6f);
                Vec3 from = a.position().add(0, 0.1, 0), to = b.position().add(0, 0.1, 0);
                // This samples nine evenly spaced points, i = 0 to 8, from a's feet to b's.
                for (int i = 0; i <= 8; i++) { // a small chain between the two
                    Vec3 p = from.lerp(to, i / 8.0);
                    d.level.sendParticles(crimson, p.x, p.y, p.z, 1, 0, 0, 0, 0);
                }
            }
        }
    }

    /** Pull one duelist back toward the other. */
    private static void drag(LivingEntity who, LivingEntity toward, double dist) {
        // The pull grows by 0.25 per block past the leash, starting at 0.3 and capped at 1.2. At
        // 17 blocks it is 0.55, and at 20 blocks the formula gives 1.3, which is capped to 1.2.
        Vec3 pull = toward.position().subtract(who.position()).normalize()
                .scale(Math.min(1.2, (dist - LEASH) * 0.25 + 0.3));
        // Existing horizontal speed is cut to 30%, so the pull dominates. Vertical speed is kept,
        // plus a small 0.05 lift.
        who.setDeltaMovement(who.getDeltaMovement().multiply(0.3, 1, 0.3).add(pull.x, 0.05, pull.z));
        who.hurtMarked = true;
    }

    public static void clear() {
        DUELS.clear();
    }
}
