/*
 * Routes NeoForge server, player, combat and shutdown events into the Morgan systems. Each server
 * tick updates several per-server managers, which are looked up with the server and then ticked
 * with it, plus the static Winter Storm and Roadless Camelot state that onStopping later clears.
 * Two separate LivingIncomingDamageEvent listeners scale the same amount by multiplying it, so
 * their order does not change the result: an empowered mob swinging the armament without being
 * Morgan turns 10 into 15 and then 7.5, or 5 and then 7.5.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.magecraft.morgan.RhongomyniadSkill;
import org.cyvitix.fate_tensura_addon.entity.morgan.ThoughtformEntity;
import org.cyvitix.fate_tensura_addon.item.morgan.MorganArmament;
import org.cyvitix.fate_tensura_addon.morgan.InnocentGardens;
import org.cyvitix.fate_tensura_addon.morgan.LostGardens;
import org.cyvitix.fate_tensura_addon.morgan.MorganCleanup;
import org.cyvitix.fate_tensura_addon.morgan.MorganThrones;
import org.cyvitix.fate_tensura_addon.morgan.Norwich;
import org.cyvitix.fate_tensura_addon.morgan.RoadlessCamelot;
import org.cyvitix.fate_tensura_addon.morgan.Sins;
import org.cyvitix.fate_tensura_addon.morgan.SpiritVeins;
import org.cyvitix.fate_tensura_addon.morgan.WallOfLight;
import org.cyvitix.fate_tensura_addon.morgan.WinterStorm;
import org.cyvitix.fate_tensura_addon.race.servant.morgan.MorganRace;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;

/** Morgan event wiring: server ticks, death handling, Winter Storm crits and damage, login checks, armament rules. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class MorganEvents {
    private MorganEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Each manager is fetched from the server anew on every tick rather than cached here.
        MorganThrones.get(event.getServer()).tick(event.getServer());
        InnocentGardens.get(event.getServer()).tick(event.getServer());
        WallOfLight.get(event.getServer()).tick(event.getServer());
        LostGardens.get(event.getServer()).tick(event.getServer());
        Norwich.get(event.getServer()).tick(event.getServer());
        WinterStorm.tick(event.getServer());
        RoadlessCamelot.tick(event.getServer());
        // Touch the spirit veins data every 200 ticks.
        if (event.getServer().getTickCount() % 200 == 0) {
            SpiritVeins.get(event.getServer());
        }
        // Resync Rhongomyniad halos every 40 ticks.
        if (event.getServer().getTickCount() % 40 == 0) {
            // The skill is resolved once per resync and shared by the loop below; players who lack
            // it are skipped by ifPresent.
            RhongomyniadSkill craft =
                    MagecraftSkills.RHONGOMYNIAD.get();
            for (ServerPlayer player
                    : event.getServer().getPlayerList().getPlayers()) {
                SkillAPI.getSkillsFrom(player).getSkill(craft)
                        .ifPresent(i -> RhongomyniadSkill
                                .syncHalo(player, i));
            }
        }
    }

    /**
     * LOW priority makes this run after normal-priority death listeners, so by the time Guts
     * cancels the death those listeners have already seen it.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Winter Storm's Guts may refuse the death outright.
        if (WinterStorm.guts(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        // Sins only hears about deaths that Guts let through; the killer is the source's causing
        // entity, which is null for deaths with no entity behind them.
        Sins.onDeath(event.getEntity(), event.getSource().getEntity());
    }

    /** Winter Storm crits: empowered entities always crit, chilled ones never do. */
    @SubscribeEvent
    public static void onCrit(CriticalHitEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Empowered is checked first, so an entity that is both empowered and chilled still crits.
        if (WinterStorm.empowered(event.getEntity())) {
            event.setCriticalHit(true);
            // At least 2.0x; a higher existing multiplier is kept.
            event.setDamageMultiplier(Math.max(event.getDamageMultiplier(), 2.0F));
        } else if (WinterStorm.chilled(event.getEntity())) {
            event.setCriticalHit(false);
        }
    }

    /**
     * Winter Storm: damage from an empowered entity deals +50%, except a player's
     * own direct melee blows.
     */
    @SubscribeEvent
    public static void onStormDamage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity queen)
                || queen.level().isClientSide()) {
            return;
        }
        // Melee means the causing entity is also the direct entity and is a player. A mob's own
        // blows and a player's projectiles (arrow 8 to 12) still get the bonus.
        boolean melee = event.getSource().getDirectEntity() == queen
                && queen instanceof Player;
        // Only the causing entity's state matters here; the victim's Winter Storm state plays no
        // part.
        if (!melee && WinterStorm.empowered(queen)) {
            event.setAmount(event.getAmount() * 1.5F);
        }
    }

    /** Clears Winter Storm and Roadless Camelot state when the server stops. */
    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        WinterStorm.clear();
        RoadlessCamelot.clear();
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // The login hook for the Lost Gardens runs before the cleanup check.
            LostGardens.get(p.server).login(p);
            MorganCleanup.check(p);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer p
                && p.tickCount % 100 == 0) {
            // The cleanup check runs at login and every 100 ticks after, so a player is checked
            // again within about five seconds of any change.
            MorganCleanup.check(p);
        }
    }

    /** Morgan's armament supplies its own attribute modifiers. */
    @SubscribeEvent
    public static void onAttributes(ItemAttributeModifierEvent event) {
        MorganArmament.modifiers(event);
    }

    /** Morgan's armament deals half damage unless wielded by Morgan or a Thoughtform. */
    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // The check uses the direct entity and its main-hand item. Damage carried by a projectile
        // is therefore never halved here, because the projectile is the direct entity rather than
        // the wielder.
        if (event.getSource().getDirectEntity() instanceof LivingEntity attacker
                && MorganArmament.is(attacker.getMainHandItem())
                && !MorganRace.isMorgan(attacker)
                && !(attacker instanceof ThoughtformEntity)) {
            // Halving is multiplicative, so a 10 damage blow lands as 5.
            event.setAmount(event.getAmount() * 0.5F);
        }
    }
}
