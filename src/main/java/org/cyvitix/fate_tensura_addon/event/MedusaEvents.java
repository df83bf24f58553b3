/*
 * Adjusts damage, effects and skill use for Medusa's skills, keeps clients told whether an entity
 * is in Lamia Form, and handles the Bellerophon item and summoned Pegasus. The three ManasCore
 * listeners in init are registered only when init runs. The @SubscribeEvent methods are picked up
 * through the class annotation on the NeoForge bus. The constants and the list of hold-in-place
 * effects are shared by the damage listener and isHeldInPlace. Each Lamia Form change on the
 * server ends in a LamiaFormPayload sent through sendLamia, or straight to a new tracker.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.entity.monster.PegasusEntity;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medusa.MonstrousStrengthSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BellerophonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BloodFortAndromedaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BreakerGorgonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BridleOfChivalrySkill;
import org.cyvitix.fate_tensura_addon.network.LamiaFormPayload;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Event hooks for Medusa's skills: Breaker Gorgon, Lamia Form, the Noble Phantasm upkeep
 * and the summoned Pegasus.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public class MedusaEvents {

    /** Physical damage reduction while in Lamia Form. */
    public static final int LAMIA_PHYSICAL_RESISTANCE_PERCENT = 30;

    /** Damage bonus while in Lamia Form against targets that are held in place. */
    public static final int LAMIA_MOBILITY_BONUS_PERCENT = 30;

    // Tensura's physical damage tag.
    private static final TagKey<DamageType> IS_PHYSICAL = TagKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("tensura", "is_physical"));

    // Anything that would hold an enemy still.
    private static final List<Supplier<Holder<MobEffect>>>
            MOBILITY_MALUSES = List.of(
            () -> MobEffects.MOVEMENT_SLOWDOWN,
            () -> TensuraMobEffects.getReference(TensuraMobEffects.PETRIFICATION),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.WEBBED),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE));

    /**
     * Only static members are used, so no instance is ever made.
     */
    private MedusaEvents() {}

    /**
     * The class annotation does not cover these listeners, so none of them acts until this method
     * is called.
     */
    public static void init() {

        // ── Breaker Gorgon · -50% incoming Tensura magical damage ─────────────────────
        EntityEvents.LIVING_DAMAGE.register((target, source, amount) -> {
            // The checks below run one after another on the same mutable amount, so they stack
            // multiplicatively. A hit that is both magical and physical on a Lamia Breaker Gorgon
            // wearer is halved and then cut by 30%.
            if (BreakerGorgonSkill.isWearing(target) && TensuraDamageHelper.isTensuraMagic(source)) {
                // The result goes back through the holder instead of being returned, for example
                // 10 becomes 5.
                amount.set((float) (amount.get() * 0.5));
            }

            // ── Lamia Form ────────────────────────────────────────────────────────────
            // -30% physical damage taken, and +30% damage dealt to targets held in place.
            if (target.hasEffect(AllEffects.LAMIA_FORM) && source.is(IS_PHYSICAL)) {
                // Dividing by 100f keeps the fraction, where integer division would give 0. A
                // physical hit of 10 becomes 10 × 0.7 = 7.
                amount.set(amount.get() * (1f - LAMIA_PHYSICAL_RESISTANCE_PERCENT / 100f));
            }

            // getEntity is the entity credited with the damage, such as the shooter of a
            // projectile, so ranged hits from a Lamia attacker also get the bonus.
            if (source.getEntity() instanceof LivingEntity attacker
                    && attacker.hasEffect(AllEffects.LAMIA_FORM) && isHeldInPlace(target)) {
                // A physical 10 from a Lamia attacker on a slowed Lamia target becomes 7, then 7 ×
                // 1.3 = 9.1.
                amount.set(amount.get() * (1f + LAMIA_MOBILITY_BONUS_PERCENT / 100f));
            }
            // The damage always goes on, with whatever amount the steps above left.
            return EventResult.pass();
        });

        // ── Breaker Gorgon · magical debuffs from others do not take hold ─────────────
        EntityEvents.LIVING_EFFECT_ADDED.register((target, source, effect) -> {
            MobEffectInstance incoming = effect.get();
            // Effects an entity gives itself are never blocked, and neither are null ones.
            if (incoming == null || source == target) return EventResult.pass();
            if (!BreakerGorgonSkill.isWearing(target)) return EventResult.pass();

            if (BreakerGorgonSkill.isMagicalDebuff(incoming)) {
                // The interrupt refuses the effect, so a wearer never gains magical debuffs that
                // come from others.
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });

        // ── Breaker Gorgon · sealed skills cannot be activated while it is worn ───────
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            ManasSkillInstance used = instance.get();
            // Only sealed skills are blocked, and only while the user wears Breaker Gorgon.
            if (used == null || !BreakerGorgonSkill.isWearing(entity)) return EventResult.pass();
            if (!BreakerGorgonSkill.isSealedBy(used.getSkill())) return EventResult.pass();

            // The message goes only to players and only on the server. The true flag shows it
            // above the hotbar instead of in chat.
            if (entity instanceof Player player && !player.level().isClientSide()) {
                player.displayClientMessage(
                        Component.translatable("fate_tensura_addon.skill.breaker_gorgon.sealed")
                                .withStyle(ChatFormatting.DARK_PURPLE), true);
            }
            // Activation is stopped for every entity, players or not.
            return EventResult.interruptFalse();
        });
    }

    /** Whether the target has any of the effects that hold it in place. */
    private static boolean isHeldInPlace(LivingEntity target) {
        // Each supplier is resolved on every call, so the effect holders are fetched when checked,
        // not when the class loads. Any one effect found is enough.
        for (var malus : MOBILITY_MALUSES) {
            if (target.hasEffect(malus.get())) return true;
        }
        return false;
    }

    // ── Upkeep ----------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Skill upkeep runs on the server only.
        if (!(player.level() instanceof ServerLevel level)) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);

        // The comet is updated every tick; the rest once a second.
        skills.getSkill(NoblePhantasmFateSkill.BRIDLE_OF_CHIVALRY.get()).ifPresent(instance ->
                BridleOfChivalrySkill.cometTick(instance, player, level));

        // Twenty ticks is one second at normal speed, so tickCount 40 goes on and 41 stops here.
        // The comet update above this line is not limited by it.
        if (player.tickCount % 20 != 0) return;
        // The game time is read once, so both Noble Phantasm upkeeps below see the same value.
        long now = level.getGameTime();

        // Each upkeep runs only if the player has that skill.
        skills.getSkill(NoblePhantasmFateSkill.BLOOD_FORT_ANDROMEDA.get()).ifPresent(instance ->
                BloodFortAndromedaSkill.tick(instance, player, level, now));

        skills.getSkill(NoblePhantasmFateSkill.BELLEROPHON.get()).ifPresent(instance ->
                BellerophonSkill.upkeep(instance, player, level, now));

        // The transformation skill keeps the Lamia form going.
        skills.getSkill(PersonalFateSkill.MONSTROUS_SNAKE_TRANSFORMATION.get()).ifPresent(instance -> {
            // keepForm runs only when the registered skill really is a MonstrousStrengthSkill.
            // Otherwise nothing happens.
            if (instance.getSkill() instanceof MonstrousStrengthSkill snake)
                snake.keepForm(instance, player);
        });
    }

    // ── Lamia Form · client sync ─────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        // Gaining the effect tells the entity and its trackers that the form is on.
        if (event.getEffectInstance().getEffect().equals(AllEffects.LAMIA_FORM))
            sendLamia(event.getEntity(), true);
    }

    /**
     * Removal and expiry are separate events, so both must send the off state.
     */
    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (event.getEffect().equals(AllEffects.LAMIA_FORM))
            sendLamia(event.getEntity(), false);
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // The instance can be null on expiry, so it is checked before its effect is read.
        if (event.getEffectInstance() != null
                && event.getEffectInstance().getEffect().equals(AllEffects.LAMIA_FORM))
            sendLamia(event.getEntity(), false);
    }

    // A player who starts tracking an entity in Lamia Form is told about it.
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only a new tracker of an entity already in Lamia Form gets a packet. Entities not in the
        // form send nothing.
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        if (!target.hasEffect(AllEffects.LAMIA_FORM)) return;
        if (!(event.getEntity() instanceof ServerPlayer tracker)) return;
        // This goes to the one new tracker rather than to everyone, since the others already know.
        PacketDistributor.sendToPlayer(tracker,
                new LamiaFormPayload(target.getId(), true));
    }

    // Login, respawn and dimension change send the Lamia Form state again.
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The form may still be active after these player events, so its on state is sent again.
        if (event.getEntity().hasEffect(AllEffects.LAMIA_FORM)) sendLamia(event.getEntity(), true);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity().hasEffect(AllEffects.LAMIA_FORM)) sendLamia(event.getEntity(), true);
    }

    @SubscribeEvent
    public static void onChangedDimension(
            PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity().hasEffect(AllEffects.LAMIA_FORM)) sendLamia(event.getEntity(), true);
    }

    private static void sendLamia(LivingEntity entity, boolean on) {
        // Packets are sent only from the server side.
        if (entity.level().isClientSide()) return;
        // Sent to the entity itself and to everyone tracking it.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                new LamiaFormPayload(entity.getId(), on));
    }

    // Using the Bellerophon item on a living entity tries to dominate it.
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the Bellerophon item on a living target is handled. Every other interaction is left
        // alone.
        if (!event.getItemStack().is(Fate_tensura_addon.BELLEROPHON_ITEM.get())) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;

        // The attempt runs on the server only.
        if (!event.getLevel().isClientSide()) {
            BellerophonSkill.tryDominate(event.getEntity(), target);
        }

        // Both sides report success and cancel, so the normal entity interaction does not also
        // run.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * The Pegasus is removed only if the player is riding it on logout.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A summoned Pegasus vanishes when its rider logs out.
        if (event.getEntity().getVehicle() instanceof PegasusEntity pegasus
                && BridleOfChivalrySkill.isSummoned(pegasus)
                && pegasus.level() instanceof ServerLevel level) {
            // vanish is given the server level the Pegasus is in.
            BridleOfChivalrySkill.vanish(pegasus, level);
        }
    }

    // A summoned Pegasus is not restored when loaded from disk.
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Cancelling stops a saved summoned entity from being added when it is read from disk. A
        // fresh spawn, where loadedFromDisk is false, still joins.
        if (event.loadedFromDisk() && BridleOfChivalrySkill.isSummoned(event.getEntity()))
            event.setCanceled(true);
    }
}
