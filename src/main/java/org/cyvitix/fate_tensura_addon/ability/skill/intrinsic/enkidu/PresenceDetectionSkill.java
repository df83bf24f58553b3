/*
 * Defines a toggleable intrinsic skill and gives other code static checks for whether an entity
 * owns it and whether it is switched on. Both checks look the registered skill up through SkillAPI
 * on every call, so they always reflect the entity's current skill set.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/** Presence Detection. Toggleable intrinsic skill with a range of 64 blocks. */
public class PresenceDetectionSkill extends Skill {
   public static final int RANGE = 64;

   public PresenceDetectionSkill() {
      super(Skill.SkillType.INTRINSIC);
   }

   /** Whether the entity has this skill. */
   public static boolean has(LivingEntity entity) {
      return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.PRESENCE_DETECTION.get()).isPresent();
   }

   /** Whether the entity has this skill and it is toggled on. */
   public static boolean sensing(LivingEntity entity) {
      // An entity without the skill yields false through orElse, so callers need not call has
      // first.
      return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.PRESENCE_DETECTION.get())
            .map(ManasSkillInstance::isToggled).orElse(false);
   }

   @Override
   public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
      // Toggling is always allowed, which is what lets sensing ever return true.
      return true;
   }

   public ResourceLocation getSkillIcon() {
      return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/presence_detection.png");
   }

   @Override
   public MutableComponent getName() {
      return Component.translatable("fate_tensura_addon.skill.presence_detection");
   }

   public MutableComponent getColoredName() {
      // The colour follows the skill type set in the constructor, INTRINSIC here.
      return this.getName().withStyle(this.getType().getChatFormatting());
   }

   @Override
   public MutableComponent getSkillDescription() {
      return Component.translatable("fate_tensura_addon.skill.presence_detection.description");
   }

   public double getDefaultAcquiringMagiculeCost() {
      // Acquiring the skill costs no magicules, and learning it needs no points.
      return 0.0;
   }

   public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
      return 0.0;
   }

   public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
      // The skill does no per-tick work; its effect comes only from callers checking sensing.
      return false;
   }
}
