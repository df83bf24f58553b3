/*
 * Declares a Mana Burst skill by supplying a tier table, a sound set, a particle colour and
 * display metadata. The casting logic itself lives in AbstractManaBurstSkill.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/** Mana Burst variant with two magicule-cost tiers and gold particles. */
public class DragonReactorCoreSkill extends AbstractManaBurstSkill {
    /**
     * The second tier doubles every figure of the first: cost 150 to 300 magicules, damage 15 to
     * 30, and mastered damage 20 to 40.
     */
    private static final ManaBurstTier[] TIERS = new ManaBurstTier[]{
            new ManaBurstTier(150.0, false, 15.0, 20.0),
            new ManaBurstTier(300.0, false, 30.0, 40.0)
    };
    /**
     * RGB components in the 0–1 range.
     */
    private static final Vector3f COLOR = new Vector3f(1.0F, 0.82F, 0.15F);

    protected ManaBurstTier[] getTiers() { return TIERS; }

    protected AllSounds.ManaBurstSounds getSounds() { return AllSounds.DRAGON_REACTOR_CORE_SOUNDS; }

    protected Vector3f getParticleColor() { return COLOR; }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/dragon_reactor_core.png");
    }

    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.dragon_reactor_core");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.dragon_reactor_core.description");
    }
}
