/*
 * Projects a temporary gem for Tohsaka-family players at magus stage 4 or later. Each mode stands
 * for one GemKind, and a cast after a 40-tick charge puts a new jewel of that kind into the
 * inventory, stamped with an expiry game time. The static until reads that stamp back and returns
 * -1 for stacks without it.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;

public class PseudoEdelsteineSkill extends TohsakaMagecraft {
   /**
    * Same key as the literals used in cast and until; all three must match.
    */
   public static final String UNTIL = "fate_pseudo_until";

   public PseudoEdelsteineSkill() {
      super(MagecraftField.PROJECTION, FateMagicTier.MEDIUM, 600.0D);
   }

   public boolean forbidden(Player player) {
      return MagusRace.familyOf(player) != MagusFamily.TOHSAKA;
   }

   public boolean canStartLearning(Player player) {
      return super.canStartLearning(player) && MagusRace.stageOf(player) >= 4;
   }

   /**
    * One mode per GemKind, so adding a kind adds a mode and shifts the mode ids.
    */
   public int getModes(ManasSkillInstance instance) {
      return GemKind.values().length;
   }

   public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
      // floorMod wraps both ways, so reversing from mode 0 lands on the last kind.
      return Math.floorMod(mode + (reverse ? -1 : 1), this.getModes(instance));
   }

   public String getModeId(ManasSkillInstance instance, int mode) {
      return "pseudo_edelsteine." + GemKind.values()[Math.floorMod(mode, this.getModes(instance))].id();
   }

   protected int castTicks() {
      return 40;
   }

   protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
      if (entity.level() instanceof ServerLevel level) {
         if (entity instanceof Player player) {
            if (!EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
               // The cooldown of 2 is set per mode, so other gem kinds can be projected right
               // away.
               instance.setCoolDown(2, mode);
               GemKind kind = GemKind.values()[Math.floorMod(mode, this.getModes(instance))];
               ItemStack jewel = new ItemStack(kind.jewel());
               // Life is in ticks. Cast at game time 1000, an unmastered jewel is stamped 7000 and
               // a mastered one 13000.
               long life = instance.isMastered(entity) ? 12000L : 6000L;
               CompoundTag tag = new CompoundTag();
               tag.putLong("fate_pseudo_until", level.getGameTime() + life);
               // CustomData.of makes this single tag the whole custom data of the freshly made
               // stack.
               jewel.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
               // placeItemBackInInventory drops the jewel at the player when no slot can take it.
               player.getInventory().placeItemBackInInventory(jewel);
               level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1.2D, entity.getZ(), 10, 0.2D, 0.2D, 0.2D, 0.05D);
               level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.5F);
               instance.addMasteryPoint(entity);
            }
         }
      }
   }

   public static long until(ItemStack stack) {
      CustomData data = stack.get(DataComponents.CUSTOM_DATA);
      // -1 marks a stack without the key. Game time never goes negative, so it cannot clash with a
      // real stamp.
      return data != null && data.contains("fate_pseudo_until") ? data.copyTag().getLong("fate_pseudo_until") : -1L;
   }
}
