/*
 * A stationary, owner-bound ballista that works only on the server: it either auto-fires at the
 * nearest hostile in range once per RELOAD cycle, or runs a commanded barrage that replaces
 * auto-fire until its shots are spent. tick first resolves the living owner and does nothing
 * without one. barrage() arms the charge state, which the private barrage(level, king) then counts
 * down and fires from. Both paths end in fire, which turns the weapon through face, spawns a
 * BABYLON_WEAPON projectile at muzzle and plays a sound. Aim yaw and the charging flag are synced
 * data; hp, owner and aim are saved, but barrage and reload state are not.
 */
package org.cyvitix.fate_tensura_addon.entity.gilgamesh;

import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.entity.enkidu.BabylonWeaponProjectile;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.territory.UrukTerritories;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 王に仕える据え置きの大型弩。近くの敵を自動で射ち、命令があれば一斉射撃を行う。
 */
public class UrukBallistaEntity extends Entity implements GeoEntity {

    /**
     * Auto-fire period in ticks; tick resets reload to this after every search, so a search runs
     * once per 30 ticks whether or not a target is found.
     */
    public static final int RELOAD = 30;
    /**
     * Search radius in blocks; target() uses it both to grow the search box and as a
     * squared-distance cap of 1600.
     */
    public static final int RANGE = 40;
    public static final int CHARGE = 40;
    public static final float BOLT_DAMAGE = 40.0F;
    /**
     * Starting health, and the fallback readAdditionalSaveData uses when no Hp tag exists.
     */
    public static final float MAX_HP = 150.0F;

    /**
     * Yaw in degrees, synced so client code can read the heading through aim(); face and setOwner
     * write it, muzzle reads it.
     */
    private static final EntityDataAccessor<Float> AIM =
            SynchedEntityData.defineId(UrukBallistaEntity.class, EntityDataSerializers.FLOAT);
    /**
     * True from barrage() until the last barrage bolt leaves; it is not saved, so it defaults to
     * false after loading.
     */
    private static final EntityDataAccessor<Boolean> CHARGING =
            SynchedEntityData.defineId(UrukBallistaEntity.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable
    private UUID owner;
    /**
     * A plain Entity has no vanilla health, so hurt subtracts raw amounts from this field with no
     * invulnerability window.
     */
    private float hp = MAX_HP;
    /**
     * Counts down once per tick outside a barrage; starting at 0 means the first eligible tick
     * searches at once.
     */
    private int reload;

    // 一斉射撃の溜めと発射の状態(barrageCharge が -1 なら未発動)
    private int barrageCharge = -1;
    private int barrageShots;
    /**
     * Ticks until the next barrage shot; it is 0 when the charge ends, so the first shot fires on
     * the next tick, then 4 ticks apart.
     */
    private int barrageGap;
    /**
     * Divisor for the charge progress t; starts at 1 and is replaced by the charge length given to
     * barrage().
     */
    private int barrageFull = 1;
    private Vec3 barrageAt = Vec3.ZERO;
    private float barrageDamage;
    private double barrageRadius;

    public UrukBallistaEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Also points the ballista along the owner's yaw, so a newly placed one faces where its owner
     * looked.
     */
    public void setOwner(LivingEntity owner) {
        this.owner = owner.getUUID();
        this.entityData.set(AIM, owner.getYRot());
    }

    @Nullable
    public UUID ownerId() {
        return owner;
    }

    public float aim() {
        return this.entityData.get(AIM);
    }

    public boolean charging() {
        return this.entityData.get(CHARGING);
    }

    /**
     * 一斉射撃を始める。charge tick 溜めた後、指定地点の周囲 radius 内へ shots 発を撃ち込む。
     */
    public void barrage(LivingEntity king, Vec3 at, double radius, int shots, float damage, int charge) {
        this.barrageAt = at;
        this.barrageRadius = radius;
        this.barrageShots = shots;
        this.barrageDamage = damage;
        // tick routes to the barrage branch whenever this is 0 or more; a call during a running
        // barrage restarts it with the new values, and a charge of 0 skips the charge phase so the
        // first bolt goes out on the next server tick.
        this.barrageCharge = charge;
        this.barrageGap = 0;
        this.barrageFull = charge;
        this.entityData.set(CHARGING, true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(AIM, 0.0F);
        builder.define(CHARGING, false);
    }

    @Nullable
    private LivingEntity king(ServerLevel level) {
        // An owner who is dead or cannot be found in this level yields null, and tick then stops
        // early, leaving the ballista idle.
        return owner != null && level.getEntity(owner) instanceof LivingEntity living && living.isAlive()
                ? living : null;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity king = king(level);
        if (king == null) {
            return;
        }
        // A running barrage takes the whole tick, so the auto-fire reload does not count down
        // meanwhile.
        if (barrageCharge >= 0) {
            barrage(level, king);
            return;
        }
        // Pre-decrement: a reload of 30 reaches 0 on the 30th tick after being set, which is when
        // the next search runs.
        if (--reload > 0) {
            return;
        }
        reload = RELOAD;

        LivingEntity target = target(level, king);
        if (target == null) {
            return;
        }
        fire(level, king, target, target.getBoundingBox().getCenter(), BOLT_DAMAGE);
    }

    private void barrage(ServerLevel level, LivingEntity king) {
        if (barrageCharge > 0) {
            // Checked on the pre-decrement value, so with a 40-tick charge the point is re-read
            // from the owner's aim at 40, 30, 20 and 10, replacing the point passed to barrage()
            // on the first tick.
            if (barrageCharge % 10 == 0) {
                // 溜めの間に王の目が動けば、こちらも追従する
                barrageAt = AgeOfBabylonSkill.aimPoint(king, 128.0);
            }
            face(barrageAt);
            // 溜め切れに近づくほど粒子を速く、多く出す
            float t = 1.0F - (float) barrageCharge / barrageFull;
            // The modulo sees the value before the decrement, while the zero check below sees the
            // value after it.
            if (barrageCharge-- % Math.max(1, 6 - (int) (t * 5.0F)) == 0) {
                Vec3 m = muzzle();
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, m.x, m.y, m.z,
                        2 + (int) (t * 8.0F), 0.3, 0.3, 0.3, 0.05 + t * 0.1);
                if (t > 0.6F) {
                    level.sendParticles(ParticleTypes.END_ROD, m.x, m.y, m.z, 1, 0.15, 0.15, 0.15, 0.01);
                }
            }
            // True on the tick the counter drops from 1 to 0; the next tick falls through to the
            // firing code.
            if (barrageCharge == 0) {
                level.playSound(null, getX(), getY(), getZ(), AllSounds.MELAMMU_DINGIR_FIRE.get(),
                        SoundSource.PLAYERS, 2.5F, 0.9F + random.nextFloat() * 0.2F);
            }
            return;
        }
        if (--barrageGap > 0) {
            return;
        }
        // Shots are 4 ticks apart, so n shots take 4 × (n − 1) ticks after the charge; a shots
        // value of 0 or less still fires one bolt, because the count is only checked after firing.
        barrageGap = 4;
        // 着弾点を範囲内でばらつかせる
        Vec3 at = barrageAt.add((random.nextDouble() - 0.5) * 2.0 * barrageRadius, 0,
                (random.nextDouble() - 0.5) * 2.0 * barrageRadius);

        // 着弾点の近くに敵がいれば、その敵を狙う
        LivingEntity near = null;
        // Takes the first foe the query returns within 3 blocks each way of the point, not the
        // nearest; with none, the bolt flies at the bare point with no target.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(3.0), e2 -> AgeOfBabylonSkill.foe(king, e2))) {
            near = e;
            break;
        }
        fire(level, king, near, near != null ? near.getBoundingBox().getCenter() : at, barrageDamage);

        if (--barrageShots <= 0) {
            barrageCharge = -1;
            this.entityData.set(CHARGING, false);
        }
    }

    private void fire(ServerLevel level, LivingEntity king, @Nullable LivingEntity target, Vec3 aim, float damage) {
        // Turning before reading the muzzle makes the bolt start from the already-rotated muzzle;
        // if the entity type yields no instance, nothing fires and no sound plays.
        face(aim);
        Vec3 muzzle = muzzle();
        BabylonWeaponProjectile bolt = AllEntities.BABYLON_WEAPON.get().create(level);
        if (bolt == null) {
            return;
        }
        bolt.fall(king, muzzle, target, aim, 4, damage);
        bolt.fromGate();
        level.addFreshEntity(bolt);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1.2F, 0.7F);
    }

    /**
     * 弩の口。向いている方向の前方・上方にある。
     */
    public Vec3 muzzle() {
        // Yaw 0 gives an offset of (0, 2.4, 2.7), toward +z; yaw 90 gives (-2.7, 2.4, 0), matching
        // the yaw that face writes.
        double yaw = Math.toRadians(aim());
        return position().add(-Math.sin(yaw) * 2.7, 2.4, Math.cos(yaw) * 2.7);
    }

    /** 指定位置へ向きを合わせる */
    private void face(Vec3 at) {
        // atan2(-dx, dz) inverts the muzzle offset: a point straight toward -x gives atan2(1, 0) =
        // 90 degrees; height difference is ignored, only yaw is set.
        Vec3 d = at.subtract(position());
        this.entityData.set(AIM, (float) Math.toDegrees(Math.atan2(-d.x, d.z)));
    }

    @Nullable
    private LivingEntity target(ServerLevel level, LivingEntity king) {
        // Distances and sight lines are measured from one block above the base position.
        Vec3 eye = position().add(0, 1.0, 0);
        LivingEntity best = null;
        double bestD = RANGE * RANGE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(RANGE), e2 -> AgeOfBabylonSkill.foe(king, e2))) {
            // Being a foe is not enough: it must also be an Enemy, or a Mob whose current target
            // is the owner or someone ally() accepts for the owner.
            boolean hostile = e instanceof Enemy ||
                    (e instanceof Mob mob && mob.getTarget() != null
                            && (mob.getTarget() == king || AgeOfBabylonSkill.ally(king, mob.getTarget())));
            if (!hostile) {
                continue;
            }
            double d = e.distanceToSqr(eye);
            // Only strictly nearer candidates win, so ties keep the earlier one; the initial 1600
            // also rejects anything 40 blocks or more away that sits in the box's corners.
            if (d >= bestD) {
                continue;
            }
            // The distance test runs before this raycast; the ray ignores fluids, and any block
            // hit between the two eye points disqualifies the candidate.
            if (level.clip(new ClipContext(eye, e.getEyePosition(), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) {
                continue;
            }
            best = e;
            bestD = d;
        }
        return best;
    }

    // ---- ダメージ ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level() instanceof ServerLevel level && !isRemoved()) {
            Entity by = source.getEntity();
            // Only the server applies damage; the owner, and while the owner is alive anyone
            // ally() accepts for them, are ignored and get false.
            if (by != null && owner != null && (by.getUUID().equals(owner) ||
                    (by instanceof LivingEntity l && king(level) != null && AgeOfBabylonSkill.ally(king(level), l)))) {
                return false;
            }
            // With 150 hp, four 40-damage hits break it: 150 → 110 → 70 → 30 → -10.
            hp -= amount;
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COPPER_BLOCK.defaultBlockState()),
                    getX(), getY() + 0.6, getZ(), 8, 0.4, 0.4, 0.4, 0.1);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.COPPER_HIT, SoundSource.BLOCKS, 1.0F, 0.8F);
            if (hp <= 0) {
                level.playSound(null, getX(), getY(), getZ(), SoundEvents.COPPER_BREAK, SoundSource.BLOCKS, 1.2F, 0.7F);
                // discard uses a destroying removal reason, so remove() takes the ballista off its
                // owner's territory list.
                discard();
            }
            return true;
        }
        return false;
    }

    @Override
    public void remove(RemovalReason reason) {
        // A destroyed ballista leaves its king's list; an unloaded one stays on it.
        if (reason.shouldDestroy() && owner != null && level() instanceof ServerLevel level) {
            UrukTerritories data = UrukTerritories.get(level.getServer());
            UrukTerritories.Territory t = data.of(owner);
            // setDirty runs only when the UUID was actually in the list, so the territory data is
            // marked for saving only on a real change.
            if (t != null && t.ballistas.remove(getUUID())) {
                data.setDirty();
            }
        }
        super.remove(reason);
    }

    @Override
    public boolean isPickable() {
        // Lets players target it with attacks, which then reach hurt.
        return true;
    }

    public boolean canBeCollidedWith() {
        // Makes it solid for other entities' movement, the way a boat is.
        return true;
    }

    // ---- 保存 ----

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.owner = tag.getUUID("Owner");
        }
        // A missing Hp tag means full health; a missing Aim reads as 0.
        this.hp = tag.contains("Hp") ? tag.getFloat("Hp") : MAX_HP;
        this.entityData.set(AIM, tag.getFloat("Aim"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putFloat("Hp", hp);
        tag.putFloat("Aim", aim());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
