package org.cyvitix.fate_tensura_addon.magus.rune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Rune bolts: the glyph travels from the caster towards the target, homing on it while it is alive,
 * and bursts on the first hostile it touches or on a wall in its path.
 *
 * <p>Bolts are kept in a static list and stepped once per server tick; each lives at most 40 ticks.</p>
 */
public final class RuneBolts {
    /**
     * With the 40-tick limit a bolt covers at most about 44 blocks.
     */
    public static final double SPEED = 1.1D; // blocks per tick

    private static final class Bolt {
        final ServerLevel level;
        final RuneCasting.Caster caster;
        final RuneSpell spell;
        final LivingEntity target;
        /**
         * This holds the rune's ordinal, which RuneFx uses as the glyph index.
         */
        final int rune;
        Vec3 at, dir;
        int age;

        Bolt(ServerLevel level, RuneCasting.Caster caster, RuneSpell spell, LivingEntity target, Vec3 at, Vec3 dir, int rune) {
            this.level = level;
            this.caster = caster;
            this.spell = spell;
            this.target = target;
            this.at = at;
            this.dir = dir;
            this.rune = rune;
        }
    }

    private static final List<Bolt> BOLTS = new ArrayList<>();

    private RuneBolts() {
    }

    public static void fling(ServerLevel level, RuneCasting.Caster c, RuneSpell s, LivingEntity target) {
        var from = c.entity();
        // The bolt starts 0.8 blocks ahead of the eyes along the look direction and 0.2 lower, so
        // the glyph appears in front of the caster.
        var start = from.getEyePosition().add(from.getLookAngle().scale(0.8)).subtract(0.0, 0.2, 0.0);
        // It aims at the target's mid-height. dir stays a unit vector so each step is exactly
        // SPEED.
        var dir = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(start).normalize();
        BOLTS.add(new Bolt(level, c, s, target, start, dir, s.core.rune.ordinal()));
        RuneFx.inscribe(level, from, s);
    }

    public static void tick(MinecraftServer server) {
        Iterator<Bolt> it = BOLTS.iterator();
        while (it.hasNext()) {
            var b = it.next();
            // Age is bumped first, so a bolt steps on ticks 1 to 40. A dead caster drops the bolt
            // with no burst and no delivery.
            if (++b.age > 40 || !b.caster.entity().isAlive()) {
                it.remove();
                continue;
            }
            // Once the target dies the bolt flies straight on its last heading.
            if (b.target.isAlive()) {
                // ease toward the target's live centre so the glyph curves onto it
                var want = b.target.position().add(0.0, b.target.getBbHeight() * 0.5, 0.0).subtract(b.at).normalize();
                // This blends 80% old heading with 20% new each tick. Renormalising keeps the step
                // length at SPEED.
                b.dir = b.dir.scale(0.8).add(want.scale(0.2)).normalize();
            }
            var next = b.at.add(b.dir.scale(SPEED));
            RuneFx.glyph(b.level, b.at, b.rune, RuneFx.colour(b.spell), 0.45);

            LivingEntity hit = null;
            // The box covers this step's segment plus 0.6. The first match wins, not the nearest,
            // and any non-friendly living entity counts, not only the target.
            for (var e : b.level.getEntitiesOfClass(LivingEntity.class, new AABB(b.at, next).inflate(0.6),
                    candidate -> candidate.isAlive() && candidate != b.caster.entity() && !RuneCasting.isFriend(b.caster.entity(), candidate))) {
                hit = e;
                break;
            }
            // Only block colliders stop the bolt; fluids are ignored.
            boolean wall = b.level.clip(new ClipContext(b.at, next,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    b.caster.entity())).getType() != HitResult.Type.MISS;

            // An entity in this step's box takes precedence over a wall in the same step.
            if (hit != null) {
                RuneCasting.deliver(b.level, b.caster, b.spell, hit, 1.0f);
                RuneFx.burst(b.level, hit.position().add(0.0, hit.getBbHeight() / 2.0f, 0.0), b.spell);
                it.remove();
            } else if (wall) {
                // blocked by a wall: burst at the end of this step
                RuneFx.burst(b.level, next, b.spell);
                it.remove();
            } else {
                // The bolt advances only when nothing stopped it.
                b.at = next;
            }
        }
    }

    public static void clear() {
        // Pending bolts are dropped without bursting or delivering.
        BOLTS.clear();
    }
}
