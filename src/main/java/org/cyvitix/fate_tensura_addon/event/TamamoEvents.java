package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.magecraft.curse.CurseMagecraftSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.curse.CursedBoundaryLayerSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.curse.Gyokutenhou;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.DivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.TamamoTerritorySkill;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.item.tamamo.FoxWeddingSouvenirItem;
import org.cyvitix.fate_tensura_addon.item.tamamo.TalismanItem;
import org.cyvitix.fate_tensura_addon.magus.curse.Amaterasu;
import org.cyvitix.fate_tensura_addon.magus.curse.Shadows;
import org.cyvitix.fate_tensura_addon.magus.curse.Talismans;
import org.cyvitix.fate_tensura_addon.magus.curse.TamamoTerritories;
import org.cyvitix.fate_tensura_addon.network.TamamoPayloads;
import org.cyvitix.fate_tensura_addon.race.servant.tamamo.TamamoRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Server-side event handlers for Tamamo's race, curses, souvenirs, talismans,
 * Amaterasu and territories.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class TamamoEvents {

    private TamamoEvents() {}

    /** Once a second: divinity upkeep, curse grants, souvenir effects and territory display. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Server players only, and every 20 ticks (once a second) counted from each player's own
        // tickCount.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.tickCount % 20 != 0) return;

        Skills skills = SkillAPI.getSkillsFrom(player);
        TamamoRace race = TamamoRace.of(player);

        // Keep only the divinity rank the race grants.
        if (race != null) keepDivinity(player, skills, race.divinity());

        // Cursed Art teaches every curse.
        if (skills.getSkill(PersonalFateSkill.CURSED_ART.get()).isPresent()) {
            learnAllCurses(player, skills);
        }
        // Runs even without a race, since the boundary-layer repair inside depends only on holding
        // Cursed Layer.
        cursedLayer(player, skills, race);
        // Raise the shadows while the boundary layer is toggled and they are not spread yet.
        if (skills.getSkill(MagecraftSkills.CURSED_BOUNDARY_LAYER.get()).map(i -> i.isToggled()).orElse(false)
                && !Shadows.spread(player)) {
            Shadows.raise(player);
        }

        // Players get vigor every second unconditionally, while mobs are filtered first in
        // onEntityTick.
        FoxWeddingSouvenirItem.vigor(player);
        for (ItemStack souvenir : FoxWeddingSouvenirItem.carried(player)) {
            FoxWeddingSouvenirItem.bless(player, souvenir);
        }

        // Show the player's territory while in its dimension and within 32 blocks of its centre.
        TamamoTerritories.Territory territory = TamamoTerritories.of(player.server, player.getUUID());
        // Compares squared distances, so 32 blocks becomes 1024.
        if (territory != null && player.level() instanceof ServerLevel level
                && territory.dimension.equals(TamamoTerritories.dimension(level))
                && territory.centre.distSqr(player.blockPosition()) <= 32.0 * 32.0) {
            TamamoTerritorySkill.show(level, territory.centre, 24);
        }
    }

    /**
     * Once a second, applies souvenir effects to mobs that hold a souvenir, are servants,
     * or are already vigorous.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Client copies are skipped, and the 20-tick gate keeps this to once a second per mob.
        if (mob.level().isClientSide() || mob.tickCount % 20 != 0) return;
        // Only mobs with a souvenir in either hand, servants, or already vigorous mobs are
        // processed. Others return before any work.
        if (!(mob.getOffhandItem().getItem() instanceof FoxWeddingSouvenirItem)
                && !(mob.getMainHandItem().getItem() instanceof FoxWeddingSouvenirItem)
                && !(mob instanceof ServantEntity)
                && !FoxWeddingSouvenirItem.vigorous(mob)) return;

        FoxWeddingSouvenirItem.vigor(mob);
        for (ItemStack souvenir : FoxWeddingSouvenirItem.carried(mob)) {
            FoxWeddingSouvenirItem.bless(mob, souvenir);
        }
    }

    /** Keep exactly the given rank: forget the others, learn this one if missing. Marks dirty if anything changed. */
    private static void keepDivinity(Player player, Skills skills, FateClassSkillRank rank) {
        // rank must be a key of DIVINITY, or the lookup below throws. The dirty mark is set only
        // on change, so a settled player is not marked dirty every second.
        boolean changed = false;

        // Forget every rank that isn't the earned one.
        for (Map.Entry<FateClassSkillRank, RegistrySupplier<DivinitySkill>> entry : IntrinsicFateSkill.DIVINITY.entrySet()) {
            if (entry.getKey() == rank) continue;
            var old = entry.getValue().get();
            if (skills.getSkill(old).isPresent()) {
                skills.forgetSkill(old);
                changed = true;
            }
        }

        // Learn the earned rank if it isn't there yet.
        var current = IntrinsicFateSkill.DIVINITY.get(rank).get();
        if (skills.getSkill(current).isEmpty()) {
            skills.learnSkill(current);
            changed = true;
        }

        if (changed) skills.markDirty();
    }

    /**
     * Grants Cursed Layer from the second ascension on once Cursed Art is mastered, and
     * while Cursed Layer is held replaces a missing or negative-mastery boundary layer
     * with a fresh default instance.
     */
    private static void cursedLayer(Player player, Skills skills, @Nullable TamamoRace race) {
        // Both checks run every second. The awakening message shows only once because the grant is
        // guarded by Cursed Layer being missing.
        boolean changed = false;

        // Requires all of these: no Cursed Layer yet, a Tamamo race at second ascension or higher,
        // and Cursed Art held and mastered.
        if (skills.getSkill(PersonalFateSkill.CURSED_LAYER.get()).isEmpty() && race != null
                && race.isMinimumSecondAscension()
                && skills.getSkill(PersonalFateSkill.CURSED_ART.get()).map(i -> i.isMastered(player)).orElse(false)) {
            skills.learnSkill(PersonalFateSkill.CURSED_LAYER.get());
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.cursed_layer.awakened")
                            .withStyle(ChatFormatting.DARK_RED), false);
            changed = true;
        }

        CursedBoundaryLayerSkill layer = MagecraftSkills.CURSED_BOUNDARY_LAYER.get();
        // A missing boundary layer is treated like a negative one. Mastery of exactly 0 is kept.
        if (skills.getSkill(PersonalFateSkill.CURSED_LAYER.get()).isPresent()
                && skills.getSkill(layer).map(i -> i.getMastery() < 0).orElse(true)) {
            skills.forgetSkill(layer);
            skills.learnSkill(layer.createDefaultInstance());
            changed = true;
        }

        if (changed) skills.markDirty();
    }

    /** Learns every registered curse, replacing held instances whose mastery is negative. */
    private static void learnAllCurses(Player player, Skills skills) {
        boolean changed = false;

        // Walk the whole skill registry for curse skills.
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            // Scans the whole skill registry once a second, touching only CurseMagecraftSkill
            // entries.
            if (!(skill instanceof CurseMagecraftSkill curse)) continue;

            ManasSkillInstance held = skills.getSkill(curse).orElse(null);
            // Held curses with mastery 0 or above are left alone, so their progress is kept.
            if (held != null && held.getMastery() >= 0) continue;

            // Replace a negative-mastery instance with a fresh default one.
            if (held != null) skills.forgetSkill(curse);
            skills.learnSkill(curse.createDefaultInstance());
            changed = true;
        }

        if (changed) skills.markDirty();
    }

    /** Per-level upkeep of talismans, curses, Amaterasu and fox weddings. */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels are skipped. Each server level runs these once per tick, in this order.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Talismans.tick(level);
        Gyokutenhou.tick(level);
        Shadows.tick(level);
        Amaterasu.tick(level);
        FoxWeddingSkill.tick(level);
    }

    /**
     * A direct hit with a talisman in the main hand sticks it to the target, unless one
     * from this attacker is already stuck there.
     */
    @SubscribeEvent
    public static void onStrike(LivingIncomingDamageEvent event) {
        // Only direct hits count. Projectiles and other damage whose direct entity differs from
        // the attacker are ignored.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || event.getSource().getDirectEntity() != attacker) return;
        ItemStack hand = attacker.getMainHandItem();
        // Only a talisman in the main hand sticks; the offhand is not checked.
        if (!(hand.getItem() instanceof TalismanItem talisman) || attacker.level().isClientSide()) return;

        LivingEntity target = event.getEntity();
        // One stuck talisman per attacker per target, so a repeat hit consumes nothing.
        if (Talismans.stuck(attacker, target) != null) return;
        Talismans.stick(attacker, target, talisman.tier());
        // The talisman is used up unless the attacker is in creative mode.
        if (!(attacker instanceof Player player) || !player.getAbilities().instabuild) hand.shrink(1);
    }

    /** While Amaterasu is held: sync the mirror every 40 ticks and run its tick. */
    @SubscribeEvent
    public static void onMirrorTick(PlayerTickEvent.Post event) {
        // Client players and non-server levels return here.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)) return;
        if (!Amaterasu.holds(player)) return;
        // Mirror state is resent every 40 ticks (2 seconds), while mirrorTick itself runs every
        // tick.
        if (player.tickCount % 40 == 0) Amaterasu.syncMirror(player);
        Amaterasu.mirrorTick(level, player);
    }

    /** Direct melee hits by an Amaterasu holder deal extra damage to non-allies and notify trackers. */
    @SubscribeEvent
    public static void onMirrorBlow(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof LivingEntity attacker)
                || source.getDirectEntity() != attacker || attacker.level().isClientSide()) return;
        // Only player or mob attacks count.
        if (!source.is(DamageTypes.PLAYER_ATTACK) && !source.is(DamageTypes.MOB_ATTACK)) return;
        if (!Amaterasu.holds(attacker)) return;

        // Ally-like targets get neither the bonus nor the strike packet.
        if (FoxWeddingSkill.allyLike(attacker, event.getEntity())) return;

        event.setAmount(event.getAmount() + Amaterasu.mirrorDamage(attacker));
        // Goes to every player tracking the attacker, plus the attacker if it is a player.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                attacker,
                new TamamoPayloads.MirrorStrike(attacker.getId(), event.getEntity().getId()));
    }

    /** Amaterasu may cancel the death. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onSpare(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (Amaterasu.spare(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Territories tick once per server tick, not once per level.
        TamamoTerritories.tick(event.getServer());
    }

    /** Sends the current territory state to a player on login. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only server players get the full territory state.
            PacketDistributor.sendToPlayer(player, TamamoTerritories.payload(player.server));
        }
    }

    /** Sends a talisman mark to a player who starts tracking the marked entity. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only marked living targets produce a packet; all others are ignored.
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity target
                && Talismans.marked(target)) {
            PacketDistributor.sendToPlayer(player, Talismans.payload(target));
        }
    }

    /** Clears talisman marks, credits a devourer, and feeds Gourmand carriers. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        // Marks are cleared first on every server-side death that reaches this handler.
        Talismans.forget(dead);
        UUID devourer = Shadows.devourer(dead);
        // The devourer is looked up by UUID only in the dead entity's own level, so one elsewhere
        // or unloaded gets nothing.
        if (devourer != null && dead.level() instanceof ServerLevel sl
                && sl.getEntity(devourer) instanceof LivingEntity eater) {
            Shadows.eaten(eater, dead);
        }
        // A self-kill gives nothing. With an EP gain of 500, the killer's max EP rises by 5.
        if (event.getSource().getEntity() instanceof LivingEntity killer && killer != dead
                && FoxWeddingSouvenirItem.carries(killer, FoxWeddingSouvenirItem.Fortune.GOURMAND)) {
            // One percent of the EP gain goes to the killer's max EP.
            EnergyHelper.increaseMaxEP(killer, EnergyHelper.getEPGain(killer, dead) * 0.01);
        }
    }
}
