/*
 * Registers the server-side hooks for the Nobukatsu skills, and init must be called once because
 * every call adds each listener again. A per-entity post-tick callback drives two staggered skill
 * ticks, and the damage hook may scale a hit by the attacker's crit roll. The death hook forces
 * Manjusaka-marked entities to die and keeps marked players for the respawn clone, where restore
 * copies their state onto the new player. Server ticks and logins keep Manjusaka fields running
 * and synced, and player ticks call Billionfold landing once per second.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.ClumsySchemesSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.IntoTheHeavensSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.WarTornFlowerSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nobukatsu.ManjusakaSkill;
import org.cyvitix.fate_tensura_addon.nobukatsu.Billionfold;
import org.cyvitix.fate_tensura_addon.nobukatsu.ManjusakaFields;

/**
 * Wires the Nobukatsu skill behaviour:
 * <ul>
 *   <li>{@link EntityEvents#LIVING_POST_TICK} — Clumsy Schemes and War-Torn Flower ticks</li>
 *   <li>{@link LivingIncomingDamageEvent} — Into the Heavens crit damage</li>
 *   <li>{@link LivingDeathEvent} LOWEST — Manjusaka death, War-Torn Flower</li>
 *   <li>{@link PlayerEvent.Clone} — Manjusaka restoration</li>
 *   <li>field ticking + sync</li>
 * </ul>
 */
public final class NobukatsuEvents {
    private NobukatsuEvents() {}

    public static void init() {
        EntityEvents.LIVING_POST_TICK.register(entity -> {
            // Entities also tick on the client, so returning here keeps skill changes on the
            // server only.
            if (entity.level().isClientSide()) return;
            // Staggered so both skills don't run on the same tick.
            if (entity.tickCount % 40 == 0) ClumsySchemesSkill.tick(entity);
            // This runs on ticks 5, 25, 45 and so on, while Clumsy Schemes runs on ticks 0, 40,
            // 80. Every multiple of 40 leaves remainder 0 when divided by 20, never 5, so the two
            // never share a tick.
            if (entity.tickCount % 20 == 5) WarTornFlowerSkill.tick(entity);
        });

        NeoForge.EVENT_BUS.addListener(NobukatsuEvents::onIncoming);
        // LOWEST priority with receiveCanceled set to true means this listener runs after the
        // other death handlers and still sees deaths they canceled.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, NobukatsuEvents::onDeath);
        NeoForge.EVENT_BUS.addListener(NobukatsuEvents::onClone);
        NeoForge.EVENT_BUS.addListener(NobukatsuEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(NobukatsuEvents::onLogin);
        NeoForge.EVENT_BUS.addListener(NobukatsuEvents::onPlayerTick);
    }

    // -- damage ----------------------------------------------------------------

    /** Into the Heavens crit: chance in percent and damage multiplier. */
    private static void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.level() instanceof ServerLevel level)) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        float[] crit = IntoTheHeavensSkill.crit(attacker);
        if (crit == null) return;
        // nextFloat() times 100 falls in [0, 100). With a chance of 25, only rolls below 25 crit,
        // so about one hit in four. A chance of 0 never crits, and a chance of 100 or more always
        // does.
        if (level.random.nextFloat() * 100F >= crit[0]) return;
        event.setAmount(event.getAmount() * crit[1]);
        // Sends the crit particles at 60% of the target's height, and only when the damage is
        // actually multiplied.
        level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.6), target.getZ(), 12, 0.3, 0.4, 0.3, 0.3);
    }

    /** Runs last, also on canceled deaths; a Manjusaka-marked entity always dies. */
    private static void onDeath(final LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (entity.getPersistentData().getBoolean("fate_manjusaka_dying")) {
            // Clearing the cancel and zeroing health overrides any earlier handler that tried to
            // save a marked entity.
            event.setCanceled(false);
            entity.setHealth(0);
            // ManjusakaSkill.keep runs at death, before the Clone event that passes this same
            // player as the original to restore.
            if (entity instanceof Player player) ManjusakaSkill.keep(player);
        }
        if (!event.isCanceled()) WarTornFlowerSkill.onDeath(entity);
    }

    /** Manjusaka: restore the original's state onto the respawned player. */
    private static void onClone(final PlayerEvent.Clone event) {
        // isWasDeath is false when a clone is not caused by dying, so only real respawns restore
        // Manjusaka state.
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer reborn)) return;
        ManjusakaSkill.restore(event.getOriginal(), reborn);
    }

    // -- world -----------------------------------------------------------------

    private static void onServerTick(final ServerTickEvent.Post event) {
        // Post phase: runs once per server tick across all levels.
        ManjusakaFields.tick(event.getServer());
    }

    private static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        // Syncs on login so the joining player receives the current field state.
        if (event.getEntity() instanceof ServerPlayer player) ManjusakaFields.sync(player);
    }

    // -- Billionfold -------------------------------------------------------------

    private static void onPlayerTick(final PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Skips the client and throttles to once every 20 player ticks.
        if (player.level().isClientSide() || player.tickCount % 20 != 0) return;
        Billionfold.land(player);
    }
}
