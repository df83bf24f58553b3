package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.AtTheWell;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.CuBattleContinuationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.CuDisengageSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.MadnessOfTheSpiritSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.PrimordialRuneSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.CurruidCoinchennSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.GaeBolgThrustSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.WickerManSkill;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.GaeBolgCurse;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.GaeBolgItem;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneMagecraftSkill;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CuRace;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.territory.HauntedLand;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Cú Chulainn's per-tick effects and damage rules.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class CuChulainnEvents {
    /** Added to the damage multiplier of every Mad King crit. */
    public static final float MAD_KING_CRIT = 0.5f;

    private CuChulainnEvents() {
    }


    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        // Upkeep runs on the server only; client ticks are ignored.
        if (!event.getEntity().level().isClientSide()) {
            tick(event.getEntity());
        }
    }

    /**
     * Server-wide systems tick once per server tick, after every level has ticked.
     */
    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        HauntedLand.tick(event.getServer());
        GaeBolgThrustSkill.tick(event.getServer());
        WickerManSkill.tick(event.getServer());
    }

    /** Per-tick Cú Chulainn upkeep for a living entity. */
    public static void tick(final LivingEntity entity) {
        AtTheWell.tick(entity);

        // Once a second.
        if (entity.tickCount % 20 == 0) {
            MadnessOfTheSpiritSkill.refresh(entity);
            CurruidCoinchennSkill.tick(entity);
        }

        // Every five seconds: evolutions and grants.
        if (entity.tickCount % 100 == 0) {
            CuBattleContinuationSkill.evolve(entity);
            CuDisengageSkill.evolve(entity);
            grantRunes(entity);
            PrimordialRuneSkill.grant(entity);
        }
    }

    /** Grants Rune Magecraft from stage 4 on, replacing an instance with negative mastery. */
    private static void grantRunes(final LivingEntity entity) {
        // Below stage 4 nothing is granted and nothing is removed.
        if (CuRace.stage(entity) < 4) {
            return;
        }
        final SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // The cast requires the registry entry to be a RuneMagecraftSkill; anything else throws
        // here.
        final RuneMagecraftSkill rune = MagecraftSkills.RUNE_MAGECRAFT.get();
        final ManasSkillInstance held = skills.getSkill(rune).orElse(null);
        if (held != null && held.getMastery() >= 0) {
            return; // a later grant must never reset the climb
        }
        // The negative-mastery instance is forgotten first so the default instance learned next
        // takes its place.
        if (held != null) {
            skills.forgetSkill(rune);
        }
        skills.learnSkill(rune.createDefaultInstance());
    }

    /**
     * Scales a living attacker's damage: Ath nGabla's factor, a cut while oppressed,
     * and a doubling for non-player Mad King hits on targets that aren't evil.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncoming(final LivingIncomingDamageEvent event) {
        final LivingEntity victim = event.getEntity();
        // Self-inflicted damage and damage without a living source are left unscaled.
        if (victim.level().isClientSide() || !(event.getSource().getEntity() instanceof final LivingEntity attacker)
                || attacker == victim) {
            return;
        }
        // Factors multiply, so their order does not matter: 10 damage with factor 1.2 while
        // oppressed gives 10 × 1.2 × 0.75 = 9, and a non-player Mad King hit doubles that to 18.
        float amount = event.getAmount() * CuBattleContinuationSkill.athNGablaFactor(attacker);
        // Oppressed attackers deal a quarter less.
        if (MadnessOfTheSpiritSkill.oppressed(attacker)) {
            amount *= 0.75f;
        }
        // Players get their Mad King crits from the crit event; direct hits from other attackers are doubled here.
        if (!(attacker instanceof Player)
                && event.getSource().getDirectEntity() == attacker
                && madKingCrits(attacker, victim)) {
            amount *= 2f;
        }
        // When every factor is 1 the event is left untouched.
        if (amount != event.getAmount()) {
            event.setAmount(amount);
        }
    }

    /** Does an attacker in the Mad King form hit a target that isn't evil? */
    private static boolean madKingCrits(final LivingEntity attacker, final LivingEntity target) {
        return !FateTraits.has(target, FateTrait.EVIL)
                && CuBattleContinuationSkill.has(attacker, CuBattleContinuationSkill.Form.MAD_KING);
    }

    /**
     * Low priority runs this after normal-priority handlers, so their crit decision is the one
     * overridden or boosted.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onCrit(final CriticalHitEvent event) {
        final Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        // Oppressed players never crit.
        if (MadnessOfTheSpiritSkill.oppressed(player)) {
            // Returning here puts oppression ahead of the Mad King's forced crit.
            event.setCriticalHit(false);
            return;
        }
        if (!CuBattleContinuationSkill.has(player, CuBattleContinuationSkill.Form.MAD_KING)) {
            return;
        }
        // The Mad King always crits against targets that aren't evil.
        if (!event.isCriticalHit() && event.getTarget() instanceof final LivingEntity target
                && !FateTraits.has(target, FateTrait.EVIL)) {
            event.setCriticalHit(true);
            // Max keeps any higher multiplier another handler set; with the bonus below a forced
            // crit lands at 1.5 + 0.5 = 2.0.
            event.setDamageMultiplier(Math.max(event.getDamageMultiplier(), 1.5f));
        }
        // Every crit of the Mad King hits harder.
        if (event.isCriticalHit()) {
            // This also applies to crits against evil targets, which are never forced above.
            event.setDamageMultiplier(event.getDamageMultiplier() + MAD_KING_CRIT);
        }
    }

    /**
     * Cancels melee attacks with the Gáe Bolg in the main hand while Curruid Coinchenn
     * is worn, telling the player why.
     */
    @SubscribeEvent
    public static void onAttack(final AttackEntityEvent event) {
        final Player player = event.getEntity();
        // Cancelled on both sides so client and server agree that no hit happened; only the server
        // sends the message.
        if (player.getMainHandItem().getItem() instanceof GaeBolgItem && CurruidCoinchennSkill.worn(player)) {
            event.setCanceled(true);
            if (!player.level().isClientSide()) {
                player.displayClientMessage(Component
                        .translatable("fate_tensura_addon.skill.curruid_coinchenn.no_gae_bolg")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }

    /**
     * A direct hit by a Gáe Bolg bearer feeds the spear's curse on the victim.
     */
    @SubscribeEvent
    public static void onDamaged(final LivingDamageEvent.Post event) {
        final LivingEntity victim = event.getEntity();
        // Only direct hits count, and the post event gives the damage left after reductions.
        if (victim.level().isClientSide() || !(event.getSource().getEntity() instanceof final LivingEntity attacker)
                || event.getSource().getDirectEntity() != attacker) {
            return;
        }
        final GaeBolgItem spear = GaeBolgCurse.held(attacker);
        if (spear != null) {
            GaeBolgCurse.struck(attacker, victim, spear, event.getNewDamage());
        }
    }

    /**
     * Checks wounded bodies once a second; the NBT guard keeps this off every other entity.
     */
    @SubscribeEvent
    public static void onEntityTick(final EntityTickEvent.Post event) {
        // Cheap checks come first; the persistent-data lookup runs only on the one-second beat.
        if (event.getEntity() instanceof final LivingEntity living
                && living.tickCount % 20 == 0 && !living.level().isClientSide()
                && living.getPersistentData().contains("fate_gae_bolg_wound")) {
            GaeBolgCurse.check(living);
        }
    }

    /** Runs last, including for cancelled deaths: At the Well decides whether a death stands. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDeath(final LivingDeathEvent event) {
        final LivingEntity entity = event.getEntity();
        // Only server-level deaths are handled.
        if (!(entity.level() instanceof final ServerLevel level)) {
            return;
        }
        if (AtTheWell.doomed(entity)) {
            // A doomed entity dies even if another handler cancelled the death.
            event.setCanceled(false);
            // Health is forced to 0 so a handler that restored health cannot leave a doomed entity
            // alive.
            entity.setHealth(0f);
        } else if (event.isCanceled()) {
            AtTheWell.onGuts(entity);
            return;
        }
        // The death stands: clear the state tied to the living.
        AtTheWell.clear(entity);
        GaeBolgCurse.lift(entity);
        HauntedLand.onDeath(level, entity);
    }
}
