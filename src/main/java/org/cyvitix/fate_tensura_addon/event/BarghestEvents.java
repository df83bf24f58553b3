/*
 * Adjusts combat for holders of the Fairy Knight skill and feeds Wild Rule. Incoming damage from a
 * knight is cancelled against fellow fairy knights and multiplied against humans. Critical hit
 * checks against humans may be upgraded, taming is refused to tamers in Barghest form 2, and every
 * server-side hit with a living source that dealt damage reaches WildRuleSkill.onHit. The handlers
 * are independent and keep no state.
 */
package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Fairy Knight as a combat modifier: fellow fairy knights cannot be hurt, humans take
 * a damage multiplier and extra crits, Barghest in form 2 cannot tame, and damaging
 * hits feed Wild Rule.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class BarghestEvents {
    private BarghestEvents() {}

    /**
     * High priority lets the cancel and the multiplier take effect before normal-priority
     * listeners see the amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // Only hits whose source is a living entity other than the target are considered.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == event.getEntity()) return;
        // A null from FairyKnightSkill.of leaves the damage unchanged.
        var knight = FairyKnightSkill.of(attacker);
        if (knight == null) return;
        LivingEntity target = event.getEntity();
        /* fellow fairy knights take no damage */
        if (FateTraits.has(target, FateTrait.FAIRY_KNIGHT)) {
            // Cancelling the incoming event drops the hit entirely, so no damage is applied.
            event.setCanceled(true);
            /* the notice is shown at most once a second */
            if (attacker instanceof net.minecraft.world.entity.player.Player p && p.tickCount % 20 == 0) {
                // The check uses the attacker's tickCount, so the message appears only when a
                // blocked hit lands on a tick divisible by 20.
                p.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        "fate_tensura_addon.skill.fairy_knight.sworn")
                        .withStyle(net.minecraft.ChatFormatting.GRAY), true);
            }
            return;
        }
        if (FateTraits.has(target, FateTrait.HUMAN)) {
            var skill = (FairyKnightSkill) knight.getSkill();
            // The multiplier comes from the skill and depends on mastery. For example, a
            // humanBonus of 1.5 turns 8 damage into 12.
            event.setAmount(event.getAmount() * skill.humanBonus(knight.isMastered(attacker)));
        }
    }

    @SubscribeEvent
    public static void onCrit(CriticalHitEvent event) {
        // Hits that are already critical are left alone, and only human targets qualify.
        if (event.isCriticalHit() || !(event.getTarget() instanceof LivingEntity target)
                || !FateTraits.has(target, FateTrait.HUMAN)) return;
        var knight = FairyKnightSkill.of(event.getEntity());
        if (knight == null) return;
        var skill = (FairyKnightSkill) knight.getSkill();
        // nextFloat lies in [0, 1), so a critChance of 0.2 upgrades about one in five remaining
        // hits, and a critChance of 0 never does.
        if (event.getEntity().getRandom().nextFloat() < skill.critChance()) {
            event.setCriticalHit(true);
        }
    }

    @SubscribeEvent
    public static void onTame(net.neoforged.neoforge.event.entity.living.AnimalTameEvent event) {
        // Only form 2 blocks taming, and any other form value lets the tame proceed.
        if (org.cyvitix.fate_tensura_addon.barghest.BarghestForm.of(event.getTamer()) == 2) {
            event.setCanceled(true);
        }
    }

    /** Server-side hits that dealt damage are passed to Wild Rule. */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        // Zero-damage hits and client-side events are skipped.
        if (event.getNewDamage() <= 0 || event.getEntity().level().isClientSide()) return;
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            // The attacker is the source's ultimate entity, so ranged hits are passed on as well.
            org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.WildRuleSkill
                    .onHit(attacker, event.getEntity());
        }
    }
}
