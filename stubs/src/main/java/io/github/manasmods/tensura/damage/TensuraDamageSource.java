// Stand-in for Tensura's TensuraDamageSource: what Tensura adds to every damage source (the ability behind it, bypasses).
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import org.jetbrains.annotations.Nullable;

/**
 * In the host a mixin puts these on DamageSource itself; here DamageSource implements this
 * interface and the values live in a side table keyed by the source.
 */
public interface TensuraDamageSource {
    /** The per-source values. */
    final class Extra {
        @Nullable
        ManasSkillInstance ability;
        int abilityMode;
        boolean dodgeBypass;
        float resistanceBypassLevel;
    }

    Map<TensuraDamageSource, Extra> EXTRA = Collections.synchronizedMap(new WeakHashMap<>());

    private Extra tensura$extra() {
        return EXTRA.computeIfAbsent(this, s -> new Extra());
    }

    /** The skill instance that dealt the damage, or null. */
    @Nullable
    default ManasSkillInstance tensura$getAbilityInstance() { return tensura$extra().ability; }

    default void tensura$setAbilityInstance(@Nullable ManasSkillInstance ability) { tensura$extra().ability = ability; }

    /** The mode the skill was used in. */
    default int tensura$getAbilityMode() { return tensura$extra().abilityMode; }

    default void tensura$setAbilityMode(int mode) { tensura$extra().abilityMode = mode; }

    /** The hit cannot be dodged. */
    default void tensura$setDodgeBypass() { tensura$extra().dodgeBypass = true; }

    /** How many resistance steps the hit ignores (1 ignores resistance, 2 also nullification). */
    default float tensura$getResistanceBypassLevel() { return tensura$extra().resistanceBypassLevel; }

    default void tensura$setResistanceBypassLevel(float level) { tensura$extra().resistanceBypassLevel = level; }
}
