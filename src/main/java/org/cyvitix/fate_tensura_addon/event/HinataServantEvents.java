/*
 * Stops Hinata, and any entity type in the spares_servants tag, from fighting servants unless a
 * servant provoked it; servants are ServantEntity instances or players with the Servant trait.
 * Three paths apply the same leaveAlone rule: the ManasCore LIVING_CHANGE_TARGET hook that init
 * registers, the NeoForge LivingChangeTargetEvent handler, and a check on every other tick. The
 * tick check clears a forbidden target from both the mob's target and its brain's ATTACK_TARGET
 * memory, since brain-driven mobs can set that memory without firing a change event.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.cyvitix.fate_tensura_addon.entity.servant.IbarakiServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class HinataServantEvents {
    /**
     * Hinata is matched by registry id in hinata(), not by class.
     */
    private static final ResourceLocation HINATA =
            ResourceLocation.fromNamespaceAndPath("tensura", "hinata_sakaguchi");
    /**
     * 400 ticks is 20 seconds at the normal 20 ticks per second; a servant that hurt the mob at
     * tick 1000 keeps it provoked through tick 1399.
     */
    private static final int PROVOKED_TICKS = 400;

    private HinataServantEvents() {
    }

    /** Entity types that leave servants alone unless provoked. */
    public static final TagKey<EntityType<?>> SPARES_SERVANTS =
            TagKey.create(Registries.ENTITY_TYPE,
                    ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "spares_servants"));

    public static boolean hinata(LivingEntity entity) {
        return HINATA.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    /** Whether this entity is Hinata or tagged to spare servants. */
    public static boolean spares(LivingEntity entity) {
        return hinata(entity) || entity.getType().is(SPARES_SERVANTS);
    }

    /** Servant entities and players with the Servant trait. */
    public static boolean servant(@Nullable LivingEntity entity) {
        // && binds tighter than ||, so the pattern variable player is used only when entity is a
        // Player; a null entity gives false.
        return entity instanceof ServantEntity
                || entity instanceof Player player && FateTraits.has(player, FateTrait.SERVANT);
    }

    /**
     * A servant provokes the mob by targeting it, by being Ibaraki or an oni,
     * or by having hurt it within {@link #PROVOKED_TICKS}.
     */
    public static boolean provoked(Mob hinata, LivingEntity servant) {
        // A servant mob that is already targeting this mob may be fought back.
        if (servant instanceof Mob mob && mob.getTarget() == hinata) return true;
        // Ibaraki and oni count as provoking at all times, whatever they have done.
        if (servant instanceof IbarakiServantEntity
                || FateTraits.has(servant, FateTrait.ONI)) {
            return true;
        }
        // The timestamp uses the mob's own tickCount, so the difference is the number of ticks
        // since this servant last hurt it.
        return hinata.getLastHurtByMob() == servant
                && hinata.tickCount - hinata.getLastHurtByMobTimestamp() < PROVOKED_TICKS;
    }

    public static boolean leaveAlone(Mob mob, @Nullable LivingEntity target) {
        // Mobs that do not spare servants are never held back, and a null target is never blocked.
        return target != null && spares(mob) && servant(target) && !provoked(mob, target);
    }

    /**
     * The same 400-tick window as provoked, seen from the attacker's side: true when entity itself
     * hurt target within that time.
     */
    public static boolean struckLately(LivingEntity entity, LivingEntity target) {
        return entity.getLastHurtMob() == target
                && entity.tickCount - entity.getLastHurtMobTimestamp() < PROVOKED_TICKS;
    }

    public static void init() {
        EntityEvents.LIVING_CHANGE_TARGET.register((entity, target) -> {
            if (entity instanceof Mob mob && !mob.level().isClientSide()
                    && leaveAlone(mob, target.get())) {
                // interruptFalse rejects the new target on the server only; the client side always
                // passes.
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }

    /** True while the mob is committed to this target in either of its targeting systems. */
    public static boolean aimsAt(Mob mob, @Nullable LivingEntity target) {
        if (target == null) return false;
        if (mob.getTarget() == target) return true;
        // Brain.getMemory throws for a memory module the brain never registered, so registration
        // is checked first.
        return mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)
                && mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null) == target;
    }

    // Cancels a switch to a servant that should be left alone.
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()) return;
        LivingEntity aim = event.getNewAboutToBeSetTarget();
        // Cancelling keeps the mob's previous target in place of the servant.
        if (leaveAlone(mob, aim)) event.setCanceled(true);
    }

    // Brain-driven mobs can set ATTACK_TARGET memory without a target-change
    // event, so both the native target and the memory are checked periodically.
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // The check runs only on even ticks, and mobs that do not spare servants leave before
        // their brain is read.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()
                || mob.tickCount % 2 != 0 || !spares(mob)) return;
        LivingEntity memory = mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)
                ? mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null) : null;
        // The native target is checked first, then the memory; a null entry fails leaveAlone and
        // is skipped.
        for (LivingEntity aim : new LivingEntity[] { mob.getTarget(), memory }) {
            if (!leaveAlone(mob, aim)) continue;
            // Both targeting systems are cleared together so neither can hand the servant back to
            // the other; the memory is erased only if one was set.
            mob.setTarget(null);
            if (memory != null) mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            // A neutral mob keeps a persistent anger target by UUID, which can make it pick the
            // servant again, so that anger is ended too; aim is non-null here because leaveAlone
            // passed.
            if (mob instanceof NeutralMob anger && aim.getUUID().equals(anger.getPersistentAngerTarget())) {
                anger.stopBeingAngry();
            }
            // Both slots were just cleared, so the second entry needs no check.
            return;
        }
    }
}
