/*
 * Switches a player between two forms of the same race family. The press reads the caster's
 * current race and only goes on when both it and its transformed race are VladIIIRace instances.
 * It then sets the new race and copies intrinsic skills from the old form to the new one. Leaving
 * the non-berserker form also tries to evolve battle continuation. The skill has no magicule or
 * aura cost, so the long cooldown is its only limit.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.vladiii.BerserkerVladIIIRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.VladIIIRace;

public class LegendOfDraculaSkill extends Skill {
    /**
     * 3000 seconds is 50 minutes; mastery halves it to 1500 seconds, or 25 minutes.
     */
    private static final int COOLDOWN_SECONDS = 3000;
    private static final int MASTERED_COOLDOWN_SECONDS = 1500;

    public LegendOfDraculaSkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/legend_of_dracula.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.legend_of_dracula");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.legend_of_dracula.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int level) {
        return 0.0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance skillInstance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer caster)) {
            return;
        }
        Races races = RaceAPI.getRaceFrom(caster);
        // A player with no race resolves to null, which fails the instanceof check below and ends
        // the press.
        ManasRace currentRace = races.getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (!(currentRace instanceof VladIIIRace vlad)) {
            return;
        }
        ManasRace transformed = vlad.getTransformedRace();
        // Both guards return before any race change, mastery point or cooldown, so a failed press
        // has no effect at all.
        if (!(transformed instanceof VladIIIRace newVlad)) {
            return;
        }

        // Battle continuation only evolves when transforming away from the non-berserker form.
        boolean wasLancer = !(currentRace instanceof BerserkerVladIIIRace);

        races.setRace(transformed, true);
        // Re-sync intrinsic skills from the old form onto the new one.
        VladIIIRace.resyncIntrinsicSkills(caster, vlad, newVlad);

        if (wasLancer) {
            VladIIIRace.evolveBattleContinuationIfEligible(caster);
        }

        // Mastery and cooldown are applied only after a successful transformation; the cooldown
        // reads mastery after this cast's point has been added.
        skillInstance.addMasteryPoint(caster);
        skillInstance.setCoolDown(skillInstance.isMastered(caster) ? MASTERED_COOLDOWN_SECONDS : COOLDOWN_SECONDS, mode);
    }
}
