/*
 * Runs a paid prayer that blesses every friendly entity inside the owner's burrow. onPressed
 * checks the cooldown, the place, the food held and the Virtue cost, then takes the payment unless
 * the player is creative. It then records the start game time in the in-memory PRAYING map and
 * starts the cooldown. For a player with an entry, tick slows them and plays effects; once PRAYER
 * ticks have passed, it removes the entry and blesses each ally inside the burrow, plus the
 * owner's online master from ServitudeSkill. PRAYING is the only state linking the two methods.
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
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.item.daikokuten.RiceBallItem;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowPieces;
import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowSecretBlock;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.cyvitix.fate_tensura_addon.territory.burrow.PieceKind;

/**
 * "To Benefit All Sentient Beings": a prayer held inside the owner's burrow, near its core or
 * in a finished shrine. It costs {@code OFFERING} nutrition of food (rice balls count double)
 * and {@code VIRTUE} Virtue (80 in a luxury shrine); creative players pay nothing. After
 * {@code PRAYER} ticks every ally inside the burrow, and the owner's master, receives the
 * Sentient Blessing for {@code DURATION} ticks ({@code DURATION_MASTERED} once mastered).
 */
public class SentientBenefitSkill extends DaikokutenSkill {
   public static final double VIRTUE = 100.0;
   public static final int OFFERING = 120;
   public static final int PRAYER = 100;
   public static final int DURATION = 6000;
   public static final int DURATION_MASTERED = 9600;
   public static final int COOLDOWN = 1800;
   public static final int COOLDOWN_MASTERED = 1200;
   /**
    * Maps a player UUID to the game time the prayer began. An entry blocks a second prayer and is
    * what tick acts on; it lives only in memory.
    */
   private static final Map<UUID, Long> PRAYING = new HashMap();

   public SentientBenefitSkill() {
      super("to_benefit_all_sentient_beings", Skill.SkillType.INTRINSIC);
   }

   /**
    * True when Burrows.inside reports the player inside their own burrow and the player is either
    * within 5 blocks of the core's centre (25 is 5 squared) or inside the box of a finished
    * shrine. The shrine test uses a point 0.1 above the feet.
    */
   private static boolean holy(ServerPlayer player, Burrows.Burrow b) {
      if (!Burrows.inside(player, player.getUUID())) {
         return false;
      }
      if (b.core().distToCenterSqr(player.position()) < 25.0) {
         return true;
      }

      for (Burrows.Piece p : b.pieces) {
         if (p.type() == PieceKind.SHRINE && p.status == Burrows.Status.DONE && BurrowPieces.box(b, p).contains(player.position().add(0.0, 0.1, 0.0))) {
            return true;
         }
      }

      return false;
   }

   /**
    * The lower cost of 80 applies only when the player stands in a finished luxury shrine; any
    * other holy spot costs VIRTUE.
    */
   private static double virtue(ServerPlayer player, Burrows.Burrow b) {
      for (Burrows.Piece p : b.pieces) {
         if (p.type() == PieceKind.SHRINE && p.status == Burrows.Status.DONE && PieceKind.SHRINE.isLuxury(p.variant) && BurrowPieces.box(b, p)
            .contains(player.position().add(0.0, 0.1, 0.0))) {
            return 80.0;
         }
      }

      return VIRTUE;
   }

   /**
    * Value of one item from the stack: its nutrition, doubled for rice balls. An item with
    * nutrition 6 counts 6, or 12 as a rice ball; non-food counts 0.
    */
   private static int food(ItemStack stack) {
      FoodProperties food = stack.getFoodProperties(null);
      if (food == null) {
         return 0;
      }
      return food.nutrition() * (stack.getItem() instanceof RiceBallItem ? 2 : 1);
   }

   @Override
   public void onPressed(ManasSkillInstance instance, LivingEntity owner, int keyNumber, int keyAction) {
      if (owner instanceof ServerPlayer player) {
         // Pressing during the cooldown or while already praying does nothing and shows no
         // message.
         if (!instance.onCoolDown(keyAction) && !PRAYING.containsKey(player.getUUID())) {
            Burrows.Burrow b = Burrows.of(player.getServer(), player.getUUID());
            if (b != null && holy(player, b)) {
               boolean creative = player.getAbilities().instabuild;
               int held = 0;

               // Sums over the main inventory list only, so food in the offhand or armour slots is
               // neither counted nor taken.
               for (ItemStack s : player.getInventory().items) {
                  held += food(s) * s.getCount();
               }

               if (!creative && held < OFFERING) {
                  message(
                     player, "fate_tensura_addon.skill.to_benefit_all_sentient_beings.offering", ChatFormatting.RED, new Object[]{held, OFFERING}
                  );
                  return;
               }

               double cost = virtue(player, b);
               if (!creative && Virtue.get(player) < cost) {
                  message(
                     player,
                     "fate_tensura_addon.skill.to_benefit_all_sentient_beings.virtue",
                     ChatFormatting.RED,
                     new Object[]{(int)Virtue.get(player), (int)cost}
                  );
                  return;
               }

               if (!creative) {
                  // Takes food one item at a time, stack by stack in inventory order, until the
                  // running total reaches OFFERING. The last item can overshoot: items worth 7
                  // each take 18 items (126), and the excess is not returned.
                  int left = OFFERING;

                  for (ItemStack s : player.getInventory().items) {
                     while (left > 0 && !s.isEmpty() && food(s) > 0) {
                        left -= food(s);
                        s.shrink(1);
                     }
                  }

                  Virtue.spend(player, cost);
               }

               // Recording the start time here is what makes tick begin the prayer on its next
               // call.
               PRAYING.put(player.getUUID(), player.level().getGameTime());
               player.level()
                  .playSound(null, player.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 2.0F, 0.8F);
               message(player, "fate_tensura_addon.skill.to_benefit_all_sentient_beings.prayer", ChatFormatting.GOLD);
               // The cooldown starts at the beginning of the prayer, not when it completes.
               instance.setCoolDown(instance.isMastered(player) ? COOLDOWN_MASTERED : COOLDOWN, 0);
               instance.markDirty();
            } else {
               message(player, "fate_tensura_addon.skill.to_benefit_all_sentient_beings.place", ChatFormatting.RED);
            }
         }
      }
   }

   public static void tick(ServerPlayer player) {
      Long since = PRAYING.get(player.getUUID());
      if (since == null) {
         return;
      }
      ServerLevel level = player.serverLevel();
      long t = level.getGameTime() - since;
      // A 5-tick slowness at amplifier 5, renewed on every call, keeps the player nearly still for
      // the whole prayer.
      player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 5, true, false));
      // t is 0 at the press, so particles appear every 5 ticks and the bell sounds every 20.
      if (t % 5L == 0L) {
         level.sendParticles(
            new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.GOLD_NUGGET)),
            player.getX(),
            player.getY() + 2.2,
            player.getZ(),
            5,
            0.8,
            0.2,
            0.8,
            0.02
         );
      }

      if (t % 20L == 0L) {
         level.playSound(null, player.blockPosition(), SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 0.8F, 1.6F);
      }

      // The entry is removed before any other check. If the burrow or the skill is gone at
      // completion, the prayer ends without blessings and its cost stays paid.
      if (!(t < PRAYER)) {
         PRAYING.remove(player.getUUID());
         Burrows.Burrow b = Burrows.of(player.getServer(), player.getUUID());
         ManasSkillInstance instance = SkillAPI.getSkillsFrom(player)
            .getSkill((ManasSkill)PersonalFateSkill.TO_BENEFIT_ALL_SENTIENT_BEINGS.get())
            .orElse(null);
         if (b != null && instance != null) {
            int duration = instance.isMastered(player) ? DURATION_MASTERED : DURATION;
            int blessed = 0;

            // The box around the core (96 blocks each way horizontally, 40 vertically) only
            // narrows the search. b.contains, tested on a point 0.1 above each entity's feet,
            // decides who counts.
            for (LivingEntity e : level.getEntitiesOfClass(
               LivingEntity.class,
               new AABB(b.core()).inflate(96.0, 40.0, 96.0),
               candidate -> candidate.isAlive() && ally(candidate, player) && b.contains(candidate.position().add(0.0, 0.1, 0.0))
            )) {
               bless(level, e, duration);
               blessed++;
            }

            // The master is blessed wherever they are, but only if online and not already carrying
            // the blessing. That check also skips a master blessed in the loop above, and the
            // master is never added to the blessed count.
            UUID master = ServitudeSkill.master(player);
            Player m = master == null ? null : player.getServer().getPlayerList().getPlayer(master);
            if (m != null && !m.hasEffect(AllEffects.SENTIENT_BLESSING)) {
               bless((ServerLevel)m.level(), m, duration);
            }

            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.5F, 0.8F);
            player.displayClientMessage(
               Component.translatable(
                     "fate_tensura_addon.skill.to_benefit_all_sentient_beings.done", new Object[]{blessed}
                  )
                  .withStyle(ChatFormatting.GOLD),
               false
            );
            // Mastery is earned once per completed prayer, not once per press.
            instance.addMasteryPoint(player);
            instance.markDirty();
         }
      }
   }

   /**
    * Counts burrow folk, team allies in either direction, or an ownable entity whose owner UUID is
    * the player's.
    */
   private static boolean ally(LivingEntity e, ServerPlayer owner) {
      if (!BurrowSecretBlock.folk(e, owner.getUUID()) && !e.isAlliedTo(owner) && !owner.isAlliedTo(e)) {
         return e instanceof OwnableEntity pet && owner.getUUID().equals(pet.getOwnerUUID());
      } else {
         return true;
      }
   }

   /**
    * Heals by however much the effect raised maximum health, so a rise from 20 to 24 adds 4 health
    * rather than leaving the new room empty. If the maximum did not change, for example because
    * the effect was already active, nothing is healed.
    */
   private static void bless(ServerLevel level, LivingEntity e, int duration) {
      float before = e.getMaxHealth();
      e.addEffect(new MobEffectInstance(AllEffects.SENTIENT_BLESSING, duration, 0));
      if (e.getMaxHealth() > before) {
         e.heal(e.getMaxHealth() - before);
      }

      level.sendParticles(ParticleTypes.HAPPY_VILLAGER, e.getX(), e.getY(0.8), e.getZ(), 8, 0.4, 0.5, 0.4, 0.0);
   }
}
