/*
 * Enforces Habetrot's skills through event handlers that read one-shot persistent-data flags set
 * elsewhere: a mount ban, Guardian of the Bride's block and guts charges, the per-second healing
 * and appointed death, the Black Barrel's forced damage and death, the Unspooled heal ban and the
 * Lucky Spinning effect ward. Priorities set the order: the guardian handlers run at HIGH, before
 * default handlers, while the Black Barrel handlers run at LOWEST with receiveCanceled. They
 * therefore see the outcome of every other handler and override it, undoing cancellations and
 * restoring forced amounts.
 */
package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/** Event handlers for Habetrot's skills and effects. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class HabetrotEvents {

    /**
     * Holds only static handlers and helpers, so it is never instantiated.
     */
    private HabetrotEvents() {}

    /**
     * Habetrot Riding forbids mounting beasts other than the spinning wheel.
     */
    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        // Only a player starting to mount, on the server side, is checked.
        if (!event.isMounting()
                || !(event.getEntityMounting() instanceof Player player)
                || event.getLevel().isClientSide()) {
            return;
        }
        // Mounting is refused only when all four conditions hold: the mount is living, it is not
        // the spinning wheel, it has the beast trait, and the rider has Habetrot Riding.
        if (event.getEntityBeingMounted() instanceof net.minecraft.world.entity.LivingEntity mount
                && !(mount instanceof org.cyvitix.fate_tensura_addon.entity.habetrot
                        .SpinningWheelEntity)
                && FateTraits.has(mount, FateTrait.BEAST)
                && org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot
                        .HabetrotRidingSkill.has(player)) {
            event.setCanceled(true);
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.habetrot_riding.no_beast"), true);
        }
    }

    // ================================================================
    // Guardian of the Bride
    // ================================================================

    /**
     * A stored block charge cancels one incoming hit and raises the veil.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity e = event.getEntity();
        // Needs the effect and a stored block flag together; a missing flag reads as false.
        if (e.level().isClientSide() || !e.hasEffect(AllEffects.GUARDIAN_OF_THE_BRIDE)
                || !e.getPersistentData().getBoolean("fate_bride_block")) {
            return;
        }
        // The flag is removed before the cancel, so each charge absorbs exactly one hit.
        e.getPersistentData().remove("fate_bride_block");
        event.setCanceled(true);
        // The pattern match supplies the typed server level that veil needs; the client case has
        // already returned.
        if (e.level() instanceof net.minecraft.server.level.ServerLevel level) {
            org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot
                    .GuardianOfTheBrideSkill.veil(level, e, 30);
        }
    }

    /**
     * A stored guts charge refuses death once, restoring a quarter of
     * max health, unless the entity is already dying to Manjusaka.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        // Entities marked as dying to Manjusaka get no guts save, even with a charge stored.
        LivingEntity e = event.getEntity();
        if (e.level().isClientSide() || e.getPersistentData().getBoolean("fate_manjusaka_dying")
                || !e.hasEffect(AllEffects.GUARDIAN_OF_THE_BRIDE)
                || !e.getPersistentData().getBoolean("fate_bride_guts")) {
            return;
        }
        e.getPersistentData().remove("fate_bride_guts");
        event.setCanceled(true);
        // Example: 20 max health gives 5, while 2 max health gives 0.5, raised to the floor of 1.
        // onBarrelDeath later sets health back to 0 for a marked entity.
        e.setHealth(Math.max(1f, e.getMaxHealth() * 0.25f));
        if (e.level() instanceof net.minecraft.server.level.ServerLevel level) {
            org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot
                    .GuardianOfTheBrideSkill.veil(level, e, 60);
        }
    }

    /** The ward's rhythms: five percent a second, and the appointed death. */
    @SubscribeEvent
    public static void onTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity e)
                || !(e.level() instanceof net.minecraft.server.level.ServerLevel level)) {
            return;
        }
        // Once a second, and never for an entity that is already dying.
        if (e.tickCount % 20 != 0 || e.isDeadOrDying()) {
            return;
        }
        if (e.hasEffect(AllEffects.GUARDIAN_OF_THE_BRIDE)) {
            // Heals 5% of max health per second, for example 2 health at 40 max; under Unspooled,
            // onHeal cancels this heal.
            e.heal(e.getMaxHealth() * 5f / 100f);
            org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot
                    .GuardianOfTheBrideSkill.veil(level, e, 4);
        }
        // The death tick is stored in persistent data; a missing key reads as 0, meaning no death
        // is scheduled.
        long at = e.getPersistentData().getLong("fate_bride_death_at");
        if (at > 0 && e.isAlive() && level.getGameTime() >= at) {
            org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot
                    .GuardianOfTheBrideSkill.die(level, e);
        }
    }

    // ================================================================
    // The Black Barrel
    // ================================================================

    private static boolean barrel(LivingEntity e,
                                  net.minecraft.world.damagesource.DamageSource source) {
        // Both must hold: the entity is forced by the barrel, and the damage is of the barrel's
        // own type.
        return org.cyvitix.fate_tensura_addon.ability.skill.unique.habetrot.BlackBarrel
                .forced(e) && source.is(org.cyvitix.fate_tensura_addon
                        .ability.skill.unique.habetrot.BlackBarrel.DAMAGE);
    }

    /**
     * Black Barrel damage is restored even if canceled, and its amount is
     * forced to the barrel's value.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onBarrelIncoming(
            net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (!barrel(event.getEntity(), event.getSource())) {
            return;
        }
        // Undoes any earlier cancellation, including the guardian block above and the gate
        // treasure dodges, because this handler runs last and receives canceled events.
        event.setCanceled(false);
        event.setAmount(org.cyvitix.fate_tensura_addon.ability.skill.unique.habetrot
                .BlackBarrel.forcedAmount(event.getEntity()));
    }

    /** Reductions are overridden with the forced amount. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBarrelDamage(
            net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        // Runs last on the damage stage, so armour and other reductions are replaced by the forced
        // amount.
        if (barrel(event.getEntity(), event.getSource())) {
            event.setNewDamage(org.cyvitix.fate_tensura_addon.ability
                    .skill.unique.habetrot.BlackBarrel.forcedAmount(event.getEntity()));
        }
    }

    /** Whether the Black Barrel has marked this entity to die. */
    private static boolean cut(LivingEntity e) {
        // The mark is either the barrel's forced state or a persistent kill flag; either one alone
        // is enough.
        return org.cyvitix.fate_tensura_addon.ability.skill.unique.habetrot
                .BlackBarrel.forced(e) || e.getPersistentData().getBoolean("fate_black_barrel_kill");
    }

    /** Death cannot be canceled for a marked entity. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onBarrelDeath(
            net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (!e.level().isClientSide() && cut(e)) {
            // Reverses any cancellation, such as the guardian's guts save, and sets health to 0
            // again in case an earlier handler restored it.
            event.setCanceled(false);
            e.setHealth(0f);
        }
    }

    /** Totems cannot save a marked entity. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onTotem(net.neoforged.neoforge.event.entity.living
            .LivingUseTotemEvent event) {
        // Runs at HIGHEST so that the totem is refused before other handlers act.
        if (cut(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // ================================================================
    // Unspooled
    // ================================================================

    @SubscribeEvent
    public static void onHeal(
            net.neoforged.neoforge.event.entity.living.LivingHealEvent event) {
        // Every heal is canceled while Unspooled lasts, including the guardian's per-second 5%.
        if (event.getEntity().hasEffect(
                org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.UNSPOOLED)) {
            event.setCanceled(true);
        }
    }

    /**
     * Lucky Spinning: a stored ward blocks one harmful effect.
     */
    @SubscribeEvent
    public static void onEffect(
            net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable event) {
        LivingEntity e = event.getEntity();
        // Only harmful effects on the server side can use up a ward.
        if (e.level().isClientSide() || event.getEffectInstance().getEffect()
                .value().getCategory() != net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
            return;
        }
        // The result of consumeWard decides: when it returns false, the effect applies normally.
        if (!org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot
                .LuckySpinningSkill.consumeWard(e)) {
            return;
        }
        event.setResult(net.neoforged.neoforge.event.entity.living.MobEffectEvent
                .Applicable.Result.DO_NOT_APPLY);
        // thread runs only after the effect has been refused.
        if (e.level() instanceof net.minecraft.server.level.ServerLevel level) {
            org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot
                    .LuckySpinningSkill.thread(level, e);
        }
    }
}
