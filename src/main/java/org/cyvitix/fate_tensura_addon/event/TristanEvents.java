/*
 * Connects Tristan's skills, items and status effects to game events. Setup code must call `init`
 * to register the ManasCore pre-damage hook, because it carries no annotation. The other handlers
 * are found through the class annotation and run on the NeoForge bus. On incoming damage, the
 * HIGHEST-priority handler can cancel the hit before the default-priority handler rescales what is
 * left. Server ticks drive VacuumArrows, HarpOfHealingSkill and PainfulLament, and the stop
 * handler calls clear methods on the same three classes.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;

import io.github.manasmods.manascore.skill.api.EntityEvents;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.MentalPollutionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.AdmonishmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.HarpOfHealingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.ReversalSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.UnblessedBirthSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.WeaknessPoisonSkill;
import org.cyvitix.fate_tensura_addon.item.tristan.PainfulLament;
import org.cyvitix.fate_tensura_addon.item.tristan.VacuumArrows;
import org.cyvitix.fate_tensura_addon.race.servant.tristan.TristanRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class TristanEvents {

    private TristanEvents() {
    }

    /**
     * The lambda always returns pass, so it never stops the damage or later listeners; its only
     * effect is the WeaknessPoisonSkill call.
     */
    public static void init() {
        EntityEvents.LIVING_PRE_DAMAGED.register((EntityEvent.LivingHurt) (entity, source, amount) -> {
            WeaknessPoisonSkill.onPreDamaged(entity, source);
            return EventResult.pass();
        });
    }

    /**
     * Runs the per-second Tristan upkeep in a fixed order: UnblessedBirth, then Harp evolution,
     * then Reversal purge. `onPlayerTick` calls it only for players that TristanRace reports as
     * Tristan.
     */
    public static void tick(LivingEntity entity) {
        UnblessedBirthSkill.tick(entity);
        HarpOfHealingSkill.evolve(entity);
        ReversalSkill.purge(entity);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Server side only, and once every 20 ticks at offset 7: tickCount 7, 27 and 47 get
        // through, while 8 or 20 return early.
        if (player.level().isClientSide() || player.tickCount % 20 != 7) return;
        if (TristanRace.isTristan(player)) tick(player);
        // This check is independent of race, so any player with BROKEN_SPIRIT gets stripped.
        if (player.hasEffect(AllEffects.BROKEN_SPIRIT)) AdmonishmentSkill.strip(player);
    }

    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        var effect = event.getEffectInstance().getEffect();
        var e = event.getEntity();

        // Reversal is checked before the mental-effect test, so it can block a poison effect even
        // when that effect is not mental.
        if (ReversalSkill.poison(effect) && ReversalSkill.has(e)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }

        if (!MentalPollutionSkill.mental(effect)) return;

        boolean good = effect.value().isBeneficial();

        // `&&` binds tighter than `||`. A harmful mental effect is refused on a SOOTHED entity,
        // and a beneficial one is refused under BROKEN_SPIRIT; in every other case the result is
        // left untouched.
        if (!good && e.hasEffect(AllEffects.SOOTHED) || good && e.hasEffect(AllEffects.BROKEN_SPIRIT)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * HIGHEST priority lets the immunity cancel happen before `onIncoming` runs at NORMAL. By
     * default, NeoForge skips canceled events for listeners that do not opt in, so immune hits are
     * never rescaled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPoisoned(LivingIncomingDamageEvent event) {
        if (!event.getEntity().level().isClientSide() && ReversalSkill.immune(event.getEntity(), event.getSource()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) return;

        // Weakness scaling is applied first. Unblessed Birth then scales the result, and only when
        // the damage source has a living entity behind it; sources without a living entity keep
        // just the first step.
        float amount = WeaknessPoisonSkill.scale(target, event.getSource(), event.getAmount());

        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            amount = UnblessedBirthSkill.scale(attacker, event.getSource(), amount);
        }

        event.setAmount(amount);
    }

    /**
     * LOW priority lets higher-priority crit handlers decide first, and this one then forces the
     * crit off under BROKEN_SPIRIT.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onCrit(CriticalHitEvent event) {
        if (event.getEntity().hasEffect(AllEffects.BROKEN_SPIRIT)) event.setCriticalHit(false);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        VacuumArrows.tick(event.getServer());
        HarpOfHealingSkill.tickNotes();
        PainfulLament.tick(event.getServer());
    }

    /**
     * Pairs with `onServerTick`: the three classes ticked there get their clear calls here when
     * the server stops.
     */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        VacuumArrows.clear();
        HarpOfHealingSkill.clear();
        PainfulLament.clearRuntime();
    }
}
