package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.RidingSkill;

/**
 * Takeda's Riding: the class Riding skill with its own name and the Riding icon.
 */
public class TakedaRidingSkill extends RidingSkill {
    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/riding.png");
    }

    @Override
    public MutableComponent getName() {
        // Own translation key, so only the name differs from the class Riding skill. The icon
        // above is the shared Riding one.
        return Component.translatable("fate_tensura_addon.skill.takeda_riding");
    }
}
