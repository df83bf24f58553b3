/*
 * Reuses Hassan's presence concealment at the given rank and changes only the displayed name and
 * description.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.HassanPresenceConcealmentSkill;

/**
 * Azrael's Presence Concealment: Hassan's concealment at the given rank, with its own
 * display label and description.
 */
public class AzraelPresenceConcealmentSkill extends HassanPresenceConcealmentSkill {

    /**
     * Appended verbatim in parentheses after the shared name; for example, a label "A" shows as
     * "... (A)".
     */
    private final String display;

    public AzraelPresenceConcealmentSkill(int rank, String display) {
        super(rank);
        this.display = display;
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.presence_concealment").append(" (" + display + ")");
    }

    @Override
    public MutableComponent getSkillDescription() {
        // Every rank and label shares this one description key.
        return Component.translatable("fate_tensura_addon.skill.azrael_presence_concealment.description");
    }
}
