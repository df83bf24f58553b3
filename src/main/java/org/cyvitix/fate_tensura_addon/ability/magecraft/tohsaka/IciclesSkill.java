package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.GiantIcicleEntity;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;

/**
 * Giant Icicles — three large icicles are hung in a row above the caster, each with a longer
 * delay than the last. Damage scales with mastery and the caster's potency.
 */
public class IciclesSkill extends TohsakaMagecraft {

    public static final double RANGE = 48.0;

    public IciclesSkill() {
        super(MagecraftField.WATER, FateMagicTier.GREATER, 1800.0);
    }

    /** Where the skill is pointed, even at range. */
    static Vec3 aimPoint(LivingEntity wielder, double range) {
        // Aim at mid-height of a looked-at entity. Otherwise aim at the first block collider on
        // the look ray, or at the ray's end at full range on a miss.
        LivingEntity entity = MagecraftHelper.lookTarget(wielder, range);
        Vec3 eye = wielder.getEyePosition();
        return entity != null ? entity.position().add(0, entity.getBbHeight() * 0.5, 0)
                : wielder.level().clip(new ClipContext(eye, eye.add(wielder.getLookAngle().scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, wielder)).getLocation();
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity wielder, int mode) {
        if (!(wielder.level() instanceof ServerLevel level)
                || EnergyHelper.isOutOfEnergy(wielder, instance, mode)) {
            return;
        }
        // The cooldown is set after the cost is paid and before any icicle exists.
        instance.setCoolDown(10, mode);
        // A row of three icicles across the caster's front, the middle one raised, each
        // waiting 8 ticks longer than the one before.
        Vec3 look = wielder.getLookAngle();
        // Crossing the look direction with straight up gives a horizontal right-hand vector.
        // Looking straight up or down gives zero, which stacks all three icicles at the same x and
        // z.
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
        // All three icicles share this damage. At mastery 0 it is 60 × potency.
        float damage = (float) ((60.0 + 30.0 * mastery(instance)) * potency(wielder, mode));
        for (int i = 0; i < 3; i++) {
            // For i = 0, 1, 2, the sideways offsets are −1.6, 0 and +1.6. The heights above the
            // head are 1.6, 2.2 and 1.6. The delays are 8, 16 and 24 ticks.
            Vec3 at = wielder.position().add(0, wielder.getBbHeight() + 1.6 + (i == 1 ? 0.6 : 0), 0)
                    .add(right.scale((i - 1) * 1.6));
            GiantIcicleEntity.hang(level, wielder, at, 8 + i * 8, damage, instance);
        }
        level.playSound(null, wielder.getX(), wielder.getY(), wielder.getZ(),
                SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 1.4F, 0.6F);
        instance.addMasteryPoint(wielder);
    }
}
