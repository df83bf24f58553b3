/*
 * Sets up the inherited mana burst as a single-tier fire attack. The damage source is
 * fire-elemental and attributed to this skill, hits set the target alight, and the particle colour
 * and sounds are chosen here. When the skill is mastered, the inherited mastery handling runs
 * first and then Karna's race is asked whether the burst can evolve.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.AbstractManaBurstSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.ManaBurstTier;
import org.cyvitix.fate_tensura_addon.race.servant.karna.KarnaRace;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/**
 * 魔素撃：焔 — Mana Burst: Flame.
 *
 * <p>A fire-elemental mana burst that sets its targets on fire. On mastery,
 * Karna's race checks whether the skill can evolve.</p>
 */
public class ManaBurstFlameSkill extends AbstractManaBurstSkill {

    /**
     * A single tier, with the same values as the first tier of Flash of the Sun God.
     */
    private static final ManaBurstTier[] TIERS = {
        new ManaBurstTier(150, false, 15.0,  20.0),
    };

    /** Burn duration on hit, seconds. */
    public static final int BURN_SECONDS = 4;

    @Override
    protected ManaBurstTier[] getTiers() {
        return TIERS;
    }

    @Override
    protected DamageSource burstDamageSource(LivingEntity owner) {
        // Shared with Karna's other fire skills, so hits count as fire-elemental ability damage.
        return KarnaFire.source(owner, this);
    }

    @Override
    protected void onBurstHit(LivingEntity owner, LivingEntity target, boolean upgraded) {
        // Upgraded bursts burn twice as long.
        target.igniteForSeconds(upgraded ? BURN_SECONDS * 2 : BURN_SECONDS);
    }

    @Override
    protected Vector3f getParticleColor() {
        // Flame orange, not the sun gold used by Flash of the Sun God.
        return KarnaFire.FLAME;
    }

    @Override
    protected AllSounds.ManaBurstSounds getSounds() {
        // The generic mana-burst sounds, where Flash of the Sun God uses its own set.
        return AllSounds.MANA_BURST_SOUNDS;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        // The inherited handling is kept and runs before the race's evolution check.
        super.onSkillMastered(instance, entity);
        KarnaRace.evolveManaBurstIfEligible(entity);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/mana_burst_flame.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.mana_burst_flame");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.mana_burst_flame.description");
    }
}
