/*
 * Breeds mice for the owner and lets the owner recall or count them. tick raises a birth counter
 * stored in the skill instance's tag under "fate_birth", but only while the Mice ledger holds
 * fewer mice than cap(owner). When the counter reaches the period it resets, birth spawns one
 * bound mouse, and the skill gains a mastery point. cap and birth both read the owner's burrow
 * from Burrows, and birth registers the mouse in Mice before adding it to the world. onPressed
 * reads the same counter to report the time left.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;


import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;
import org.cyvitix.fate_tensura_addon.entity.daikokuten.Mice;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.cyvitix.fate_tensura_addon.territory.burrow.PieceKind;

/**
 * Daikokuten intrinsic: while the owner has fewer mice than the cap, a new mouse is born
 * every {@code PERIOD} ticks ({@code PERIOD_MASTERED} once mastered), at the burrow core if it
 * is loaded. The cap is {@code BASE_CAP} plus the lesser of beds and meals offered by the
 * finished burrow pieces.
 * <p>
 * Pressing calls every nearby mouse back to the owner; with shift it shows the count instead.
 */
public class PropagationSkill extends DaikokutenSkill {
   public static final int BASE_CAP = 3;
   public static final int PERIOD = 300;
   public static final int PERIOD_MASTERED = 150;
   private static final String PROGRESS = "fate_birth";

   public PropagationSkill() {
      super("propagation", Skill.SkillType.INTRINSIC);
   }

   /**
    * Counts only pieces that have a known kind and DONE status. Beds and meals are summed
    * separately and the smaller sum is added, so a burrow offering 4 beds and 2 meals gives 3 + 2
    * = 5. With no burrow the cap is BASE_CAP.
    */
   public static int cap(ServerPlayer owner) {
      Burrows.Burrow b = Burrows.of(owner.getServer(), owner.getUUID());
      if (b == null) return BASE_CAP;
      int beds = 0;
      int meals = 0;
      for (Burrows.Piece p : b.pieces) {
         PieceKind k = p.type();
         if (k == null || p.status != Burrows.Status.DONE) continue;
         beds += k.beds(p.variant, p.style);
         meals += k.meals(p.variant, p.style);
      }
      return BASE_CAP + Math.min(beds, meals);
   }

   /**
    * Returns early without touching the counter when the owner lacks the skill or is at or above
    * the cap. Progress therefore pauses at the cap rather than resetting.
    */
   public static void tick(ServerPlayer owner) {
      SkillStorage storage = SkillAPI.getSkillsFrom(owner);
      ManasSkillInstance instance = storage.getSkill((ManasSkill) PersonalFateSkill.PROPAGATION.get()).orElse(null);
      if (instance == null) {
         return;
      }
      MinecraftServer server = owner.getServer();
      if (Mice.count(server, owner.getUUID()) >= cap(owner)) {
         return;
      }
      CompoundTag tag = instance.getOrCreateTag();
      int ticks = tag.getInt("fate_birth") + 1;
      // 7.5 or 15 seconds at 20 ticks per second.
      int period = instance.isMastered(owner) ? PERIOD_MASTERED : PERIOD;
      // Uses >= so a counter already past the smaller mastered period still fires on the next
      // tick; for example, 200 after mastery against a period of 150.
      if (ticks >= period) {
         ticks = 0;
         birth(owner);
         instance.addMasteryPoint(owner);
      }
      // The counter is written back on every counted tick, and the instance is marked dirty so the
      // change is kept with it.
      tag.putInt("fate_birth", ticks);
      instance.markDirty();
   }

   /**
    * Spawns one block west of the burrow core, in the burrow's stored dimension, when that level
    * exists and the spot is loaded. Otherwise it spawns at the owner's own block in the owner's
    * level. The cap is not checked here.
    */
   public static DaikokuMouseEntity birth(ServerPlayer owner) {
      ServerLevel level = owner.serverLevel();
      BlockPos at = owner.blockPosition();
      Burrows.Burrow b = Burrows.of(owner.getServer(), owner.getUUID());
      if (b != null) {
         ServerLevel home = owner.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(b.dimension)));
         BlockPos spot = b.core().west();
         if (home != null && home.isLoaded(spot)) {
            level = home;
            at = spot;
         }
      }

      DaikokuMouseEntity mouse = new DaikokuMouseEntity((EntityType) AllEntities.DAIKOKU_MOUSE.get(), level);
      mouse.randomizeLook(level.getRandom());
      // Centres the mouse on the block and gives it a random yaw.
      mouse.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
      mouse.bind(owner);
      // The ledger entry is added before the entity enters the world, so the count in the message
      // below already includes this mouse.
      Mice.add(owner.getServer(), owner.getUUID(), mouse.getUUID());
      level.addFreshEntity(mouse);
      level.sendParticles(ParticleTypes.HEART, mouse.getX(), mouse.getY(0.8), mouse.getZ(), 4, 0.3, 0.3, 0.3, 0.0);
      level.playSound(null, at, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 0.8F, 1.6F);
      owner.displayClientMessage(Component.translatable("fate_tensura_addon.skill.propagation.born", new Object[]{Mice.count(owner.getServer(), owner.getUUID()), cap(owner)}).withStyle(ChatFormatting.LIGHT_PURPLE), true);
      return mouse;
   }

   @Override
   public void onPressed(ManasSkillInstance instance, LivingEntity owner, int keyNumber, int keyAction) {
      if (owner instanceof ServerPlayer player) {
         int count = Mice.count(player.getServer(), player.getUUID());
         int cap = cap(player);
         if (player.isShiftKeyDown()) {
            // Ticks left until the next birth, taken from the same counter tick uses; it is only
            // shown while below the cap.
            int left = (instance.isMastered(player) ? PERIOD_MASTERED : PERIOD) - instance.getOrCreateTag().getInt("fate_birth");
            player.displayClientMessage(count >= cap
               ? Component.translatable("fate_tensura_addon.skill.propagation.full", new Object[]{count, cap}).withStyle(ChatFormatting.GOLD)
               : Component.translatable("fate_tensura_addon.skill.propagation.count", new Object[]{count, cap, left}).withStyle(ChatFormatting.GOLD), false);
            return;
         }

         int called = 0;

         // Only mice in the player's current level that are alive, owned by this player and within
         // 128 blocks (16384 = 128²) are affected.
         for (DaikokuMouseEntity m : player.serverLevel().getEntities(AllEntities.DAIKOKU_MOUSE.get(), candidate -> candidate.isAlive() && player.getUUID().equals(candidate.getOwnerUUID()) && candidate.distanceToSqr(player) < 16384.0)) {
            // Each matched mouse stops sitting, has its owner command set to 0 and loses its
            // target.
            m.setOrderedToSit(false);
            m.setOwnerCommand(0);
            m.setTarget(null);
            called++;
         }

         message(player, "fate_tensura_addon.skill.propagation.called", ChatFormatting.LIGHT_PURPLE, new Object[]{called});
         return;
      }
   }

   /**
    * A presence check only; it says nothing about mastery or the cap.
    */
   public static boolean has(Player player) {
      return SkillAPI.getSkillsFrom(player).getSkill((ManasSkill) PersonalFateSkill.PROPAGATION.get()).isPresent();
   }
}
