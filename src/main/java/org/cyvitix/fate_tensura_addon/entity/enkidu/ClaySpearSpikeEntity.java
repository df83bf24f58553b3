/*
 * Builds a spear spike on top of a parent spike entity and adds a synced gold flag that picks one
 * of two textures. The constructor gives it clay's block health at 300. On each server tick with a
 * living owner, it scans for projectiles near its bounding box and discards them with a burst of
 * clay particles. It spares Babylon weapons and shots from anyone AgeOfBabylonSkill counts as the
 * owner's ally.
 */
package org.cyvitix.fate_tensura_addon.entity.enkidu;

import io.github.manasmods.tensura.entity.magic.spike.MagicSpikeEntity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.entity.KazikliBeySpikeEntity;

/** A clay (or golden) spear spike that destroys hostile projectiles coming close to it. */
public class ClaySpearSpikeEntity extends KazikliBeySpikeEntity {

    /**
     * Synced so the client renderer's getTexture sees the server's choice; it starts false, so the
     * spike is clay until setGolden(true).
     */
    private static final EntityDataAccessor<Boolean> GOLDEN =
            SynchedEntityData.defineId(ClaySpearSpikeEntity.class, EntityDataSerializers.BOOLEAN);

    private static final ResourceLocation CLAY = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/enkidu/clay_spear_spike.png");
    private static final ResourceLocation GOLD = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/enkidu/golden_spear_spike.png");

    public ClaySpearSpikeEntity(EntityType<? extends MagicSpikeEntity> type, Level level) {
        super(type, level);
        /** Health based on clay, at 300. */
        this.copyBlockHealth(Blocks.CLAY, 300f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent's synced fields must be defined too, so its builder step runs before GOLDEN
        // is added.
        super.defineSynchedData(builder);
        builder.define(GOLDEN, false);
    }

    public void setGolden(boolean golden) { this.entityData.set(GOLDEN, golden); }

    @Override
    public ResourceLocation getTexture() {
        return this.entityData.get(GOLDEN) ? GOLD : CLAY;
    }

    @Override
    public void tick() {
        // The parent spike's own behaviour runs first, and the projectile scan follows it.
        super.tick();
        /** Destroys projectiles within a block of the spike. */
        if (this.level() instanceof ServerLevel level && this.getOwner() instanceof LivingEntity owner) {
            // inflate(1.0) grows the box by one block on every side and axis, so a projectile
            // whose box touches that region is caught.
            for (Projectile shot : level.getEntitiesOfClass(
                    Projectile.class,
                    this.getBoundingBox().inflate(1.0))) {
                /** Let through: Babylon weapons and shots from the owner's allies. */
                if (shot instanceof BabylonWeaponProjectile) continue;
                // Only a living shooter can count as an ally, so a projectile with no living owner
                // is always destroyed.
                if (shot.getOwner() instanceof LivingEntity shooter
                        && AgeOfBabylonSkill.ally(owner, shooter)) continue;
                level.sendParticles(new BlockParticleOption(
                        ParticleTypes.BLOCK, Blocks.CLAY.defaultBlockState()),
                        shot.getX(), shot.getY(), shot.getZ(), 8, 0.2, 0.2, 0.2, 0.05);
                // The projectile is removed directly, so its own hit logic never runs.
                shot.discard();
            }
            return;
        }
    }
}
