/*
 * Raises a protective jewel wall by taking one stone of any kind from the player. Without a stone
 * nothing is spent, and a stone taken when energy is lacking goes back into the inventory. The
 * wall's duration in ticks grows with mastery. It is multiplied by 1.5 for a gem of tier 1 or
 * more, and again for a gem that suits this skill's types.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Gems;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaFx;

public class SiebenSkill extends TohsakaMagecraft {
   public SiebenSkill() {
      super(MagecraftField.JEWEL, FateMagicTier.MEDIUM, 400.0D);
   }

   protected int castTicks() {
      return 0;
   }

   protected boolean hasCooldown() {
      return false;
   }

   public Set<MagecraftField> extraTypes() {
      return Set.of(MagecraftField.PROTECTION);
   }

   protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
      if (entity.level() instanceof ServerLevel level) {
         if (entity instanceof Player player) {
            // The predicate accepts every stone kind.
            ItemStack stone = this.takeStone(player, (k) -> {
               return true;
            });
            if (stone == null) {
               player.displayClientMessage(Component.translatable("fate_tensura_addon.tohsaka.needs_stone").withStyle(ChatFormatting.RED), true);
            } else if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
               player.getInventory().placeItemBackInInventory(stone);
            } else {
               // Example at mastery 0: 120 ticks, 180 with tier at least 1, and 270 if the stone
               // also suits. The cast to int truncates fractions.
               double ticks = 120.0D + 80.0D * this.mastery(instance);
               if (Gems.tier(stone) >= 1) {
                  ticks *= 1.5D;
               }

               if (Gems.suits(stone, this.types())) {
                  ticks *= 1.5D;
               }

               TohsakaFx.raiseWall(level, entity, (int)ticks);
               instance.addMasteryPoint(entity);
            }
         }
      }
   }
}
