package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

/**
 * Geometry of the pedestal jewels' barrier: glowing circular lines riding
 * concentric spheres around the pedestal, each spinning on its own axis.
 * An entity is hit when it comes within {@link #THICKNESS} of a line.
 */
public final class JewelBarrier {

    /** Half-width of a line's hit band, in blocks. */
    public static final double THICKNESS = 0.7;

    /**
     * One circular line on a sphere. {@code axis} is the circle plane's normal,
     * {@code offset} its height along that normal (0 for a great circle),
     * {@code speed} the spin rate and {@code tilt} the starting phase.
     */
    public record Line(double sphere, Vec3 axis, double offset, double speed, double tilt) {
        /** Radius of the circle cut from the sphere at the given offset. */
        public double radius() {
            // Clamped at zero so an offset beyond the sphere gives a zero radius instead of NaN.
            return Math.sqrt(Math.max(0.0, sphere * sphere - offset * offset));
        }
    }

    public record Shape(double radius, List<Line> lines, double damage, double mpPerCut,
                        double mpPerSecond) {
    }

    private JewelBarrier() {
    }

    /** Builds the barrier for a jewel kind and tier; the seed keeps the layout stable per pedestal. */
    public static Shape shape(GemKind kind, int tier, long rollKey) {
        boolean greater = tier >= 2;
        double sphere = greater ? 20.0 : 10.0;
        // For example, a greater iolite or chrysoberyl barrier is 25 blocks and a lesser one 12.5.
        if (kind == GemKind.IOLITE || kind == GemKind.CHRYSOBERYL) sphere *= 1.25;

        // Concentric shells as fractions of the barrier radius, with the number of lines on each.
        double[] shells = greater ? new double[] {1.0, 0.65, 0.4, 0.2} : new double[] {1.0, 0.65, 0.35};
        int[] routes = greater ? new int[] {6, 5, 4, 3} : new int[] {3, 3, 2};

        // Seed is rollKey XOR (ordinal × constant), since * binds before ^. Different kinds on the
        // same pedestal get different layouts, and the first kind (ordinal 0) uses rollKey as is.
        Random rnd = new Random(rollKey ^ kind.ordinal() * 0x9E3779B97F4A7C15L);
        List<Line> lines = new ArrayList<>();
        for (int s = 0; s < shells.length; s++) {
            // Shell radius never drops below 1.6 blocks.
            double r = Math.max(1.6, sphere * shells[s]);
            // Diamond adds one line per shell, and three kinds add one more on the outer shell
            // only. For example, greater diamond has 6 + 1 = 7 lines on its outer shell.
            int count = routes[s] + (kind == GemKind.DIAMOND ? 1 : 0)
                    + (s == 0 && (kind == GemKind.CHRYSOBERYL || kind == GemKind.IOLITE || kind == GemKind.EMERALD) ? 1 : 0);
            // Shell 3 runs at pace 2.8, against 1.0 on the outer shell.
            double pace = 1.0 + s * 0.6; // inner shells drift faster
            for (int k = 0; k < count; k++) {
                // Y is scaled by 0.6, so plane normals lean away from vertical before normalising.
                Vec3 axis = new Vec3(rnd.nextGaussian(), rnd.nextGaussian() * 0.6, rnd.nextGaussian()).normalize();
                // Speed is 0.004–0.014 per tick times pace, with a random sign. Reordering any rnd
                // call reshuffles every layout for existing pedestals.
                lines.add(new Line(r, axis, 0.0, (0.004 + rnd.nextDouble() * 0.010) * pace * (rnd.nextBoolean() ? 1 : -1),
                        rnd.nextDouble() * Math.PI));
            }
            // Greater jewels add four horizontal bands above and below the centre on the two outer shells.
            if (greater && s < 2) {
                for (int k = 0; k < 4; k++) {
                    double dir = k % 2 == 0 ? 1 : -1;
                    // Integer k / 2 gives depths of +0.35r, −0.35r, +0.5r and −0.5r, never zero.
                    double depth = dir * (0.35 + 0.15 * (k / 2)) * r;
                    lines.add(new Line(r, new Vec3(0, 1, 0), depth, dir * 0.006 * pace, rnd.nextDouble() * Math.PI));
                }
            }
        }
        // Upkeep per second scales with the number of lines.
        return new Shape(sphere, lines, greater ? 60 : 25, greater ? 100 : 40,
                lines.size() * (greater ? 1.5 : 0.8));
    }

    /** The line's plane normal at the given time: a spin about Y plus an oscillating rock about X. */
    public static Vec3 normal(Line line, double time) {
        // The exact compare holds because spinning lines are always built with a literal 0.0
        // offset.
        if (line.offset != 0.0) return new Vec3(0, 1, 0); // offset bands stay horizontal
        double a = line.speed * time + line.tilt;
        Vec3 n = line.axis;
        double c = Math.cos(a);
        double s = Math.sin(a);
        // Rotation about Y by angle a.
        Vec3 turned = new Vec3(n.x * c - n.z * s, n.y, n.x * s + n.z * c);
        // Rock of up to ±0.4 rad about X, applied after the spin.
        double rock = Math.sin(time * line.speed * 0.7) * 0.4;
        return new Vec3(turned.x, turned.y * Math.cos(rock) - turned.z * Math.sin(rock),
                turned.y * Math.sin(rock) + turned.z * Math.cos(rock)).normalize();
    }

    /** Distance from a point (relative to the centre) to the line's circle. */
    public static double distance(Line line, Vec3 rel, double time) {
        Vec3 n = normal(line, time);
        // Height of the point above the circle's plane.
        double along = rel.dot(n);
        // Distance of the point from the plane normal through the centre.
        double across = rel.subtract(n.scale(along)).length();
        double r = line.radius();
        // Pythagoras in the plane/normal coordinates. For example, the centre itself is r away
        // from a great circle of radius r.
        return Math.sqrt((along - line.offset) * (along - line.offset) + (across - r) * (across - r));
    }

    public static boolean touches(Shape shape, Vec3 rel, double time) {
        double d = rel.length();
        // Coarse cull. The extra 0.6 matches the shell slack below.
        if (d > shape.radius + THICKNESS + 0.6) return false;
        for (Line line : shape.lines) {
            // The cheap shell-radius test runs first, so the exact distance is computed only near
            // that sphere.
            if (Math.abs(d - line.sphere) <= THICKNESS + 0.6 && distance(line, rel, time) <= THICKNESS) return true;
        }
        return false;
    }
}
