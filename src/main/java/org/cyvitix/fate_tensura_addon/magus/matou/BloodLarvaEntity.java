package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * Blood Larva: a tamable larva that carries the Bleed effect into its bites
 * and steals magicule with them. Burns in sunlight like undeads do.
 */
public class BloodLarvaEntity extends MatouBugEntity {
    /**
     * The most magicule one bite can drain.
     */
    public static final double MP_STOLEN = 40.0;

    public BloodLarvaEntity(EntityType<? extends BloodLarvaEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10)
                .add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 20);
    }

    @Override
    public BugKind kind() {
        return BugKind.BLOOD_LARVA;
    }

    /** Magicule the bite drains from the target into the master's reserve. */
    protected double mpStolen() {
        return MP_STOLEN;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // Bleed and drain apply only when the bite lands on a living target.
        if (hit && target instanceof LivingEntity living) {
            // Inflict bleeding
            living.addEffect(new MobEffectInstance(AllEffects.BLEED, 100, 0), this);
            // Suck magicule: up to mpStolen() per bite, only what the target has
            IExistence existence = TensuraStorages.getExistenceFrom(living);
            // Never takes more than the target holds. A target with no magicule loses nothing, and
            // the owner gains nothing.
            double stolen = Math.min(existence.getMagicule(), mpStolen());
            if (stolen > 0) {
                existence.setMagicule(existence.getMagicule() - stolen);
                existence.markDirty();
                // The target is drained even when there is no living owner to receive the
                // magicule.
                if (this.getOwner() instanceof LivingEntity owner) {
                    EnergyHelper.gainMagicule(owner, stolen, EnergyHelper.GainType.NORMAL);
                }
            }
        }
        return hit;
    }

    /** Fire hurts it twice as much. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Fire damage is doubled before the parent applies any other reduction.
        if (source.is(DamageTypeTags.IS_FIRE)) amount *= 2;
        return super.hurt(source, amount);
    }

    /**
     * Burns in sunlight like an undead: open sky by day, in light, dry.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        // Checked once a second, on the server only. The 4-second burn is renewed each second
        // while it stays exposed.
        if (!this.level().isClientSide
                && this.tickCount % 20 == 0
                && this.level().isDay()
                && !this.isInWaterRainOrBubble()
                && this.level().canSeeSky(this.blockPosition())
                && this.getLightLevelDependentMagicValue() > 0.5F) {
            this.igniteForSeconds(4);
        }
    }
}
