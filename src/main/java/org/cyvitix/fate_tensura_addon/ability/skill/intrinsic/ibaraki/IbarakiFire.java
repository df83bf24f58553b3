/*
 * Builds the damage source that Ibaraki skills use for fire, typed FIRE_ELEMENTAL and tied to the
 * owner and skill.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Shared source for Ibaraki fire — typed {@link TensuraDamageTypes#FIRE_ELEMENTAL}. */
public final class IbarakiFire {
    private IbarakiFire() {}

    public static DamageSource source(LivingEntity owner, ManasSkill skill) {
        // The skill is wrapped in an AbilitySlot that always takes 0 as its second argument.
        return TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.FIRE_ELEMENTAL, owner, new AbilitySlot(skill, 0));
    }
}
