/*
 * Gives an intrinsic skill two effects: a one-time reputation cap applied when a server player
 * learns it, and a mental debuff chance bonus. Other code reads the bonus through the static
 * lookup, which checks the learned skill list rather than any stored state. The skill never ticks
 * and is free to acquire.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Innocent Monster (Intrinsic).
 *
 * <p>Holders get a {@link #MENTAL_DEBUFF_CHANCE_BONUS}% mental debuff chance bonus.
 * Learning the skill lowers every reputation above {@link #REPUTATION_MALUS} to it.
 */
public class InnocentMonsterSkill extends Skill {
    private static final double MENTAL_DEBUFF_CHANCE_BONUS = 45.0D;
    public static final double REPUTATION_MALUS = -50.0D;

    public InnocentMonsterSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon",
                "textures/skill/intrinsic/innocent_monster.png"
        );
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.innocent_monster");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.innocent_monster.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Non-player entities, and players without Tensura data, get no reputation change.
        if (!(entity instanceof ServerPlayer player)) return;
        ITensuraPlayer tensuraPlayer = TensuraStorages.getPlayerDataFrom(player);
        if (tensuraPlayer == null) return;
        // Iterates a copy so that setReputation can change the player's map without disturbing the
        // loop. Each value above -50 is set to -50, so 20 becomes -50 while -80 is left as is.
        // Entries at exactly -50 are not rewritten.
        for (var entry : Map.copyOf(tensuraPlayer.getReputations()).entrySet()) {
            if (entry.getValue() > REPUTATION_MALUS) {
                tensuraPlayer.setReputation(entry.getKey(), REPUTATION_MALUS);
            }
        }
    }

    /**
     * Mental debuff chance bonus (percent) for a caster that has learned the skill,
     * 0.0 otherwise.
     */
    public static double getMentalDebuffChanceBonusPercent(LivingEntity caster) {
        // Matches any learned skill that is an InnocentMonsterSkill or a subclass of it. The bonus
        // is therefore 45 whenever the skill is learned, with no scaling by mastery.
        boolean has = SkillAPI.getSkillsFrom(caster).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkill)
                .anyMatch(skill -> skill instanceof InnocentMonsterSkill);
        return has ? MENTAL_DEBUFF_CHANCE_BONUS : 0.0D;
    }
}
