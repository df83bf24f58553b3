/*
 * Applies Azrael's skill passives, combat hooks and death handling on the logical server. A
 * per-entity tick runs every 10 ticks and has a slower 100-tick branch. That tick refreshes
 * attribute modifiers from the skills the entity holds, heals, syncs kills and strips skills of
 * the unchosen path. Damage, crit, shield, effect and death events change amounts or outcomes. Of
 * the three death handlers, onGuts runs at HIGH and can cancel a death, onDeath skips cancelled
 * deaths, and onTrueDeath receives cancelled ones and reverses them. The two effect-added hooks
 * are not annotation-subscribed, so init() must be called to register them.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.AngelicBodySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.AzraelBattleContinuationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.AzraelPresenceConcealmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.EveningBellSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.ProtectionOfFateSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.ZaqqumTreeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.MigraineSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.TigerOfKaiSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael.AzraelNpSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael.MalakAlMawtSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael.SiZabaniyaSkill;
import org.cyvitix.fate_tensura_addon.azrael.AzraelDeath;
import org.cyvitix.fate_tensura_addon.azrael.AzraelKills;
import org.cyvitix.fate_tensura_addon.item.azrael.AzraelSwordItem;
import org.cyvitix.fate_tensura_addon.item.azrael.BookOfDeathItem;
import org.cyvitix.fate_tensura_addon.item.azrael.ShieldOfFateItem;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AzraelRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/// Gameplay wiring for Azrael the Angel of Death.
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class AzraelEvents {
    /**
     * Fixed modifier IDs let set() replace a bonus on each tick instead of stacking it. ATTACK and
     * FATE_ATTACK both modify ATTACK_DAMAGE, but their distinct IDs let the two coexist.
     */
    private static final ResourceLocation MELEE_DODGE = id("angelic_body_melee_dodge");
    private static final ResourceLocation PROJECTILE_DODGE = id("angelic_body_projectile_dodge");
    private static final ResourceLocation ATTACK = id("azrael_body_attack");
    private static final ResourceLocation FATE_ARMOR = id("protection_of_fate_armor");
    private static final ResourceLocation FATE_ATTACK = id("protection_of_fate_attack");
    private static final ResourceLocation ATTACK_SPEED = id("azrael_body_attack_speed");
    private static final ResourceLocation SPEED = id("azrael_body_speed");
    private static final ResourceLocation HEALTH = id("azrael_body_health");

    /**
     * Holds only static handlers and is never instantiated.
     */
    private AzraelEvents() {
    }

    /**
     * Every modifier ID lives in the addon's own namespace, so it cannot clash with another mod's
     * modifier on the same attribute.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Attribute and skill changes run only on the server side. tick() is public and accepts
        // any LivingEntity, not just players.
        if (!event.getEntity().level().isClientSide()) {
            tick(event.getEntity());
        }
    }

    /// Handles one living tick: passives, fate attribute bonuses, and path maintenance.
    public static void tick(LivingEntity entity) {
        // Throttles work to every 10th tick. Because 100 is a multiple of 10, the 100-tick
        // branches below still fire: tickCount 100 passes both checks, while 110 passes only this
        // one.
        if (entity.tickCount % 10 != 0) {
            return;
        }
        // A missing skill becomes null here, and the bonus choices below branch on that null.
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        ManasSkillInstance angel = skills.getSkill(PersonalFateSkill.ANGELIC_BODY.get()).orElse(null);
        ManasSkillInstance natural = skills.getSkill(PersonalFateSkill.NATURAL_BODY.get()).orElse(null);

        // The same chance goes to both melee and projectile dodge. Without Angelic Body the value
        // is 0, which makes set() remove both modifiers.
        double dodge = angel == null ? 0 : AngelicBodySkill.dodge(angel, entity);
        set(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, MELEE_DODGE, dodge,
                AttributeModifier.Operation.ADD_VALUE);
        set(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, PROJECTILE_DODGE, dodge,
                AttributeModifier.Operation.ADD_VALUE);
        // Angelic Body takes precedence and gives 0.5 even if Natural Body is also held and
        // mastered. Otherwise Natural Body gives 0.75 when mastered and 0.5 when not, and having
        // neither gives 0, which removes the modifier.
        double attack = angel != null ? 0.5 : natural != null
                ? (natural.isMastered(entity) ? 0.75 : 0.5) : 0;
        set(entity, Attributes.ATTACK_DAMAGE, ATTACK, attack, AttributeModifier.Operation.ADD_VALUE);
        set(entity, Attributes.ATTACK_SPEED, ATTACK_SPEED, angel != null ? 0.05 : 0,
                AttributeModifier.Operation.ADD_VALUE);
        set(entity, Attributes.MOVEMENT_SPEED, SPEED, angel != null ? 0.01 : 0,
                AttributeModifier.Operation.ADD_VALUE);
        set(entity, Attributes.MAX_HEALTH, HEALTH, angel == null && natural == null ? 0 : 0.1,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        // With Protection of Fate A, armor is multiplied by 1.15 and attack damage by 1.10 on top
        // of the flat body bonus. Max health works the same way: 20 becomes 22 when either body
        // skill is held.
        boolean fate = skills.getSkill(PersonalFateSkill.PROTECTION_OF_FATE_A.get()).isPresent();
        set(entity, Attributes.ARMOR, FATE_ARMOR, fate ? 0.15 : 0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        set(entity, Attributes.ATTACK_DAMAGE, FATE_ATTACK, fate ? 0.1 : 0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Heals 1% of max health every 100 ticks, and only while the entity is hurt. For example,
        // a max of 40 restores 0.4 each time.
        if (fate && entity.tickCount % 100 == 0 && entity.getHealth() < entity.getMaxHealth()) {
            entity.heal(entity.getMaxHealth() * 0.01F);
        }
        // Slow housekeeping: syncs the kill tally, strips skills from the other path, then lets
        // two skills evolve.
        if (entity.tickCount % 100 == 0) {
            AzraelKills.syncIfChanged(entity);
            prunePath(entity);
            AzraelBattleContinuationSkill.evolve(entity);
            EveningBellSkill.evolve(entity);
        }
    }

    /// Registers effect-application hooks: charm immunity and Protection of Fate duration reduction.
    public static void init() {
        // Blocks any effect that AzraelDeath counts as a charm when the target is immune;
        // interruptFalse refuses the application.
        EntityEvents.LIVING_EFFECT_ADDED.register((target, source, effect) -> {
            MobEffectInstance incoming = effect.get();
            if (incoming != null && AzraelDeath.isCharm(incoming.getEffect()) && AzraelDeath.immune(target)) {
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
        // Protection of Fate weakens incoming harmful effects
        EntityEvents.LIVING_EFFECT_ADDED.register((target, source, effect) -> {
            // Null and beneficial effects pass through unchanged, so only harmful effects are
            // weakened.
            MobEffectInstance incoming = effect.get();
            if (incoming == null || incoming.getEffect().value().isBeneficial()) {
                return EventResult.pass();
            }
            // A share of 1 or more means the target has no reduction. Any lower share also makes
            // mental effects, as MigraineSkill defines them, fail outright.
            double share = ProtectionOfFateSkill.durationShare(target);
            if (share >= 1) {
                return EventResult.pass();
            }
            if (MigraineSkill.isMental(incoming.getEffect())) {
                return EventResult.interruptFalse();
            }
            // Infinite and non-positive durations stay as they are. Otherwise the duration is
            // scaled and rounded, with a floor of 1 tick: 200 ticks at share 0.5 gives 100, and
            // 200 at share 0.001 rounds to 0 and is raised to 1.
            if (incoming.getDuration() > 0 && !incoming.isInfiniteDuration()) {
                effect.set(MagicResistanceEffectHandler.withDuration(incoming,
                        Math.max(1, (int) Math.round(incoming.getDuration() * share))));
            }
            return EventResult.pass();
        });
    }

    /// Applies Tiger of Kai haste every second to living entities under Thirty Birds.
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs once a second (every 20 ticks) on the server, and only for living entities that
        // have the Thirty Birds effect.
        if (event.getEntity() instanceof LivingEntity e && !e.level().isClientSide()
                && e.tickCount % 20 == 0 && e.hasEffect(AllEffects.THIRTY_BIRDS)) {
            TigerOfKaiSkill.hasten(e);
        }
    }

    /// Thirty Birds guts: the effect is consumed to survive a death at 30% health.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGuts(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        var guts = AllEffects.THIRTY_BIRDS_GUTS;
        // An already-cancelled death is skipped, so guts is not used up on a death that was
        // already prevented. HIGH priority makes this run before normal-priority death handlers.
        if (e.level().isClientSide() || event.isCanceled() || !e.hasEffect(guts)) {
            return;
        }
        // Removing the effect makes guts save the entity only once per application. Health is then
        // set to 30% of max, so a max of 50 leaves 15.
        event.setCanceled(true);
        e.removeEffect(guts);
        e.setHealth(e.getMaxHealth() * 0.3F);
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8F, 1.3F);
        if (e instanceof Player p) {
            p.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.thirty_birds.guts")
                    .withStyle(ChatFormatting.AQUA), true);
        }
    }

    /// Thirty Birds Focus: weapon crit forcing + bonus crit damage.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onCrit(CriticalHitEvent event) {
        // LOW priority lets this see the crit decision made by normal-priority handlers.
        Player player = event.getEntity();
        if (player.level().isClientSide() || !player.hasEffect(AllEffects.THIRTY_BIRDS_FOCUS)) {
            return;
        }
        // A non-crit hit has a 30% chance to become a crit with a multiplier of at least 1.5. The
        // following check then adds 0.5 to every crit, forced or not: a forced hit goes from 1.0
        // to 1.5 to 2.0, and a vanilla 1.5 crit becomes 2.0.
        if (!event.isCriticalHit() && player.getRandom().nextDouble() < 0.3) {
            event.setCriticalHit(true);
            event.setDamageMultiplier(Math.max(event.getDamageMultiplier(), 1.5F));
        }
        if (event.isCriticalHit()) {
            event.setDamageMultiplier(event.getDamageMultiplier() + 0.5F);
        }
    }

    /// Shield of Fate blocking reflects damage back to the striker.
    @SubscribeEvent
    public static void onBlock(LivingShieldBlockEvent event) {
        LivingEntity bearer = event.getEntity();
        // Only a block that actually happens on the server counts, and the shield in use must be a
        // Shield of Fate.
        if (!event.getBlocked() || bearer.level().isClientSide()) {
            return;
        }
        if (!(bearer.getUseItem().getItem() instanceof ShieldOfFateItem)) {
            return;
        }
        // Non-living damage sources and self-inflicted damage are not reflected.
        if (!(event.getDamageSource().getEntity() instanceof LivingEntity attacker) || attacker == bearer) {
            return;
        }
        // Reflects a third of the blocked damage as thorns damage from the bearer, with a minimum
        // of 4. Blocking 9 reflects 4, and blocking 30 reflects 10.
        attacker.hurt(bearer.damageSources().thorns(bearer),
                Math.max(4.0F, event.getBlockedDamage() / 3.0F));
        // Also applies Bleed for 100 ticks at amplifier 1, with the bearer as its source.
        attacker.addEffect(new MobEffectInstance(AllEffects.BLEED, 100, 1), bearer);
    }

    /**
     * Entities that lack the attribute are left alone. A value of 0 removes the modifier, and any
     * other value adds or overwrites a transient modifier under the same ID, which the tick
     * re-applies.
     */
    private static void set(LivingEntity entity, Holder<Attribute> attribute,
                            ResourceLocation id, double value,
                            AttributeModifier.Operation op) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        if (value == 0) {
            instance.removeModifier(id);
        } else {
            instance.addOrUpdateTransientModifier(new AttributeModifier(id, value, op));
        }
    }

    /// Abyss of Death scaling, Book of Death magic boost, Thirty Birds Focus, Organiser marking and Natural Body mastery.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // LOW priority scales the amount after normal-priority handlers. Self-damage and damage
        // from non-living sources are ignored.
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()
                || !(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == victim) {
            return;
        }
        // The multipliers stack. For example, an abyss factor of 1.2 becomes 1.38 with the Book of
        // Death on magic damage, and a Focus proc makes it 2.76, turning 10 damage into 27.6.
        float factor = AzraelBattleContinuationSkill.abyssFactor(attacker);
        // Magic means either Tensura magic or any damage source with a magecraft tier.
        if (BookOfDeathItem.held(attacker) && (TensuraDamageHelper.isTensuraMagic(event.getSource())
                || MagicResistanceDamageHandler.magecraftTier(event.getSource()) != null)) {
            factor *= 1.15F;
        }
        // non-player attackers under Thirty Birds Focus: 30% chance to double a direct hit
        if (!(attacker instanceof Player) && event.getSource().getDirectEntity() == attacker
                && attacker.hasEffect(AllEffects.THIRTY_BIRDS_FOCUS)
                && attacker.getRandom().nextDouble() < 0.3) {
            // Players are left out of this doubling because onCrit handles Focus for them.
            factor *= 2.0F;
        }
        // The amount is left untouched when no multiplier applied.
        if (factor != 1) {
            event.setAmount(event.getAmount() * factor);
        }
        // Organiser marks targets hit by magic
        if ((TensuraDamageHelper.isTensuraMagic(event.getSource())
                || MagicResistanceDamageHandler.magecraftTier(event.getSource()) != null)
                && SkillAPI.getSkillsFrom(attacker).getSkill(
                PersonalFateSkill.ORGANISER.get()).isPresent()) {
            // Marking happens whatever the damage factor was, and applies ORGANISED for 600 ticks
            // at amplifier 0, visible and with an icon, with the attacker as its source.
            victim.addEffect(new MobEffectInstance(AllEffects.ORGANISED, 600, 0, false, true, true),
                    attacker);
        }
        // Natural Body mastery: direct hits grant a point 20% of the time
        if (event.getSource().getDirectEntity() == attacker && attacker.getRandom().nextInt(5) == 0) {
            // markDirty flags the skill instance as changed after the point is added. The roll
            // happens before the skill lookup, so a hit can roll without Natural Body being
            // present.
            SkillAPI.getSkillsFrom(attacker).getSkill(PersonalFateSkill.NATURAL_BODY.get())
                    .ifPresent(i -> {
                        i.addMasteryPoint(attacker);
                        i.markDirty();
                    });
        }
    }

    /// Boss-slain tracking at the killing blow.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // A death cancelled by another handler, such as guts, does not count as a boss kill.
        if (event.isCanceled()) {
            return;
        }
        bossBlow(event.getEntity(), event.getSource());
    }

    /// At The Boundary: a non-lethal direct hit can still be fatal.
    @SubscribeEvent
    public static void onLethal(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // Health at or below zero after the damage means the hit was lethal, so the boss blow is
        // recorded here too. bossBlow can therefore run from both this handler and onDeath for the
        // same death.
        if (victim.getHealth() <= 0) {
            bossBlow(victim, event.getSource());
            return;
        }
        // Only a direct hit from a living attacker that holds At The Boundary, on the server, can
        // roll. Projectiles and other indirect sources fail the direct-entity check.
        // AzraelDeath.roll receives 5.0.
        if (victim.level().isClientSide() || !(event.getSource().getEntity() instanceof LivingEntity attacker)
                || (event.getSource().getDirectEntity() != attacker)
                || SkillAPI.getSkillsFrom(attacker).getSkill(PersonalFateSkill.AT_THE_BOUNDARY.get()).isEmpty()
                || !AzraelDeath.roll(attacker, victim, 5.0)) {
            return;
        }
        AzraelDeath.kill(victim, event.getSource());
        if (attacker instanceof Player p) {
            p.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.at_the_boundary.death", victim.getDisplayName())
                    .withStyle(ChatFormatting.DARK_AQUA), true);
        }
    }

    /// Ticks Malak al-Mawt, Azrael NP, and Si Zabaniya each server tick.
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs every server tick, unlike the 10-tick entity throttle.
        MalakAlMawtSkill.tickAll();
        AzraelNpSkill.tickAll();
        SiZabaniyaSkill.tickAll();
    }

    /// Entities marked for true death die even if the death was cancelled.
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onTrueDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        // Receiving cancelled events lets this override guts or any other handler that cancelled
        // the death. The persistent tag is cleared first, then the cancel is reversed and health
        // is forced to 0.
        if (!e.level().isClientSide() && AzraelDeath.markedForTrueDeath(e)) {
            e.getPersistentData().remove("fate_azrael_true_death");
            event.setCanceled(false);
            e.setHealth(0);
        }
    }

    /// Resolves Zaqqum Tree when Thirst for Death expires.
    @SubscribeEvent
    public static void onThirstEnd(MobEffectEvent.Expired event) {
        // A null instance is ignored, and only the Thirst for Death effect running out triggers
        // the Zaqqum Tree resolution.
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect().is(AllEffects.THIRST_FOR_DEATH)) {
            ZaqqumTreeSkill.resolve(event.getEntity());
        }
    }

    private static void bossBlow(LivingEntity victim, DamageSource source) {
        // Requires a server-side living killer of the Azrael race, an Azrael sword in its main
        // hand and a victim that AzraelKills counts as a boss.
        if (victim.level().isClientSide() || !(source.getEntity() instanceof LivingEntity killer)) {
            return;
        }
        if (!AzraelRace.isAzrael(killer) || !(killer.getMainHandItem().getItem() instanceof AzraelSwordItem)
                || !AzraelKills.isBoss(victim)) {
            return;
        }
        // markBossSlain is called for every qualifying killer, but only players get the chat
        // message, and only when it returns true.
        if (AzraelKills.markBossSlain(killer) && killer instanceof Player player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.azrael.boss_slain")
                    .withStyle(ChatFormatting.AQUA), false);
        }
    }

    /// Syncs the kill tally on login.
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The login sync is unconditional, unlike syncIfChanged in the tick.
        AzraelKills.sync(event.getEntity());
    }

    /// Strips the unchosen conditional path's skills and swaps Hassan for the chosen Concealment.
    private static void prunePath(LivingEntity entity) {
        // Only entities of the Azrael race are pruned.
        if (!AzraelRace.isAzrael(entity)) {
            return;
        }
        AzraelRace.Path path = AzraelRace.path(entity);
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);

        // Hassan's Presence Concealment is replaced by the path's own
        if (skills.getSkill(PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get()).isPresent()) {
            skills.forgetSkill(PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get());
            AzraelPresenceConcealmentSkill own = path == AzraelRace.Path.OLD_MAN
                    ? PersonalFateSkill.AZRAEL_PRESENCE_CONCEALMENT_A.get()
                    : PersonalFateSkill.AZRAEL_PRESENCE_CONCEALMENT.get();
            if (skills.getSkill(own).isEmpty()) {
                skills.learnSkill(own);
            }
        }
        // Until a path is chosen, nothing else is removed.
        if (path == null) {
            return;
        }

        List<ManasSkill> foreign;
        // ANGEL removes the Old Man path's skills. Any other path removes the angel list, which
        // includes the plain concealment, consistent with the swap above.
        if (path == AzraelRace.Path.ANGEL) {
            foreign = List.of(PersonalFateSkill.AZRAEL_PRESENCE_CONCEALMENT_A.get(),
                    IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get(),
                    PersonalFateSkill.NATURAL_BODY.get(),
                    PersonalFateSkill.AZRAEL_BATTLE_CONTINUATION.get(),
                    PersonalFateSkill.ABYSS_OF_DEATH.get(),
                    PersonalFateSkill.UNCROWNED_MARTIAL_ARTS.get(),
                    PersonalFateSkill.PROTECTION_OF_FATE.get(),
                    NoblePhantasmFateSkill.SHIELD_OF_FATE.get(),
                    PersonalFateSkill.EVENING_BELL.get(),
                    PersonalFateSkill.EVENING_BELL_DUST.get(),
                    PersonalFateSkill.AT_THE_BOUNDARY.get(),
                    NoblePhantasmFateSkill.AZRAEL_NP.get());
        } else {
            foreign = List.of(PersonalFateSkill.AZRAEL_PRESENCE_CONCEALMENT.get(),
                    PersonalFateSkill.AZRAEL_MAGIC_RESISTANCE.get(),
                    PersonalFateSkill.ANGELIC_BODY.get(),
                    PersonalFateSkill.PROTECTION_OF_FATE_A.get(),
                    PersonalFateSkill.THIRTY_BIRDS.get(),
                    NoblePhantasmFateSkill.BOOK_OF_DEATH.get(),
                    NoblePhantasmFateSkill.MALAK_AL_MAWT.get(),
                    PersonalFateSkill.ZAQQUM_TREE.get(),
                    PersonalFateSkill.ORGANISER.get(),
                    NoblePhantasmFateSkill.SI_ZABANIYA.get());
        }
        // Angel path from stage 4 drops Malak al-Mawt
        if (path == AzraelRace.Path.ANGEL && AzraelRace.stage(entity) >= 4
                && skills.getSkill(NoblePhantasmFateSkill.MALAK_AL_MAWT.get()).isPresent()) {
            skills.forgetSkill(NoblePhantasmFateSkill.MALAK_AL_MAWT.get());
        }
        for (ManasSkill skill : foreign) {
            // Only skills that are present are forgotten, so repeat passes do nothing further.
            if (skills.getSkill(skill).isPresent()) {
                skills.forgetSkill(skill);
            }
        }
    }
}
