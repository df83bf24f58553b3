package org.cyvitix.fate_tensura_addon.entity.arjuna;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Steuert einen Pfeil sanft zu einem zuvor markierten Ziel (via PersistentData, kein Synced-Datentyp nötig).
 * Passt die Richtung langsam an (behält die Geschwindigkeit), also fliegen Pfeile im Bogen hin.
 */
public final class ArrowHoming {
    /**
     * The target is stored as its runtime entity id and looked up again through level.getEntity.
     */
    public static final String TARGET_KEY = "fate_homing_target";
    public static final String TURN_KEY = "fate_homing_turn";

    private ArrowHoming() {}

    /**
     * Sichtbares lebendes Ziel innerhalb {@code range} und des Kegels {@code cone} (Grad),
     * dessen Richtung am nächsten an der Kameraausrichtung liegt.
     */
    @Nullable
    public static LivingEntity findTarget(LivingEntity shooter, double range, double cone) {
        Vec3 eye = shooter.getEyePosition();
        Vec3 look = shooter.getLookAngle();
        // cone is the half-angle around the look direction. For example, 10 degrees gives a cosine
        // threshold of about 0.985, and only targets with a larger dot product qualify.
        double cosThreshold = Math.cos(Math.toRadians(cone));
        LivingEntity best = null;
        double bestDot = cosThreshold;
        // The box is a cube. The distance check below trims it to a sphere, and near-zero
        // distances are skipped to avoid dividing by zero.
        for (LivingEntity e : shooter.level().getEntitiesOfClass(LivingEntity.class,
                shooter.getBoundingBox().inflate(range),
                o -> o != shooter && o.isAlive() && !o.isSpectator()
                        && !org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(shooter, o))) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            double dist = to.length();
            if (dist > range || dist < 0.001) continue;
            double dot = to.scale(1.0 / dist).dot(look);
            // Line of sight is only tested for a candidate that already beats the best angle,
            // which saves raycasts.
            if (dot > bestDot && shooter.hasLineOfSight(e)) {
                bestDot = dot;
                best = e;
            }
        }
        return best;
    }

    /** Markiert {@code target} als Lenkziel für {@code projectile} (Lenkstärke {@code turn}). */
    public static void mark(Projectile projectile, @Nullable Entity target, double turn) {
        // With no target, any earlier mark stays as it was.
        if (target == null) return;
        projectile.getPersistentData().putInt(TARGET_KEY, target.getId());
        projectile.getPersistentData().putDouble(TURN_KEY, turn);
    }

    /**
     * Behält ein noch lebendes markiertes Ziel. Sonst wird der nächste Gegner innerhalb
     * {@code range} vor dem Geschoss markiert. Gibt es keinen, fliegt das Geschoss
     * unverändert weiter.
     */
    public static void retarget(Projectile projectile, LivingEntity shooter, double range, double turn) {
        if (projectile.getPersistentData().contains(TARGET_KEY)) {
            net.minecraft.world.entity.Entity cur = projectile.level()
                    .getEntity(projectile.getPersistentData().getInt(TARGET_KEY));
            // A living mark is kept even if it has drifted out of the forward arc.
            if (cur instanceof LivingEntity living && living.isAlive()) return; // belässt bereits markiert
        }

        // Richtung, in die der Pfeil gerade FLIEGT, als Ausgangspunkt.
        Vec3 forward = projectile.getDeltaMovement().normalize();

        // Nächster Gegner vor dem Geschoss.
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : projectile.level().getEntitiesOfClass(LivingEntity.class,
                projectile.getBoundingBox().inflate(range),
                o -> o != shooter && o.isAlive() && !o.isSpectator()
                        && !org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(shooter, o))) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(projectile.position());
            double dist = to.length();
            if (dist > range) continue;
            // Ziele, die nicht ungefähr vor dem Pfeil liegen, werden übersprungen.
            if (to.normalize().dot(forward) < 0.2) continue;
            if (dist < bestDist) {
                bestDist = dist;
                best = e;
            }
        }
        mark(projectile, best, turn);
    }

    /** Lenkt {@code projectile} per Tick Richtung Ziel und folgt dessen Mitte. */
    public static void steer(Projectile projectile) {
        if (!projectile.getPersistentData().contains(TARGET_KEY)) return;
        Entity target = projectile.level().getEntity(projectile.getPersistentData().getInt(TARGET_KEY));
        // Only the target key is removed. The turn value stays but is not read without a target.
        if (target == null || !target.isAlive()) {
            projectile.getPersistentData().remove(TARGET_KEY);
            return;
        }

        Vec3 motion = projectile.getDeltaMovement();
        double speed = motion.length();
        // Projectiles slower than 0.2 blocks per tick are not steered.
        if (speed < 0.2) return;

        Vec3 toTarget = target.getBoundingBox().getCenter().subtract(projectile.position());
        // Bei Schwerkraft das Ziel um den erwarteten Fall über die Flugzeit anheben.
        if (!projectile.isNoGravity()) {
            double time = toTarget.length() / speed;
            // Example: 20 blocks away at speed 2 is 10 ticks. With a gravity of 0.05 the aim point
            // rises 0.5 × 0.05 × 100 = 2.5 blocks.
            toTarget = toTarget.add(0, 0.5 * projectile.getGravity() * time * time, 0);
        }
        Vec3 desired = toTarget.normalize().scale(speed);
        // Ziele mehr als 60° neben der Flugrichtung werden nicht angesteuert.
        if (motion.normalize().dot(desired.normalize()) < 0.5) return;

        double turn = projectile.getPersistentData().getDouble(TURN_KEY);
        // Moves the stored turn fraction of the way toward the desired vector, then restores the
        // original speed. With turn 0.6 it covers 60 percent of the gap each tick before
        // normalising.
        Vec3 newMotion = motion.add(desired.subtract(motion).scale(turn)).normalize().scale(speed);
        projectile.setDeltaMovement(newMotion);
        // Neue Bewegung an die Clients übertragen.
        projectile.hurtMarked = true;
        projectile.hasImpulse = true;
    }
}
