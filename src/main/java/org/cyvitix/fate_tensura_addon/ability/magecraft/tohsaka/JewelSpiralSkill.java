/*
 * Fires a jewel spiral for Tohsaka-family players. It pulls uncharged gems of tier 1 or higher out
 * of the inventory one at a time, tops the set up with jewels drawn from PhilosophersStone, and
 * hands the whole list to TohsakaFx.spiral. Gems are removed before the energy check, so both
 * failure paths (too few jewels, or out of energy) put every pulled gem back. MAX caps one cast,
 * and MIN is the smallest total accepted.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.PhilosophersStone;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Gems;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaFx;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;

public class JewelSpiralSkill extends TohsakaMagecraft {
   /**
    * MAX caps gems plus stone draws together. MIN is checked before energy is tested, and the
    * needs_jewels message passes the literal 3, which matches it.
    */
   public static final int MAX = 14;
   public static final int MIN = 3;

   public JewelSpiralSkill() {
      super(MagecraftField.JEWEL, FateMagicTier.GREATER, 2000.0D);
   }

   public boolean forbidden(Player player) {
      return MagusRace.familyOf(player) != MagusFamily.TOHSAKA;
   }

   protected int castTicks() {
      return 0;
   }

   protected boolean hasCooldown() {
      return false;
   }

   protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
      if (entity.level() instanceof ServerLevel level && entity instanceof Player player) {
         List<ItemStack> found = new ArrayList();
         Inventory inv = player.getInventory();

         for(int i = 0; i < inv.getContainerSize() && found.size() < MAX; ++i) {
            ItemStack s = inv.getItem(i);

            // Each pass stores a copy of count 1 and shrinks the slot, so a stack of 5 eligible
            // gems yields 5 entries. In creative the stack is left whole and the break limits each
            // slot to one entry.
            while(Gems.kind(s) != null && Gems.tier(s) >= 1 && !Gems.charged(s) && !s.isEmpty() && found.size() < MAX) {
               found.add(s.copyWithCount(1));
               if (player.isCreative()) {
                  break;
               }

               s.shrink(1);
            }
         }

         // Stone draws only fill the room left under MAX, so with 12 gems found at most 2 are
         // drawn. The MIN test counts these planned draws: 1 gem plus 2 available draws passes.
         int draws = Math.min(MAX - found.size(), PhilosophersStone.draws(player));
         if (found.size() + draws < MIN) {
            Iterator refunds = found.iterator();

            while(refunds.hasNext()) {
               ItemStack s = (ItemStack)refunds.next();
               if (!player.isCreative()) {
                  inv.placeItemBackInInventory(s);
               }
            }

            player.displayClientMessage(Component.translatable("fate_tensura_addon.tohsaka.needs_jewels", new Object[]{3}).withStyle(ChatFormatting.RED), true);
         } else if (!EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            GemKind[] kinds = GemKind.values();

            for(int i = 0; i < draws; ++i) {
               // The kind rotates with the list size, so each successful draw asks for the next
               // GemKind in declaration order. A null draw stops all drawing rather than trying
               // another kind.
               GemKind kind = kinds[found.size() % kinds.length];
               ItemStack draw = PhilosophersStone.drawAsJewel(player, (k) -> {
                  return k == kind;
               });
               if (draw == null) {
                  break;
               }

               found.add(draw);
            }

            TohsakaFx.spiral(level, entity, found, instance, mode, this.potency(entity, mode));
            instance.addMasteryPoint(entity);
         } else {
            // Energy ran out after the gems were already shrunk, so the copies are returned.
            // Creative stacks were never shrunk and get nothing back.
            Iterator refunds = found.iterator();

            while(refunds.hasNext()) {
               ItemStack s = (ItemStack)refunds.next();
               if (!player.isCreative()) {
                  inv.placeItemBackInInventory(s);
               }
            }

         }
      }
   }
}
