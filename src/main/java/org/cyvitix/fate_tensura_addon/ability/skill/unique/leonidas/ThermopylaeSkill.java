package org.cyvitix.fate_tensura_addon.ability.skill.unique.leonidas;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.entity.leonidas.Phalanx;
import org.cyvitix.fate_tensura_addon.entity.leonidas.SpartanEntity;
import org.cyvitix.fate_tensura_addon.entity.leonidas.ThrownDoryEntity;
import org.cyvitix.fate_tensura_addon.network.LeonidasPayloads;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Thermopylae (unique skill): raises a line of ten Spartans in front of the caster.
 * <p>
 * While the line is held, damage taken by the caster, the Spartans and friendly
 * entities nearby is reduced; the absorbed part breaks segments of the shield.
 * Hostile projectiles crossing the covered arc are destroyed and hostile creatures
 * are pushed back from it. When the key is released (or the shield breaks, or mana
 * runs out) a spear is thrown whose damage grows with the punishment endured.
 */
public class ThermopylaeSkill extends EmiyaSkill {
    /** Mana to raise the stand. */
    public static final double      COST         = 120_000D;
    /** Mana drained every 20 ticks to keep it raised. */
    public static final double      HOLD_COST    = 1_500D;
    /** Radius within which friendly entities are sheltered. */
    public static final double      GUARD_RADIUS = 16D;
    /** Share of incoming damage that still lands on a sheltered entity. */
    public static final double      ENDURED      = 0.30D;
    /** Flat damage of the throw, before the endured blows are added. */
    public static final double      BASE_DAMAGE  = 150D;
    /** Damage kept per point of punishment taken. */
    public static final double      RETURN       = 1.2D;
    /**
     * Upper bound of the throw's damage. It is reached once about 3,208 damage has been endured:
     * 150 + 1.2 × 3,208 ≈ 4,000.
     */
    public static final double      MAX_DAMAGE   = 4_000D;
    /** Absorbed damage that breaks one shield segment. */
    public static final double      SHIELD_HP    = 40D;
    /** The same, once mastered. */
    public static final double      SHIELD_HP_MASTERED = 60D;
    /** Shortest time in ticks before the spear can be thrown. */
    public static final int         MIN_HOLD     = 20;
    /** Ticks a non-player caster holds the line. */
    public static final int         NPC_HOLD     = 200;
    public static final int         GOLD         = 82;
    public static final int         CHARGE       = 30;
    public static final int         LINGER       = 80;
    public static final int         REAL         = 10;
    /** Cooldown. */
    public static final int         COOLDOWN     = 300;
    /** Cooldown once mastered. */
    public static final int         COOLDOWN_MASTERED = 200;
    /** Raised stands by caster. */
    private static final Map<UUID, Run> RUNS      = new ConcurrentHashMap<>();

    /** One raised stand. */
    private final static class Run {
        final UUID leonidas;
        final String dimension;
        final Vec3 origin;
        /** Facing of the line, in radians. */
        final double yaw;
        /** Absorbed damage that breaks one segment. */
        final double shieldHp;
        /**
         * Game time when the stand was raised. The hold, mana and throw timings count from here.
         */
        final long start;
        final boolean mastered;
        final List<UUID> spartans = new ArrayList<>();
        /**
         * Game time of the last held tick. A player's throw fires once this is more than 5 ticks
         * old.
         */
        long lastHeld;
        /** Set when the spear was thrown; -1 until then. */
        long chargeAt = -1;
        /** Full damage taken by sheltered entities. */
        double endured;
        /** Damage absorbed by the shield; the broken segments follow from it. */
        double absorbed;
        /** Broken shield segments. */
        int broken;
        /** Whether the player let go of the key. */
        boolean released;

        Run(LivingEntity leonidas, double yaw, long now, boolean mastered) {
            this.leonidas = leonidas.getUUID();
            this.dimension = leonidas.level().dimension().location().toString();
            this.origin = leonidas.position();
            this.yaw = yaw;
            this.lastHeld = now;
            this.start = now;
            this.mastered = mastered;
            this.shieldHp = mastered ? SHIELD_HP_MASTERED : SHIELD_HP;
        }

        /** Whether the spear has been thrown. */
        boolean charged() {
            return chargeAt >= 0;
        }
    }

    public ThermopylaeSkill() {
        super("thermopylae_enomotia", Skill.SkillType.UNIQUE);
    }

    /** Whether the caster has a stand raised. */
    public static boolean active(LivingEntity entity) {
        return RUNS.containsKey(entity.getUUID());
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Only one stand per caster, and the cooldown is checked before any mana.
        if (instance.onCoolDown(mode) || active(entity)) return;
        if (!(entity instanceof Player player && player.getAbilities().instabuild)
                && EnergyHelper.isOutOfEnergy(entity, 0D, COST)) return;

        // The line faces where the caster looks, flattened to the ground.
        Vec3 look = entity.getLookAngle();
        // Looking straight up or down leaves no horizontal part, so the line falls back to facing
        // +Z.
        Vec3 front = new Vec3(look.x, 0D, look.z).lengthSqr() > 1.0E-4
                ? new Vec3(look.x, 0D, look.z).normalize()
                : new Vec3(0D, 0D, 1D);
        // Measured from +X toward +Z, so cos(yaw) and sin(yaw) rebuild the facing later.
        double yaw = Math.atan2(front.z, front.x);
        Run run = new Run(entity, yaw, level.getGameTime(), instance.isMastered(entity));

        int total = 10;
        for (int i = 0; i < total; i++) {
            // Spreads the ten Spartans evenly over a 90° arc centred on the facing. For example, i
            // = 0 gives -45°, i = 9 gives +45°, with 10° between neighbours.
            double offset = (i - (total - 1) / 2D) * Math.toRadians(90D) / (total - 1);
            double a = yaw + offset;
            Vec3 out = new Vec3(Math.cos(a), 0D, Math.sin(a));
            Vec3 at = entity.position().add(out.scale(4.35D));
            SpartanEntity spartan = new SpartanEntity(AllEntities.SPARTAN.get(), level);
            spartan.moveTo(at.x, entity.getY(), at.z, 0F, 0F);
            spartan.answer(entity, out);
            level.addFreshEntity(spartan);
            run.spartans.add(spartan.getUUID());
        }
        // The stand is registered only after all Spartans are spawned, so `active` stays false
        // until the line exists.
        RUNS.put(entity.getUUID(), run);
        PacketDistributor.sendToPlayersNear(level, null, entity.getX(), entity.getY(), entity.getZ(), 128D,
                new LeonidasPayloads.Phalanx(entity.getId(), entity.getX(), entity.getY(), entity.getZ(),
                        (float) yaw, level.getGameTime()));
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), AllSounds.THERMOPYLAE_CHANT.get(),
                SoundSource.PLAYERS, 4F, 1F);
        message(entity, "fate_tensura_addon.skill.thermopylae_enomotia.hold", ChatFormatting.GOLD);

        // The cooldown starts when the stand is raised, not when the spear is thrown.
        instance.setCoolDown(run.mastered ? COOLDOWN_MASTERED : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        Run run = RUNS.get(entity.getUUID());
        // Returning false once the spear is out stops further held ticks from counting.
        if (run == null || run.charged()) return false;
        run.lastHeld = entity.level().getGameTime();
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        Run run = RUNS.get(entity.getUUID());
        if (run == null || run.charged()) return;
        run.released = true;
    }

    /**
     * Reduces damage to entities sheltered by a stand. The full amount counts toward
     * the throw; the absorbed part breaks shield segments.
     */
    public static float endure(LivingEntity victim, float amount) {
        // Stops at the first stand that shelters the victim, so overlapping stands reduce a hit
        // only once.
        for (Run run : RUNS.values()) {
            // 300 broken segments is the cap. A stand that reaches it no longer shelters anyone.
            if (run.charged() || run.broken >= 300) continue;
            if (!run.dimension.equals(victim.level().dimension().location().toString())) continue;
            if (!(victim.level() instanceof ServerLevel level)) continue;
            // Sheltering needs the caster to be loaded in the same level as the victim.
            if (!(level.getEntity(run.leonidas) instanceof LivingEntity leonidas)) continue;
            boolean sheltered = (victim == leonidas || run.spartans.contains(victim.getUUID()))
                    || (victim.distanceToSqr(run.origin) <= GUARD_RADIUS * GUARD_RADIUS
                    && ArquebusVolley.isFriendly(leonidas, victim));
            if (!sheltered) continue;
            run.endured += amount;
            // For example, a 100-damage hit adds 100 to endured and 70 to absorbed. With 40 shield
            // HP, 70 absorbed means 1 broken segment, and the victim takes 30.
            run.absorbed += amount * (1D - ENDURED);
            int broken = (int) Math.min(300D, run.absorbed / run.shieldHp);
            if (broken != run.broken) {
                run.broken = broken;
                sync(level, leonidas, run);
            }
            return (float) (amount * ENDURED);
        }
        return amount;
    }

    private static void sync(ServerLevel level, LivingEntity leonidas, Run run) {
        PacketDistributor.sendToPlayersNear(level, null, run.origin.x, run.origin.y, run.origin.z, 128D,
                new LeonidasPayloads.PhalanxState(leonidas.getId(), run.broken, run.chargeAt));
    }

    /** Keeps the stands of this level going: holds the wall, drains mana, throws the spear or winds down. */
    public static void tick(ServerLevel level) {
        String dimension = level.dimension().location().toString();
        long now = level.getGameTime();
        // Removing through this iterator also removes the stand from the map, and other stands
        // stay untouched.
        Iterator<Run> it = RUNS.values().iterator();
        while (it.hasNext()) {
            Run run = it.next();
            // Each level ticks only the stands raised in it.
            if (!run.dimension.equals(dimension)) continue;
            long t = now - run.start;
            LivingEntity leonidas = level.getEntity(run.leonidas) instanceof LivingEntity living && living.isAlive()
                    ? living : null;

            // The run keeps going while the caster lives. After the throw it lingers for 110 ticks
            // before the warriors are dismissed.
            if (leonidas != null && !(run.charged() && now - run.chargeAt > 110L)) {
                if (run.charged()) continue; // the spear is out; the run lingers a while
                boolean player = leonidas instanceof Player;
                // A player's spear flies on release or once the key stops being held;
                // a non-player holds the line for a fixed time.
                boolean letGo = player ? run.released || now - run.lastHeld > 5L
                        : t >= NPC_HOLD;

                // Mana is charged and clients are resynced every 20 ticks, first at t = 20, never
                // at t = 0.
                if (t > 0 && t % 20 == 0) {
                    if (!(leonidas instanceof Player p2 && p2.getAbilities().instabuild)
                            && EnergyHelper.isOutOfEnergy(leonidas, 0D, HOLD_COST)) letGo = true;
                    sync(level, leonidas, run);
                }

                wall(level, leonidas, run);

                // Even an early release waits until 20 ticks have passed before the spear flies. A
                // fully broken shield also forces the throw.
                if (t >= MIN_HOLD && (letGo || run.broken >= 300)) {
                    charge(level, leonidas, run);
                }
                continue;
            }

            // Caster gone or the spear has lingered long enough: dismiss the warriors
            for (UUID id : run.spartans) {
                if (level.getEntity(id) instanceof SpartanEntity spartan) {
                    spartan.vanish(level);
                }
            }
            if (leonidas != null && !run.charged()) run.chargeAt = now;
            // The final sync goes out only while the caster exists, since the payload carries the
            // caster's entity id.
            if (leonidas != null) sync(level, leonidas, run);
            it.remove();
        }
    }

    /**
     * Destroys hostile projectiles crossing the covered arc of the ring and pushes
     * hostile creatures in the ring back to the side they came from.
     */
    private static void wall(ServerLevel level, LivingEntity leonidas, Run run) {
        double inner = 5.25D;
        double outer = 7.2D;
        // The search box spans ±10.2 blocks horizontally and from 1 below to 4.89 above the
        // origin. That is wider than the band so it catches fast projectiles.
        AABB area = new AABB(run.origin, run.origin).inflate(10.2D, 1.0D, 10.2D)
                .expandTowards(0D, 3.89D + 1.0D, 0D);
        for (Entity e : level.getEntities((Entity) null, area,
                e -> e.isAlive() && !e.isSpectator() && e != leonidas && !(e instanceof SpartanEntity))) {
            // Keeps only entities whose height overlaps the wall, from 0.5 below the origin to
            // 3.89 above it.
            if (e.getY() > run.origin.y + 3.89D
                    || e.getY() + e.getBbHeight() < run.origin.y - 0.5D) continue;
            if (e instanceof Projectile projectile) {
                // Projectiles of the caster and allies pass.
                if (projectile.getOwner() instanceof LivingEntity owner
                        && (owner == leonidas || ArquebusVolley.isFriendly(leonidas, owner))) continue;
                // Crossing when its path touches the ring band this tick.
                double before = Math.hypot(e.xo - run.origin.x, e.zo - run.origin.z);
                double now = Math.hypot(e.getX() - run.origin.x, e.getZ() - run.origin.z);
                Vec3 next = e.position().add(e.getDeltaMovement());
                double ahead = Math.hypot(next.x - run.origin.x, next.z - run.origin.z);
                // A projectile counts as crossing if its path from last tick, through now, to next
                // tick reaches the 5.25–7.2 band. Checking both sides catches shots fast enough to
                // skip the band in one tick.
                boolean crossing = Math.min(Math.min(before, now), ahead) <= outer
                        && Math.max(Math.max(before, now), ahead) >= inner;
                // Projectiles get a fixed 0.03 rad angular half-width, and broken segments leave
                // gaps.
                if (crossing && Phalanx.covers(offAngle(run, e.getX(), e.getZ()), 0.03D, run.broken)) {
                    level.sendParticles(AllParticles.SHIELD_SHARD.get(), e.getX(), e.getY(), e.getZ(), 3,
                            0.1D, 0.1D, 0.1D, 0.1D);
                    level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.SHIELD_BLOCK,
                            SoundSource.PLAYERS, 1F, 0.9F + level.random.nextFloat() * 0.2F);
                    e.discard();
                }
                continue;
            }
            if (!(e instanceof LivingEntity living)) continue;
            if (ArquebusVolley.isFriendly(leonidas, living) || living.isPassenger()) continue;
            double half = living.getBbWidth() / 2F;
            double dx = living.getX() - run.origin.x;
            double dz = living.getZ() - run.origin.z;
            double d = Math.hypot(dx, dz);
            // Skips creatures wholly inside or outside the band. The d guard also prevents
            // dividing by zero for the radial direction below.
            if (d + half < inner || d - half > outer || d < 0.001D) continue;
            // The half-width over the distance approximates the creature's angular half-width. For
            // example, 0.3 / 6 gives 0.05 rad.
            if (!Phalanx.covers(offAngle(run, living.getX(), living.getZ()), half / d, run.broken)) continue;
            // Came from outside → pushed out past the outer edge;
            // came from inside → pushed back in past the inner edge.
            boolean outside = Math.hypot(living.xo - run.origin.x, living.zo - run.origin.z)
                    >= (inner + outer) / 2D;
            // For example, an outside creature with half-width 0.3 is set at 7.2 + 0.3 + 0.05 =
            // 7.55 from the origin.
            double r = outside ? outer + half + 0.05D
                    : inner - half - 0.05D;
            Vec3 radial = new Vec3(dx / d, 0D, dz / d);
            living.teleportTo(run.origin.x + radial.x * r,
                    living.getY(), run.origin.z + radial.z * r);
            // Cancel the velocity pressing into the ring.
            Vec3 v = living.getDeltaMovement();
            // This is the radial part of the velocity. Only the part pushing into the band is
            // removed, and sideways motion is kept.
            double into = v.x * radial.x + v.z * radial.z;
            if (outside ? into < 0D : into > 0D) {
                living.setDeltaMovement(v.subtract(radial.scale(into)));
            }
            // Flags the entity so its changed motion is sent to clients.
            living.hurtMarked = true;
        }
    }

    /** Angle from the line's facing, in radians, wrapped to [-pi, pi). */
    private static double offAngle(Run run, double x, double z) {
        // The difference is wrapped in degrees, because `Mth.wrapDegrees` returns values in [-180,
        // 180).
        return Mth.wrapDegrees(Math.toDegrees(Math.atan2(z - run.origin.z, x - run.origin.x) - run.yaw))
                * Math.PI / 180D;
    }

    private static void charge(ServerLevel level, LivingEntity leonidas, Run run) {
        // Setting this first makes `onHeld`, `onRelease` and `endure` ignore the stand from now
        // on. It is also sent in the sync.
        run.chargeAt = level.getGameTime();
        sync(level, leonidas, run);
        for (UUID id : run.spartans) {
            if (level.getEntity(id) instanceof SpartanEntity spartan) spartan.charge();
        }
        // A player throws where they look. A mob aims from its eyes to the centre of its target.
        // Without a target, the spear follows the line's facing.
        Vec3 dir = leonidas instanceof Player
                ? leonidas.getLookAngle()
                : (leonidas instanceof Mob mob && mob.getTarget() != null
                        ? mob.getTarget().getBoundingBox().getCenter().subtract(leonidas.getEyePosition())
                        : new Vec3(Math.cos(run.yaw), 0D, Math.sin(run.yaw)));
        ThrownDoryEntity dory = new ThrownDoryEntity(AllEntities.THROWN_DORY.get(), level);
        // For example, 1,000 endured gives 150 + 1.2 × 1,000 = 1,350 damage, capped at 4,000.
        dory.hurl(leonidas, dir, (float) Math.min(MAX_DAMAGE, BASE_DAMAGE + RETURN * run.endured));
        level.addFreshEntity(dory);
        leonidas.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, leonidas.getX(), leonidas.getY(), leonidas.getZ(), AllSounds.MOLON_LABE.get(),
                SoundSource.PLAYERS, 4F, 1F);
        level.playSound(null, leonidas.getX(), leonidas.getY(), leonidas.getZ(), AllSounds.THERMOPYLAE_THROW.get(),
                SoundSource.PLAYERS, 3F, 1F);
        message(leonidas, "fate_tensura_addon.skill.thermopylae_enomotia.charge", ChatFormatting.RED,
                (int) run.endured);
    }
}
