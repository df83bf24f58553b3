package org.cyvitix.fate_tensura_addon.entity.medb;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;

import java.awt.Color;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Rainbow beam: seven stacked colour bands around a thin white core. It deals light elemental
 * damage and passes through blocks without breaking them, trailing hue-shifting glow particles.
 */
public class RainbowBeamProjectile extends BeamProjectile {

    /** Colour bands from red to violet; each is drawn narrower than the one before. */
    private static final Color[] BANDS = {
            new Color(255, 70, 70, 120),    // red
            new Color(255, 160, 40, 120),   // orange
            new Color(255, 240, 70, 120),   // yellow
            new Color(70, 230, 110, 120),   // green
            new Color(70, 220, 255, 120),   // cyan
            new Color(80, 120, 255, 130),   // deep blue
            new Color(170, 90, 255, 140),   // violet
    };

    public RainbowBeamProjectile(EntityType<? extends RainbowBeamProjectile> type, Level level) {
        super(type, level);
        this.setElementalAttack(true);
        // Band i gets width 1.0 − 0.1·i, so red is 1.0 and violet is 0.4. The seven colours are
        // distinct, so no band replaces another.
        for (int i = 0; i < BANDS.length; i++) this.beamColorAndSize.put(BANDS[i], 1.0F - i * 0.1F);
        // At 0.22 the core is narrower than the violet band.
        this.beamColorAndSize.put(new Color(255, 255, 255, 230), 0.22F); // white core
    }

    @Override
    public ResourceKey<DamageType> getDamageType() {
        return TensuraDamageTypes.LIGHT_ELEMENTAL;
    }

    @Override
    public boolean piercingBlock() {
        return true; // the beam passes through blocks
    }

    @Override
    protected boolean canDestroyBlock(BlockPos pos) {
        return false; // never breaks blocks
    }

    /** Glow particle tinted by the given hue. */
    private static FateColoredParticleOptions spark(float hue, float scale, boolean soft) {
        Color c = Color.getHSBColor(hue % 1.0F, 0.75F, 1.0F);
        return new FateColoredParticleOptions(soft ? AllParticles.FATE_GLOW_SOFT.get() : AllParticles.FATE_GLOW.get(),
                new Vector3f(c.getRed() / 255.0F, c.getGreen() / 255.0F, c.getBlue() / 255.0F), scale);
    }

    @Override
    public void rayParticles(Vec3 pos, int i) {
        // Sparse scatter around the beam line: every other segment, one in three chance.
        if (i % 2 == 0 && this.random.nextInt(3) == 0) {
            // Hue depends on position along the beam and drifts by 0.03 per tick, wrapping about
            // every 33 ticks.
            float hue = (i / 14.0F + this.tickCount * 0.03F) % 1.0F;
            // Each axis offset falls within ±0.45 of the visual size.
            double r = this.getVisualSize() * 0.9;
            this.level().addParticle(spark(hue, 0.6F + this.random.nextFloat() * 0.5F, false),
                    pos.x + (this.random.nextDouble() - 0.5) * r, pos.y + (this.random.nextDouble() - 0.5) * r,
                    pos.z + (this.random.nextDouble() - 0.5) * r, 0, 0, 0);
        }
    }

    @Override
    public void startParticles(Vec3 start) {
        // Fires every other tick. Hue advances 0.05 per tick, a full cycle every 20 ticks.
        if (this.tickCount % 2 == 0) this.level().addParticle(spark(this.tickCount * 0.05F, 1.6F, true), start.x, start.y, start.z, 0, 0, 0);
    }

    @Override
    public void hitParticles(double x, double y, double z) {
        if (this.tickCount % 2 != 0) return;
        for (int k = 0; k < 6; k++) {
            // Six sparks spaced evenly around the hue wheel, alternating soft and sharp glow. Each
            // axis gets a random velocity of up to ±0.2.
            this.level().addParticle(spark(k / 6.0F, 1.2F, k % 2 == 0), x, y, z,
                    (this.random.nextDouble() - 0.5) * 0.4, (this.random.nextDouble() - 0.5) * 0.4, (this.random.nextDouble() - 0.5) * 0.4);
        }
    }
}
