/*
 * Cuts down incoming mental effects on the skill holder. When an effect arrives, it is checked
 * against a fixed set of Tensura effect references. Effects that are not mental pass through
 * unchanged. Mental ones have an even chance of being refused outright; otherwise their duration
 * is halved.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.event.MagicResistanceEffectHandler;

/**
 * Resists mental effects: half of them are shrugged off entirely, the rest last half as long.
 *
 * Mental effects are the listed Tensura MobEffect registry references.
 */
public class MigraineSkill extends NeroSkill {
    public static final int SHRUG_PERCENT = 50;

    public MigraineSkill() { super("migraine", SkillType.INTRINSIC); }

    /**
     * Builds the list of eight effects on each call and returns true on the first reference that
     * matches.
     */
    public static boolean isMental(Holder<MobEffect> effect) {
        for (RegistrySupplier<MobEffect> mental : List.of(TensuraMobEffects.FEAR, TensuraMobEffects.HYPNOSIS,
                TensuraMobEffects.INSANITY, TensuraMobEffects.MIND_CONTROL, TensuraMobEffects.CONFUSION,
                TensuraMobEffects.LUST_EMBRACEMENT, TensuraMobEffects.DROWSINESS, TensuraMobEffects.SLEEP)) {
            if (effect.is(TensuraMobEffects.getReference(mental))) return true;
        }
        return false;
    }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity nero, Entity source,
                                 Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        // A null incoming effect or a non-mental one is accepted without any change.
        if (incoming == null || !isMental(incoming.getEffect())) return true;
        // nextInt(100) returns 0 to 99, so the 50 values below SHRUG_PERCENT refuse the effect.
        if (nero.getRandom().nextInt(100) < SHRUG_PERCENT) return false;
        // Durations are halved with integer division and kept at least 1. For example, 200 becomes
        // 100, and 1 becomes 0, which is then raised to 1.
        effect.set(MagicResistanceEffectHandler.withDuration(incoming, Math.max(1, incoming.getDuration() / 2)));
        return true;
    }
}
