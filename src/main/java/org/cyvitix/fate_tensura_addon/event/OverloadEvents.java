package org.cyvitix.fate_tensura_addon.event;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.magus.aozaki.OverloadSkill;

/**
 * Overload (Aozaki). A melee swing made while Overload is active triggers
 * {@link OverloadSkill#blow} on the struck target once the hit lands; while
 * active, incoming damage is reduced.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class OverloadEvents {
    /** Players who swung this tick while Overload was active. */
    private static final Set<UUID> SWINGING = new HashSet<>();

    /** Guards the blow's own damage from re-entering this pipeline. */
    private static final ThreadLocal<Boolean> BURSTING = ThreadLocal.withInitial(() -> false);

    private OverloadEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        final Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel)) return;

        // Overload upkeep once per second.
        if (player.tickCount % 20 == 0) OverloadSkill.tick(player);

        // Cleared at the end of each player tick, so a swing that did not land cannot trigger a
        // blow on a later hit.
        SWINGING.remove(player.getUUID());
    }

    /** Track swings so a landed hit in the same tick counts as the swing. */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onAttack(final AttackEntityEvent event) {
        final Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel)) return;
        if (OverloadSkill.active(player)) SWINGING.add(player.getUUID());
    }

    /** A tracked swing that landed triggers the Overload blow on the target. */
    @SubscribeEvent
    public static void onDamaged(final LivingDamageEvent.Post event) {
        if (BURSTING.get()) return;
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (event.getSource().getDirectEntity() != player) return;
        // remove succeeds once per recorded swing, so one swing gives at most one blow.
        if (!SWINGING.remove(player.getUUID())) return;

        // Set while the blow runs, so damage the blow itself deals returns early above. finally
        // resets the flag even if blow throws.
        BURSTING.set(true);
        try {
            OverloadSkill.blow(player, event.getEntity(), false);
        } finally {
            BURSTING.set(false);
        }
    }

    /** While Overload is active, the user takes 75% of incoming damage. */
    @SubscribeEvent
    public static void onHurt(final LivingIncomingDamageEvent event) {
        // Multiplies with other amount changes: 8 incoming becomes 6.
        if (OverloadSkill.active(event.getEntity())) event.setAmount(event.getAmount() * 0.75F);
    }
}
