// Stand-in for Tensura's TensuraMobEffectInstance: what Tensura adds to every effect instance (who and which skill applied it).
package io.github.manasmods.tensura.effect.template;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.Nullable;

/**
 * In the host a mixin puts these on MobEffectInstance itself; here MobEffectInstance implements
 * this interface and the values live in a side table keyed by the instance.
 */
public interface TensuraMobEffectInstance {
    /** The per-instance values. */
    final class Extra {
        @Nullable
        UUID source;
        @Nullable
        ManasSkillInstance ability;
        @Nullable
        CompoundTag tag;
        boolean override;
    }

    Map<TensuraMobEffectInstance, Extra> EXTRA = Collections.synchronizedMap(new WeakHashMap<>());

    private Extra tensura$extra() {
        return EXTRA.computeIfAbsent(this, i -> new Extra());
    }

    /** Who applied the effect. */
    @Nullable
    default UUID tensura$getSource() { return tensura$extra().source; }

    default boolean tensura$hasSource() { return tensura$extra().source != null; }

    default void tensura$setSource(@Nullable UUID source) { tensura$extra().source = source; }

    /** The skill the effect was applied with. */
    @Nullable
    default ManasSkillInstance tensura$getSourceAbility() { return tensura$extra().ability; }

    default boolean tensura$hasAbility() { return tensura$extra().ability != null; }

    default void tensura$setSourceAbility(@Nullable ManasSkillInstance ability) { tensura$extra().ability = ability; }

    default void tensura$setSourceAbility(ManasSkill skill, int mode) { tensura$extra().ability = skill.createDefaultInstance(); }

    @Nullable
    default CompoundTag tensura$getTag() { return tensura$extra().tag; }

    default boolean tensura$hasTag() { return tensura$extra().tag != null; }

    default void tensura$setTag(@Nullable CompoundTag tag) { tensura$extra().tag = tag; }

    /** Whether this instance replaces a stronger one of the same effect. */
    default boolean tensura$shouldOverride() { return tensura$extra().override; }

    default void tensura$setOverride(boolean override) { tensura$extra().override = override; }
}
