/*
 * Connects Hundred-Face and persona behaviour to manascore callbacks, which are registered in
 * init, and to NeoForge events. Three paths feed LibraryOfKnowledgeSkill.engrave: skill unlocks,
 * effects applied by another entity, and damage from a Tensura ability source. Personas.sendLook
 * runs whenever a player starts being tracked, logs in, respawns or changes dimension, so that
 * viewers receive the current persona look. The player tick drives Personas.tick and
 * LibraryOfKnowledgeSkill.tick on staggered periods. A death that reaches the lowest priority may
 * be cancelled by Personas.survive.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface.AllKindOfSpecialisationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface.LibraryOfKnowledgeSkill;
import org.cyvitix.fate_tensura_addon.entity.hundredface.PersonaEntity;
import org.cyvitix.fate_tensura_addon.persona.Personas;
import org.cyvitix.fate_tensura_addon.race.servant.hundredface.HundredFaceRace;

/**
 * Library of Knowledge + Persona lifecycle: engraves skills that are unlocked, applied as effects
 * or dealt as damage, keeps persona looks in sync, and lets a persona save its player from death.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class HundredFaceEvents {

    private HundredFaceEvents() {}

    /**
     * The two manascore callbacks below exist only once this method has run; it first runs
     * AllKindOfSpecialisationSkill.init.
     */
    public static void init() {
        AllKindOfSpecialisationSkill.init();

        // Skills unlocked by a persona are engraved into its owner's library; skills unlocked by a
        // Hundred-Face are engraved into their own.
        SkillEvents.UNLOCK_SKILL.register((skillInstance, entity, message) -> {
            // While the Personas.giving flag is set, unlocks are ignored, and so are all unlocks
            // on the client.
            if (entity.level().isClientSide() || Personas.giving) return EventResult.pass();
            if (entity instanceof PersonaEntity persona && persona.getOwnerUUID() != null
                    && entity.level().getServer() != null) {
                // The owner is looked up by UUID among online players, so a persona whose owner is
                // offline engraves nothing.
                ServerPlayer owner =
                        entity.level().getServer().getPlayerList().getPlayer(persona.getOwnerUUID());
                if (owner != null) {
                    LibraryOfKnowledgeSkill.engrave(owner, skillInstance.getSkill());
                }
            } else if (HundredFaceRace.isHundredFace(entity)
                    && skillInstance.getMastery() >= 0.0D) {
                LibraryOfKnowledgeSkill.engrave(entity, skillInstance.getSkill(), true);
            }
            return EventResult.pass();
        });

        // Effects applied by someone else that carry a source ability engrave that ability.
        EntityEvents.LIVING_EFFECT_ADDED.register((target, attacker, effectInstance) -> {
            // Effects with no instance, self-applied effects and client-side additions are
            // skipped.
            if (effectInstance.get() == null || attacker == target || target.level().isClientSide()) {
                return EventResult.pass();
            }
            // This cast assumes every added effect instance implements TensuraMobEffectInstance;
            // if one does not, it throws ClassCastException.
            TensuraMobEffectInstance tensura = (TensuraMobEffectInstance) effectInstance.get();
            if (tensura.tensura$hasAbility()
                    && tensura.tensura$getSourceAbility() != null) {
                LibraryOfKnowledgeSkill.engrave(target,
                        tensura.tensura$getSourceAbility().getSkill());
            }
            return EventResult.pass();
        });

    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Sends only the look of the tracked player, and only to the player who starts tracking
        // them.
        if (event.getTarget() instanceof ServerPlayer seen
                && event.getEntity() instanceof ServerPlayer viewer) {
            Personas.sendLook(seen, viewer);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The single-argument form is used on login, respawn and dimension change, each of which
        // re-sends the player's own look.
        if (event.getEntity() instanceof ServerPlayer player) Personas.sendLook(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) Personas.sendLook(player);
    }

    @SubscribeEvent
    public static void onChangeWorld(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) Personas.sendLook(player);
    }

    /**
     * Sneak-right-clicking a persona opens its belongings for its owner; clicks by anyone else are
     * left alone.
     */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof PersonaEntity persona)) return;
        if (!event.getEntity().isShiftKeyDown()) return;
        // Ordinary clicks and clicks by non-owners return before the event is cancelled, so normal
        // interaction goes on.
        if (!event.getEntity().getUUID().equals(persona.getOwnerUUID())) return;
        // The menu opens only on the server, but the cancellation below also happens on the
        // client, which stops the client-side interaction as well.
        if (event.getEntity() instanceof ServerPlayer player) {
            persona.openBelongings(player);
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Damage from another source that was dealt by a Tensura ability engraves that ability into
     * the target.
     */
    @SubscribeEvent
    public static void onHurt(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) return;
        // Self-inflicted damage is skipped; damage with no source entity still passes this check.
        if (event.getSource().getEntity() == target) return;
        if (!(event.getSource() instanceof TensuraDamageSource tds)) return;
        // Only damage sources that carry an ability instance engrave anything.
        ManasSkillInstance ability = tds.tensura$getAbilityInstance();
        if (ability != null) {
            LibraryOfKnowledgeSkill.engrave(target, ability.getSkill());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // Personas.tick runs every 100 ticks at offset 50 (ticks 50, 150, ...) and the library
        // runs every 1200 ticks at offset 600 (ticks 600, 1800, ...); 600 % 100 is 0, so the two
        // never run on the same tick.
        if (player.tickCount % 100 == 50 && player instanceof ServerPlayer sp) Personas.tick(sp);
        if (player.tickCount % 1200 != 600) return;
        LibraryOfKnowledgeSkill.tick(player);
    }

    /**
     * Lets a Hundred-Face player's persona save them from death. Lowest priority, so it only sees
     * deaths nothing else has cancelled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Deaths already cancelled by another handler are left alone.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        // Players with a negative Hundred-Face stage are skipped.
        if (HundredFaceRace.stage(player) < 0) return;
        // Only a true result from Personas.survive cancels the death.
        if (Personas.survive(player)) event.setCanceled(true);
    }
}
