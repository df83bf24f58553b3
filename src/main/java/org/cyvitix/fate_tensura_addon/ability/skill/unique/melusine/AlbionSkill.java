/*
 * Runs a three-stage dragon breath for a player. A press stores a Run in RUNS under the player's
 * UUID. Each later call to tick measures game time from the start of the current phase and moves
 * the run forward from SOAR to CHARGE to BREATH, and only forward. When the beam arrives,
 * sterilise damages foes, marks dead-land chunks and queues two kinds of follow-up work in the
 * static lists BLASTS and BOILING. serverTick drains those lists, and finish removes the run and
 * resets the player's form and flight speed.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.melusine;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.melusine.MelusineDragon;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.territory.DeadLands;
import org.joml.Vector3f;

/**
 * Hollow Heart, Albion. The user must be in dragon form; the skill runs in three phases:
 * <ul>
 *   <li><b>Soar</b>: the dragon form is forced and flight is granted; pressing again (or running out of time)
 *   starts the charge.</li>
 *   <li><b>Charge</b>: particles are drawn inward to the mouth until the breath fires.</li>
 *   <li><b>Breath</b>: a beam extends from the mouth to a ray-cast target; on arrival it damages foes, marks the
 *   surrounding chunks as dead lands, boils away plants and water, and spawns the impact effects.</li>
 * </ul>
 */
public class AlbionSkill extends EmiyaSkill {
    /**
     * Energy amount passed to EnergyHelper.isOutOfEnergy when a run starts; players with
     * instabuild (creative) skip the check entirely.
     */
    public static final double COST = 600000.0;
    /**
     * RANGE caps the length of the target ray cast. RADIUS is reused as the damage radius, the
     * final wave radius, the chunk search radius and the boil radius, so changing it changes all
     * four.
     */
    public static final double RANGE = 160.0, RADIUS = 48.0;
    /**
     * Phase lengths in ticks, compared against the age measured since the phase began; COOLDOWN is
     * halved for mastered users, so 900 becomes 450.
     */
    public static final int SOAR = 200, CHARGE = 40, BREATH = 50, COOLDOWN = 900;
    /**
     * Blast timeline in ticks: the wave is drawn for ages 0 through 36 and the pillar for ages 6
     * through 95.
     */
    public static final int WAVE = 36, PILLAR_AT = 6, PILLAR = 90;

    /**
     * Picked once when the run starts and stored in Run.damage, then scaled by distance falloff in
     * sterilise.
     */
    public static final float DAMAGE = 3000.0F, DAMAGE_MASTERED = 4500.0F;
    /**
     * SOAR_SPEED is the flight speed during a run, and finish sets it to 0.08. MOUTH is how many
     * blocks ahead of the eyes, along the look direction, the beam starts.
     */
    public static final float SOAR_SPEED = 0.2F, MOUTH = 4.5F;
    /** Blocks per tick the breath travels. */
    public static final float TRAVEL_SPEED = 40.0F;

    /**
     * RGB colour vectors handed to FateColoredParticleOptions.
     */
    public static final Vector3f VIOLET = new Vector3f(0.50F, 0.48F, 1.00F);
    public static final Vector3f WHITE = new Vector3f(0.95F, 0.95F, 1.00F);
    public static final Vector3f FIRE = new Vector3f(1.00F, 0.45F, 0.12F);
    public static final Vector3f GOLD = new Vector3f(1.00F, 0.82F, 0.45F);

    /**
     * Phases only advance in declaration order; nothing moves a run back to an earlier phase.
     */
    private enum Phase {SOAR, CHARGE, BREATH}

    /**
     * Mutable per-player run state. since is reset at each phase change so that age restarts at
     * zero, target and travel are set when BREATH begins, and landed makes the impact fire only
     * once.
     */
    private static final class Run {
        Phase phase = Phase.SOAR;
        long since;
        Vec3 target;
        int travel = 1;
        boolean landed;
        final float damage;

        Run(long since, float damage) {
            this.since = since;
            this.damage = damage;
        }
    }

    /**
     * Presence of a key means a run is active; active, rooted, onPressed, tick and finish all
     * consult this map.
     */
    private static final Map<UUID, Run> RUNS = new ConcurrentHashMap<>();

    /** Active impacts ticking out their sequence. */
    private static final List<Blast> BLASTS = new ArrayList<>();
    /** Pending evaporations, worked through up to 500 columns per server tick. */
    private static final List<Evaporation> BOILING = new ArrayList<>();

    /** One impact: a flash, an expanding ring wave, then a rising pillar of light. */
    private static final class Blast {
        final ServerLevel level;
        final Vec3 t;
        /**
         * Number of tick calls made so far; tick uses the value before incrementing it.
         */
        int age;

        Blast(ServerLevel level, Vec3 t) {
            this.level = level;
            this.t = t;
        }

        /**
         * Trace: at age 0 the flash and the first wave frame play, the wave runs through age 36,
         * and the pillar step p runs 0 to 89 for ages 6 to 95. At age 96 the method returns false
         * and serverTick drops the blast, so there are 97 calls in all.
         */
        boolean tick() {
            int a = age++;
            if (a == 0) this.impact();
            if (a <= WAVE) this.wave(a);
            int p = a - PILLAR_AT;
            if (p >= 0 && p < PILLAR) this.pillar(p);
            return a < PILLAR_AT + PILLAR;
        }

        private void impact() {
            // Central white flash with gold and violet bursts around it.
            Vec3 c = this.t.add(0.0, 1.0, 0.0);
            // count 25 with spread 3.0 and speed 0 scatters stationary soft glows over a cube
            // around the point, because send applies spread to all three axes.
            send(this.level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WHITE, 9.0F), c, 25, 3.0D, 0.0D);
            send(this.level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), GOLD, 2.5F), c, 200, 2.0D, 1.2D);
            send(this.level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), VIOLET, 2.5F), c, 150, 2.0D, 0.9D);
            // Layered explosion and thunder sounds.
            boom(this.level, this.t, SoundEvents.GENERIC_EXPLODE.value(), 10.0F, 0.5F);
            boom(this.level, this.t, SoundEvents.LIGHTNING_BOLT_THUNDER, 10.0F, 0.6F);
            boom(this.level, this.t, SoundEvents.LIGHTNING_BOLT_IMPACT, 10.0F, 0.5F);
            boom(this.level, this.t, SoundEvents.WITHER_BREAK_BLOCK, 8.0F, 0.5F);
        }

        private void wave(int a) {
            // A ring front rolling outward, easing out as it reaches RADIUS.
            double f = (double) a / WAVE;
            // Ease-out curve r = RADIUS * (1 - (1 - f)²). At a = 18, f = 0.5 and r = 48 * 0.75 =
            // 36, so the ring covers most of its distance early.
            double r = RADIUS * (1.0 - (1.0 - f) * (1.0 - f));
            // Point count grows with circumference: r = 36 gives 32 + 79 = 111 points, and the
            // full radius of 48 gives 137.
            int n = 32 + (int) (r * 2.2);
            for (int k = 0; k < n; k++) {
                // Adding a random fraction to k places each point at a random angle inside its own
                // slot, so the ring never looks evenly spaced.
                double ang = Math.PI * 2.0 * (k + this.level.random.nextDouble()) / n;
                double cx = Math.cos(ang), cz = Math.sin(ang);
                double x = this.t.x + cx * r, z = this.t.z + cz * r;
                double y = this.ground(x, z);
                // Two of every three points are fire or gold, the rest white.
                boolean front = k % 3 != 0;
                // For example k = 1 gives GOLD, k = 2 gives FIRE and k = 3 gives WHITE.
                var col = front ? (k % 2 == 0 ? FIRE : GOLD) : WHITE;
                // With count 0, vanilla particle sending treats the offsets as a direction and
                // speed as its scale, so each point drifts outward along (cx, 0.35, cz).
                send(this.level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), col, front ? 4.5F : 3.0F),
                        new Vec3(x, y + 0.8 + this.level.random.nextDouble() * 2.5, z), 0, cx, 0.35, cz, 0.45);
            }
            // Sparks rising behind the front.
            for (int k = 0; k < 24.0 * (1.0 - f) + 6.0; k++) {
                // Spark count falls from 30 at f = 0 to 6 at f = 1. The square root of the random
                // value spreads points evenly over the disc's area instead of bunching them at the
                // centre.
                double ang = this.level.random.nextDouble() * Math.PI * 2.0, d = Math.sqrt(this.level.random.nextDouble()) * r;
                double x = this.t.x + Math.cos(ang) * d, z = this.t.z + Math.sin(ang) * d;
                send(this.level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                        this.level.random.nextBoolean() ? FIRE : GOLD, 2.2F),
                        new Vec3(x, this.ground(x, z) + 0.5, z), 0, 0.0D, 1.0D, 0.0D, 0.35 + this.level.random.nextDouble() * 0.3);
            }
            // Fires at a = 3, 9, 15, 21, 27 and 33, and the pitch rises as the wave spreads.
            if (a % 6 == 3) {
                boom(this.level, this.t, SoundEvents.GENERIC_EXPLODE.value(), 7.0F, 0.35F + (float) f * 0.30F);
            }
        }

        private void pillar(int p) {
            // A column of white light rising from the impact, with violet strands spiralling around it.
            if (p == 0) {
                boom(this.level, this.t, SoundEvents.BEACON_ACTIVATE, 10.0F, 0.5F);
                boom(this.level, this.t, SoundEvents.LIGHTNING_BOLT_THUNDER, 10.0F, 0.4F);
            }
            if (p % 20 == 10) {
                boom(this.level, this.t, SoundEvents.BEACON_AMBIENT, 8.0F, 0.5F);
            }
            // Width grows over the first ticks and fades out over the last 20.
            double grow = Math.min(1.0, p / 8.0);
            // The fade starts only once p is above 70: p = 80 gives (90 - 80) / 20 = 0.5, and p =
            // 89 gives 0.05.
            double fade = p > PILLAR - 20 ? (PILLAR - p) / 20.0 : 1.0;
            // The 0.5 floor keeps a thin column at the ends. For example p = 4 gives grow 0.5,
            // fade 1 and width 3.5, and p = 89 gives about 0.8.
            double width = 6.0 * grow * fade + 0.5;
            // Rises 30 blocks per tick and reaches the 200-block cap at p = 7, so the loop below
            // draws at most 80 layers 2.5 blocks apart.
            double height = Math.min(200.0, p * 30.0);
            double base = this.t.y;
            for (double y = 0.0; y < height; y += 2.5) {
                var c = new Vec3(this.t.x, base + y, this.t.z);
                // Core: white light.
                send(this.level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WHITE, (float) (width * 1.1)),
                        c, 1, width * 0.15, 0.0D);
                // Lattice of violet strands winding around the core.
                double a = p * 0.35 + y * 0.12;
                // Three strands 120 degrees apart. Because the shared angle advances with both p
                // and y, the strands form a spiral that turns over time.
                for (int k = 0; k < 3; k++) {
                    double b = a + k * Math.PI * 2.0 / 3.0;
                    double sx = Math.cos(b) * width, sz = Math.sin(b) * width;
                    send(this.level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), VIOLET, (float) (width * 0.6)),
                            c.add(sx, 0.0, sz), 0, 0.0D, 1.0D, 0.0D, 0.4);
                }
            }
            // A ground ring expanding outward during the first 30 ticks.
            if (p < 30 && p % 2 == 0) {
                // The ring is drawn on even p below 30, and its radius grows 1.2 blocks per step,
                // reaching 4 + 28 * 1.2 = 37.6 at p = 28.
                double r = 4.0 + p * 1.2;
                for (int k = 0; k < 48; k++) {
                    double b = Math.PI * 2.0 * k / 48.0;
                    double x = this.t.x + Math.cos(b) * r, z = this.t.z + Math.sin(b) * r;
                    send(this.level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), k % 2 == 0 ? WHITE : VIOLET, 3.0F),
                            new Vec3(x, this.ground(x, z) + 0.5, z), 1, 0.2, 0.0D);
                }
            }
        }

        /** Surface height at a point, falling back to the impact height if unloaded or more than 24 blocks off. */
        private double ground(double x, double z) {
            // Math.floor before the cast maps negative coordinates to the correct block, and
            // shifting by 4 turns a block coordinate into a chunk coordinate.
            int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
            // Checking hasChunk first keeps the particle code from reading heights in unloaded
            // chunks.
            if (!this.level.hasChunk(bx >> 4, bz >> 4)) return this.t.y;
            double y = this.level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
            // Falling back to the impact height stops ring particles jumping to a distant cliff
            // top or canyon floor.
            return Math.abs(y - this.t.y) > 24.0 ? this.t.y : y;
        }
    }

    /**
     * Each queued column is {x, z, squared distance from the centre}; the third value exists only
     * for sorting.
     */
    private record Evaporation(ServerLevel level, ArrayDeque<long[]> columns) {
    }

    /**
     * Sends the normal positional sound, then adds a non-positional copy for players between
     * volume * 16 blocks and 400 blocks away, past the vanilla attenuation distance. Their volume
     * falls linearly, for example to 1.2 - 200 / 400 = 0.7 at 200 blocks.
     */
    private static void boom(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
        for (ServerPlayer viewer : level.players()) {
            double d = Math.sqrt(viewer.distanceToSqr(at));
            if (d > volume * 16.0F && d < 400.0) {
                viewer.playNotifySound(sound, SoundSource.PLAYERS, (float) (1.2 - d / 400.0), pitch);
            }
        }
    }

    public AlbionSkill() {
        // Registers under the id "hollow_heart_albion" as a unique skill.
        super("hollow_heart_albion", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Returning false leaves onPressed as the only way to drive the skill.
        return false;
    }

    /** Whether a run is in progress for the entity. */
    public static boolean active(LivingEntity entity) {
        // True from a successful press until finish removes the entry.
        return RUNS.containsKey(entity.getUUID());
    }

    /** Whether the entity's run has left the soar phase. */
    public static boolean rooted(LivingEntity entity) {
        // True during CHARGE and BREATH, false while soaring or with no run.
        Run run = RUNS.get(entity.getUUID());
        return run != null && run.phase != Phase.SOAR;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only server-side players act; any other entity returns immediately.
        ServerLevel level;
        if (!(entity instanceof ServerPlayer player)) return;
        level = player.serverLevel();
        // Pressing again while soaring starts the charge early.
        Run run = RUNS.get(player.getUUID());
        // A press during an existing run never reaches the cooldown or energy checks. It starts
        // the charge only from SOAR and is ignored in CHARGE and BREATH.
        if (run != null) {
            if (run.phase == Phase.SOAR) this.charge(player, run, level);
            return;
        }
        // The cooldown is checked only before a new run, and it is set below as the run starts, so
        // it counts down while the run is still going.
        if (instance.onCoolDown(mode)) return;
        if (!MelusineDragon.dragon(player)) {
            message(player, "fate_tensura_addon.albion.not_dragon", ChatFormatting.GRAY);
            return;
        }
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0.0, COST)) return;

        // The start time and the damage value are fixed here, so mastery gained during the run
        // does not change its damage.
        RUNS.put(player.getUUID(), new Run(level.getGameTime(), instance.isMastered(player) ? DAMAGE_MASTERED : DAMAGE));
        // Form 3 is set for the run, and finish sets form 2.
        MelusineDragon.setForm(player, 3, true);
        // Flight is granted for the run.
        player.getAbilities().mayfly = true;
        // Flight is granted alongside mayfly, and onUpdateAbilities sends the changed abilities to
        // the client.
        player.getAbilities().flying = true;
        player.getAbilities().setFlyingSpeed(SOAR_SPEED);
        player.onUpdateAbilities();
        // Adds an upward kick of 1.2. Setting hurtMarked makes the server send the new velocity to
        // the client, which would otherwise ignore the change.
        player.setDeltaMovement(player.getDeltaMovement().add(0.0, 1.2, 0.0));
        player.hurtMarked = true;

        Vec3 c = player.position().add(0.0, 1.0, 0.0);
        send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), VIOLET, 2.0F), c, 60, 2.5D, 0.4D);
        send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WHITE, 3.0F), c, 12, 1.5D, 0.05D);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 4.0F, 0.7F);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 3.0F, 0.6F);
        message(player, "fate_tensura_addon.albion.soar", ChatFormatting.LIGHT_PURPLE);
        // The cooldown starts with the run; mastery halves it and the mastery point is added on
        // every successful start.
        instance.setCoolDown(instance.isMastered(player) ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    private static void charge(ServerPlayer player, Run run, ServerLevel level) {
        // Reached from a second press or from the SOAR timeout; resetting since makes the charge
        // age start at zero.
        run.phase = Phase.CHARGE;
        run.since = level.getGameTime();
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 4.0F, 0.5F);
        message(player, "fate_tensura_addon.albion.charge", ChatFormatting.LIGHT_PURPLE);
    }

    private static Vec3 mouth(ServerPlayer player) {
        // Recomputed on every call, so the charge glow and the beam start follow the player's head
        // as it turns.
        return player.getEyePosition().add(player.getLookAngle().scale(MOUTH));
    }

    public static void tick(ServerPlayer player) {
        Run run = RUNS.get(player.getUUID());
        // Players without a run return at once, so this is cheap to call for every player.
        if (run == null) return;
        ServerLevel level = player.serverLevel();
        // A dead player's run is ended straight away, before any phase logic runs.
        if (!player.isAlive()) {
            finish(player);
            return;
        }
        long age = level.getGameTime() - run.since;
        // Resetting fall distance every tick means landing after the run causes no fall damage
        // from the soar.
        player.fallDistance = 0.0F;
        // If the player stops flying mid-run, flying is switched back on and the client is
        // updated.
        if (!player.getAbilities().flying) {
            player.getAbilities().flying = true;
            player.onUpdateAbilities();
        }

        switch (run.phase) {
            case SOAR -> {
                // A wing flap every 10 ticks of the soar.
                if (age % 10L == 0L) {
                    level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 2.0F, 0.8F);
                }
                // Once 200 ticks pass without a second press, the charge starts on its own.
                if (age >= SOAR) charge(player, run, level);
            }
            case CHARGE -> {
                Vec3 m = mouth(player);
                // Energy drawn inward: motes moving to the mouth from a widening shell around it.
                for (int k = 0; k < 4; k++) {
                    // a is the azimuth and b the elevation in [-π/2, π/2], which together give a
                    // random unit direction d.
                    double a = player.getRandom().nextDouble() * Math.PI * 2.0, b = (player.getRandom().nextDouble() - 0.5) * Math.PI;
                    // The shell widens over the charge, from 3 blocks at age 0 to 4.95 at age 39.
                    double r = 3.0 + age * 0.05;
                    Vec3 d = new Vec3(Math.cos(a) * Math.cos(b), Math.sin(b), Math.sin(a) * Math.cos(b));
                    Vec3 from = m.add(d.scale(r));
                    // Count 0 with velocity -d sends each mote from the shell straight toward the
                    // mouth.
                    send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), (k % 2 == 0 ? VIOLET : WHITE), 1.0F),
                            from, 0, -d.x, -d.y, -d.z, 0.25);
                }
                // Glow at the mouth, growing over the charge and joined by white near its end.
                send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), VIOLET, 1.0F + age / 15.0F), m, 1, 0.1, 0.0D);
                // White joins at age 32 and grows 0.4 per tick, reaching a size of 2 + 7 * 0.4 =
                // 4.8 at age 39.
                if (age >= CHARGE - 8) send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WHITE, 2.0F + (age - CHARGE + 8) * 0.4F), m, 2, 0.2, 0.0D);
                // At age 40 the phase switches to BREATH on this same tick, and since is reset so
                // the breath age starts at 0.
                if (age >= CHARGE) {
                    run.phase = Phase.BREATH;
                    run.since = level.getGameTime();
                    // The target is a ray cast from the eyes, up to RANGE blocks.
                    BlockHitResult hit = level.clip(new ClipContext(player.getEyePosition(),
                            player.getEyePosition().add(player.getLookAngle().scale(RANGE)),
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
                    // When the ray hits nothing, the vanilla clip result is a miss located at the
                    // ray's end point, so the target is always set, up to RANGE blocks away.
                    run.target = hit.getLocation();
                    // Travel time in ticks is the mouth-to-target distance over 40 blocks per
                    // tick, rounded up with a minimum of 1. For example 100 blocks gives ceil(2.5)
                    // = 3.
                    run.travel = Math.max(1, (int) Math.ceil(run.target.distanceTo(m) / TRAVEL_SPEED));
                    send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WHITE, 6.0F), m, 6, 0.5D, 0.0D);
                    level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.PLAYERS, 6.0F, 0.5F);
                    level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 6.0F, 0.5F);
                    // The first beam frame is drawn on the transition tick with age 0, and the
                    // next tick's BREATH case continues with age 1, so no frame is drawn twice.
                    breath(level, player, run, 0L);
                }
            }
            case BREATH -> {
                breath(level, player, run, age);
                // Frames are drawn for ages 0 through 50, and the run ends right after the frame
                // at age 50.
                if (age >= BREATH) finish(player);
            }
        }
    }

    private static void breath(ServerLevel level, ServerPlayer player, Run run, long age) {
        // The mouth moves with the player while the target stays fixed, so the beam swings from
        // the head to a fixed point.
        Vec3 m = mouth(player), t = run.target;
        Vec3 d = t.subtract(m);
        // The 0.1 floor keeps the divisions by len below from dividing by zero when the mouth sits
        // on the target.
        double len = Math.max(0.1, d.length());
        // The head advances one travel step per tick. With travel 3, ages 0, 1 and 2 reach 1/3,
        // 2/3 and all of the length, and it stays full after that.
        double head = len * Math.min(1.0, (age + 1L) / (double) run.travel);
        // The last 10 ticks shrink the beam to nothing: age 45 gives 0.5 and age 50 gives 0.
        float fade = age > BREATH - 10 ? (BREATH - age) / 10.0F : 1.0F;
        double spin = age * 0.6;
        // The beam extends from the mouth toward the target, with violet casings spiralling around it.
        for (double s = 0.0; s < head; s += 1.6) {
            // Samples are taken every 1.6 blocks from the mouth up to the current head.
            Vec3 p = m.add(d.scale(s / len));
            send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), VIOLET, 3.2F * fade), p, 1, 0.15, 0.0D);
            // Every third sample, for example s = 0, 4.8 and 9.6, adds a white core and one spiral
            // mote.
            if ((int) (s / 1.6) % 3 == 0) {
                send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WHITE, 1.8F * fade), p, 1, 0.05, 0.0D);
                // The casing spinning around the beam.
                Vec3 side = d.cross(new Vec3(0.0, 1.0, 0.0));
                // side is perpendicular to the beam and the world's up axis. For a nearly vertical
                // beam the cross product vanishes, so the x axis is used instead.
                if (side.lengthSqr() < 1.0E-4) side = new Vec3(1.0, 0.0, 0.0);
                side = side.normalize();
                // up is perpendicular to both the beam and side, so side and up span the plane
                // around the beam that the casing circles in.
                Vec3 up = side.cross(d).normalize();
                double a = spin + s * 0.25;
                // The casing orbits at 1.4 blocks times the fade, its angle turning with time and
                // with distance along the beam.
                Vec3 o = side.scale(Math.cos(a) * 1.4 * fade).add(up.scale(Math.sin(a) * 1.4 * fade));
                send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), VIOLET, 1.2F), p.add(o), 1, 0.0D, 0.0D);
            }
        }
        // Bright head until the beam reaches the target.
        if (age < run.travel) {
            // The bright head is shown only while it is still moving, that is while age is below
            // travel.
            send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WHITE, 5.0F),
                    m.add(d.scale(head / len)), 3, 0.6D, 0.0D);
        }
        // Periodic hum while the beam lasts.
        if (age % 8L == 0L && age < BREATH - 10) {
            // Hums at ages 0, 8, 16, 24 and 32, then stops for the fade.
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 5.0F, 0.5F);
        }
        // Arrival: the blast detonates and sterilisation takes the field.
        if (!run.landed && age >= run.travel - 1) {
            // Lands on the tick the head reaches the target, when age + 1 equals travel. landed
            // stops sterilise and the blast from repeating on later ticks.
            run.landed = true;
            sterilise(level, player, run);
            synchronized (BLASTS) {
                // BLASTS is a plain list that serverTick also walks, so both sides synchronize on
                // it.
                BLASTS.add(new Blast(level, t));
            }
        }
    }

    private static void sterilise(ServerLevel level, ServerPlayer player, Run run) {
        Vec3 t = run.target;
        // Damage is attributed to the player as light-elemental ability damage from slot 0 of this
        // noble phantasm.
        DamageSource source = TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.LIGHT_ELEMENTAL, player,
                new AbilitySlot(NoblePhantasmFateSkill.HOLLOW_HEART_ALBION.get(), 0));
        // Foes within RADIUS take damage falling off linearly to half at the edge, and are set on fire.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(t, t).inflate(RADIUS, 24.0, RADIUS),
                e -> e != player && AgeOfBabylonSkill.foe(player, e) && e.distanceToSqr(t) < RADIUS * RADIUS)) {
            // Linear falloff from the target: distance 0 gives 1.0, 24 blocks gives 0.75 and the
            // edge approaches 0.5. So 3000 damage becomes 2250 at 24 blocks.
            float falloff = (float) (1.0 - 0.5 * Math.sqrt(e.distanceToSqr(t)) / RADIUS);
            // Clearing invulnerableTime first stops a recent hit's immunity from absorbing this
            // damage.
            e.invulnerableTime = 0;
            e.hurt(source, run.damage * falloff);
            e.igniteForSeconds(8.0F);
        }
        // Mark chunks whose centre lies within 52 blocks of the impact as dead lands.
        DeadLands lands = DeadLands.get(level);
        ChunkPos centre = new ChunkPos(BlockPos.containing(t));
        // ceil(48 / 16) = 3, so a 7 by 7 square of chunks is tested around the target's chunk.
        int cr = (int) Math.ceil(RADIUS / 16);
        for (int dx = -cr; dx <= cr; dx++) {
            for (int dz = -cr; dz <= cr; dz++) {
                ChunkPos c = new ChunkPos(centre.x + dx, centre.z + dz);
                double ox = c.getMiddleBlockX() - t.x, oz = c.getMiddleBlockZ() - t.z;
                // 2704 is 52 squared. The test uses each chunk's middle block, so corner chunks of
                // the square are skipped when their middles lie beyond that distance.
                if (ox * ox + oz * oz <= 2704.0) lands.kill(level, c);
            }
        }
        // The boil, processed column by column from the centre outward; only with mobGriefing enabled.
        if (level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            ArrayDeque<long[]> columns = new ArrayDeque<>();
            int r = (int) RADIUS;
            List<long[]> all = new ArrayList<>();
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    // The (long) casts truncate the target's fractional position. The third slot
                    // holds the squared offset, so there are roughly 7,200 columns for r = 48.
                    if (x * x + z * z <= r * r) all.add(new long[]{(long) t.x + x, (long) t.z + z, x * x + z * z});
                }
            }
            // Sorting by squared distance boils columns from the centre outward. Equal distances
            // keep the x-then-z loop order, because List.sort is stable.
            all.sort((a, b) -> Long.compare(a[2], b[2]));
            columns.addAll(all);
            synchronized (BOILING) {
                // A queue of about 7,200 columns takes roughly 15 server ticks at 500 columns per
                // tick.
                BOILING.add(new Evaporation(level, columns));
            }
        }
    }

    /** Ticks active blasts and works through pending evaporations; called once per server tick. */
    public static void serverTick() {
        synchronized (BLASTS) {
            // removeIf calls tick on every blast and drops those that return false, so each
            // blast's effects advance exactly once per call here.
            BLASTS.removeIf(b -> !b.tick());
        }
        synchronized (BOILING) {
            Iterator<Evaporation> it = BOILING.iterator();
            while (it.hasNext()) {
                Evaporation e = it.next();
                // The 500-column budget applies to each queued evaporation separately, so several
                // overlapping impacts progress together.
                for (int n = 0; n < 500 && !e.columns.isEmpty(); n++) {
                    long[] c = e.columns.poll();
                    int x = (int) c[0], z = (int) c[1];
                    // A column in an unloaded chunk has already been polled, so it is dropped
                    // rather than retried, and it still counts toward the budget.
                    if (!e.level.hasChunk(x >> 4, z >> 4)) continue;
                    // The WORLD_SURFACE height is the first free block above the column, so
                    // subtracting 1 starts at the topmost non-air block.
                    int top = e.level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                    // Water is drained at most 12 blocks below the first water block found in the column.
                    int waterFloor = Integer.MIN_VALUE;
                    // At most 48 blocks are scanned, and the scan stops before reaching the
                    // world's minimum build height.
                    for (int y = top; y > top - 48 && y > e.level.getMinBuildHeight(); y--) {
                        BlockPos p = new BlockPos(x, y, z);
                        BlockState state = e.level.getBlockState(p);
                        if (state.getFluidState().is(Fluids.WATER) || state.getFluidState().is(Fluids.FLOWING_WATER)) {
                            // The floor is fixed at the first water found. For example, first
                            // water at y = 62 gives a floor of 50, so water from 62 down to 51 is
                            // removed and the scan stops at 50.
                            if (waterFloor == Integer.MIN_VALUE) waterFloor = y - 12;
                            if (y <= waterFloor) break;
                            // Water blocks become air, waterlogged blocks keep their block but
                            // lose the water, and any other block holding water becomes air. Flag
                            // 2 updates clients without notifying neighbours.
                            if (state.is(Blocks.WATER)) e.level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                            else if (state.hasProperty(BlockStateProperties.WATERLOGGED))
                                e.level.setBlock(p, state.setValue(BlockStateProperties.WATERLOGGED, false), 2);
                            else e.level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                            // A coordinate-based filter puts steam on only about one water block
                            // in seven.
                            if ((x + z + y) % 7 == 0) {
                                e.level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WHITE, 1.2F),
                                        x + 0.5D, y + 1.0D, z + 0.5D, 1, 0.3D, 0.3D, 0.3D, 0.02D);
                            }
                        } else if (burns(state)) {
                            // Burnable blocks are removed and the scan keeps going down, so a tree
                            // is cleared through to the ground below it. Any other non-air block
                            // ends the column.
                            e.level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                            if ((x * 3 + z + y) % 11 == 0) {
                                e.level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), FIRE, 1.0F),
                                        x + 0.5D, y + 0.5D, z + 0.5D, 1, 0.3D, 0.3D, 0.3D, 0.02D);
                            }
                        } else if (!state.isAir()) {
                            // Any other solid block stops the column.
                            break;
                        }
                    }
                }
                // A finished queue is removed through the iterator, which is safe while iterating.
                if (e.columns.isEmpty()) it.remove();
            }
        }
    }

    /** Plants, wood and similar blocks that burn away. */
    private static boolean burns(BlockState state) {
        // True for logs, leaves, tree-replaceable blocks, saplings, flowers, crops, bamboo,
        // mushroom blocks, a few named plants, bee nests and snow.
        return state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || state.is(BlockTags.REPLACEABLE_BY_TREES)
                || state.is(BlockTags.SAPLINGS) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.CROPS)
                || state.is(BlockTags.BAMBOO_BLOCKS) || state.is(Blocks.BAMBOO) || state.is(Blocks.MANGROVE_ROOTS)
                || state.is(Blocks.CACTUS) || state.is(Blocks.SUGAR_CANE) || state.is(Blocks.MUSHROOM_STEM)
                || state.is(Blocks.BROWN_MUSHROOM_BLOCK) || state.is(Blocks.RED_MUSHROOM_BLOCK)
                || state.is(Blocks.MOSS_CARPET) || state.is(Blocks.COCOA) || state.is(Blocks.BEE_NEST)
                || state.is(Blocks.SNOW);
    }

    public static void finish(ServerPlayer player) {
        // If no run exists the method returns at once, so repeated calls, for example after death
        // and again later, do nothing.
        if (RUNS.remove(player.getUUID()) == null) return;
        // Sets form 2 and flight speed 0.08; the speed counters SOAR_SPEED from the start of the
        // run.
        MelusineDragon.setForm(player, 2, true);
        player.getAbilities().setFlyingSpeed(0.08F);
        player.onUpdateAbilities();
        // The end message goes only to a living player, because death also routes through here.
        if (player.isAlive()) message(player, "fate_tensura_addon.albion.end", ChatFormatting.DARK_PURPLE);
    }

    /**
     * Sends directly to each player within 256 blocks (65536 is 256 squared) with the force flag
     * set, so distant viewers still see the particles. The spread is used on all three axes.
     */
    private static void send(ServerLevel level, ParticleOptions options, Vec3 at, int count, double spread, double speed) {
        for (ServerPlayer viewer : level.players()) {
            if (viewer.distanceToSqr(at) < 65536.0) {
                level.sendParticles(viewer, options, true, at.x, at.y, at.z, count, spread, spread, spread, speed);
            }
        }
    }

    /**
     * Same as the other overload but with separate offsets. Callers pass count 0 so the offsets
     * act as a motion direction scaled by speed.
     */
    private static void send(ServerLevel level, ParticleOptions options, Vec3 at, int count, double dx, double dy, double dz, double speed) {
        for (ServerPlayer viewer : level.players()) {
            if (viewer.distanceToSqr(at) < 65536.0) {
                level.sendParticles(viewer, options, true, at.x, at.y, at.z, count, dx, dy, dz, speed);
            }
        }
    }
}
