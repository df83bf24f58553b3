/*
 * Reuses the inherited presence-concealment behaviour unchanged and overrides only the icon,
 * displayed name and description text. It also carries an integer rank fixed at construction and
 * exposed through rank() for callers.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.PresenceConcealmentSkill;

/**
 * Hassan's Presence Concealment — the base skill's mechanics, shown as rank A+ with its own
 * description.
 */
public class HassanPresenceConcealmentSkill extends PresenceConcealmentSkill {

    /** Concealment rank, 0 (E) to 5 (A+), indexing Personas.CONCEALMENT_LEVEL. */
    private final int rank;

    /**
     * Defaults to rank 5, the top of the 0-to-5 range.
     */
    public HassanPresenceConcealmentSkill() {
        this(5);
    }

    public HassanPresenceConcealmentSkill(int rank) {
        this.rank = rank;
    }

    public int rank() {
        return rank;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/presence_concealment.png");
    }

    @Override
    public MutableComponent getName() {
        // The " (A+)" suffix is a literal string appended after the translated base name, so it is
        // not localised and does not read the rank field.
        return Component.translatable("fate_tensura_addon.skill.presence_concealment").append(" (A+)");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.hassan_presence_concealment.description");
    }
}
