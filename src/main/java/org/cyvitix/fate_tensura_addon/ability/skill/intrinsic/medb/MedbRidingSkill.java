/*
 * Riding skill that keeps RidingSkill's behaviour and changes only its icon and display texts.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.RidingSkill;

/** Riding under Medb's own name. Behavior inherited whole. */
public class MedbRidingSkill extends RidingSkill {
    @Override
    public ResourceLocation getSkillIcon() {
        // Uses the same texture path as generic riding rather than a Medb-specific file.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/riding.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.medb_riding");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.medb_riding.description");
    }
}
