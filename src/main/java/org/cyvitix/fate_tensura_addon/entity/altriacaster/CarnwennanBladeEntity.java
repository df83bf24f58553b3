package org.cyvitix.fate_tensura_addon.entity.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Carnwennan Blades — four blades that hover behind the caster's shoulders.
 *
 * <p>Each blade picks a nearby foe, flies to it, lands one {@link BellMagic#strike},
 * then drifts home and rests before picking the next foe. Display blades only
 * hover and never strike.
 */
public class CarnwennanBladeEntity extends Projectile {

    /**
     * Direction is synced so the client renderer can draw the blade's tilt; the server sets it
     * through point().
     */
    private static final EntityDataAccessor<Float> DIR_X =
            SynchedEntityData.defineId(CarnwennanBladeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Y =
            SynchedEntityData.defineId(CarnwennanBladeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Z =
            SynchedEntityData.defineId(CarnwennanBladeEntity.class, EntityDataSerializers.FLOAT);

    /** Blades spawned per volley. */
    public static final int COUNT = 4;
    // how far a blade reaches out for a foe
    public static final double RANGE = 16.0D;
    // flight speed, blocks/tick
    public static final double SPEED = 1.5D;

    // phases
    private static final int HOME = 0;  // parked behind the shoulders
    private static final int STRIKE = 1;  // flying at the marked foe
    private static final int BACK = 2;  // drifting back to the shoulders

    // rest after a strike before picking the next foe
    private static final int REST = 15;

    // every blade spawned, across casters; removed blades are pruned on lookup
    private static final List<CarnwennanBladeEntity> ALL = new ArrayList<>();

    private ManasSkillInstance instance;
    private float damage;
    /**
     * slot runs 0..COUNT-1 and fixes the blade's home spot, its first rest and its pick offset.
     */
    private int slot, state;
    private int rest;
    /**
     * Counts down once per server tick; the blade bursts and is removed when it reaches 0.
     */
    private int life;
    /** Display-only blade: hovers, never strikes. */
    private boolean display;
    private LivingEntity mark;

    public CarnwennanBladeEntity(EntityType<? extends CarnwennanBladeEntity> type, Level level) {
        super(type, level);
        // Movement is done by setPos each tick, so no physics or gravity is wanted.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DIR_X, 0.0F);
        // Until the first point() call the blade points straight up.
        builder.define(DIR_Y, 1.0F);
        builder.define(DIR_Z, 0.0F);
    }

    /** Where this blade points, synced for the renderer. */
    public Vec3 dir() {
        return new Vec3(this.entityData.get(DIR_X), this.entityData.get(DIR_Y),
                this.entityData.get(DIR_Z));
    }

    private void point(Vec3 d) {
        // A near-zero vector has no direction, so the previous one is kept.
        if (d.lengthSqr() < 1.0E-6D) return;
        d = d.normalize();
        this.entityData.set(DIR_X, (float) d.x);
        this.entityData.set(DIR_Y, (float) d.y);
        this.entityData.set(DIR_Z, (float) d.z);
    }

    /** This caster's blades still standing. */
    public static List<CarnwennanBladeEntity> of(LivingEntity caster) {
        // Pruning here is the only thing that keeps the static list from holding removed blades.
        ALL.removeIf(Entity::isRemoved);
        List<CarnwennanBladeEntity> out = new ArrayList<>();
        for (CarnwennanBladeEntity b : ALL) if (b.getOwner() == caster) out.add(b);
        return out;
    }

    // ==================== lifecycle ====================

    /**
     * Looses a volley. Any previous blades of this caster are culled first; the new
     * blades stand for {@code ticks}.
     */
    public static void loose(ServerLevel level, LivingEntity caster, ManasSkillInstance instance,
            float damage, int ticks) {
        // of() includes display blades, so a volley also clears this caster's display blades.
        of(caster).forEach(Entity::discard);
        for (int s = 0; s < COUNT; s++) {
            CarnwennanBladeEntity b =
                    new CarnwennanBladeEntity(AllEntities.CARNWENNAN_BLADE.get(), level);
            b.setOwner(caster);
            b.instance = instance;
            b.damage = damage;
            b.slot = s;
            b.life = ticks;
            // Slots 0..3 get 10, 15, 20 and 25 ticks, so their first picks land 5 ticks apart.
            b.rest = 10 + s * 5;   // staggered so they never leave together
            b.setPos(b.home(caster));
            level.addFreshEntity(b);
            ALL.add(b);
        }
    }

    /** Spawns four blades that only hover for {@code ticks} and never strike. */
    public static void display(ServerLevel level, LivingEntity caster, int ticks) {
        // Display blades cull nothing and leave instance null; tick() lets that pass only because
        // display is set.
        for (int s = 0; s < COUNT; s++) {
            CarnwennanBladeEntity b =
                    new CarnwennanBladeEntity(AllEntities.CARNWENNAN_BLADE.get(), level);
            b.setOwner(caster);
            b.slot = s;
            b.life = ticks;
            b.display = true;
            b.setPos(b.home(caster));
            level.addFreshEntity(b);
            ALL.add(b);
        }
    }

    /** {@code true} for a blade spawned by {@link #display}. */
    public boolean isDisplay() {
        return display;
    }

    /** Sends every non-display blade of the caster at the target. */
    public static void command(LivingEntity caster, LivingEntity target) {
        for (CarnwennanBladeEntity b : of(caster)) {
            if (b.display) continue;
            // The target is not run through foe(), so a commanded blade goes for it even out of
            // RANGE.
            b.mark = target;
            b.state = STRIKE;
        }
    }

    // ==================== brain ====================

    /** Rest position behind the shoulders, one spot per slot. */
    private Vec3 home(LivingEntity caster) {
        float yaw = caster.yBodyRot * Mth.DEG_TO_RAD;
        Vec3 back = new Vec3(Math.sin(yaw), 0.0D, -Math.cos(yaw));
        Vec3 side = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
        // Slots 0..3 give rows -1.5, -0.5, 0.5, 1.5: side offsets of -0.9..0.9, with the outer
        // pair 0.375 lower and the inner pair 0.125 lower.
        double row = slot - (COUNT - 1) / 2.0D;
        // Bob of ±0.08 over about 63 ticks, phase-shifted 9 ticks per slot so the blades do not
        // bob in unison.
        double bob = Math.sin((tickCount + slot * 9) * 0.10D) * 0.08D;
        return caster.position()
                .add(back.scale(0.7D))
                .add(side.scale(row * 0.6D))
                .add(0.0D, 1.9D + bob - Math.abs(row) * 0.25D, 0.0D);
    }

    private boolean foe(LivingEntity caster, LivingEntity e) {
        if (!BellMagic.isFoe(caster, e)) return false;
        // The entity query is a cube; this trims it to a sphere of RANGE (squared, 256).
        if (e.distanceToSqr(caster) > RANGE * RANGE) return false;
        return e instanceof Enemy || caster.getLastHurtByMob() == e
                || caster.getLastHurtMob() == e
                || (e instanceof Mob m && m.getTarget() == caster);
    }

    /**
     * The nearest foe around the caster, with a small per-slot distance offset so
     * blades do not all weigh foes alike.
     */
    private LivingEntity pick(LivingEntity caster) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class,
                caster.getBoundingBox().inflate(RANGE), e -> foe(caster, e))) {
            // The added offset is 0, 2, 4 and 1 for slots 0..3.
            double d = e.distanceToSqr(caster) + (slot * 7 % 5);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) return;

        // The checks short-circuit, so life only counts down while the earlier ones pass; with
        // ticks at 1 or less the blade goes on its first tick.
        if (!(this.getOwner() instanceof LivingEntity caster)
                || !caster.isAlive() || caster.level() != level
                || (instance == null && !display)
                || --life <= 0) {
            BellMagic.burst(level, BellMagic.CYAN, this.position());
            this.discard();
            return;
        }

        Vec3 at = this.position();
        switch (state) {
            case STRIKE -> {
                // rest is left as it was, so after this a blade may pick again the tick it gets
                // home.
                if (mark == null || !mark.isAlive() || mark.level() != level) {
                    state = BACK;
                    return;
                }
                Vec3 to = mark.getBoundingBox().getCenter().subtract(at);
                point(to);
                // The step below is clamped to the remaining length, so the blade reaches contact
                // range without overshooting.
                if (to.length() < 1.2D) {
                    BellMagic.strike(caster, instance, mark, damage);
                    BellMagic.burst(level, BellMagic.CYAN, mark.getBoundingBox().getCenter());
                    level.playSound(null, mark.blockPosition(), SoundEvents.TRIDENT_HIT,
                            SoundSource.PLAYERS, 1.0F, 1.5F);
                    state = BACK;
                    rest = REST;
                    return;
                }
                this.setPos(at.add(to.normalize().scale(Math.min(SPEED, to.length()))));
            }
            case BACK -> {
                Vec3 home = home(caster);
                Vec3 to = home.subtract(at);
                // tip the blade up and away from the way home while drifting back
                point(to.scale(-1.0D).add(0.0D, 3.0D, 0.0D));
                // The blade still moves this tick; HOME snaps it onto the spot from the next tick.
                if (to.length() < 0.4D) {
                    state = HOME;
                }
                this.setPos(at.add(to.normalize().scale(Math.min(SPEED, to.length()))));
            }
            default -> {
                // Snapped every tick so the parked blade follows the caster's turning and bob.
                this.setPos(home(caster));
                point(new Vec3(0.0D, 1.0D, 0.0D).add(caster.getLookAngle().scale(0.25D)));
                if (display) return;
                // The pick happens on the tick rest falls to 0, so REST 15 means 15 home ticks.
                if (--rest > 0) return;
                mark = pick(caster);
                if (mark != null) {
                    state = STRIKE;
                    level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                            SoundSource.PLAYERS, 1.0F, 1.7F);
                } else {
                    // With no foe in reach, look again after 5 ticks instead of every tick.
                    rest = 5;
                }
            }
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 96.0D * 96.0D;
    }

    /**
     * None of this class's fields are saved; after a reload instance is null and display false, so
     * the blade removes itself on its first tick.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
