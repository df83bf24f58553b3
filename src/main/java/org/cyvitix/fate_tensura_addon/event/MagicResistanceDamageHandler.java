package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.TensuraMagicTiers;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;

/**
 * Scales the damage of incoming Tensura magic or Magecraft casts by the target's best magic
 * resistance for the spell's tier. See {@link MagicResistanceEffectHandler}, which handles the
 * effect side of magic.
 */
public class MagicResistanceDamageHandler {
    private MagicResistanceDamageHandler() {
    }

    public static void init() {
        EntityEvents.LIVING_DAMAGE.register((EntityEvents.LivingDamageEvent) (target, source, amount) -> {
            // Damage that is neither Tensura magic nor a Magecraft cast is left untouched.
            if (!TensuraDamageHelper.isTensuraMagic(source) && magecraftTier(source) == null) return EventResult.pass();

            // Any source reaching this point is either Tensura magic or Magecraft, so a tier is
            // always resolved.
            final FateMagicTier tier = resolveTier(source);
            final double bestPercent = MagicResistanceEffectHandler.bestResistance(target, tier);
            // Zero or negative resistance leaves the damage unchanged.
            if (bestPercent <= 0) return EventResult.pass();

            // Damage is reduced linearly. For example, 30% resistance turns 10 damage into 7, and
            // 100% turns it into 0.
            amount.set((float) (amount.get() * (1.0D - bestPercent / 100.0D)));
            return EventResult.pass();
        });
    }

    /**
     * The Magecraft tier carried by {@code source}, or {@code null} if it is not a Magecraft cast.
     */
    public static FateMagicTier magecraftTier(final DamageSource source) {
        final ManasSkillInstance ability = ((TensuraDamageSource)source).tensura$getAbilityInstance();
        return ability != null && ability.getSkill() instanceof Magecraft magecraft
                ? magecraft.magicTier(source.getEntity() instanceof LivingEntity caster ? caster : null, ((TensuraDamageSource)source).tensura$getAbilityMode())
                : null;
    }

    /**
     * The tier of the spell that produced {@code source}. A Magecraft cast takes its own tier;
     * anything else goes through {@link TensuraMagicTiers}, defaulting to LESSER when unknown or
     * when the source carries no ability.
     */
    public static FateMagicTier resolveTier(final DamageSource source) {
        final ManasSkillInstance ability = ((TensuraDamageSource)source).tensura$getAbilityInstance();
        // A source with no ability is treated as LESSER without any lookup.
        if (ability == null) return FateMagicTier.LESSER;

        final FateMagicTier magecraft = magecraftTier(source);
        // A Magecraft's own tier takes precedence over the tier table.
        if (magecraft != null) return magecraft;

        final ResourceLocation skillId = ability.getSkillId();
        final FateMagicTier tier = TensuraMagicTiers.getTier(skillId);
        return tier != null ? tier : FateMagicTier.LESSER;
    }
}
