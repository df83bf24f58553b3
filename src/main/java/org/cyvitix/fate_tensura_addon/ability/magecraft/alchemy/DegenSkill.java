/*
 * Consumes the caster's nearest wire familiar, of any type, to fire a wire sword at whatever the
 * caster is looking at within 32 blocks. The spell stops with an action-bar message before any
 * energy check when no familiar is owned. Otherwise it computes damage from the familiar type,
 * mastery and potency. It launches the projectile from the familiar's mid-height, discards the
 * familiar and adds mastery.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.WireSwordProjectile;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

public class DegenSkill extends Magecraft {

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MEDIUM;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 300;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        // Passing null as the type matches any owned familiar; the one closest to the caster by
        // squared distance is chosen.
        WireFamiliarEntity being = WireFamiliarEntity.owned(level, entity, null).stream()
                .min(Comparator.comparingDouble(f -> f.distanceToSqr(entity)))
                .orElse(null);
        if (being == null) {
            MagecraftHelper.actionBar(entity,
                    Component.translatable("fate_tensura_addon.magecraft.degen.no_being").withStyle(ChatFormatting.RED));
            return;
        }
        // The energy check runs only after a familiar is found, so a cast with no familiar never
        // reaches it.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        instance.setCoolDown(1, mode); // minimal cooldown

        // Damage grows with mastery; an eagle makes a stronger sword than other beings.
        double fraction = Math.max(0, Math.min(1, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
        // An eagle at full mastery with potency 1.0 gives 60*1.5 = 90 damage; any other familiar
        // gives at most 45.
        float damage = (float) ((being.getType() == AllEntities.WIRE_EAGLE.get() ? 60 : 30)
                * (1 + 0.5 * fraction) * potency(entity));
        LivingEntity target = MagecraftHelper.lookTarget(entity, 32);
        WireSwordProjectile.fire(level, entity, being.position().add(0, being.getBbHeight() * 0.5, 0),
                target, damage, instance);
        // The familiar is removed only after the projectile is fired from its position, because
        // that position is read first.
        being.discard();
        instance.addMasteryPoint(entity);
    }
}
