/*
 * Declares a two-tier Mana Burst skill by supplying a tier table, a sound set, a particle colour
 * and display metadata. AbstractManaBurstSkill uses these to cast.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/** Mana Burst variant whose second tier costs health instead of magicules; purple particles. */
public class ManaBurstReverseScaleSkill extends AbstractManaBurstSkill {
    /**
     * The first tier costs 150 magicules for 15 damage, or 20 once mastered. The second tier has
     * hpCost set, so its 15 is taken from health instead, for 40 damage, or 50 once mastered.
     */
    private static final ManaBurstTier[] TIERS = new ManaBurstTier[]{
            new ManaBurstTier(150.0, false, 15.0, 20.0),
            new ManaBurstTier(15.0, true, 40.0, 50.0)
    };
    /**
     * RGB components in the 0–1 range.
     */
    private static final Vector3f COLOR = new Vector3f(0.6F, 0.15F, 0.9F);

    protected ManaBurstTier[] getTiers() { return TIERS; }

    protected AllSounds.ManaBurstSounds getSounds() { return AllSounds.MANA_BURST_REVERSE_SCALE_SOUNDS; }

    protected Vector3f getParticleColor() { return COLOR; }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/mana_burst_reverse_scale.png");
    }

    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.mana_burst_reverse_scale");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.mana_burst_reverse_scale.description");
    }
}
