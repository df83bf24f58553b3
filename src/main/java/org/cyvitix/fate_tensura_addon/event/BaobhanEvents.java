/*
 * Hooks Baobhan behaviour into the mod's event bus as static handlers that keep no state of their
 * own. Direct melee hits and kills by a Baobhan player who owns a workshop can yield flesh pieces
 * or a feet trophy. Login, respawn, dimension change and start of tracking push music, soul and
 * taint state to clients. Server ticks drive the music and the boudoir builder, and Grimalkin
 * treaders have their movement game events cancelled. Entities under the successor's shadow are
 * held on even ticks, and player ticks run upkeep once a second and refresh the trophy luck count
 * every five seconds.
 */
package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.BlessedSuccessorSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.GrimalkinSkill;
import org.cyvitix.fate_tensura_addon.baobhan.BaobhanSoul;
import org.cyvitix.fate_tensura_addon.baobhan.LamentingMusic;
import org.cyvitix.fate_tensura_addon.race.servant.baobhan.BaobhanRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Baobhan event hooks: flesh piece snipping on melee hits, feet trophies from slain humans,
 * soul and music sync, Grimalkin's silenced steps, the Successor's shadow hold and the
 * workshop trophy luck counter.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class BaobhanEvents {
    /**
     * Only static handlers are used, so no instance is ever made.
     */
    private BaobhanEvents() {}

    /** Base odds any one blow snips a piece off its victim, before Fate Luck. */
    public static final double PIECE_CHANCE = 5.0D;

    /** Whether the player owns a registered workshop. */
    private static boolean hasWorkshop(net.minecraft.server.level.ServerPlayer player) {
        // A null lookup means no workshop is registered for this UUID, and both trophy handlers
        // below require one.
        return org.cyvitix.fate_tensura_addon.baobhan.BaobhanWorkshop.of(player.getServer(), player.getUUID()) != null;
    }

    /* ------------------------------------------------------------------------------------
     * Trophy snipping & feet trophies
     * ------------------------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // The source's entity is the ultimate attacker, so a shooter also passes here until the
        // direct-entity check below narrows it. Self-inflicted damage is ignored.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker) || attacker == victim) return;
        // Hits that were fully absorbed or reduced to zero snip nothing.
        if (event.getNewDamage() <= 0) return;
        /* direct melee only */
        if (event.getSource().getDirectEntity() != attacker || !event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        // The race and workshop checks run before any random number is drawn.
        if (!BaobhanRace.isBaobhan(attacker) || !hasWorkshop(attacker)) return;
        // The roll is in percent: nextDouble() * 100 lies in [0, 100), so an unmodified chance of
        // 5.0 snips on about one blow in twenty. Whatever FateLuck returns is compared the same
        // way, and a result of 100 or more always passes.
        if (attacker.getRandom().nextDouble() * 100 >= FateLuck.applyForSelf(attacker, PIECE_CHANCE)) return;
        // A player who already carries a piece of this victim gets no second one. This check runs
        // only after the roll has passed.
        if (org.cyvitix.fate_tensura_addon.item.baobhan.FleshPieceItem.carries(attacker, victim.getUUID())) return;
        // The kind is a uniform index from 0 to KINDS.length - 1, handed to the territory skill,
        // which does the cutting.
        org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.BaobhanTerritorySkill.snip(attacker, victim,
                attacker.getRandom().nextInt(org.cyvitix.fate_tensura_addon.item.baobhan.FleshPieceItem.KINDS.length));
    }

    /** A human slain by a Baobhan with a workshop drops its feet as a trophy. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer) || killer == victim) return;
        // Unlike piece snipping there is no chance roll and no melee check, so any kill credited
        // to the player, ranged ones included, drops the trophy.
        if (!BaobhanRace.isBaobhan(killer) || !hasWorkshop(killer) || !FateTraits.has(victim, FateTrait.HUMAN)) return;
        // The trophy is built from the victim and dropped at the victim's position.
        victim.spawnAtLocation(org.cyvitix.fate_tensura_addon.item.baobhan.FeetTrophyItem.of(victim));
        // With a null player the shear sound is sent to every nearby listener, the killer
        // included. The 0.6 pitch lowers it.
        victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.SHEEP_SHEAR,
                SoundSource.PLAYERS, 1.0F, 0.6F);
        // The true flag shows the notice on the action bar rather than in chat.
        killer.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                "fate_tensura_addon.baobhan.trophy.cut", victim.getName())
                .withStyle(net.minecraft.ChatFormatting.DARK_RED), true);
    }

    /* ------------------------------------------------------------------------------------
     * Sync bookkeeping
     * ------------------------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Music login runs before the soul sync on every login.
            LamentingMusic.login(player);
            BaobhanSoul.sync(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        // The soul state is sent again after a respawn, and the same happens after a dimension
        // change below.
        BaobhanSoul.sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onDimension(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        BaobhanSoul.sync(event.getEntity());
    }

    /** a tainted player coming into view has its taint sent to the viewer */
    @SubscribeEvent
    public static void onStartTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking event) {
        // Only players with a positive taint are sent, so a zero or negative taint sends nothing
        // to the viewer.
        if (event.getTarget() instanceof net.minecraft.world.entity.player.Player seen
                && event.getEntity() instanceof ServerPlayer viewer
                && BaobhanSoul.taint(seen) > 0) {
            // The packet carries the seen player's network id and its taint, which is read a
            // second time here.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(viewer,
                    new org.cyvitix.fate_tensura_addon.network.BaobhanPayloads.Taint(
                            seen.getId(), BaobhanSoul.taint(seen)));
        }
    }

    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // Runs once per server tick after that tick's work, with the music ticking before the
        // boudoir builder.
        LamentingMusic.tick(event.getServer());
        org.cyvitix.fate_tensura_addon.baobhan.BoudoirBuilder.tick(event.getServer());
    }

    /* ------------------------------------------------------------------------------------
     * Grimalkin — movement game events of a treading entity are cancelled.
     * ------------------------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onGameEvent(net.neoforged.neoforge.event.VanillaGameEvent event) {
        // Only living causes that Grimalkin reports as treading are affected, and every other
        // cause passes untouched.
        if (!(event.getCause() instanceof LivingEntity walker) || !GrimalkinSkill.treads(walker)) return;
        net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> e = event.getVanillaEvent();
        // Holders are compared by their underlying GameEvent value, and six movement events are
        // matched.
        if (e.value() == net.minecraft.world.level.gameevent.GameEvent.STEP.value()
                || e.value() == net.minecraft.world.level.gameevent.GameEvent.HIT_GROUND.value()
                || e.value() == net.minecraft.world.level.gameevent.GameEvent.SWIM.value()
                || e.value() == net.minecraft.world.level.gameevent.GameEvent.SPLASH.value()
                || e.value() == net.minecraft.world.level.gameevent.GameEvent.FLAP.value()
                || e.value() == net.minecraft.world.level.gameevent.GameEvent.ELYTRA_GLIDE.value()) {
            // A cancelled vanilla game event is not dispatched to listeners such as sculk sensors,
            // so the walker's movement raises no vibration.
            event.setCanceled(true);
        }
    }

    /* ------------------------------------------------------------------------------------
     * Blessed Successor — entities under the shadow effect are held every other tick.
     * ------------------------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onEntityTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // Runs only on the server and only on even tickCount values, which halves the number of
        // hold calls. Client copies are skipped.
        if (event.getEntity().tickCount % 2 != 0 || event.getEntity().level().isClientSide()) return;
        if (event.getEntity() instanceof LivingEntity living
                && living.hasEffect(AllEffects.SUCCESSORS_SHADOW)) {
            // Holding lasts only while the effect is present, and it stops on the first even tick
            // after the effect ends.
            BlessedSuccessorSkill.hold(living);
        }
    }

    /* ------------------------------------------------------------------------------------
     * Periodic player upkeep — grimalkin, soul and the trophy luck counter.
     * ------------------------------------------------------------------------------------ */

    /** without a workshop the stored trophy luck is cleared */
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // This type check skips client-side player ticks.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        /* once a second */
        if (player.tickCount % 20 == 0) {
            // Both upkeep calls fire when tickCount is a multiple of 20, with Grimalkin first.
            org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.GrimalkinSkill.tick(player);
            org.cyvitix.fate_tensura_addon.baobhan.BaobhanSoul.tick(player);
        }

        // The trophy refresh runs every 100 ticks, or five seconds. Because 100 is a multiple of
        // 20, it shares a tick with the upkeep above.
        if (player.tickCount % 100 != 0) return;
        // Players who are not Baobhan keep whatever luck value is already stored.
        if (!BaobhanRace.isBaobhan(player)) return;
        org.cyvitix.fate_tensura_addon.baobhan.BaobhanWorkshop.Entry entry =
                org.cyvitix.fate_tensura_addon.baobhan.BaobhanWorkshop.of(player.getServer(), player.getUUID());
        if (entry == null) {
            // Losing the workshop clears the luck key, so the count no longer applies.
            player.getPersistentData().remove("fate_bs_trophy_luck");
            return;
        }
        /* count trophies only in the workshop's own dimension, if it is loaded */
        net.minecraft.resources.ResourceLocation dim =
                net.minecraft.resources.ResourceLocation.tryParse(entry.dimension());
        // tryParse yields null for a malformed dimension string, and getLevel yields null for a
        // dimension that is unknown or not loaded. Either case ends the refresh without touching
        // the stored value.
        net.minecraft.server.level.ServerLevel level = dim == null ? null
                : player.getServer().getLevel(net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.DIMENSION, dim));
        if (level == null) return;
        int count = org.cyvitix.fate_tensura_addon.baobhan.BaobhanWorkshop.countTrophies(level, entry);
        // Zero is stored too, so a workshop emptied of trophies resets the luck to 0.
        if (count >= 0) {
            player.getPersistentData().putInt("fate_bs_trophy_luck", count);
        }
        /* a negative count leaves the stored value unchanged */
    }
}
