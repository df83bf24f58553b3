package org.cyvitix.fate_tensura_addon.entity.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

/**
 * A giant icicle hung in the air above its caster. While it hangs it turns to face whatever the
 * caster aims at; when its delay runs out it flies there in a straight line and shatters on the
 * first thing it meets, hurting everything hostile around the impact.
 */
public class GiantIcicleEntity extends Projectile {

    /** Blocks per tick once launched. */
    public static final double SPEED = 1.8;
    /** Ticks of flight after launch before it shatters by itself. */
    public static final int FLIGHT = 60;
    /** Radius of the shatter; the struck entity takes full damage, others in range 60%. */
    public static final double SHATTER = 2.5;
    /** How far the caster's aim is searched, matching the skill's range. */
    public static final double RANGE = 48.0;

    private float damage;
    /** Ticks left hanging; 0 means launched. */
    private int delay;
    private int flown;
    @Nullable
    private ManasSkillInstance instance;

    public GiantIcicleEntity(EntityType<? extends GiantIcicleEntity> type, Level level) {
        super(type, level);
        // Nothing moves it but the manual step in tick().
        this.noPhysics = true;
    }

    /** Hangs an icicle at {@code at} that launches after {@code delay} ticks. */
    public static GiantIcicleEntity hang(ServerLevel level, LivingEntity owner, Vec3 at, int delay, float damage,
                                         @Nullable ManasSkillInstance instance) {
        GiantIcicleEntity icicle = new GiantIcicleEntity(AllEntities.GIANT_ICICLE.get(), level);
        icicle.setOwner(owner);
        icicle.damage = damage;
        icicle.delay = Math.max(1, delay);
        icicle.instance = instance;
        icicle.setPos(at.x, at.y, at.z);
        icicle.face(aim(owner).subtract(at));
        level.addFreshEntity(icicle);
        level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 12, 0.3, 0.3, 0.3, 0.02);
        return icicle;
    }

    /** Where the caster points: the middle of a looked-at entity, else the looked-at block, else full range. */
    private static Vec3 aim(LivingEntity owner) {
        LivingEntity entity = MagecraftHelper.lookTarget(owner, RANGE);
        if (entity != null) return entity.position().add(0, entity.getBbHeight() * 0.5, 0);
        Vec3 eye = owner.getEyePosition();
        return owner.level().clip(new ClipContext(eye, eye.add(owner.getLookAngle().scale(RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner)).getLocation();
    }

    /** Turns the icicle so its point faces along {@code dir}, as the renderer draws it. */
    private void face(Vec3 dir) {
        if (dir.lengthSqr() < 1.0E-6) return;
        double horizontal = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        this.setYRot((float) (Mth.atan2(dir.x, dir.z) * Mth.RAD_TO_DEG));
        this.setXRot((float) (Mth.atan2(dir.y, horizontal) * Mth.RAD_TO_DEG));
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel server)) {
            // Clients follow the synced motion.
            Vec3 v = this.getDeltaMovement();
            this.setPos(this.getX() + v.x, this.getY() + v.y, this.getZ() + v.z);
            return;
        }
        LivingEntity owner = this.getOwner() instanceof LivingEntity o && o.isAlive() ? o : null;
        if (this.delay > 0) {
            // Without a living caster there is nobody to aim, so the icicle melts away.
            if (owner == null) {
                this.discard();
                return;
            }
            Vec3 to = aim(owner).subtract(this.position());
            this.face(to);
            if (--this.delay == 0) {
                this.setDeltaMovement(to.normalize().scale(SPEED));
                this.hurtMarked = true;
                server.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GLASS_BREAK,
                        SoundSource.PLAYERS, 0.8F, 0.5F);
            }
            return;
        }
        if (++this.flown > FLIGHT) {
            this.shatter(server, this.position(), null);
            return;
        }
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            this.shatter(server, hit.getLocation(), hit instanceof EntityHitResult er ? er.getEntity() : null);
            return;
        }
        server.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(), this.getZ(), 2, 0.2, 0.2, 0.2, 0.0);
        Vec3 v = this.getDeltaMovement();
        this.setPos(this.getX() + v.x, this.getY() + v.y, this.getZ() + v.z);
    }

    private void shatter(ServerLevel server, Vec3 at, @Nullable Entity struck) {
        if (this.getOwner() instanceof LivingEntity owner) {
            // The inflated cube is trimmed to a sphere of radius SHATTER.
            for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(SHATTER),
                    near -> near.isAlive() && near != owner && !near.isAlliedTo(owner)
                            && near.distanceToSqr(at) <= SHATTER * SHATTER)) {
                e.hurt(MagecraftHelper.source(this.instance, owner, this, TensuraDamageTypes.ICE_ELEMENTAL, 0),
                        e == struck ? this.damage : this.damage * 0.6F);
            }
        }
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BLUE_ICE.defaultBlockState()),
                at.x, at.y, at.z, 40, 0.6, 0.6, 0.6, 0.15);
        server.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 20, 0.8, 0.8, 0.8, 0.05);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.6F, 0.6F);
        this.discard();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return super.canHitEntity(entity) && entity != this.getOwner()
                && (this.getOwner() == null || !entity.isAlliedTo(this.getOwner()));
    }
}
