/*
 * Manages a master-and-servant bond between two players, stored in the servant's skill tag as the
 * master's UUID and name. Pressing while looking at a player puts an offer in OFFERS, keyed by
 * that player, holding the presser's UUID and an expiry game time. accept, called with the offered
 * player as master, checks and consumes that offer and sets the tag through setMaster. setMaster
 * and tick both call sync, which writes the bond to the BurrowFolk ledger and sends it to every
 * client. Other skills read the bond through master(servant).
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.DaikokutenPayloads;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowFolk;
import org.jetbrains.annotations.Nullable;

/**
 * Servitude: binds the holder to another player as their master. Pressing while looking at a
 * player offers servitude to them (the offer lasts 1200 ticks); pressing otherwise shows the
 * current bond and Virtue. Shift, pressed twice within 100 ticks, leaves the master.
 * <p>
 * While bound and the master is online, the servant keeps the Servitude effect and slowly
 * gains mastery.
 */
public class ServitudeSkill extends DaikokutenSkill {
   private static final String MASTER = "fate_master";
   private static final String MASTER_NAME = "fate_master_name";
   private static final String LEAVE = "fate_servitude_leave";
   /**
    * The key is the player being asked to become master; the value holds the asking player's UUID
    * and the game time after which the offer is void. A new offer to the same player replaces the
    * previous one, and offers are kept in memory only.
    */
   private static final Map<UUID, Object[]> OFFERS = new HashMap();

   public ServitudeSkill() {
      super("servitude", Skill.SkillType.INTRINSIC);
   }

   @Nullable
   private static ManasSkillInstance of(LivingEntity entity) {
      return SkillAPI.getSkillsFrom(entity).getSkill((ManasSkill) PersonalFateSkill.SERVITUDE.get()).orElse(null);
   }

   @Nullable
   public static UUID master(LivingEntity servant) {
      ManasSkillInstance s = of(servant);
      // Null when the entity lacks the skill or has no master stored.
      return s != null && s.getOrCreateTag().hasUUID("fate_master") ? s.getOrCreateTag().getUUID("fate_master") : null;
   }

   @Override
   public void onPressed(ManasSkillInstance instance, LivingEntity owner, int keyNumber, int keyAction) {
      if (owner instanceof ServerPlayer player) {
         CompoundTag tag = instance.getOrCreateTag();
         // Leaving takes two shift presses: the first stores the game time, and a second within
         // 100 ticks clears the master. Without a master, shift does nothing.
         if (player.isShiftKeyDown()) {
            if (!tag.hasUUID("fate_master")) {
               return;
            }

            long now = player.level().getGameTime();
            if (now - tag.getLong("fate_servitude_leave") < 100L) {
               setMaster(player, instance, null, "");
               message(player, "fate_tensura_addon.skill.servitude.left", ChatFormatting.YELLOW);
            } else {
               tag.putLong("fate_servitude_leave", now);
               message(player, "fate_tensura_addon.skill.servitude.leave_confirm", ChatFormatting.RED);
            }

            return;
         }

         Player target = lookedAt(player);
         if (target != null) {
            // The offer expires 1200 ticks after this press.
            OFFERS.put(target.getUUID(), new Object[]{player.getUUID(), player.level().getGameTime() + 1200L});
            target.displayClientMessage(
               Component.translatable(
                     "fate_tensura_addon.skill.servitude.offer", new Object[]{player.getDisplayName()}
                  )
                  .withStyle(ChatFormatting.LIGHT_PURPLE),
               false
            );
            message(
               player,
               "fate_tensura_addon.skill.servitude.offered",
               ChatFormatting.LIGHT_PURPLE,
               new Object[]{target.getDisplayName()}
            );
         } else {
            // When no player is in view, shows the stored master's name, or the no-master text,
            // with current Virtue truncated to an int.
            player.displayClientMessage(
               tag.hasUUID("fate_master")
                  ? Component.translatable(
                        "fate_tensura_addon.skill.servitude.status",
                        new Object[]{tag.getString("fate_master_name"), (int)Virtue.get(player)}
                     )
                     .withStyle(ChatFormatting.GOLD)
                  : Component.translatable(
                        "fate_tensura_addon.skill.servitude.status_none", new Object[]{(int)Virtue.get(player)}
                     )
                     .withStyle(ChatFormatting.GOLD),
               false
            );
         }
      }
   }

   @Nullable
   private static Player lookedAt(ServerPlayer player) {
      Vec3 eye = player.getEyePosition();
      Vec3 end = eye.add(player.getLookAngle().scale(8.0));
      EntityHitResult hit = ProjectileUtil.getEntityHitResult(
         player.level(),
         player,
         eye,
         end,
         new AABB(eye, end).inflate(1.0),
         candidate -> candidate instanceof Player && candidate != player
      );
      return hit == null ? null : (Player)hit.getEntity();
   }

   /**
    * Succeeds only when an unexpired offer stored under master names this servant. A matched offer
    * is removed even if the servant then lacks the skill or is not a server player, in which case
    * false is returned.
    */
   public static boolean accept(Player master, Player servant) {
      Object[] offer = OFFERS.get(master.getUUID());
      if (offer != null && servant.getUUID().equals(offer[0]) && master.level().getGameTime() <= ((Long)offer[1]).longValue()) {
         OFFERS.remove(master.getUUID());
         ManasSkillInstance s = of(servant);
         if (s != null && servant instanceof ServerPlayer sp) {
            setMaster(sp, s, master.getUUID(), master.getGameProfile().getName());
            master.level().playSound(null, servant.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 1.4F);
            master.displayClientMessage(
               Component.translatable(
                     "fate_tensura_addon.skill.servitude.accepted_master", new Object[]{servant.getDisplayName()}
                  )
                  .withStyle(ChatFormatting.GOLD),
               false
            );
            servant.displayClientMessage(
               Component.translatable(
                     "fate_tensura_addon.skill.servitude.accepted", new Object[]{master.getDisplayName()}
                  )
                  .withStyle(ChatFormatting.GOLD),
               false
            );
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * A null master clears both keys; the name is stored only alongside a UUID. Every change is
    * synced so the ledger and clients follow the tag.
    */
   private static void setMaster(ServerPlayer servant, ManasSkillInstance s, @Nullable UUID master, String name) {
      CompoundTag tag = s.getOrCreateTag();
      if (master == null) {
         tag.remove("fate_master");
         tag.remove("fate_master_name");
      } else {
         tag.putUUID("fate_master", master);
         tag.putString("fate_master_name", name);
      }

      s.markDirty();
      sync(servant.getServer(), servant.getUUID(), master);
   }

   /** Records the bond in the folk ledger and sends it to every client. */
   public static void sync(MinecraftServer server, UUID servant, @Nullable UUID master) {
      BurrowFolk.setMaster(servant, master);
      // Clients receive UUID(0, 0) in place of a null master.
      PacketDistributor.sendToAllPlayers(new DaikokutenPayloads.Folk(servant, master == null ? new UUID(0L, 0L) : master));
   }

   public static void tick(ServerPlayer player) {
      ManasSkillInstance s = of(player);
      UUID master = s == null ? null : master(player);
      if (master == null) {
         return;
      }

      // The tag is authoritative: whenever the folk ledger disagrees with it, the bond is sent
      // again.
      if (!master.equals(BurrowFolk.masterOf(player.getUUID()))) {
         sync(player.getServer(), player.getUUID(), master);
      }

      // The effect and mastery require the master to be online on this server.
      if (player.getServer().getPlayerList().getPlayer(master) == null) {
         return;
      }

      // The 60-tick effect is renewed on each call, so it runs out about 3 seconds after calls
      // stop reaching this line, whether because the master left or the bond ended.
      player.addEffect(new MobEffectInstance(AllEffects.SERVITUDE, 60, 0, true, false, true));
      // True during the first 20 ticks of every 1200-tick cycle of the player's tickCount. If tick
      // runs every tick, this gives 20 mastery points per 1200 ticks.
      if (player.tickCount % 1200 < 20) {
         s.addMasteryPoint(player);
         s.markDirty();
      }
   }
}
