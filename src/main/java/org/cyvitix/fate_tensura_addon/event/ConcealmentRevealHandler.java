package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.cyvitix.fate_tensura_addon.persona.Personas;

/**
 * Presence-concealment rules.
 *
 * <ul>
 *   <li><strong>Revealed window</strong> — an entity that deals damage while concealed is revealed
 *       for a while; concealment granted inside the window loses {@link #PENALTY} levels, and a
 *       grant that would drop below level 0 is refused.</li>
 *   <li><strong>Ordered out</strong> — {@link ConcealmentOrders} flags an entity and strips the
 *       effect; while the flag stands, concealment grants are refused.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class ConcealmentRevealHandler {

    /** Default length of the revealed window after dealing damage. */
    public static final int REVEAL_TICKS = 100;

    /** Concealment levels taken off a grant inside the revealed window. */
    public static final int PENALTY = 2;

    /** Reveal expiry game time per entity uuid; pruned lazily on read. */
    private static final Map<java.util.UUID, Long> REVEALED = new ConcurrentHashMap<>();

    /** Persistent-data flag for entities ordered out of concealment. */
    public static final String ORDERED_OUT = "fate_concealment_ordered_off";

    /**
     * Static helpers only; never instantiated.
     */
    private ConcealmentRevealHandler() {
    }

    private static Holder<MobEffect> concealment() {
        return TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);
    }

    /** Whether an entity is ordered out of concealment ({@link ConcealmentOrders}). */
    public static boolean orderedOut(LivingEntity member) {
        return member.getPersistentData().getBoolean(ORDERED_OUT);
    }

    /**
     * Set or clear the ordered-out state. Ordering out sets the flag and removes the effect;
     * ordering back in just clears the flag.
     */
    public static void order(LivingEntity member, boolean off) {
        // Ordering back in doesn't restore the removed effect; it returns only with the next
        // grant.
        if (off) {
            member.getPersistentData().putBoolean(ORDERED_OUT, true);
            member.removeEffect(concealment());
        } else {
            member.getPersistentData().remove(ORDERED_OUT);
        }
    }


    /** Whether an entity is inside its revealed window. */
    public static boolean revealed(LivingEntity member) {
        // Expiry is compared against the member's own level game time.
        Long until = REVEALED.get(member.getUUID());
        if (until == null) {
            return false;
        }
        // The expiry tick itself still counts as revealed; entries are removed only when read
        // after expiry.
        if (until < member.level().getGameTime()) {
            REVEALED.remove(member.getUUID()); // lazy prune
            return false;
        }
        return true;
    }

    public static void init() {
        // Gate and downgrade concealment grants on the server; everything else passes untouched.
        EntityEvents.LIVING_EFFECT_ADDED.register((target, source, effect) -> {
            MobEffectInstance incoming = effect.get();
            if (incoming == null || target.level().isClientSide()
                    || !incoming.getEffect().equals(concealment())) {
                return EventResult.pass();
            }
            // An ordered-out entity is refused at any level, whether revealed or not.
            if (orderedOut(target)) {
                return EventResult.interruptFalse();
            }
            if (!revealed(target)) {
                return EventResult.pass();
            }
            // Amplifier 0 is level I. A grant at amplifier 3 becomes 1, and one at amplifier 1
            // would be −1 and is refused.
            int soft = incoming.getAmplifier() - PENALTY;
            if (soft < 0) {
                return EventResult.interruptFalse();
            }
            // The duration is kept; only the amplifier drops.
            effect.set(MagicResistanceEffectHandler.copy(incoming, incoming.getDuration(), soft));
            return EventResult.pass();
        });
    }

    /** Starts or refreshes the revealed window of a concealed attacker that dealt damage. */
    @SubscribeEvent
    public static void onHurt(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker.level().isClientSide() || attacker == event.getEntity()) {
            return;
        }
        MobEffectInstance current = attacker.getEffect(concealment());
        if (current == null) {
            return;
        }
        // Later hits only extend the window. Re-applying on every hit would take another PENALTY
        // levels off each time.
        boolean already = revealed(attacker);
        REVEALED.put(attacker.getUUID(),
                attacker.level().getGameTime()
                        + Personas.revealTicks(attacker, REVEAL_TICKS));
        if (already) {
            return;
        }
        // Re-apply the effect so the grant gate above applies the reveal penalty.
        attacker.removeEffect(concealment());
        // If the current amplifier is below PENALTY, this re-grant is refused and the attacker
        // loses concealment entirely.
        attacker.addEffect(MagicResistanceEffectHandler.copy(current, current.getDuration(), current.getAmplifier()));
    }

}
