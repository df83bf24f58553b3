package org.cyvitix.fate_tensura_addon.entity.enkidu;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.EnumaElishSkill;
import org.jetbrains.annotations.Nullable;

/** The Enuma Elish field, which destroys hostile projectiles inside its radius. Two states
 *  share the entity: a growing field that follows the owner while the skill charges, and a
 *  fixed impact field that lasts {@link #IMPACT_LIFE} ticks. */
public class EnumaElishFieldEntity extends Entity {

    /** Radius a charging field grows to, and the radius of an impact field. */
    public static final float MAX_RADIUS = 10f;
    /**
     * An impact field is set to this radius in setup() and never grows.
     */
    public static final float IMPACT_RADIUS = 9f;
    /** Ticks an impact field holds before disappearing. */
    public static final int IMPACT_LIFE = 60;

    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(EnumaElishFieldEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> IMPACT =
            SynchedEntityData.defineId(EnumaElishFieldEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The owner is not saved. A field reloaded from disk has no owner and discards itself on its
     * next server tick.
     */
    @Nullable private UUID owner;

    public EnumaElishFieldEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void setup(LivingEntity owner, Vec3 at, boolean impact) {
        this.owner = owner.getUUID();
        this.setPos(at);
        this.entityData.set(IMPACT, impact);
        // A charging field starts at 0.5 and grows from there.
        this.entityData.set(RADIUS, impact ? IMPACT_RADIUS : 0.5f);
    }

    public float radius() { return this.entityData.get(RADIUS); }
    public boolean impact() { return this.entityData.get(IMPACT); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(RADIUS, 0.5f);
        builder.define(IMPACT, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel level) {
            // The caster must be an entity loaded in this same level. Otherwise the field ends at
            // once.
            LivingEntity caster = this.owner != null && level.getEntity(this.owner) instanceof LivingEntity l ? l : null;
            if (caster == null) { this.discard(); return; }

            if (this.impact()) {
                if (this.tickCount > IMPACT_LIFE) { this.discard(); return; }
            } else {
                /** Charging: the field follows the caster and grows until the charge ends. */
                if (!EnumaElishSkill.charging(caster)) {
                    this.discard();
                    return;
                }
                this.setPos(caster.getX(), caster.getY(), caster.getZ());
                // Grows 0.35 a tick: from 0.5 it reaches 10 after 28 ticks (9.5 / 0.35 is about
                // 27.1).
                this.entityData.set(RADIUS, Math.min(MAX_RADIUS, this.radius() + 0.35f));
                if (this.tickCount % 3 == 0) {
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, caster.getX(), caster.getY(0.6), caster.getZ(), 6, 0.5, 0.8, 0.5, 0.15);
                }
            }

            /** An occasional particle at a random point inside the radius. */
            double r = this.radius();
            if (this.random.nextInt(2) == 0) {
                double a = this.random.nextDouble() * Math.PI * 2;
                double d = this.random.nextDouble() * r;
                level.sendParticles(ParticleTypes.END_ROD, this.getX() + Math.cos(a) * d, this.getY() + 0.2, this.getZ() + Math.sin(a) * d, 1, 0, 0.3, 0, 0.05);
            }
            /** Projectiles within the radius are destroyed. */
            for (Projectile shot : level.getEntitiesOfClass(
                    Projectile.class,
                    new AABB(this.position(), this.position()).inflate(r, 12, r))) {
                /** Let through: Babylon weapons, shots outside the horizontal radius, and shots from the caster's allies. */
                if (shot instanceof BabylonWeaponProjectile) continue;
                // Uses the shot's own Y, so only horizontal distance counts.
                if (shot.distanceToSqr(this.getX(), shot.getY(), this.getZ()) > r * r) continue;
                // A shot whose owner is not living is destroyed, as are foes' shots.
                if (shot.getOwner() instanceof LivingEntity shooter
                        && AgeOfBabylonSkill.ally(caster, shooter)) continue;
                level.sendParticles(ParticleTypes.END_ROD, shot.getX(), shot.getY(), shot.getZ(), 8, 0.2, 0.2, 0.2, 0.05);
                shot.discard();
            }
        }
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean shouldRenderAtSqrDistance(double dist) { return dist < 160 * 160; }
}
