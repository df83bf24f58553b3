/*
 * Declares a one-tier Mana Burst skill with 150 magicule cost. When mastered, it hands off to
 * AltriaRace, which decides whether to replace it with a stronger variant. Sounds and particle
 * colour are not overridden here.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.altria.AltriaRace;

/** Base single-tier Mana Burst; mastering it lets the race evolve it into a stronger form. */
public class ManaBurstSkill extends AbstractManaBurstSkill {
    /**
     * The single tier costs 150 magicules for 15 damage, or 20 once mastered, the same as the
     * first tier of the other variants.
     */
    private static final ManaBurstTier[] TIERS = new ManaBurstTier[]{
            new ManaBurstTier(150.0, false, 15.0, 20.0)
    };

    protected ManaBurstTier[] getTiers() { return TIERS; }

    /**
     * Fires when the skill becomes mastered, and the eligibility check and any evolution happen
     * inside AltriaRace, not in this class.
     */
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        AltriaRace.evolveManaBurstIfEligible(entity);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/mana_burst.png");
    }

    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.mana_burst");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.mana_burst.description");
    }
}
