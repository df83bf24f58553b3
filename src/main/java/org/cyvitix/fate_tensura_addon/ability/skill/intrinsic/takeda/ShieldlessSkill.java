package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.TakedaServantEntity;
import org.cyvitix.fate_tensura_addon.item.takeda.TatenashiArmorItem;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Shieldless — a passive block. Wearing the full Tatenashi set (or being a Takeda servant), an
 * incoming hit is negated, then the skill goes on cooldown: {@value #COOLDOWN}
 * (mastered → {@value #COOLDOWN_MASTERED}).
 */
public class ShieldlessSkill extends EmiyaSkill {
    /**
     * Cooldown passed to setCoolDown on slot 0; mastery shortens it from 6 to 4.
     */
    public static final int COOLDOWN = 6;
    public static final int COOLDOWN_MASTERED = 4;

    public ShieldlessSkill() {
        super("shieldless", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;   // a passive, not a toggle
    }

    /**
     * If the entity wears the full set (or is a Takeda servant) and the skill is off cooldown, negates
     * the hit and starts the cooldown. Returns true when the damage was blocked.
     */
    public static boolean block(LivingEntity entity, DamageSource source) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;   // un-blockable damage
        if (source.is(DamageTypeTags.BYPASSES_SHIELD)) return false;            // damage that ignores shields
        boolean armored = TatenashiArmorItem.fullSet(entity);
        boolean servant = entity instanceof TakedaServantEntity;
        // Either the full set or being a Takeda servant is enough.
        if (!armored && !servant) return false;

        ManasSkillInstance instance = SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.SHIELDLESS.get())
                .orElse(null);
        // With no skill, or while slot 0 is still cooling, the hit goes through untouched.
        if (instance == null || instance.onCoolDown(0)) return false;

        // The cooldown is read from mastery before this block's point is added. Setting it here
        // stops the next hit from being blocked too.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_MASTERED : COOLDOWN, 0);
        instance.addMasteryPoint(entity);
        instance.markDirty();

        // block sounds and particle burst
        if (entity.level() instanceof ServerLevel level) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0F, 0.8F);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.4F, 1.6F);
            level.sendParticles(AllParticles.KAI_DIAMOND.get(), entity.getX(), entity.getY(0.6D), entity.getZ(),
                    0, 1.6D, 0.0D, 0.0D, 1.0D);   // count 0: the offsets act as a single particle's motion
            level.sendParticles(AllParticles.CRIMSON_EMBER.get(), entity.getX(), entity.getY(0.6D), entity.getZ(),
                    16, 0.4D, 0.5D, 0.4D, 0.15D);
        }
        // True tells the caller to negate the damage. Effects and cooldown have already been
        // applied.
        return true;
    }
}
