/*
 * When a living entity dies to a Kazikli Bey spike owned by a server player, it rolls to inflict
 * Fear on targets around the victim. The targets come from the skill's own validity check against
 * the caster, and each one gets its own roll.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.KazikliBeyAntiArmySkill;
import org.cyvitix.fate_tensura_addon.entity.KazikliBeySpikeEntity;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class KazikliBeyKillBurstHandler {

    private KazikliBeyKillBurstHandler() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        DamageSource source = event.getSource();

        // Only react when a Kazikli Bey spike kills something.
        if (!(source.getDirectEntity() instanceof KazikliBeySpikeEntity spike)) return;
        // Spikes with no owner, or one that is not a server player, do nothing.
        if (!(spike.getOwner() instanceof ServerPlayer caster)) return;

        LivingEntity victim = event.getEntity();
        // The caster's level is searched, not the victim's.
        ServerLevel level = caster.serverLevel();
        // inflate(16) grows the victim's box by 16 blocks on every side.
        for (LivingEntity nearby : level.getEntitiesOfClass(
                LivingEntity.class, victim.getBoundingBox().inflate(16),
                t -> KazikliBeyAntiArmySkill.isValidTarget(t, caster))) {
            // Contested roll to inflict Fear on each valid target nearby.
            if (KazikliBeyAntiArmySkill.rollMentalDebuffChance(
                    15, caster, nearby, FateMagicTier.MEDIUM)) {
                // Fear lasts 200 ticks (10 seconds) at amplifier 1, which is level II.
                nearby.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 200, 1));
            }
        }
    }
}
