package org.cyvitix.fate_tensura_addon.magus.rune;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/** Rune particle effects: glyphs, beams, element bursts, hail, auras, sparks, and zone marks. */
public final class RuneFx {
    private RuneFx() {}

    /** Glyph colour index for spells carrying primordial marks. */
    public static final int PURPLE = 60;

    /** A floating rune glyph particle at {@code at}. */
    public static void glyph(ServerLevel sl, Vec3 at, int runeOrdinal, Interp.Element element, double power) {
        glyph(sl, at, runeOrdinal, element.ordinal(), power);
    }

    /** As above, with an arbitrary colour index (used for the primordial purple). */
    public static void glyph(ServerLevel sl, Vec3 at, int runeOrdinal, int colorIndex, double power) {
        // With a count of 0, the three offsets go to one particle as its data, unscaled at speed
        // 1: rune ordinal, power and colour index. The +0.5 lets a flooring reader recover the
        // exact integers.
        sl.sendParticles(AllParticles.RUNE_GLYPH.get(), at.x, at.y, at.z, 0, runeOrdinal + 0.5, power, colorIndex + 0.5, 1);
    }

    /** A spell's glyph colour: purple when it carries primordial marks, else its element's colour. */
    public static int colour(RuneSpell s) { return s.inscription.primordial() ? PURPLE : s.element.ordinal(); }

    /** A single carved rune glyph at {@code at} (colour index offset by 100 to mark it as carved). */
    public static void carved(ServerLevel sl, Vec3 at, int runeOrdinal, Interp.Element element, double power) {
        carved(sl, at, runeOrdinal, element.ordinal(), power);
    }

    /** As above, with an arbitrary colour index. */
    public static void carved(ServerLevel sl, Vec3 at, int runeOrdinal, int colorIndex, double power) {
        // The colour is shifted by 100 to flag a carved glyph. Colour 3 is sent as 103.5.
        sl.sendParticles(AllParticles.RUNE_GLYPH.get(), at.x, at.y, at.z, 0, runeOrdinal + 0.5, power, colorIndex + 100.5, 1);
    }

    /** Carve a spell's runes at {@code at}: the core at centre, the inscription in a ring around it. */
    private static void carveAll(ServerLevel sl, Vec3 at, RuneSpell s, double carve, double power) {
        int n = s.length();
        // The ring radius is capped by the carve size. With four runes and carve 5 it is min(3.0,
        // 2.5) = 2.5.
        double orbitR = Math.min(carve * 0.6, 0.7 + 0.45 * n);
        carved(sl, at.add(0, 0.06, 0), s.core.rune.ordinal(), colour(s), power * 1.4);
        // With no inscription runes only the core is carved, and the angle division never runs.
        for (int k = 0; k < n; k++) {
            double ang = (2 * Math.PI * k) / n;
            carved(sl, at.add(Math.cos(ang) * orbitR, 0.05, Math.sin(ang) * orbitR),
                    s.inscription.runes().get(k).rune.ordinal(), colour(s), power);
        }
    }

    /** A soft glow particle tinted to the element's colour. */
    private static FateColoredParticleOptions glow(Interp.Element e, float size) {
        return new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), new Vector3f(e.r, e.g, e.b), size);
    }

    /** Inscribed Tactics: the spell's runes laid out in a row before the caster's eyes. */
    public static void inscribe(ServerLevel sl, LivingEntity caster, RuneSpell s) {
        Vec3 look = caster.getLookAngle();
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product nearly zero. The fixed axis avoids
        // normalizing a zero vector.
        if (right.lengthSqr() < 1.0E-4) right = new Vec3(1, 0, 0);
        right = right.normalize();
        int n = s.length();
        Vec3 base = caster.getEyePosition().add(look.scale(1.2)).add(0, -0.15, 0);
        for (int k = 0; k < n; k++) {
            // The row is centred on the look point. Three runes sit at -0.45, 0 and +0.45.
            Vec3 p = base.add(right.scale((k - (n - 1) / 2.0) * 0.45));
            glyph(sl, p, s.inscription.runes().get(k).rune.ordinal(), colour(s), 0.35);
        }
        sl.playSound(null, caster.getX(), caster.getY(), caster.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    /** A beam: a chain of coloured particles from {@code from} to {@code to}, one every 0.35 blocks. */
    public static void beam(ServerLevel sl, Vec3 from, Vec3 to, Interp.Element element) {
        Vec3 d = to.subtract(from);
        // There is at least one step, so a zero-length beam still draws. A 3.5-block beam has 10
        // steps and 11 particles, both ends included.
        int steps = Math.max(1, (int) (d.length() / 0.35));
        var p = glow(element, 0.7f);
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(d.scale((double) i / steps));
            sl.sendParticles(p, at.x, at.y, at.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /** A burst at a point: the element's effect, a cloud of particles, its glyph and its sound. */
    public static void burst(ServerLevel sl, Vec3 c, RuneSpell s) {
        RuneElements.burst(sl, s, c, s.radius);
        // A burst also marks the ground it hits as magic.
        RuneZones.magicAt(sl, c, Math.max(1.0, s.radius));
        sl.sendParticles(glow(s.element, 1.4f), c.x, c.y, c.z, 30, 0.4 + s.radius * 0.3, 0.4, 0.4 + s.radius * 0.3, 0.05);
        // Thorn bursts add a dark green cloud.
        if (s.element == Interp.Element.THORN) sl.sendParticles(new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), THORN_GREEN, 1.1f), c.x, c.y, c.z, 18, 0.4 + s.radius * 0.3, 0.4, 0.4 + s.radius * 0.3, 0.03);
        glyph(sl, c.add(0, 0.6, 0), s.core.rune.ordinal(), colour(s), 0.7);
        SoundEvent sfx = switch (s.element) {
            case FIRE, SUN -> SoundEvents.BLAZE_SHOOT;
            case ICE, HAIL -> SoundEvents.GLASS_BREAK;
            case THUNDER -> SoundEvents.TRIDENT_THUNDER.value();
            case WIND -> SoundEvents.BREEZE_SHOOT;
            case WATER -> SoundEvents.GENERIC_SPLASH;
            default -> SoundEvents.AMETHYST_BLOCK_BREAK;
        };
        sl.playSound(null, c.x, c.y, c.z, sfx, SoundSource.PLAYERS, 1f, 1f);
    }

    /** Hail over an area: scattered falling pings. */
    public static void hail(ServerLevel sl, Vec3 c, RuneSpell s, double radius) {
        var p = glow(s.element, 0.9f);
        for (int i = 0; i < 40; i++) {
            // The square root spreads points evenly over the disc instead of bunching them at the
            // centre.
            double a = sl.random.nextDouble() * Math.PI * 2, r = Math.sqrt(sl.random.nextDouble()) * radius;
            // A count of 0 turns the offsets into a velocity, so each ping falls straight down at
            // 1.2.
            sl.sendParticles(p, c.x + Math.cos(a) * r, c.y + 5 + sl.random.nextDouble() * 3, c.z + Math.sin(a) * r,
                    0, 0, -1.2, 0, 1);
        }
    }

    /** An element aura about an entity. */
    public static void aura(ServerLevel sl, LivingEntity e, Interp.Element element) {
        sl.sendParticles(glow(element, 1.0f), e.getX(), e.getY(0.5), e.getZ(), 20, 0.4, 0.8, 0.4, 0.02);
    }

    /** A small impact spark for a struck foe / edge discharge. */
    public static void spark(ServerLevel sl, Vec3 at, RuneSpell s) {
        sl.sendParticles(glow(s.element, 0.8f), at.x, at.y, at.z, 6, 0.1, 0.1, 0.1, 0.02);
    }

    /** A zone's carved mark — the core plus its ring of runes — set into the ground, with a resonating sound. */
    public static void zoneMark(ServerLevel sl, Vec3 ground, RuneSpell s, double carve) {
        carveAll(sl, ground, s, carve, 0.55);
        sl.playSound(null, ground.x, ground.y, ground.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1f, 0.8f);
    }

    /** A zone's marker at ground level, plus a rotating ring of motes while active. */
    public static void zone(ServerLevel sl, Vec3 c, RuneSpell s, double radius, boolean ward) {
        // The carved mark — smaller while dormant, full size when active.
        carveAll(sl, c, s, radius, ward ? 0.3 : 0.55);
        // A dormant ward shows only its carved mark, with no ring of motes.
        if (ward) return;
        // There are at least 12 motes. Radius 4 gives 20.
        int pts = Math.max(12, (int) (radius * 5));
        var p = glow(s.element, 0.6f);
        long t = sl.getGameTime();
        for (int i = 0; i < pts; i++) {
            // The ring turns 0.01 rad per tick, about 628 ticks per full turn.
            double a = (2 * Math.PI * i) / pts + t * 0.01;
            sl.sendParticles(p, c.x + Math.cos(a) * radius, c.y + 0.1, c.z + Math.sin(a) * radius,
                    1, 0, 0.05, 0, 0);
        }
    }

    // Colour of the extra Thorn burst cloud.
    private static final Vector3f THORN_GREEN = new Vector3f(0.10f, 0.35f, 0.12f);
}
