/*
 * Holds a seven-layer shield DISTANCE blocks ahead of the owner's eyes, moving it with the owner's
 * look every tick, and keeps it only while the owner's persistent HELD game time stays within 3
 * ticks of now. Damage reaches absorb either from the tick's sweep of incoming projectiles or from
 * outside callers, which can use facing to test whether a hit came from the front cone. absorb
 * drains the current layer's hp, lowers the synced layer count and refills hp, and shatter
 * discards the shield when the count reaches zero. Only owner id, layer count and the current
 * layer's fill fraction are synced; hp values live on the server and nothing is saved.
 */
package org.cyvitix.fate_tensura_addon.entity.emiya;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.emiyaassassin.GunBulletEntity;
import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Rho Aias: a shield of seven layers held in front of the caster, each layer with its own hp.
 * Damage is soaked layer by layer and every spent layer plays {@link AllSounds#RHO_AIAS_BREAK}.
 * Incoming projectiles are destroyed and cost arrow damage times velocity (a flat amount for
 * other projectiles; Origin Bullets pass through). When the last layer falls the shield
 * shatters, puts Trace on cooldown and discards.
 */
public class RhoAiasEntity extends Entity {
    public static final int LAYERS = 7;
    public static final double LAYER_HP = 800;
    public static final double LAYER_HP_MASTERED = 1200;
    public static final double RADIUS = 2.6;
    public static final double DISTANCE = 2.6;
    public static final double FRONT_COS = 0.25; // ~75 deg half-angle
    public static final String KEY = "fate_rho_aias";
    public static final String HELD = "fate_rho_aias_held";

    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(RhoAiasEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LAYERS_LEFT =
            SynchedEntityData.defineId(RhoAiasEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> PETAL =
            SynchedEntityData.defineId(RhoAiasEntity.class, EntityDataSerializers.FLOAT);

    private static final DustParticleOptions PINK =
            new DustParticleOptions(new Vector3f(1F, 0.45F, 0.75F), 1.4F);

    /**
     * layerHp is the refill value for each new layer, fixed by the mastered flag; hp is what is
     * left of the current layer. Both are server-only, so the client keeps the defaults.
     */
    private double layerHp = LAYER_HP;
    private double hp = LAYER_HP;
    private long lastRing; // one ring SFX per game tick even under a burst of projectiles

    public RhoAiasEntity(EntityType<? extends RhoAiasEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Mastered raises each layer from 800 to 1200 hp, so the full shield soaks 8400 instead of
     * 5600. follow runs here so the shield starts in front of the owner before its first tick.
     */
    public RhoAiasEntity(Level level, LivingEntity owner, boolean mastered) {
        this(AllEntities.RHO_AIAS.get(), level);
        this.entityData.set(OWNER, owner.getId());
        this.layerHp = this.hp = mastered ? LAYER_HP_MASTERED : LAYER_HP;
        this.follow(owner);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // -1 means no owner: owner() then returns null and the first server tick discards the
        // shield.
        builder.define(OWNER, -1);
        builder.define(LAYERS_LEFT, LAYERS);
        builder.define(PETAL, 1F);
    }

    /** The alive, own Rho Aias if the player keeps one summoned. */
    public static @Nullable RhoAiasEntity of(LivingEntity owner) {
        // getInt on a missing key would yield 0 and look up entity id 0, so absence is checked
        // first. The final owner comparison rejects an id that now points at someone else's
        // shield.
        if (!owner.getPersistentData().contains(KEY)) return null;
        Entity e = owner.level().getEntity(owner.getPersistentData().getInt(KEY));
        return e instanceof RhoAiasEntity shield && shield.isAlive() && shield.owner() == owner
                ? shield : null;
    }

    public @Nullable LivingEntity owner() {
        return this.level().getEntity(this.entityData.get(OWNER)) instanceof LivingEntity living
                ? living : null;
    }

    public int layers() {
        return this.entityData.get(LAYERS_LEFT);
    }

    public float petal() {
        return this.entityData.get(PETAL);
    }

    /**
     * Eye position plus the unit look vector times 2.6, turned to the owner's head yaw and pitch.
     */
    private void follow(LivingEntity owner) {
        Vec3 at = owner.getEyePosition().add(owner.getLookAngle().scale(DISTANCE));
        this.setPos(at.x, at.y, at.z);
        this.setYRot(owner.getYHeadRot());
        this.setXRot(owner.getXRot());
    }

    /** Whether the attack comes from inside the shield's frontal cone. */
    public boolean facing(DamageSource source) {
        // Measures from the owner's eyes rather than from the shield. A source with no position,
        // or one closer than 0.01 blocks (squared length 1.0E-4), counts as not facing, which also
        // avoids normalizing a zero vector. Example: a source straight ahead gives dot 1 > 0.25
        // (true); one at 90 degrees gives 0 (false).
        LivingEntity owner = this.owner();
        Vec3 from = source.getSourcePosition();
        if (owner == null || from == null) return false;
        Vec3 toSource = from.subtract(owner.getEyePosition());
        return toSource.lengthSqr() > 1.0E-4 && toSource.normalize().dot(owner.getLookAngle()) > FRONT_COS;
    }

    /** Soak damage layer by layer; returns what is left over once all layers are gone. */
    public double absorb(double amount) {
        // On the client nothing is absorbed and the full amount is handed back.
        if (!(this.level() instanceof ServerLevel level)) return amount;
        if (level.getGameTime() != this.lastRing) {
            this.lastRing = level.getGameTime();
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    AllSounds.RHO_AIAS_BLOCK.get(), SoundSource.PLAYERS, 1.3F,
                    0.9F + this.random.nextFloat() * 0.2F);
        }
        // Example with 800 hp layers, hp 300 and amount 1000: 300 breaks the layer (6 left, hp
        // refilled to 800), then 700 leaves hp 100 and amount 0, so 0 is returned and PETAL
        // becomes 0.125.
        while (amount > 0 && this.layers() > 0) {
            double taken = Math.min(this.hp, amount);
            this.hp -= taken;
            amount -= taken;
            if (this.hp <= 0) {
                int left = this.layers() - 1;
                this.entityData.set(LAYERS_LEFT, left);
                this.hp = this.layerHp;
                level.sendParticles(PINK, this.getX(), this.getY(), this.getZ(),
                        30, 1.4, 1.4, 1.4, 0.1);
                // Pitch is 0.85 + 0.05 per layer left, so it drops as the shield wears down: 1.15
                // at 6 left, 0.85 on the last.
                level.playSound(null, this.getX(), this.getY(), this.getZ(),
                        AllSounds.RHO_AIAS_BREAK.get(), SoundSource.PLAYERS, 1.4F,
                        0.85F + left * 0.05F);
                // After shattering, the loop stops and any unspent amount is returned as overflow.
                if (left <= 0) {
                    this.shatter(level);
                    break;
                }
            }
        }
        // PETAL is the current layer's fill from 0 to 1; it reads 1 right after a refill.
        this.entityData.set(PETAL, (float) (this.hp / this.layerHp));
        level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(),
                4, 0.8, 0.8, 0.8, 0.05);
        return amount;
    }

    /**
     * Ends the shield for good: a large burst and a low-pitched break, Projection.skill's instance
     * for the owner gets a cooldown, then the entity is discarded.
     */
    private void shatter(ServerLevel level) {
        level.sendParticles(PINK, this.getX(), this.getY(), this.getZ(),
                80, 2.2, 2.2, 2.2, 0.2);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                AllSounds.RHO_AIAS_BREAK.get(), SoundSource.PLAYERS, 2F, 0.6F);
        LivingEntity owner = this.owner();
        if (owner != null) {
            ManasSkillInstance trace = Projection.skill(owner);
            if (trace != null) trace.setCoolDown(60, 4);
        }
        this.discard();
    }

    @Override
    public void tick() {
        super.tick();
        LivingEntity owner = this.owner();
        // The client only stops here; removal is left to the server.
        if (owner == null || !owner.isAlive()) {
            if (!this.level().isClientSide()) this.discard();
            return;
        }
        this.follow(owner);
        if (!(this.level() instanceof ServerLevel level)) return;
        // A missing HELD reads as 0, so the shield goes on its first tick unless it is refreshed.
        // Example: HELD at 1000 keeps it through game time 1003 and discards it at 1004.
        if (level.getGameTime() - owner.getPersistentData().getLong(HELD) > 3) { // no longer held
            this.discard();
            return;
        }
        Vec3 look = owner.getLookAngle();
        // The search box is the shield's box widened by 4.1 blocks; the band and disc checks below
        // do the precise filtering.
        for (Projectile p : level.getEntitiesOfClass(Projectile.class,
                this.getBoundingBox().inflate(RADIUS + 1.5))) {
            if (p.isRemoved() || p.getOwner() == owner) continue;
            // A negative dot means the projectile moves against the owner's look, toward the front
            // face; anything flying the same way as the owner looks is left alone.
            if (p.getDeltaMovement().dot(look) >= 0) continue; // not coming at the shield
            if (p instanceof GunBulletEntity bullet && bullet.isOrigin()) continue;
            // rel is split into a part along the look axis and a perpendicular part. The
            // projectile must sit between 1 block behind and 2 blocks ahead of the shield and
            // within 2.6 blocks of the axis.
            Vec3 rel = p.position().subtract(this.position());
            double along = rel.dot(look);
            if (along < -1 || along > 2.0) continue; // outside the ring band
            if (rel.subtract(look.scale(along)).length() > RADIUS) continue; // missed the disc
            // Arrows cost base damage times speed, e.g. 2.0 at 3 blocks per tick costs 6; any
            // other projectile costs a flat 10.
            double damage = p instanceof AbstractArrow arrow
                    ? arrow.getBaseDamage() * p.getDeltaMovement().length() : 10;
            level.sendParticles(ParticleTypes.FLASH, p.getX(), p.getY(), p.getZ(), 1, 0, 0, 0, 0);
            p.discard();
            this.absorb(damage);
            // absorb may have shattered and discarded the shield, so the sweep stops rather than
            // eating more projectiles.
            if (this.isRemoved()) return;
        }
        if (this.tickCount % 4 == 0) {
            level.sendParticles(PINK, this.getX(), this.getY(), this.getZ(), 2, 1.5, 1.5, 1.5, 0);
        }
    }

    /**
     * Never written to disk, which is why the save hooks below are empty and layer state is lost
     * on unload.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
