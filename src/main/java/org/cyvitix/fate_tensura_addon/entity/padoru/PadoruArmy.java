package org.cyvitix.fate_tensura_addon.entity.padoru;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Vendettas declared against a killer. For {@link #DURATION} ticks, while the target is
 * alive and loaded in the vendetta's dimension, an opening wave of Padoru missiles is
 * launched at it, followed by a steady stream; some missiles sing on their way down.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class PadoruArmy {

    /** missiles in the opening wave */
    public static final int WAVE = 20;
    /** ticks after the wave before the stream begins */
    public static final int STREAM_FROM = 60;
    /** ticks between missiles once the stream opens */
    public static final int STREAM_EVERY = 5;
    /** ticks of rise before a stream missile dives at its victim */
    public static final int STREAM_DIVE = 24;
    /** ticks between singing stream missiles */
    public static final int SING_EVERY = 50;

    /** total life of a vendetta, in ticks — 3 minutes */
    public static final int DURATION = 3600;

    private PadoruArmy() {
    }

    /**
     * The record cannot change, so `next` is a one-slot array holding the mutable next-fire tick.
     * It starts at the declare tick, which equals until - DURATION, and that match means the wave
     * has not fired yet.
     */
    private record Vendetta(String dimension, long until, long[] next) {
    }

    private static final Map<UUID, Vendetta> VENDETTAS = new ConcurrentHashMap<>();

    /** Declare a vendetta upon {@code killer}; it lasts {@link #DURATION} ticks or until the target dies. */
    public static void declare(ServerLevel level, LivingEntity killer) {
        long now = level.getGameTime();
        // A second declaration on the same killer replaces the first, which restarts both the wave
        // and the duration.
        VENDETTAS.put(killer.getUUID(),
            new Vendetta(level.dimension().location().toString(), now + DURATION, new long[]{now}));
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // This runs once per server level per tick, and each level advances only the vendettas of
        // its own dimension.
        if (!(event.getLevel() instanceof ServerLevel level) || VENDETTAS.isEmpty()) return;
        String dim = level.dimension().location().toString();
        long now = level.getGameTime();
        Iterator<Map.Entry<UUID, Vendetta>> it = VENDETTAS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Vendetta> e = it.next();
            Vendetta v = e.getValue();
            if (!v.dimension().equals(dim)) continue;
            LivingEntity target = level.getEntity(e.getKey()) instanceof LivingEntity l ? l : null;
            // A vendetta expires once now passes until. A target that is only unloaded keeps its
            // vendetta until then.
            if (now > v.until() || (target != null && !target.isAlive())) {
                it.remove();
                continue;
            }
            if (target == null) continue; // target not loaded in this level; wait
            // Example: declared at tick 1000, until is 4600 and next is 1000. The wave fires on
            // the first tick the target is loaded, then next moves to now + 60, so this test is
            // never true again.
            if (v.next()[0] == v.until() - DURATION && now >= v.next()[0]) {
                wave(level, target);
                v.next()[0] = now + STREAM_FROM;
            } else if (now >= v.next()[0]) {
                // Stream missiles fire 5 ticks apart, so each lands in the next now / 5 value and
                // one in ten sings, about one every 50 ticks.
                one(level, target, 0, STREAM_DIVE, (now / STREAM_EVERY) % 10L == 0L);
                // The next shot is scheduled from now rather than the old next, so ticks missed
                // while the target was unloaded are not fired in a burst.
                v.next()[0] = now + STREAM_EVERY;
            }
        }
    }

    /** the opening wave — {@link #WAVE} missiles from evenly-spread bearings, staggered out */
    private static void wave(ServerLevel level, LivingEntity target) {
        for (int i = 0; i < WAVE; i++) {
            // A bearing of 0 for i = 0 makes one() pick a random bearing. Dives are staggered 3
            // ticks apart, from tick 22 to 79, and missiles 0 and 10 sing.
            one(level, target, Math.PI * 2 * i / WAVE, 22 + i * 3, i == 0 || i == WAVE / 2);
        }
    }

    /**
     * Spawn one missile on the ground at a bearing around the target and set it climbing;
     * it dives at the target from tick {@code diveAt}. A bearing of 0 picks a random one.
     */
    private static void one(ServerLevel level, LivingEntity target, double angle, int diveAt, boolean sing) {
        // Only an exact 0 means random, which is why the first wave missile gets a random bearing.
        double a = angle == 0 ? level.random.nextDouble() * Math.PI * 2 : angle;
        a += level.random.nextDouble() * 0.2;
        // The missile starts 5 to 9 blocks from the target, with up to 0.2 rad of jitter on the
        // bearing.
        double r = 5 + level.random.nextDouble() * 4;
        int x = (int) Math.floor(target.getX() + Math.cos(a) * r);
        int z = (int) Math.floor(target.getZ() + Math.sin(a) * r);
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // ground too far above or below the target: start level with the target instead
        if (Math.abs(ground - target.getY()) > 12) ground = (int) Math.floor(target.getY());
        Vec3 from = new Vec3(x + 0.5, ground, z + 0.5);
        PadoruMissileEntity missile =
            new PadoruMissileEntity(AllEntities.PADORU_MISSILE.get(), level);
        missile.rise(target, from, target.getY() + 10 + level.random.nextDouble() * 5,
            diveAt, sing);
        level.addFreshEntity(missile);
        level.sendParticles(AllParticles.PADORU_SNOW.get(), from.x, from.y + 0.2, from.z,
            8, 0.3, 0.1, 0.3, 0.12);
        level.sendParticles(ParticleTypes.POOF, from.x, from.y + 0.2, from.z, 3, 0.2, 0.1, 0.2, 0.03);
        // No wave dive tick (22 + 3i) equals 24, so this test separates stream missiles from wave
        // missiles.
        if (diveAt == STREAM_DIVE) return; // block-break dust only for the opening wave
        BlockPos below = BlockPos.containing(from.x, from.y - 0.5, from.z);
        level.levelEvent(2001, below,
            Block.getId(level.getBlockState(below)));
    }
}
