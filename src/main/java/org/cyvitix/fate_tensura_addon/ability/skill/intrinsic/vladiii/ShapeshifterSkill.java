/*
 * Toggles a shapeshift on a server player: each key press flips a flag in the skill instance's tag
 * and, through setActive, grants or removes hidden infinite invisibility and survival flight. A
 * press guard in the same tag, set on press and cleared on release, makes holding the key count as
 * one toggle. Forgetting the skill forces it off; the skill is free to acquire and learn and never
 * ticks.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class ShapeshifterSkill extends Skill {
    /**
     * Tag key for the on/off state; setActive is its only writer here, and onPressed reads it to
     * decide the next state.
     */
    public static final String ACTIVE_KEY = "fate_shapeshifter_active";
    /**
     * Tag key for the press guard: true from the first onPressed until onRelease, so repeated
     * onPressed calls for a held key return early.
     */
    private static final String PRESS_GUARD_KEY = "fate_shapeshifter_press_guard";
    /** MP drained every flight tick. */
    public static final double MP_COST_PER_TICK = 20.0D;

    public ShapeshifterSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/shapeshifter.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.shapeshifter");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.shapeshifter.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int i) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int i) {
        // Magicule cost is drained per flight tick instead.
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side and non-player holders do nothing, so the tag only changes for a server
        // player.
        if (!(entity instanceof ServerPlayer sp)) return;
        // Toggle once per physical press, not once per held/repeat tick.
        CompoundTag tag = instance.getOrCreateTag();
        if (tag.getBoolean(PRESS_GUARD_KEY)) return;
        tag.putBoolean(PRESS_GUARD_KEY, true);
        // Trace: flag false gives nowActive true, turning invisibility and flight on; the next
        // press, after a release, flips it back to false.
        boolean nowActive = !tag.getBoolean(ACTIVE_KEY);
        setActive(instance, sp, nowActive);
        // Mastery is earned only when switching on, not when switching off.
        if (nowActive) instance.addMasteryPoint(sp);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        instance.getOrCreateTag().putBoolean(PRESS_GUARD_KEY, false);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof ServerPlayer sp) {
            setActive(instance, sp, false);
        }
    }

    /**
     * Sets the shapeshift state: Invisibility + flight. Creative/spectator players
     * keep their own flight abilities untouched.
     */
    public static void setActive(ManasSkillInstance instance, ServerPlayer player, boolean active) {
        // The flag is stored first and in every game mode, so it tracks the toggle even when
        // flight is left alone.
        instance.getOrCreateTag().putBoolean(ACTIVE_KEY, active);
        if (active) {
            // Duration Integer.MAX_VALUE makes it effectively permanent; it is ambient, with no
            // particles and no icon.
            player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, Integer.MAX_VALUE, 0, true, false, false));
        } else {
            // Removes the invisibility effect whatever its source.
            player.removeEffect(MobEffects.INVISIBILITY);
        }
        if (!player.isSpectator() && !player.isCreative()) {
            player.getAbilities().mayfly = active;
            player.getAbilities().flying = active;
            // Sends the changed abilities to the client so flight takes effect there; skipping
            // creative and spectator keeps their built-in flight from being switched off.
            player.onUpdateAbilities();
        }
    }
}
