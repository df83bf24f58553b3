/*
 * Combines two separate behaviours on one skill key. Holding the key applies a transient view-zoom
 * modifier whose range is kept in the skill tag. Scrolling while it is held clamps that range
 * between MIN_ZOOM and MAX_ZOOM and reapplies it, and releasing or interrupting the hold removes
 * it. Toggling the skill on runs thought acceleration and adds chant-speed and, once mastered,
 * dodge-invulnerability modifiers taken from the Tensura config; toggling off or forgetting the
 * skill removes them. Mastery points come from every 100 ticks of holding and from arrow hits on
 * the server.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.extra.ThoughtAccelerationSkill;
import io.github.manasmods.tensura.config.ability.skill.ExtraSkillConfig;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.projectile.AbstractArrow;

/**
 * Clairvoyance. Held: zoom, scrolled to adjust the range. Toggled on: thought
 * acceleration, with dodge invulnerability once mastered. Holding it and hitting
 * with arrows trains mastery.
 */
public class EmiyaClairvoyanceSkill extends EmiyaSkill {

    /**
     * Allowing the toggle is what routes the key to onToggleOn and onToggleOff, alongside the held
     * zoom.
     */
    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * One id is shared by the chant and dodge modifiers and by ThoughtAccelerationSkill.onToggle,
     * so removing by this id undoes all of them.
     */
    private static final ResourceLocation ACCELERATION =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "emiya_clairvoyance_acceleration");

    /** Toggled on, the mind is accelerated. */
    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        accelerate(instance, entity, true);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        accelerate(instance, entity, false);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        accelerate(instance, entity, false);
    }

    /**
     * Uses addOrReplace with a fixed id, so toggling on again replaces the modifiers instead of
     * stacking them. Either attribute may be missing on an entity, so each one is null-checked on
     * its own.
     */
    private static void accelerate(ManasSkillInstance instance, LivingEntity entity, boolean on) {
        ThoughtAccelerationSkill.onToggle(instance, entity, ACCELERATION, on);
        // The config is read on every call, so changed values apply at the next toggle.
        ExtraSkillConfig.ThoughtAcceleration config = ConfigRegistry.getConfig(ExtraSkillConfig.class).ThoughtAcceleration;
        AttributeInstance chant = entity.getAttribute(TensuraAttributes.CHANT_SPEED);
        AttributeInstance dodge = entity.getAttribute(TensuraAttributes.DODGE_INVULNERABILITY);
        // The off path returns early and only removes modifiers; a modifier that is absent is
        // simply not found.
        if (!on) {
            if (chant != null) chant.removeModifier(ACCELERATION);
            if (dodge != null) dodge.removeModifier(ACCELERATION);
            return;
        }
        if (chant != null)
            chant.addOrReplacePermanentModifier(new AttributeModifier(
                ACCELERATION, config.chantSpeed, AttributeModifier.Operation.ADD_VALUE));
        // Mastery is checked only at toggle-on, so the dodge bonus appears after a later toggle
        // once the skill is mastered.
        if (dodge != null && instance.isMastered(entity))
            dodge.addOrReplacePermanentModifier(new AttributeModifier(
                ACCELERATION, config.dodgeInvulnerability, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * These bounds clamp both the stored range and every scroll result.
     */
    public static final double MIN_ZOOM = 2.0;
    public static final double MAX_ZOOM = 50.0;

    /**
     * This id is separate from ACCELERATION, so releasing the zoom leaves the acceleration
     * modifiers in place.
     */
    private static final ResourceLocation ZOOM =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "emiya_clairvoyance");

    public EmiyaClairvoyanceSkill() {
        super("emiya_clairvoyance", SkillType.INTRINSIC);
    }

    /** Speed multiplier, higher once mastered. */
    public static double speed(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? 1.75 : 1.5;
    }

    /** Homing strength, higher once mastered. */
    public static double homing(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? 0.12 : 0.06;
    }

    /** Current zoom range, kept in the skill tag; defaults to the minimum. */
    private static double range(ManasSkillInstance instance) {
        CompoundTag tag = instance.getOrCreateTag();
        // If the tag has no range yet, MIN_ZOOM is used, so the first press zooms to 2.0.
        return tag.contains("range") ? tag.getDouble("range") : MIN_ZOOM;
    }

    private static void zoom(LivingEntity entity, double range) {
        AttributeInstance view = entity.getAttribute(TensuraAttributes.VIEW_ZOOM);
        // addOrUpdate keeps a single ZOOM modifier, so each scroll replaces the value instead of
        // adding to it.
        if (view != null) view.addOrUpdateTransientModifier(new AttributeModifier(
                ZOOM, range, AttributeModifier.Operation.ADD_VALUE));
    }

    /** Holding it zooms in; every 100 ticks held earns mastery. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        zoom(entity, range(instance));
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The check heldTicks > 0 skips the first tick; ticks 100, 200 and so on each give one
        // point, while tick 150 gives nothing.
        if (heldTicks > 0 && heldTicks % 100 == 0) instance.addMasteryPoint(entity);
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        AttributeInstance view = entity.getAttribute(TensuraAttributes.VIEW_ZOOM);
        if (view != null) view.removeModifier(ZOOM);
    }

    /** An interrupted hold removes the zoom like letting go. */
    @Override
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        return true;
    }

    // Mouse wheel while held reaches further, or back down to the minimum.
    @Override
    public boolean canScroll(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return true;
    }

    @Override
    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
        // Clamped before storing: a range of 49 scrolled by 3 gives 50, and a range of 2 scrolled
        // by -1 stays at 2.
        double range = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, range(instance) + delta));
        // When clamping leaves the range unchanged, the method returns before writing the tag or
        // marking the instance dirty.
        if (range == range(instance)) return;
        instance.getOrCreateTag().putDouble("range", range);
        // Marks the instance as changed after the tag write, so the new range is not left only in
        // memory.
        instance.markDirty();
        zoom(entity, range);              // the held zoom follows the wheel
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Arrow hits train the eye.
        if (source.getDirectEntity() instanceof AbstractArrow && !owner.level().isClientSide())
            instance.addMasteryPoint(owner);
        return true;
    }
}
