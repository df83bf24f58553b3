/*
 * Runs a timed fire attack that a caster starts on a looked-at foe. onPressed checks cooldown,
 * territory or gift, target and energy, then start stores a Run for that caster in the shared RUNS
 * map. tick, called with a level, works out the ticks since each cast in that level, lets the
 * centre follow the foe until TRAP, and hands the elapsed tick to step. step checks that tick
 * against the phase constants as independent conditions, so phases overlap and each effect fires
 * on exact ticks. All damage goes through foe and hurt, and a run is dropped once its caster dies
 * or the tick passes END.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.takeda;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.ShukuchiSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill;
import org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts;
import org.cyvitix.fate_tensura_addon.entity.takeda.FieryCavalryEntity;
import org.cyvitix.fate_tensura_addon.entity.takeda.FurinkazanMeteorEntity;
import org.cyvitix.fate_tensura_addon.entity.takeda.KurokumoEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.territory.TakedaTerritories;

/**
 * Furinkazan: cast from inside the caster's Takeda territory at a looked-at foe. One cast runs a
 * timed sequence around the foe: a flame wave, a maelstrom that holds the foe, an eruption, eight
 * fiery riders charging through, a falling meteor and a final aftershock. Cannot be toggled.
 */
public class FurinkazanSkill extends EmiyaSkill {

    // ---- tuning ----
    public static final double RANGE = 48.0, TRAP_RADIUS = 12.0, HOLD = 3.0, RIDE_FROM = 40.0, RIDE_SPEED = 2.0;
    public static final double BLAST_RADIUS = 24.0, AFTERSHOCK_RADIUS = 32.0, EMBER_RADIUS = 20.0, ROCK_RADIUS = 5.5;

    // ---- phase schedule (game-time ticks from cast) ----
    public static final int WAVE = 62;            // the flame wave sweeps out toward the foe
    public static final int TRAP = 82;            // it lands; the foe is held in the maelstrom
    public static final int ERUPT = 152;          // the ground erupts beneath the foe
    public static final int CAVALRY = 172;        // the riders gallop in (staggered)
    /**
     * Rider i starts at CAVALRY + i * RIDER_GAP, so the eight starts fall on ticks 172, 179, …
     * 221.
     */
    public static final int RIDERS = 8, RIDER_GAP = 7;
    public static final int METEOR = 252;         // the meteor is summoned and starts falling
    public static final int IMPACT = 292;         // ...and lands: blast and rock
    public static final int AFTERSHOCK = 304;     // the outer shockwave
    public static final int END = 410;

    /**
     * At RIDE_SPEED 2.0 a rider covers 84 blocks in 42 ticks. It starts 40 blocks out, crosses the
     * centre at age 20 and stops 44 blocks beyond it.
     */
    public static final int RIDE_TICKS = 42;
    public static final float MAELSTROM_DAMAGE = 30f, ERUPT_DAMAGE = 200f, RIDER_DAMAGE = 150f, METEOR_DAMAGE = 1500f, AFTERSHOCK_DAMAGE = 400f, EMBER_DAMAGE = 20f;

    /**
     * Active casts, keyed weakly by caster. A Run holds the target, the start tick, the centre
     * and, per rider, the set of entities it has already trampled.
     */
    private static final Map<LivingEntity, Run> RUNS = new WeakHashMap<>();

    private static final class Run {
        final LivingEntity target;
        final long start;
        Vec3 centre;
        /**
         * Holds one set per rider index. Set.add returning false is what keeps one rider from
         * hitting the same foe twice; different riders can still each hit it once.
         */
        final Set<UUID>[] trampled;

        Run(LivingEntity caster, LivingEntity target) {
            this.target = target;
            // The start tick comes from the caster's level clock, and tick subtracts it from the
            // same level's clock to get the phase tick.
            this.start = caster.level().getGameTime();
            // The centre starts at the foe and is refreshed by tick until TRAP, then stays fixed
            // for the rest of the run.
            this.centre = target.position();
            // Java cannot create a generic array directly, so a raw Set array is made and each
            // slot is filled below.
            this.trampled = new Set[RIDERS];
            for (int i = 0; i < RIDERS; i++) this.trampled[i] = new HashSet<>();
        }
    }

    public FurinkazanSkill() {
        super("furinkazan", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Mastery lowers the magicule cost from 120000 to 80000.
        return instance.isMastered(entity) ? 80000.0 : 120000.0;
    }

    /** Whether the caster stands inside their own Takeda territory. */
    public static boolean inTerritory(LivingEntity caster) {
        if (caster.level() instanceof ServerLevel server) {
            // Looks up territories in the store kept on the overworld, keyed by the caster's UUID,
            // whatever dimension the caster is in. It then checks the caster's block position
            // against the current server level.
            TakedaTerritories.Territory pocket = TakedaTerritories.get(server.getServer().overworld()).all().get(caster.getUUID());
            return pocket != null && pocket.contains(server, caster.blockPosition());
        }
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel)) return;
        // There is one run per caster. A second press while RUNS still holds the caster does
        // nothing.
        if (instance.onCoolDown(mode) || RUNS.containsKey(entity)) return;
        // Either condition lets the cast through: standing in one's own territory, or holding the
        // "takeda" gift.
        if (!inTerritory(entity) && !AvalonGifts.has(entity, "takeda")) {
            message(entity, "fate_tensura_addon.skill.furinkazan.no_territory", ChatFormatting.RED);
            return;
        }

        LivingEntity target = ShukuchiSkill.lookedAt(entity, RANGE);
        if (target == null) {
            message(entity, "fate_tensura_addon.skill.furinkazan.no_target", ChatFormatting.RED);
            return;
        }
        // The energy check comes after the target lookup, so a cast without a target returns
        // before energy is considered.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        start(entity, target);
        // The cooldown is 200 ticks when mastered and 300 otherwise, set only after the run has
        // started.
        instance.setCoolDown(instance.isMastered(entity) ? 200 : 300, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    public static void start(LivingEntity caster, LivingEntity target) {
        // Map.put replaces any existing entry, so calling start directly for an active caster
        // restarts its sequence at tick 0.
        RUNS.put(caster, new Run(caster, target));
        caster.level().playSound(null, caster, AllSounds.FURINKAZAN.get(), SoundSource.PLAYERS, 4.0f, 1.0f);
    }

    public static boolean active(LivingEntity caster) { return RUNS.containsKey(caster); }

    // ---------- driver ----------

    public static void tick(ServerLevel level) {
        // Returning early here skips creating an iterator on ticks with no active casts.
        if (RUNS.isEmpty()) return;
        var iterator = RUNS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            LivingEntity caster = entry.getKey();
            Run run = entry.getValue();
            // A run whose caster is in another level is skipped, not removed, so only a tick call
            // for the caster's own level advances it.
            if (caster.level() != level) continue;
            long t = level.getGameTime() - run.start;
            // Runs are removed only when t exceeds END, so step still sees tick 410. By then the
            // aftershock flames (t < END) have already stopped.
            if (!caster.isAlive() || t > END) { iterator.remove(); continue; }

            // The centre tracks the foe while it is alive and in this level, only up to TRAP.
            // After that the maelstrom and later phases stay anchored where the wave landed.
            if (run.target.isAlive() && run.target.level() == level && t < TRAP)
                run.centre = run.target.position();

            step(level, caster, run, (int) t);
        }
    }

    private static void step(ServerLevel level, LivingEntity caster, Run run, int t) {
        Vec3 c = run.centre;

        // Ring 1 — flames rise around the caster, then a wave sweeps out to the foe.
        if (t < WAVE) rise(level, caster, t);
        else if (t < TRAP) wave(level, caster, c, t);

        // Ring 2 — the foe is held at the centre while the maelstrom burns.
        if (t >= TRAP && t < IMPACT) {
            // Between TRAP and IMPACT the foe is pinned every tick. Burns land on ticks 90, 100, …
            // 290, which makes 21 hits of 30.
            hold(run);
            maelstrom(level, c, t);
            if (t % 10 == 0) burn(level, caster, c, TRAP_RADIUS, MAELSTROM_DAMAGE);
        }

        // Ring 3 — the eruption.
        if (t == ERUPT) erupt(level, caster, c);

        // Ring 4 — the eight riders, staggered, fanned out around the caster's side.
        for (int i = 0; i < RIDERS; i++) {
            // Each rider spawns once on its start tick and is then swept for collisions during
            // ticks [at, at + 42), with age counting from 0.
            int at = CAVALRY + i * RIDER_GAP;
            if (t == at) rider(level, caster, c, i);
            if (t >= at && t < at + RIDE_TICKS) trample(level, caster, c, run, i, t - at);
        }
        // The horn sounds ten ticks before CAVALRY and ten ticks before METEOR.
        if (t == 162 || t == 242)
            level.playSound(null, caster.getX(), caster.getY(), caster.getZ(), SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS, 2.0f, 1.1f);

        // Ring 5 — the meteor falls and strikes.
        if (t == METEOR) meteor(level, caster, c);
        // Embers mark the impact zone every fourth tick while the meteor falls: ticks 252 to 288,
        // ten bursts.
        if (t >= METEOR && t < IMPACT && t % 4 == 0)
            level.sendParticles(AllParticles.CRIMSON_EMBER.get(), c.x, c.y + 0.2, c.z, 30, 8.0, 0.1, 8.0, 0.02);
        if (t == IMPACT) impact(level, caster, c);

        // Ring 6 — the aftershock: an expanding ring, an AOE blast and lingering flames.
        if (t >= AFTERSHOCK && t < AFTERSHOCK + 15) {
            // The ring grows by 2 blocks a tick: t = 304 gives radius 2, and t = 318 gives 2 + 14
            // * 30 / 15 = 30.
            double r = 2.0 + (t - AFTERSHOCK) * (AFTERSHOCK_RADIUS - 2.0) / 15.0;
            ring(level, c, r);
        }
        // The aftershock blast uses radius 32 and base 400, so a foe 16 blocks away takes 400 * (1
        // - 0.3) = 280.
        if (t == AFTERSHOCK) blast(level, caster, c, AFTERSHOCK_RADIUS, AFTERSHOCK_DAMAGE);
        if (t > AFTERSHOCK && t < END) {
            if (t % 2 == 0)
                level.sendParticles(AllParticles.SOLAR_FLAME.get(), c.x, c.y + 0.3, c.z, 40, 14.0, 0.2, 14.0, 0.01);
            // Lingering flames burn on ticks 310 to 400, ten hits of 20 each.
            if (t % 10 == 0) burn(level, caster, c, EMBER_RADIUS, EMBER_DAMAGE);
        }
    }

    // ---------- rings ----------

    private static void rise(ServerLevel level, LivingEntity caster, int t) {
        // Flame height grows with t/10 and is capped at 5 blocks once t reaches 50.
        double h = Math.min(5.0, t / 10.0);
        for (int k = 0; k < 10; k++) {
            // Ten points spaced π/5 apart sit on a 3-block circle that turns 0.3 radians a tick.
            double a = t * 0.3 + k * Math.PI / 5;
            double r = 3.0;
            level.sendParticles(AllParticles.CRIMSON_FLAME.get(), caster.getX() + Math.cos(a) * r, caster.getY() + level.random.nextDouble() * h, caster.getZ() + Math.sin(a) * r, 1, 0.05, 0.05, 0.05, 0.0);
        }
        if (t % 2 == 0) level.sendParticles(AllParticles.SOLAR_FLAME.get(), caster.getX(), caster.getY() + 0.1, caster.getZ(), 12, 3.0, 0.05, 3.0, 0.01);
    }

    private static void wave(ServerLevel level, LivingEntity caster, Vec3 c, int t) {
        Vec3 from = caster.position();
        // The fraction starts at 1/20 on tick WAVE and reaches exactly 1.0 on tick 81, the last
        // wave tick, so the front arrives at the centre just as TRAP begins.
        double f = (t - WAVE + 1) / (double) (TRAP - WAVE);
        Vec3 head = from.lerp(c, f);
        Vec3 dir = c.subtract(from).normalize();
        // A horizontal vector perpendicular to the travel direction, used to spread the wave
        // sideways.
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        for (int k = 0; k < 24; k++) {
            // The 24 flames form 4 columns of 6. k/6 gives sideways offsets of -2.1, -0.7, 0.7 and
            // 2.1, and k%6 trails them 0 to 3 blocks behind the head.
            Vec3 p = head.subtract(dir.scale((k % 6) * 0.6)).add(side.scale(((k / 6) - 1.5) * 1.4));
            // With a count of 0, sendParticles treats the offsets as one particle's motion scaled
            // by the final speed argument, so each flame flies forward.
            level.sendParticles(AllParticles.SOLAR_FLAME.get(), p.x, p.y + 0.4, p.z, 0, dir.x * 0.45, 0.2, dir.z * 0.45, 1.0);
        }
        if (t == WAVE) level.playSound(null, from.x, from.y, from.z, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 2.0f, 0.5f);
    }

    private static void hold(Run run) {
        LivingEntity target = run.target;
        if (!target.isAlive()) return;
        Vec3 c = run.centre;
        // The foe is only moved back once it strays more than 3 blocks. Players go through
        // teleportTo so their client position is updated.
        if (target.position().distanceTo(c) > HOLD) {
            if (target instanceof ServerPlayer sp) sp.teleportTo(c.x, c.y, c.z);
            else target.setPos(c.x, c.y, c.z);
        }
        // Horizontal motion and any upward motion are cancelled while falling is kept. hurtMarked
        // makes the server send the new velocity.
        target.setDeltaMovement(0, Math.min(0, target.getDeltaMovement().y), 0);
        target.hurtMarked = true;
    }

    private static void maelstrom(ServerLevel level, Vec3 c, int t) {
        int n = 30;
        for (int k = 0; k < n; k++) {
            double a = t * 0.12 + k * Math.PI * 2 / n;
            double y = level.random.nextDouble() * 16.0;
            // The swirl narrows with height, from a radius of 12 at the ground to 12 - 16 * 0.35 =
            // 6.4 at the top.
            double r = TRAP_RADIUS - y * 0.35;
            double x = c.x + Math.cos(a) * r, z = c.z + Math.sin(a) * r;
            // The motion (-sin a, cos a) is tangent to the circle, so each flame drifts around the
            // centre while rising.
            level.sendParticles(AllParticles.SOLAR_FLAME.get(), x, c.y + y, z, 0, -Math.sin(a) * 0.5, 0.15, Math.cos(a) * 0.5, 1.0);
        }
        if (t % 2 == 0) level.sendParticles(AllParticles.CRIMSON_FLAME.get(), c.x, c.y + 0.2, c.z, 20, TRAP_RADIUS * 0.6, 0.1, TRAP_RADIUS * 0.6, 0.01);
        if (t % 20 == 0) level.playSound(null, c.x, c.y, c.z, SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 2.0f, 0.6f);
    }

    private static void erupt(ServerLevel level, LivingEntity caster, Vec3 c) {
        // A column of flame shooting up across the trap radius.
        level.sendParticles(AllParticles.SOLAR_CORE.get(), c.x, c.y + 1.0, c.z, 20, 5.0, 2.0, 5.0, 0.0);
        for (int k = 0; k < 160; k++) {
            double a = level.random.nextDouble() * Math.PI * 2, r = level.random.nextDouble() * TRAP_RADIUS;
            // 160 flames start at random points in the 12-block disc and shoot straight up at
            // speeds of 0.7 to 1.3.
            level.sendParticles(AllParticles.SOLAR_FLAME.get(), c.x + Math.cos(a) * r, c.y, c.z + Math.sin(a) * r, 0, 0, 0.7 + level.random.nextDouble() * 0.6, 0, 1.0);
        }
        level.playSound(null, c.x, c.y, c.z, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 2.5f, 0.4f);
        burn(level, caster, c, TRAP_RADIUS, ERUPT_DAMAGE);
    }

    // ---------- host ----------

    private static void rider(ServerLevel level, LivingEntity caster, Vec3 c, int i) {
        FieryCavalryEntity riderEnt = AllEntities.FIERY_CAVALRY.get().create(level);
        // If the entity type cannot be created, this rider is skipped, but trample still sweeps
        // its path and deals its damage.
        if (riderEnt == null) return;
        // Riders start on the caster's side of the centre, fanned out alternately left and right.
        double a = Math.atan2(caster.getZ() - c.z, caster.getX() - c.x) + ((i % 2 == 0) ? 1 : -1) * (0.35 + 0.3 * (i / 2));
        // The base angle points from the centre toward the caster, and riders alternate sides by
        // 0.35, 0.65, 0.95 and 1.25 radians: i=0 is +0.35, i=1 is -0.35, i=2 is +0.65. dir is the
        // opposite unit vector, so it points back toward the centre.
        Vec3 dir = new Vec3(-Math.cos(a), 0, -Math.sin(a));  // towards the centre
        // The spawn point lies 40 blocks from the centre on the caster's side, at the centre's
        // height.
        Vec3 from = c.subtract(dir.scale(RIDE_FROM));
        riderEnt.moveTo(from.x, c.y, from.z, 0, 0);
        riderEnt.charge(dir.scale(RIDE_SPEED), RIDE_TICKS);
        level.addFreshEntity(riderEnt);
        level.playSound(null, from.x, from.y, from.z, SoundEvents.HORSE_GALLOP, SoundSource.PLAYERS, 2.0f, 0.7f);
    }

    /** Each rider hits every foe in its path once. */
    private static void trample(ServerLevel level, LivingEntity caster, Vec3 c, Run run, int i, int age) {
        // The same angle formula as rider, using the caster's current position, so the swept path
        // is computed rather than read from the rider entity.
        double a = Math.atan2(caster.getZ() - c.z, caster.getX() - c.x) + ((i % 2 == 0) ? 1 : -1) * (0.35 + 0.3 * (i / 2));
        Vec3 dir = new Vec3(-Math.cos(a), 0, -Math.sin(a));
        // The expected rider position is the spawn point plus 2 blocks of travel per tick of age.
        Vec3 at = c.subtract(dir.scale(RIDE_FROM)).add(dir.scale(RIDE_SPEED * age));
        // The box reaches 2.8 blocks to each side and runs from half a block below the path point
        // to 3.5 blocks above it.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(2.8, 2.0, 2.8).move(0, 1.5, 0), LivingEntity::isAlive)) {
            if (foe(caster, e) && run.trampled[i].add(e.getUUID())) {
                hurt(caster, e, RIDER_DAMAGE);
                e.push(dir.x * 1.2, 0.5, dir.z * 1.2);
                e.hurtMarked = true;
            }
        }
    }

    // ---------- the Sha-fire ----------

    private static void meteor(ServerLevel level, LivingEntity caster, Vec3 c) {
        FurinkazanMeteorEntity meteor = AllEntities.FURINKAZAN_METEOR.get().create(level);
        if (meteor == null) return;
        // The meteor comes from the side opposite the caster. If the caster is level with the
        // centre horizontally, +X is used to avoid normalising a zero vector.
        Vec3 away = c.subtract(caster.position()).multiply(1, 0, 1);
        if (away.lengthSqr() < 1.0E-4) away = new Vec3(1, 0, 0); else away = away.normalize();
        // It starts 40 blocks out and 90 up and lands 3.3 blocks above the centre over IMPACT -
        // METEOR = 40 ticks.
        meteor.fall(c.add(away.scale(40.0)).add(0, 90, 0), c.add(0, 3.3, 0), IMPACT - METEOR);
        level.addFreshEntity(meteor);
        level.playSound(null, c.x, c.y + 20, c.z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 3.0f, 0.4f);
    }

    private static void impact(ServerLevel level, LivingEntity caster, Vec3 c) {
        level.sendParticles(AllParticles.SOLAR_CORE.get(), c.x, c.y + 3.0, c.z, 40, 9.0, 4.0, 9.0, 0.0);
        for (int k = 0; k < 400; k++) {
            double a = level.random.nextDouble() * Math.PI * 2, up = level.random.nextDouble(), sp = 1.2 + level.random.nextDouble() * 1.4;
            // up splits each flame's speed of 1.2 to 2.6 between rising and spreading outward, so
            // the burst forms a dome.
            level.sendParticles(AllParticles.SOLAR_FLAME.get(), c.x, c.y + 2.0, c.z, 0, Math.cos(a) * (1 - up) * sp, up * sp, Math.sin(a) * (1 - up) * sp, 1.0);
        }
        level.sendParticles(AllParticles.CRIMSON_EMBER.get(), c.x, c.y + 2.0, c.z, 200, 8.0, 4.0, 8.0, 0.6);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 6.0f, 0.5f);
        blast(level, caster, c, BLAST_RADIUS, METEOR_DAMAGE);
        rock(level, c);
    }

    /** AOE: damage falling off with distance, thrown outward. */
    private static void blast(ServerLevel level, LivingEntity caster, Vec3 c, double radius, float base) {
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(radius), LivingEntity::isAlive)) {
            double d = e.position().distanceTo(c);
            if (d > radius || !foe(caster, e)) continue;
            // Damage falls linearly from full at the centre to 40% at the edge. For example, the
            // meteor at 12 of 24 blocks gives 1500 * 0.7 = 1050.
            hurt(caster, e, (float) (base * (1.0 - 0.6 * (d / radius))));
            Vec3 out = e.position().subtract(c).multiply(1, 0, 1);
            // A foe exactly at the centre gets no horizontal push, only the upward 0.8.
            if (out.lengthSqr() < 1.0E-4) out = Vec3.ZERO; else out = out.normalize();
            e.push(out.x * 1.5, 0.8, out.z * 1.5);
            e.hurtMarked = true;
        }
        // The explosion sound plays only for the call whose base equals AFTERSHOCK_DAMAGE; impact
        // plays its own sound.
        if (base == AFTERSHOCK_DAMAGE)
            level.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 3.0f, 0.4f);
    }

    private static void ring(ServerLevel level, Vec3 c, double r) {
        // The particle count grows with the radius, from 8 at radius 2 to 120 at radius 30.
        int n = (int) (r * 4);
        for (int k = 0; k < n; k++) {
            double a = k * Math.PI * 2 / n;
            level.sendParticles(AllParticles.SOLAR_FLAME.get(), c.x + Math.cos(a) * r, c.y + 0.3, c.z + Math.sin(a) * r, 0, Math.cos(a) * 0.3, 0.15, Math.sin(a) * 0.3, 1.0);
        }
    }

    private static void rock(ServerLevel level, Vec3 c) {
        BlockPos centre = BlockPos.containing(c);
        // Crater digging depends on the mob-griefing rule; the rock ball below is placed either
        // way.
        boolean grief = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        // The crater: breakable blocks inside the bowl are cleared (only with mob griefing on).
        int cr = 9;
        if (grief) for (BlockPos p : BlockPos.betweenClosed(centre.offset(-cr, -4, -cr), centre.offset(cr, 6, cr))) {
            double dx = p.getX() - centre.getX(), dy = p.getY() - centre.getY(), dz = p.getZ() - centre.getZ();
            // bowl is the horizontal distance as a fraction of 9. The floor depth -4(1 - bowl²) is
            // 4 below the centre and rises to 0 at the rim; the box caps it 6 above.
            double bowl = Math.sqrt(dx * dx + dz * dz) / cr;
            // Air, blocks with negative destroy speed (such as unbreakable ones) and blocks
            // holding a block entity are left in place. Flag 3 updates neighbours and clients.
            if (bowl <= 1.0 && dy >= -4 * (1 - bowl * bowl) && !level.getBlockState(p).isAir()
                    && level.getBlockState(p).getDestroySpeed(level, p) >= 0 && level.getBlockEntity(p) == null)
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }
        // A rough ball of rock around the core: magma inside and scattered, blackstone, basalt and crying obsidian elsewhere.
        BlockPos core = centre.below(grief ? 2 : 1);
        // The ball is centred two blocks down when the crater was dug and one block down
        // otherwise. rr = ceil(5.5) = 6 bounds the scan cube.
        int rr = (int) Math.ceil(ROCK_RADIUS);
        for (BlockPos p : BlockPos.betweenClosed(core.offset(-rr, -rr, -rr), core.offset(rr, rr, rr))) {
            // Up to 0.8 of random jitter roughens the edge of the sphere.
            double d = Math.sqrt(p.distSqr(core)) + level.random.nextDouble() * 0.8;
            // Only replaceable blocks such as air or plants are filled, so solid terrain is never
            // overwritten here.
            if (d > ROCK_RADIUS || !level.getBlockState(p).canBeReplaced()) continue;
            double f = level.random.nextDouble();
            // Everything within 2.475 blocks is magma. Farther out f picks the block: magma below
            // 0.15, blackstone up to 0.55, basalt up to 0.85, crying obsidian otherwise.
            // p.immutable() copies the position that betweenClosed reuses.
            if (d < ROCK_RADIUS * 0.45 || f < 0.15) { level.setBlock(p.immutable(), Blocks.MAGMA_BLOCK.defaultBlockState(), 3); continue; }
            Block stone = f < 0.55 ? Blocks.BLACKSTONE : (f < 0.85 ? Blocks.BASALT : Blocks.CRYING_OBSIDIAN);
            level.setBlock(p.immutable(), stone.defaultBlockState(), 3);
        }
    }

    // ---------- helpers ----------

    private static void burn(ServerLevel level, LivingEntity caster, Vec3 c, double radius, float damage) {
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(radius, 4, radius), LivingEntity::isAlive)) {
            // The box is 4 blocks tall each way, and the distance test allows one extra block so
            // foes at the edge are included.
            if (e.position().distanceTo(c) > radius + 1 || !foe(caster, e)) continue;
            hurt(caster, e, damage);
            // Every burned foe is also set alight for 3 seconds.
            e.igniteForSeconds(3);
        }
    }

    /** What the fire spares: the caster, the riders, the caster's own Kurokumo and allies. */
    private static boolean foe(LivingEntity caster, LivingEntity e) {
        // Riders are excluded so the charge and blasts never hit the cavalry the caster summoned.
        if (e == caster || e instanceof FieryCavalryEntity) return false;
        if (e instanceof KurokumoEntity k && caster.getUUID().equals(k.getOwnerUUID())) return false;
        return !FoxWeddingSkill.allyLike(caster, e);
    }

    private static void hurt(LivingEntity caster, LivingEntity target, float amount) {
        DamageSource source = TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.FIRE_ELEMENTAL, caster, new AbilitySlot(NoblePhantasmFateSkill.FURINKAZAN.get(), 0));
        // Resetting invulnerability before the hit lets several sources land in one tick.
        // Resetting it after means the next hit is not absorbed either.
        target.invulnerableTime = 0;
        target.hurt(source, amount);
        target.invulnerableTime = 0;
    }
}
