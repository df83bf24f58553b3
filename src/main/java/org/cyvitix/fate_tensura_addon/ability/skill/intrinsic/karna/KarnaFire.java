package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.joml.Vector3f;

/**
 * Shared fire helpers for Karna's skills.
 */
public final class KarnaFire {

    /** Flame orange, used by Mana Burst: Flame. */
    public static final Vector3f FLAME = new Vector3f(1.0F, 0.45F, 0.08F);
    /** Molten gold, used by the Flash of the Sun God. */
    public static final Vector3f SUN = new Vector3f(1.0F, 0.8F, 0.3F);

    /**
     * This holder of constants and static helpers is never instantiated.
     */
    private KarnaFire() {
    }

    /**
     * Fire-elemental ability damage source attributed to the given skill.
     */
    public static DamageSource source(LivingEntity owner, ManasSkill source) {
        // Every caller gets the same fire-elemental damage type. The ability slot index is always
        // 0, whichever skill is passed in.
        return TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.FIRE_ELEMENTAL, owner,
                new AbilitySlot(source, 0));
    }

    /**
     * Anti-Divine: scales the damage by the multiplier against targets with the divine trait.
     */
    public static float antiDivine(LivingEntity target, float damage, float multiplier) {
        // The multiplier applies only to divine targets. For example, 80 damage with 1.5 gives
        // 120, and a multiplier below 1 would reduce the damage instead.
        return FateTraits.has(target, FateTrait.DIVINE) ? damage * multiplier : damage;
    }
}
