/*
 * Sets up a Tensura beam as a red rupture. The constructor fills the inherited colour-to-size map
 * with four red layers and a pale core. The overrides take the damage type from EaSkill, stop the
 * beam at terrain, break only blocks whose destroy speed is non-negative, and withhold damage from
 * anyone who is not a foe of the owner. The remaining overrides emit swirling sparks along the
 * ray, a flare at the origin, and explosions with glass shards where it hits.
 */
package org.cyvitix.fate_tensura_addon.entity.gilgamesh;

import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;

import java.awt.Color;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.EaSkill;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

public class EaRuptureBeamProjectile extends BeamProjectile {
    private static final Color[] LAYERS = {
            new Color(40, 0, 6, 120),
            new Color(130, 6, 16, 140),
            new Color(220, 30, 30, 160),
            new Color(255, 120, 80, 190)
    };

    public EaRuptureBeamProjectile(EntityType<? extends EaRuptureBeamProjectile> entityType, Level level) {
        super(entityType, level);
        // Layer i gets size 1 − 0.2·i, so the four layers shrink through 1.0, 0.8, 0.6 and 0.4 as
        // they grow brighter and more opaque.
        for (int i = 0; i < LAYERS.length; i++) {
            this.beamColorAndSize.put(LAYERS[i], 1f - i * 0.2f);
        }
        //Why: white-hot core inside the red layers
        this.beamColorAndSize.put(new Color(255, 240, 230, 240), 0.18f);
    }

    @Override
    public ResourceKey<DamageType> getDamageType() {
        return EaSkill.RUPTURE;
    }

    @Override
    public boolean piercingBlock() { // a rupture stops at terrain
        return false;
    }

    @Override
    protected double getBlockInteractionRangeMultiplier() {
        return 1.5;
    }

    @Override
    protected boolean canDestroyBlock(BlockPos pos) {
        //Why: only blocks that are breakable at all (unbreakable ones report a negative speed)
        return this.level().getBlockState(pos).getDestroySpeed(this.level(), pos) >= 0.0f;
    }

    /**
     * Damage is blocked only when both target and owner are living and the target is not a foe. A
     * non-living target or owner always falls through to the base handling.
     */
    @Override
    protected boolean dealDamage(Entity target, float primaryDamage, float otherDamage) {
        //Why: the beam never harms anyone who isn't a foe of its owner
        if (target instanceof LivingEntity living && this.getOwner() instanceof LivingEntity owner
                && !AgeOfBabylonSkill.foe(owner, living)) {
            return false;
        }
        return super.dealDamage(target, primaryDamage, otherDamage);
    }

    private FateColoredParticleOptions spark(boolean black, float scale) {
        Vector3f c = black ? new Vector3f(0.2f, 0.02f, 0.04f)
                : new Vector3f(1f, 0.2f, 0.15f);
        return new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), c, scale);
    }

    @Override
    public void rayParticles(Vec3 pos, int i) {
        //Why: thin the per-block swirl to about half the emissions
        if (this.random.nextInt(2) != 0) {
            return;
        }
        // The swirl angle advances 0.6 rad per tick and 0.5 rad per ray step, at a radius of 0.8
        // times the visual size with a halved z offset. Even steps use the dark spark and odd
        // steps the bright one.
        double a = this.tickCount * 0.6 + i * 0.5;
        double r = this.getVisualSize() * 0.8;
        this.level().addParticle(spark(i % 2 == 0, 0.9f),
                pos.x + Math.cos(a) * r, pos.y + Math.sin(a) * r, pos.z + Math.sin(a) * r * 0.5, 0, 0, 0);
    }

    @Override
    public void startParticles(Vec3 start) {
        // A large bright spark marks the beam's origin every second tick.
        if (this.tickCount % 2 == 0) {
            this.level().addParticle(spark(false, 2f),
                    start.x, start.y, start.z, 0, 0, 0);
        }
    }

    @Override
    public void hitParticles(double x, double y, double z) {
        if (this.tickCount % 3 == 0) { // explosion particle only every third tick
            this.level().addParticle(ParticleTypes.EXPLOSION, x, y, z, 0, 0, 0);
        }
        // Each call throws three glass shards with horizontal speed up to ±0.4 and upward speed up
        // to 0.6.
        for (int i = 0; i < 3; i++) {
            this.level().addParticle(AllParticles.GLASS_SHARD.get(), x, y, z,
                    (this.random.nextDouble() - 0.5) * 0.8, this.random.nextDouble() * 0.6, (this.random.nextDouble() - 0.5) * 0.8);
        }
    }
}
