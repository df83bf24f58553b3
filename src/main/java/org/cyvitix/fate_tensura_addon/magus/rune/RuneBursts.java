/*
 * Runes that go off after a delay. explosion queues mines and dive launches the caster and queues
 * a dive, and each call to tick advances both queues. iceThorns acts at once. MINES and DIVES are
 * static lists shared by every level, and each entry keeps its own level. Only tick removes
 * entries as they fire or expire, and clear drops everything still pending without firing it.
 */
package org.cyvitix.fate_tensura_addon.magus.rune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Runes that act after a delay: mines and dives. */
public final class RuneBursts {
    private RuneBursts() {
    }

    /**
     * at is the spot where the mine is carved. rune is the index drawn by RuneFx.carved. fuse is
     * the absolute game time at which the mine goes off.
     */
    private record Mine(ServerLevel level, RuneCasting.Caster caster, RuneSpell spell, Vec3 at, int rune, long fuse) {
    }

    /**
     * start is the game time of the launch, and tick measures the dive's age against it.
     */
    private record Dive(ServerLevel level, RuneCasting.Caster caster, RuneSpell spell, Vec3 target, long start) {
    }

    /**
     * Each entry names its own level, so one list serves every dimension, and each mine compares
     * the time of its own level against its fuse.
     */
    private static final List<Mine> MINES = new ArrayList<>();
    private static final List<Dive> DIVES = new ArrayList<>();

    /** Scatters rune mines around the centre; they go off one after another once their fuse runs out. */
    public static void explosion(ServerLevel level, RuneCasting.Caster c, RuneSpell s, Vec3 centre) {
        long now = level.getGameTime();
        // For example, a spell of length 4 gives 24 + 24 = 48 mines.
        int count = 24 + 6 * s.length();
        for (int i = 0; i < count; i++) {
            // The distance from the centre runs from 1 to 10 blocks. Taking the square root of the
            // random draw spreads mines evenly over the disc's area instead of bunching them near
            // the centre.
            double a = level.random.nextDouble() * Math.PI * 2, r = 1 + Math.sqrt(level.random.nextDouble()) * 9;
            double x = centre.x + Math.cos(a) * r, z = centre.z + Math.sin(a) * r;
            // The mine sits on the topmost motion-blocking surface, ignoring leaves, at its
            // column.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
            if (Math.abs(y - centre.y) > 6) y = (int) Math.floor(centre.y); // don't carve a mine into neighbouring floors
            // Fuses start 40 ticks after the cast and are staggered one tick apart, so 48 mines go
            // off from tick 40 to tick 87. The carved rune is picked at random from 0 to 23.
            MINES.add(new Mine(level, c, s, new Vec3(x, y + 0.02, z), level.random.nextInt(24), now + 40 + i));
        }
        level.playSound(null, centre.x, centre.y, centre.z,
                net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.6f);
    }

    /** The caster is launched up and then toward the mark; landing hurts and knocks back whoever is around. */
    public static void dive(ServerLevel level, RuneCasting.Caster c, RuneSpell s, Vec3 target) {
        LivingEntity caster = c.entity();
        // This is the horizontal offset to the mark, with the height dropped.
        Vec3 flat = target.subtract(caster.position()).multiply(1, 0, 1);
        // When the mark is nearly straight above or below (less than 0.01 squared), the flattened
        // look direction is used as the heading instead.
        Vec3 dir = flat.lengthSqr() < 1.0e-4 ? caster.getLookAngle().multiply(1, 0, 1).normalize() : flat.normalize();
        caster.setDeltaMovement(dir.scale(0.6).add(0, 1.3, 0));
        // hurtMarked makes the server push the new velocity to the client.
        caster.hurtMarked = true;
        // Resistance III lasts 60 ticks, the same span as the longest a dive can run in tick.
        caster.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 60, 2, false, false));
        // Recasting replaces any dive this entity already has pending, so tick sees at most one
        // per caster.
        DIVES.removeIf(d -> d.caster.entity() == caster); // one dive per magus
        DIVES.add(new Dive(level, c, s, target, level.getGameTime()));
        level.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                net.minecraft.sounds.SoundEvents.TRIDENT_RIPTIDE_3.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.9f);
    }

    /** Ice thorns around a point: foes nearby are hurt, frozen, held in place and made to bleed. */
    public static void iceThorns(ServerLevel level, RuneCasting.Caster c, RuneSpell s, Vec3 at) {
        // For example, a length of 4 gives a radius of 5.
        double radius = 3 + 0.5 * s.length();
        // This changes the shared spell object, so the damage and the RuneFx.burst below both
        // treat it as ice.
        s.element = Interp.Element.ICE;
        RuneElements.spikes(level, at, radius, 10 + 2 * s.length(), Interp.Element.ICE);
        for (LivingEntity foe : RuneCasting.foes(level, c.entity(), at, radius)) {
            // Each foe takes the spell's full power. The hits after it zero its motion, freeze it,
            // and bind it for 100 + 20 × length ticks.
            RuneCasting.damage(level, c, s, foe, s.power);
            foe.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            // Frozen ticks are pushed to 200 past the freeze threshold. max keeps any longer
            // freeze that is already running.
            foe.setTicksFrozen(Math.max(foe.getTicksFrozen(), foe.getTicksRequiredToFreeze() + 200));
            foe.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 100 + 20 * s.length(), 6, false, false));
            foe.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.SHADOW_BOUND, 100 + 20 * s.length(), 0, false, false));
            // The caster is given as the source of the bleed effect.
            foe.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.BLEED, 100, 0), c.entity());
        }
        RuneFx.burst(level, at, s);
        level.playSound(null, at.x, at.y, at.z,
                net.minecraft.sounds.SoundEvents.GLASS_BREAK,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.4f, 0.6f);
    }

    /**
     * Mines are processed before dives. Each list is walked with its iterator so that entries can
     * be removed while walking it.
     */
    public static void tick(MinecraftServer server) {
        // --- mines ---
        Iterator<Mine> it = MINES.iterator();
        while (it.hasNext()) {
            Mine m = it.next();
            long now = m.level.getGameTime();
            // While the fuse is burning, the rune is redrawn in fire on every game tick divisible
            // by 10.
            if (now < m.fuse) {
                if (now % 10 == 0) RuneFx.carved(m.level, m.at, m.rune, Interp.Element.FIRE, 0.45);
                continue;
            }
            // The mine is removed before the caster is checked, so a mine whose caster has died is
            // dropped without going off.
            it.remove();
            if (!m.caster.entity().isAlive()) continue;
            org.joml.Vector3f glow = new org.joml.Vector3f(1f, 0.55f, 0.15f);
            m.level.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                            org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW_SOFT.get(), glow, 2.0f),
                    m.at.x, m.at.y + 0.5, m.at.z, 12, 0.5, 0.5, 0.5, 0.08);
            m.level.playSound(null, m.at.x, m.at.y, m.at.z,
                    net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.2f + m.level.random.nextFloat() * 0.3f);
            // Foes within 2.5 blocks each take 35% of the spell's power.
            for (LivingEntity foe : RuneCasting.foes(m.level, m.caster.entity(), m.at, 2.5)) {
                RuneCasting.damage(m.level, m.caster, m.spell, foe, m.spell.power * 0.35f);
                Vec3 away = foe.position().subtract(m.at).multiply(1, 0, 1);
                // knockback pushes opposite to the vector it is given, so negating away sends the
                // foe outward from the mine. A foe standing almost exactly on the mine gets no
                // push.
                if (away.lengthSqr() > 1.0e-4) foe.knockback(0.6, -away.x, -away.z);
            }
        }
        // --- dives ---
        Iterator<Dive> dit = DIVES.iterator();
        while (dit.hasNext()) {
            Dive d = dit.next();
            LivingEntity e = d.caster.entity();
            // t counts ticks since the launch.
            long t = d.level.getGameTime() - d.start;
            // A dive that has not landed within 60 ticks, or whose caster has died, is dropped
            // without an impact.
            if (!e.isAlive() || t > 60) { dit.remove(); continue; }
            // The first 8 ticks are the free climb. After that, while airborne, the caster is
            // steered toward the mark at speed 0.8 + 0.06t, capped at 2.2: at t = 8 that is 1.28,
            // and from t = 24 on it is 2.2.
            if (t >= 8 && !e.onGround()) {
                Vec3 to = d.target.subtract(e.position());
                e.setDeltaMovement(to.normalize().scale(Math.min(2.2, 0.8 + t * 0.06)));
                e.hurtMarked = true;
                d.level.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                                org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW_SOFT.get(),
                                new org.joml.Vector3f(1f, 0.6f, 0.2f), 1.0f),
                        e.getX(), e.getY(), e.getZ(), 4, 0.15, 0.2, 0.15, 0.01);
            }
            // Fall distance is cleared on every tick of the dive, so the caster takes no fall
            // damage on landing.
            e.resetFallDistance();
            // Landing only counts from tick 10, so touching the ground just after takeoff doesn't
            // set it off. Hitting a wall counts as a landing.
            if (t >= 10 && (e.onGround() || e.horizontalCollision)) {
                dit.remove();
                impact(d, e);
            }
        }
    }

    /**
     * The impact centres on where the caster actually is, not on the mark. It reaches 3 + 0.5 ×
     * length blocks, deals double power, and knocks foes back harder (1.4) than a mine does.
     */
    private static void impact(Dive d, LivingEntity e) {
        double radius = 3 + 0.5 * d.spell.length();
        RuneSpell s = d.spell;
        for (LivingEntity foe : RuneCasting.foes(d.level, e, e.position(), radius)) {
            RuneCasting.damage(d.level, d.caster, s, foe, s.power * 2.0f);
            Vec3 away = foe.position().subtract(e.position()).multiply(1, 0, 1);
            if (away.lengthSqr() > 1.0e-4) foe.knockback(1.4, -away.x, -away.z);
        }
        d.level.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                        org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW_SOFT.get(),
                        new org.joml.Vector3f(1f, 0.55f, 0.15f), 2.0f),
                e.getX(), e.getY() + 0.3, e.getZ(), 50, radius * 0.4, 0.3, radius * 0.4, 0.1);
        // Eihwaz under their feet: the crater wears the rune
        RuneFx.carved(d.level, e.position().add(0, 0.05, 0), Rune.EIHWAZ.ordinal(),
                Interp.Element.FIRE, 1.4);
        d.level.playSound(null, e.getX(), e.getY(), e.getZ(),
                net.minecraft.sounds.SoundEvents.MACE_SMASH_GROUND_HEAVY,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 0.9f);
        // Debris particles of the block under the caster's feet are spawned only when that block
        // isn't air.
        net.minecraft.core.BlockPos below = e.blockPosition().below();
        if (!d.level.getBlockState(below).isAir()) {
            d.level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                            net.minecraft.core.particles.ParticleTypes.BLOCK, d.level.getBlockState(below)),
                    e.getX(), e.getY() + 0.1, e.getZ(), 40, radius * 0.4, 0.1, radius * 0.4, 0.2);
        }
    }

    /**
     * Pending mines and dives are discarded, not fired.
     */
    public static void clear() {
        MINES.clear();
        DIVES.clear();
    }
}
