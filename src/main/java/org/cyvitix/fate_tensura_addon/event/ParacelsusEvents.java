/*
 * Drives the Paracelsus kit through skill hooks and game events. `init` registers ManasCore skill
 * listeners that route Magic and Magecraft use into `chanted`, which awards High-Speed Incantation
 * mastery no more than once per 40 ticks using a game-time stamp kept in the player's persistent
 * data. The player tick handler runs Philosopher's Stone and sword upkeep on every tick, and
 * elemental, stone and Shared Mind work on staggered intervals. Other handlers let servants or
 * stone holders cancel their death, cancel explosion damage the elementals shield, and pass damage
 * a living entity deals to others through the elemental boost and then the sword amplifier.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.magic.Magic;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.paracelsus.SwordOfParacelsusSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.ParacelsusServantEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.Elementals;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.PhilosophersStone;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.SharedMind;
import org.cyvitix.fate_tensura_addon.network.TohsakaFxPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Events for the Paracelsus kit: High-Speed Incantation practice from chanting, the per-tick
 * upkeep of the Philosopher's Stone, the sword and the elementals, Shared Mind sightings, refused
 * deaths, and damage changes.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class ParacelsusEvents {
    /**
     * Persistent-data key holding the game time of the last chant that earned mastery; a missing
     * key reads as 0.
     */
    private static final String LAST_CHANT = "fate_high_speed_last";
    /**
     * Highlight colour sent for every entity Shared Mind reports.
     */
    private static final int SEEN_COLOUR = 0xE8E4FF;

    private ParacelsusEvents() {}

    public static void init() {
        SkillEvents.RELEASE_SKILL.register((instance, entity, keyNumber, mode, heldTicks) -> {
            // Every released skill reaches `chanted`, which does the Magic and Magecraft
            // filtering; returning pass leaves the release to other listeners.
            chanted(entity, instance.get());
            return EventResult.pass();
        });
        // Activating Magecraft also counts as a chant.
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            // On activation only Magecraft counts, so plain Magic earns practice only when
            // released.
            if (instance.get() != null && instance.get().getSkill() instanceof Magecraft) {
                chanted(entity, instance.get());
            }
            return EventResult.pass();
        });
    }

    private static void chanted(LivingEntity entity, ManasSkillInstance used) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // The usage is ignored unless the skill is Magic or Magecraft.
        if (used == null || !(used.getSkill() instanceof Magic || used.getSkill() instanceof Magecraft)) {
            return;
        }

        // Each chant trains High-Speed Incantation, at most once every 40 ticks.
        Optional<ManasSkillInstance> slow = SkillAPI.getSkillsFrom(player)
                .getSkill(PersonalFateSkill.HIGH_SPEED_INCANTATION.get());
        // Nothing is trained if the player lacks the skill or has already mastered it.
        if (slow.isEmpty() || slow.get().isMastered(player)) {
            return;
        }
        long now = player.level().getGameTime();
        // Example: last stamp 100, now 130 gives 30, which is under 40 and skipped; at 140 the
        // chant counts.
        if (now - player.getPersistentData().getLong(LAST_CHANT) < 40) {
            return;
        }
        // The stamp is written only when a point is actually awarded, so skipped chants do not
        // push the window back.
        player.getPersistentData().putLong(LAST_CHANT, now);
        slow.get().addMasteryPoint(player);
        // Flags the instance as changed after its mastery moved.
        slow.get().markDirty();
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Stone healing and sword charging run on every server tick.
        PhilosophersStone.heal(player);

        SwordOfParacelsusSkill.chargeTick(player);

        // Elemental assistance while flying or while holding the Elemental skill.
        if (player.tickCount % 5 == 0
                && (player.getPersistentData().getBoolean("fate_elemental_flight")
                        || SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.ELEMENTAL.get()).isPresent())) {
            // Checked every 5 ticks when either the flight flag is set or the Elemental skill is
            // held.
            Elementals.assist(player);
        }

        // Once every 20 ticks.
        if (player.tickCount % 20 == 0) {
            PhilosophersStone.dissolveDraws(player);
            PhilosophersStone.tick(player);
        }

        // Shared Mind: highlight the entities currently seen for the player.
        if (player.tickCount % 10 != 0) {
            // Shared Mind runs every 10 ticks; the early returns end the method, so any new
            // per-tick work must go above this block.
            return;
        }
        int[] ids = SharedMind.seen(player);
        if (ids.length == 0) {
            return;
        }
        int[] colours = new int[ids.length];
        // The colour array matches `ids` in length, one entry per seen entity.
        Arrays.fill(colours, SEEN_COLOUR);
        PacketDistributor.sendToPlayer(player,
                new TohsakaFxPayloads.Sight(ids, colours, new int[ids.length], 14));
    }

    /**
     * Low priority lets higher-priority handlers cancel first; each branch skips an already
     * cancelled event.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDeath(LivingDeathEvent event) {
        // A Paracelsus servant or a player with the Philosopher's Stone may refuse death.
        if (event.getEntity() instanceof ParacelsusServantEntity servant
                && !event.isCanceled() && servant.refuseDeath()) {
            event.setCanceled(true);
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player
                && !event.isCanceled() && PhilosophersStone.refuseDeath(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosion(LivingIncomingDamageEvent event) {
        // The elementals can shield their holder from explosions.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getSource().is(DamageTypeTags.IS_EXPLOSION)
                && SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.ELEMENTAL.get()).isPresent()
                && Elementals.shieldsExplosion(player)) {
            // The whole hit is cancelled, not reduced.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onSpellDamage(LivingIncomingDamageEvent event) {
        // Damage dealt to others is boosted by the elementals, then by the sword.
        if (event.getSource().getEntity() instanceof LivingEntity owner && !owner.level().isClientSide()
                && event.getEntity() != owner) {
            // Self-inflicted damage is excluded. The sword amplifies the amount after the
            // elemental boost, so with a base of 10 it receives whatever value the boost returned.
            event.setAmount(Elementals.boost(owner, event.getSource(), event.getAmount(), event.getEntity()));
            event.setAmount(SwordOfParacelsusSkill.amplify(owner, event.getSource(), event.getAmount()));
        }
    }
}
