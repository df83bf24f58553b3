/*
 * Lets the owner blow a horn, but only when badly hurt. onPressed checks three things in order:
 * the call is server-side, the skill is not on cooldown, and health is below DESPERATE of maximum.
 * Only after all three pass does it call blow and then set the cooldown and add a mastery point.
 * blow trades a slice of health for magicule and a timed Olifant effect, and plays a sound and
 * particles.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.roland;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * The horn can only be blown when health is below 10%. Blowing it costs
 * 5% of max health, restores 10% of max magicule and grants the Olifant effect.
 */
public class OlifantSkill extends Skill {
    /**
     * Health fraction below which the horn can be blown.
     */
    public static final float DESPERATE = 0.10F;
    /**
     * Fraction of max health lost when blowing the horn.
     */
    public static final float SELF_HARM = 0.05F;
    /**
     * Duration of the Olifant effect, in seconds.
     */
    public static final int SECONDS = 60;
    /**
     * Cooldown set after blowing the horn.
     */
    public static final int COOLDOWN = 300;
    /**
     * Fraction of max magicule restored.
     */
    public static final double MP_BACK = .1;
    public static final float CRIT = 0.25F;

    public OlifantSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // A skill on cooldown returns silently, before the health check, so no message is shown.
        if (instance.onCoolDown(mode)) {
            return;
        }
        // Example: with 40 maximum health, health must be below 4 to blow the horn. A non-player
        // that is too healthy is refused without any message.
        if (entity.getHealth() >= entity.getMaxHealth() * DESPERATE) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.skill.olifant.pride").withStyle(ChatFormatting.GOLD), true);
            }
            return;
        }
        // The cooldown and the mastery point are applied only after a successful blow.
        blow(entity);
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * Blows the horn: costs a share of max health (never dropping below 1),
     * restores magicule up to the maximum and grants the Olifant effect.
     */
    public static void blow(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Example: with 40 maximum health, the cost is 2. At 3 health this leaves 1; at 1.5 health
        // the result would be negative, so it is clamped to 1 and the horn never kills.
        entity.setHealth(Math.max(1f, entity.getHealth() - entity.getMaxHealth() * SELF_HARM));
        entity.hurtMarked = true;
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        // With no existence storage, magicule is not restored, but the health cost and the effect
        // still apply.
        if (existence != null) {
            // Example: with 1,000 maximum and 950 current magicule, 950 + 100 = 1,050 is clamped
            // to 1,000.
            existence.setMagicule(Math.min(EnergyHelper.getMaxMagicule(entity),
                    existence.getMagicule() + EnergyHelper.getMaxMagicule(entity) * MP_BACK));
            existence.markDirty();
        }

        // 60 seconds times 20 gives 1,200 ticks, at amplifier 0. The effect is not ambient, and
        // its particles and icon are shown.
        entity.addEffect(new MobEffectInstance(
                AllEffects.OLIFANT, SECONDS * 20, 0, false, true, true));

        // A volume of 16 widens the distance at which the horn can be heard well beyond normal
        // sounds.
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(0).value(),
                    SoundSource.PLAYERS, 16.0F, 0.8F);
        // One sonic boom at head height, and a spread of 60 end-rod particles around the body at
        // 60% of its height.
        level.sendParticles(ParticleTypes.SONIC_BOOM, entity.getX(), entity.getY(1.0), entity.getZ(),
                1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY(0.6), entity.getZ(),
                60, 1.2, 1.2, 1.2, 0.15);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/unique/olifant.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.olifant");
    }

    @Override
    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.olifant.description");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    @Override
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
