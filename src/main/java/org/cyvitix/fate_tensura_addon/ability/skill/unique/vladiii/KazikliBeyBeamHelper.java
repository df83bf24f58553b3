package org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.KazikliBeyBloodBeamEntity;

/**
 * Spawns a fan of blood-thread beams between a caster and a target. Each beam is a
 * slight quadratic bezier arc that bows outward. The arc is approximated with several
 * straight {@link KazikliBeyBloodBeamEntity} segments.
 */
final class KazikliBeyBeamHelper {
    /** Number of segments used to approximate the curved arc. */
    private static final int ARC_SEGMENTS = 8;
    /** How far out the control point bulges, as a fraction of the start-end distance. */
    private static final double BOW_FRACTION = 0.32;

    private KazikliBeyBeamHelper() {
    }

    /**
     * Spawns one curved beam between {@code start} and {@code end}. The {@code hitIndex}
     * and {@code totalHits} select a different bow direction so a multi-hit fan splays.
     */
    static void spawnArc(ServerLevel level, Vec3 start, Vec3 end, int hitIndex, int totalHits, float thickness) {
        Vec3 chord = end.subtract(start);
        double length = chord.length();
        // A chord shorter than 1.0E-4 would make the normalisation below divide by almost zero, so
        // coincident endpoints spawn nothing.
        if (length < 1.0E-4) {
            return;
        }

        Vec3 forward = chord.scale(1.0 / length);
        // Build a stable frame perpendicular to the beam axis.
        Vec3 reference = Math.abs(forward.y) < 0.99 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        // The reference switches to the X axis when the beam is nearly vertical, so the cross
        // product never collapses to zero.
        Vec3 right = forward.cross(reference).normalize();
        Vec3 up = forward.cross(right).normalize();

        // Rotate the bow direction around the forward axis so consecutive beams fan out.
        double spin = (Math.PI * 2.0) * hitIndex / Math.max(1, totalHits);
        // Hits are spread evenly around the beam. With 10 hits the bows sit 36 degrees apart.
        // Math.max keeps a totalHits of 0 from dividing by zero.
        Vec3 bowDirection = right.scale(Math.cos(spin)).add(up.scale(Math.sin(spin)));
        // The control point sits 0.32 × length off the midpoint, but the curve itself peaks at
        // half that. A 10-block beam bows out 1.6 blocks.
        Vec3 control = start.add(end).scale(0.5).add(bowDirection.scale(length * BOW_FRACTION));

        Vec3 previous = start;
        // Starting at t = 1/8 skips the start point, so there are exactly 8 segments and the last
        // one ends on end.
        for (int i = 1; i <= ARC_SEGMENTS; i++) {
            double t = i / (double) ARC_SEGMENTS;
            Vec3 point = quadraticBezier(start, control, end, t);
            KazikliBeyBloodBeamEntity.spawn(level, previous, point, thickness);
            previous = point;
        }
    }

    /**
     * The weights always sum to 1, so t = 0 gives a and t = 1 gives c.
     */
    private static Vec3 quadraticBezier(Vec3 a, Vec3 b, Vec3 c, double t) {
        double oneMinus = 1.0 - t;
        double w0 = oneMinus * oneMinus;
        double w1 = 2.0 * oneMinus * t;
        double w2 = t * t;
        return new Vec3(
                w0 * a.x + w1 * b.x + w2 * c.x,
                w0 * a.y + w1 * b.y + w2 * c.y,
                w0 * a.z + w1 * b.z + w2 * c.z
        );
    }
}
