package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.EnkiduTransfiguration;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.PerfectFormSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.PresenceDetectionSkill;
import org.cyvitix.fate_tensura_addon.entity.enkidu.EnumaElishLanceEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.EnkiduServantEntity;
import org.cyvitix.fate_tensura_addon.race.servant.enkidu.EnkiduRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Enkidu event hooks: beasts never target Enkidu, nearby beasts drop Enkidu as a target, the Enuma
 * Elish lance makes its holder untouchable, and the per-player tick drives Perfect Form, the
 * transfiguration and Presence Detection mastery.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class EnkiduEvents {

    private EnkiduEvents() {
    }

    // =====================================================================
    // TARGET DENIAL
    // =====================================================================

    /** A beast is an animal or anything carrying the beast or divine beast trait. */
    public static boolean beast(LivingEntity e) {
        return e instanceof Animal
                || FateTraits.has(e, FateTrait.BEAST)
                || FateTraits.has(e, FateTrait.DIVINE_BEAST);
    }

    public static boolean enkidu(LivingEntity e) {
        return EnkiduRace.isEnkidu(e) || e instanceof EnkiduServantEntity;
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Setting a null target, which clears it, is always allowed.
        if (event.getNewAboutToBeSetTarget() != null
                && enkidu(event.getNewAboutToBeSetTarget())
                && beast(event.getEntity())) {
            // Cancelling keeps the beast's previous target. calmBeasts handles beasts already
            // targeting Enkidu.
            event.setCanceled(true);
        }
    }

    /**
     * Every 10 ticks, beasts within 32 blocks that target Enkidu lose the target, both the mob target
     * and the brain's attack-target memory.
     */
    public static void calmBeasts(LivingEntity enkidu) {
        // Adding the entity id spreads the scans of different Enkidus across different ticks. The
        // client side is skipped.
        if (!(enkidu.level() instanceof ServerLevel server) || (enkidu.tickCount + enkidu.getId()) % 10 != 0) return;
        for (var mob : server.getEntitiesOfClass(Mob.class,
                enkidu.getBoundingBox().inflate(32), m -> beast(m) && m.getTarget() == enkidu)) {
            mob.setTarget(null);
            // The brain memory is cleared as well, so brain-driven mobs don't pick the target up
            // again from memory.
            BrainUtils.clearMemory(mob, MemoryModuleType.ATTACK_TARGET);
        }
    }

    // =====================================================================
    // ENUMA ELISH LANCE
    // =====================================================================

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Every source is cancelled, on whichever side the event fires.
        if (EnumaElishLanceEntity.untouchable(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // =====================================================================
    // PLAYER TICK
    // =====================================================================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel)) return;

        // Perfect Form and beast calming run every tick, but only for Enkidu.
        if (EnkiduRace.isEnkidu(player)) {
            PerfectFormSkill.tick(player);
            calmBeasts(player);
        }

        // The rest runs once a second.
        if (player.tickCount % 20 != 0) return;

        // The transfiguration is refreshed once a second.
        EnkiduTransfiguration.refresh(player);

        // The transfiguration refresh above runs for every player. Only the mastery below requires
        // Enkidu.
        if (!EnkiduRace.isEnkidu(player)) return;

        // One Presence Detection mastery point per minute while sensing.
        if (player.tickCount % 1200 == 0 && PresenceDetectionSkill.sensing(player)) {
            // 1200 is a multiple of 20, so this tick always passes the earlier check. If the
            // player is not sensing on that exact tick, the point is lost for that minute.
            SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.PRESENCE_DETECTION.get())
                    .ifPresent(i -> {
                        i.addMasteryPoint(player);
                        i.markDirty();
                    });
        }
    }
}
