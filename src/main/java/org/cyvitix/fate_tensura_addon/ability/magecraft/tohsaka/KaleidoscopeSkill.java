/*
 * Runs the innate four-mode Kaleidoscope magic: observation room, sight, gate and parallel selves,
 * each cast routed through a fixed chain of checks. A running sight ends first whatever the mode,
 * and gate mode closes the caster's own gate before anything else. Opening anything new needs the
 * jewel sword carried. Ending sight, closing a gate, dismissing selves and leaving the room do
 * not. Only entering the room passes through the energy check, and it is also the only mode with a
 * nonzero magicule cost.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelSword;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeGate;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeTargets;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.ObservationRoom;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.ParallelSelves;

public class KaleidoscopeSkill extends Magecraft {
   public static final int OBSERVATION_ROOM = 0;
   public static final int SIGHT = 1;
   public static final int GATE = 2;
   public static final int SELVES = 3;
   public static final int MODES = 4;

   /**
    * Indexed by the mode constants above, so the array order must stay OBSERVATION_ROOM, SIGHT,
    * GATE, SELVES.
    */
   private static final String[] MODE_IDS = new String[]{"kaleidoscope.observation_room", "kaleidoscope.sight", "kaleidoscope.gate", "kaleidoscope.selves"};

   public MagecraftCategory category() {
      return MagecraftCategory.MAGIC;
   }

   public MagecraftField field() {
      return MagecraftField.SPACE;
   }

   public FateMagicTier magicTier(int mode) {
      return FateMagicTier.MAGIC;
   }

   public boolean isInnate() {
      return true;
   }

   public int getModes(ManasSkillInstance instance) {
      return MODES;
   }

   public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
      // Wraps both ways: reverse from 0 gives (0 + 3) % 4 = 3, and forward from 3 gives 0. Adding
      // MODES - 1 instead of subtracting 1 keeps the remainder non-negative.
      return reverse ? (mode + MODES - 1) % MODES : (mode + 1) % MODES;
   }

   public String getModeId(ManasSkillInstance instance, int mode) {
      // floorMod maps out-of-range modes back into the array, so -1 becomes 3.
      return MODE_IDS[Math.floorMod(mode, MODES)];
   }

   public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
      return mode == OBSERVATION_ROOM ? 2000.0D : 0.0D;
   }

   protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
      if (entity instanceof ServerPlayer player) {
         // Checked before the mode, so a cast in any mode while sight is active only ends it.
         if (KaleidoscopeSight.active(player)) {
            KaleidoscopeSight.end(player);
            return;
         }

         if (mode == GATE && KaleidoscopeGate.closeOwn(player)) {
            return;
         }

         // Selves returns on every path. A second cast dismisses them, a cast from inside one's
         // own room opens the target picker, and otherwise a fresh call is made.
         if (mode == SELVES) {
            if (ParallelSelves.out(player)) {
               ParallelSelves.dismiss(player);
               return;
            }

            if (!JewelSword.carries(player)) {
               player.displayClientMessage(Component.translatable("fate_tensura_addon.kaleidoscope.no_sword").withStyle(ChatFormatting.LIGHT_PURPLE), true);
               return;
            }

            if (ObservationRoom.inOwnRoom(player)) {
               KaleidoscopeTargets.open(player, SELVES);
               return;
            }

            // Creative players (instabuild) skip the cooldown gate. The 60 cooldown is set only
            // after ParallelSelves.call reports success, so a failed call can be retried at once.
            if (instance.onCoolDown(SELVES) && !player.getAbilities().instabuild) {
               player.displayClientMessage(Component.translatable("fate_tensura_addon.kaleidoscope.selves_cooldown", new Object[]{instance.getCoolDown(SELVES)}).withStyle(ChatFormatting.GRAY), true);
               return;
            }

            if (ParallelSelves.call(player, null)) {
               instance.setCoolDown(60, SELVES);
               this.addMasteryPoint(instance, player);
            }

            return;
         }

         // Sight is refused outside the caster's own room before the sword is checked, so the room
         // message wins when both are missing.
         if (mode == SIGHT && !ObservationRoom.inOwnRoom(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.kaleidoscope.sight_room_only").withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return;
         }

         if (mode != OBSERVATION_ROOM) {
            if (!JewelSword.carries(player)) {
               player.displayClientMessage(Component.translatable("fate_tensura_addon.kaleidoscope.no_sword").withStyle(ChatFormatting.LIGHT_PURPLE), true);
            } else {
               // Only SIGHT or GATE can reach here, since SELVES returned above and
               // OBSERVATION_ROOM takes the other branch.
               KaleidoscopeTargets.open(player, mode == SIGHT ? SIGHT : GATE);
            }

         } else if (ObservationRoom.inside(player)) {
            // Leaving needs neither the sword nor energy.
            ObservationRoom.leave(player);
         } else if (!JewelSword.carries(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.kaleidoscope.no_sword").withStyle(ChatFormatting.LIGHT_PURPLE), true);
         } else {
            // Energy is tested only after the sword check, and a mastery point is awarded only
            // when enter reports success.
            if (EnergyHelper.isOutOfEnergy(player, instance, mode)) {
               return;
            }

            if (ObservationRoom.enter(player)) {
               this.addMasteryPoint(instance, player);
            }

         }
      }
   }
}
