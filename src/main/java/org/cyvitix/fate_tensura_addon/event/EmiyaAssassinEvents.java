package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.magecraft.TimeAlterSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.AffectionOfTheHolyGrailSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.MagusKillerSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.ScapegoatSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.Suppression;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.ChronosRoseSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.MysteryBisectionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.Strikes;
import org.cyvitix.fate_tensura_addon.entity.emiyaassassin.GunBulletEntity;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.CalicoItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.GunRecoil;
import org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin.EmiyaAssassinRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.Mystery;
import org.jetbrains.annotations.Nullable;

/**
 * Emiya (Assassin) event hooks: Time Alter grants, Chronos Rose, Magus Killer, Mystery Bisection,
 * Scapegoat and Affection of the Holy Grail.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class EmiyaAssassinEvents {

    /** Game time of the last Magus Killer mastery point, so the trickle is rate-limited per attacker. */
    private static final String LAST_MASTERY = "fate_magus_killer_mastery";

    private EmiyaAssassinEvents() {
    }

    // =====================================================================
    // TIME ALTER
    // =====================================================================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The per-second work here runs at offset 7, Time Alter at offset 9 and the Emiya
        // magecraft check at offset 5, so these jobs fall on different ticks.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 7) {
            EmiyaAssassinRace.evolveMagecraft(player);
            MysteryBisectionSkill.keepCost(player);
        }
        // Everything below runs on every server tick. Scapegoat redirects every 10 ticks, and Time
        // Alter is granted once a second.
        if (event.getEntity() instanceof ServerPlayer player) {
            ChronosRoseSkill.tick(player);
            if (player.tickCount % 10 == 0) {
                ScapegoatSkill.redirect(player);
            }
            // ---- Time Alter and its casts ---------------------------------------
            if (player.tickCount % 20 == 9) {
                grantTimeAlter(player);
            }
            // ---- Gun recoil and the off-hand Calico ------------------------------
            GunRecoil.tick(player);
            CalicoItem.tickOffhand(player);
        }
    }

    /**
     * Time Alter with Stagnate and Metabolism from stage 1, the triple cast from stage 3 and the square
     * cast from stage 4.
     */
    private static void grantTimeAlter(ServerPlayer player) {
        int stage = EmiyaAssassinRace.stage(player);
        // Below stage 1 nothing is granted. Nothing is ever taken away here, so skills granted
        // earlier stay if the stage drops.
        if (stage < 1) return;

        grant(player, MagecraftSkills.TIME_ALTER.get());
        grant(player, MagecraftSkills.TIME_ALTER_STAGNATE.get());
        grant(player, MagecraftSkills.TIME_ALTER_METABOLISM.get());

        if (stage >= 3) grant(player, MagecraftSkills.TIME_ALTER_TRIPLE.get());
        if (stage >= 4) grant(player, MagecraftSkills.TIME_ALTER_SQUARE.get());
    }

    /**
     * Learns the skill when absent. A held instance with negative mastery is forgotten and re-learned
     * from a fresh default instance; one with mastery of zero or more is left alone.
     */
    private static void grant(LivingEntity entity, ManasSkill magecraft) {
        var skills = SkillAPI.getSkillsFrom(entity);
        var held = skills.getSkill(magecraft).orElse(null);
        // An instance with negative mastery counts as unusable and is rebuilt. Mastery of zero or
        // more is kept, so progress is never reset.
        if (held != null && held.getMastery() >= 0) {
            return;
        }
        if (held != null) {
            // The bad instance is forgotten before the default one is learned, so the entity ends
            // up with exactly one instance.
            skills.forgetSkill(magecraft);
        }
        skills.learnSkill(magecraft.createDefaultInstance());
    }

    // =====================================================================
    // TIME STAGNATE / SCAPEGOAT
    // =====================================================================

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // A null target fails the instanceof check and returns here, so clearing a target is never
        // blocked or redirected.
        if (!(event.getNewAboutToBeSetTarget() instanceof LivingEntity target) || target.level().isClientSide()) {
            return;
        }
        // Scapegoat takes precedence: the mob is pointed at the goat instead.
        LivingEntity goat = ScapegoatSkill.goat(target);
        // A goat is not pointed at itself. If the goat is the mob, the stagnation rule below
        // applies instead.
        if (goat != null && goat != event.getEntity()) {
            event.setNewAboutToBeSetTarget(goat);
            return;
        }
        // A stagnated target cannot be picked up unless it was the one that last hurt the mob.
        if (target.hasEffect(AllEffects.TIME_STAGNATE)
                && event.getEntity().getLastHurtByMob() != target) {
            // A mob that was hurt by the stagnated entity may still target it, so retaliation is
            // allowed.
            event.setCanceled(true);
        }
    }

    /**
     * HIGHEST lets Chronos Rose cancel the hit before the HIGH-priority Bisection and Magus Killer
     * handler changes the amount. Cancelled events are not passed on to handlers that don't ask
     * for them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTimeAltered(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) return;
        // While Chronos Rose runs, nothing connects.
        if (ChronosRoseSkill.running(target)) {
            event.setCanceled(true);
            return;
        }
        // Attacking breaks the attacker's own stagnation and its invisibility.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && attacker.hasEffect(AllEffects.TIME_STAGNATE)) {
            // This is only reached when the target is not under Chronos Rose. An attacker whose
            // hit is cancelled by it keeps its stagnation.
            attacker.removeEffect(AllEffects.TIME_STAGNATE);
            attacker.removeEffect(MobEffects.INVISIBILITY);
        }
    }

    // =====================================================================
    // TIME ACCEL BACKLASH
    // =====================================================================

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        MobEffectInstance instance = event.getEffectInstance();
        if (instance != null && instance.is(AllEffects.TIME_ACCEL)
                && event.getEntity().level() instanceof ServerLevel level) {
            LivingEntity entity = event.getEntity();
            // The amplifier is read now, because the effect instance is gone by the time the
            // deferred task runs.
            int amplifier = instance.getAmplifier();
            // Deferred to the next server task, outside the effect tick.
            level.getServer().execute(() -> {
                // The entity may die between expiry and the deferred task. A dead entity gets no
                // backlash.
                if (entity.isAlive()) {
                    TimeAlterSkill.backlash(entity, amplifier);
                }
            });
        }
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        MobEffectInstance instance = event.getEffectInstance();
        // Remove fires on explicit removal, Expired when the effect runs out, so both endings
        // cause backlash. Here the backlash is applied at once, not deferred.
        if (instance != null && instance.is(AllEffects.TIME_ACCEL) && event.getEntity().isAlive()
                && !event.getEntity().level().isClientSide()) {
            TimeAlterSkill.backlash(event.getEntity(), instance.getAmplifier());
        }
    }

    // =====================================================================
    // MAGUS KILLER
    // =====================================================================

    /** The Magus Killer instance: Lethal Suppression first, the Magus Killer magecraft otherwise. */
    @Nullable
    public static ManasSkillInstance magusKiller(LivingEntity entity) {
        var skills = SkillAPI.getSkillsFrom(entity);
        // If both skills are held, Lethal Suppression wins.
        return skills.getSkill(PersonalFateSkill.LETHAL_SUPPRESSION.get())
                .or(() -> skills.getSkill(PersonalFateSkill.MAGUS_KILLER_MAGECRAFT.get()))
                .orElse(null);
    }

    // =====================================================================
    // MYSTERY BISECTION / MAGUS KILLER DAMAGE
    // =====================================================================

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) return;
        // Self-inflicted damage and damage with no living source get neither Bisection nor Magus
        // Killer.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == target) {
            return;
        }
        // Mystery Bisection applies to an origin bullet or a direct hit while wielding.
        var bisect = event.getSource().getDirectEntity();
        // Only origin bullets count. A melee hit counts only when the direct entity is the
        // attacker itself and it wields Bisection.
        boolean fired = bisect instanceof GunBulletEntity bullet && bullet.isOrigin();
        boolean wielded = bisect == attacker && MysteryBisectionSkill.wields(attacker);
        if (fired || wielded) {
            event.setAmount(MysteryBisectionSkill.strike(attacker, target, event.getAmount(), fired));
        }
        ManasSkillInstance instance = magusKiller(attacker);
        if (!(instance != null && instance.getSkill() instanceof MagusKillerSkill killer)) return;

        // The bonus and the mastery only apply against mystery-linked targets.
        if (Mystery.linked(target)) {
            // This multiplier applies after any Bisection change, so the two stack. For example,
            // 10 turned into 15 by strike, with a bonus of 1.2, becomes 18.
            event.setAmount((float) (event.getAmount() * killer.bonus(instance, attacker)));

            // One mastery point at most every 10 ticks.
            long now = attacker.level().getGameTime();
            // A missing key reads as 0, so the first qualifying hit always scores. The timestamp
            // lives on the attacker, so hits on different targets share one 10-tick limit.
            if (now - attacker.getPersistentData().getLong(LAST_MASTERY) >= 10) {
                attacker.getPersistentData().putLong(LAST_MASTERY, now);
                instance.addMasteryPoint(attacker);
                instance.markDirty();
            }
        }

        // Lethal Suppression interrupts the target on every hit.
        if (killer.lethal()) {
            // The interrupt happens whether or not the target is mystery-linked.
            Suppression.interrupt(target);
        }
    }

    // =====================================================================
    // AFFECTION OF THE HOLY GRAIL
    // =====================================================================

    /** Guards against re-entry while the replacement hit is dealt. */
    private static boolean grailStriking;

    /**
     * On a successful roll the incoming hit is cancelled and dealt again, at the same amount, through the
     * Holy Grail's damage source.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAffection(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // The replacement hit below fires this event again. The flag stops it from rolling a
        // second time and recursing.
        if (grailStriking || target.level().isClientSide()) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == target) return;
        // Sources that Strikes reports as already rolled are left as they are.
        if (Strikes.rolled(event.getSource())) return;

        ManasSkillInstance affection = AffectionOfTheHolyGrailSkill.of(attacker);
        // Zero or negative hits are never replaced.
        if (affection == null || event.getAmount() <= 0) return;
        // The chance is a percentage. A chance of 25 passes when the roll times 100 is below 25,
        // about one hit in four.
        if (attacker.getRandom().nextDouble() * 100.0 >= AffectionOfTheHolyGrailSkill.chance(attacker, affection, target)) return;

        float amount = event.getAmount();
        event.setCanceled(true);
        grailStriking = true;
        try {
            // Clearing the hurt cooldown lets the replacement land, even though an earlier hit put
            // the target on cooldown.
            target.invulnerableTime = 0;
            target.hurt(AffectionOfTheHolyGrailSkill.source(attacker), amount);
        } finally {
            // The flag is cleared even if hurt throws, so later hits can still roll.
            grailStriking = false;
        }
        // This is called after the replacement whether or not hurt actually dealt damage.
        AffectionOfTheHolyGrailSkill.struck(attacker, target);
    }
}
