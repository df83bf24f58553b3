/*
 * Extends Independent Action at rank E and adds a veto on incoming time effects through
 * `onEffectAdded`. A time effect is recognised by keywords in its registry id path. The static
 * `has` lets other code ask whether an entity has learned this skill. The overrides supply this
 * skill's own icon, name and description keys.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.IndependentActionSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * [Independent Manifestation] — [Independent Action] ранга E, который
 * дополнительно не даёт наложить эффекты времени.
 */
public class IndependentManifestationSkill extends IndependentActionSkill {
    /**
     * Fixes the parent's rank at E, so this skill has no rank choice of its own.
     */
    public IndependentManifestationSkill() {
        super(FateClassSkillRank.E);
    }

    /** Изучен ли. */
    public static boolean has(LivingEntity self) {
        // Only presence in the entity's skill storage is checked; mastery and instance state play
        // no part.
        return SkillAPI.getSkillsFrom(self)
                .getSkill(PersonalFateSkill.INDEPENDENT_MANIFESTATION.get()).isPresent();
    }

    /** Это эффект времени? Определяется по ключевым словам в id эффекта. */
    public static boolean isTimeMagic(MobEffectInstance instance) {
        // The effect's id comes from the mob effect registry. An unregistered effect yields null
        // and is treated as not time magic.
        var id = BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value());
        if (id == null) {
            return false;
        }
        String path = id.getPath();
        // Plain substring matching means any path containing a keyword matches. For example,
        // "chrono_lock" and "overtime" both match, while "freeze" alone does not match
        // "freeze_frame".
        return path.contains("time") || path.contains("chrono")
                || path.contains("stop") || path.contains("freeze_frame");
    }

    /**
     * Returning false rejects the incoming effect. A null effect or any non-time effect returns
     * true and is left as is.
     */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity living,
                                 Entity source,
                                 Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        if (incoming != null && isTimeMagic(incoming)) {
            return false; // эффекты времени не накладываются
        }
        return true;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        // The icon is read from the fate_tensura_addon namespace under `textures/skill/intrinsic`.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/independent_manifestation.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.independent_manifestation");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.independent_manifestation.description");
    }
}
