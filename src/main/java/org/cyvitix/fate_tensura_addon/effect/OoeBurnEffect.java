/*
 * Harmful burn that, every 20 ticks on the server, damages the entity and keeps it on fire. It
 * reads the source UUID stored on its own Tensura effect instance. When that UUID resolves to a
 * living entity in the level, the damage source comes from IbarakiFire with the Great Flame of
 * Mount Ooe skill; otherwise plain fire damage is used. The static burning flag is raised only
 * around the hurt call.
 */
package org.cyvitix.fate_tensura_addon.effect;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.IbarakiFire;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

public class OoeBurnEffect extends MobEffect {

    /**
     * Shared by all entities rather than kept per entity, and true only while the hurt call below
     * is running.
     */
    public static boolean burning = false;

    public OoeBurnEffect() {
        super(MobEffectCategory.HARMFUL, 0xFF5A10);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Damage lands on durations that are multiples of 20.
        return duration % 20 == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!(entity.level() instanceof ServerLevel level)) return true;

        MobEffectInstance inst = entity.getEffect(AllEffects.OOE_BURN);
        // A missing instance gives a null id and the fire fallback; otherwise the instance is cast
        // to the Tensura type to read its source.
        UUID casterId = inst == null ? null : ((TensuraMobEffectInstance) inst).tensura$getSource();
        DamageSource src;
        // A null id, an entity not found in this level, or a non-living entity all lead to
        // ordinary fire damage.
        if (casterId == null || !(level.getEntity(casterId) instanceof LivingEntity caster)) {
            src = level.damageSources().onFire();
        } else {
            src = IbarakiFire.source(caster, (ManasSkill) NoblePhantasmFateSkill.GREAT_FLAME_OF_MOUNT_OOE.get());
        }

        burning = true;
        // The finally block resets the flag even if hurt throws.
        try {
            // Clears the hurt cooldown so leftover invulnerability from other hits cannot absorb
            // this tick's damage.
            entity.invulnerableTime = 0;
            // Amplifier 0 deals 2.0 and amplifier 2 deals 6.0.
            entity.hurt(src, 2.0F * (amplifier + 1));
        } finally {
            burning = false;
        }
        // Keeps at least 20 fire ticks, enough to last until the next 20-tick damage pulse.
        if (entity.getRemainingFireTicks() < 20) {
            entity.setRemainingFireTicks(20);
        }
        return true;
    }
}
