/*
 * Lets the holder switch a presence-concealment state on and off by pressing the skill key,
 * keeping that state as a boolean in the skill instance's tag. A press on the server flips the
 * flag and sets a guard flag, so a key that stays down toggles only once; releasing the key clears
 * the guard. While the flag is on, canTick lets the framework run onTick, which hands each tick to
 * ToggleMasteryHelper. Turning the state off, or forgetting the skill, removes the Presence
 * Concealment mob effect from the entity.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.ToggleMasteryHelper;

public class PresenceConcealmentSkill extends Skill {

    /**
     * Public so other code can read the state; a fresh tag lacks the key, and getBoolean then
     * reads false, so the skill starts inactive.
     */
    public static final String ACTIVE_KEY = "fate_consort_yu_presence_concealment_active";
    /**
     * Set on press and cleared on release, so it stays true for as long as the key is down.
     */
    private static final String PRESS_GUARD_KEY = "fate_consort_yu_presence_concealment_press_guard";

    public PresenceConcealmentSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/consort_yu_presence_concealment.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.consort_yu_presence_concealment");
    }

    @Override
    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.consort_yu_presence_concealment.description");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    @Override
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Ticking follows the flag, so onTick and its mastery work run only while concealment is
        // on.
        return instance.getOrCreateTag().getBoolean(ACTIVE_KEY);
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        ToggleMasteryHelper.tick(instance, entity);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only the server flips the flag; without this check the client could toggle its own copy
        // and disagree with the server.
        if (entity.level().isClientSide()) {
            return;
        }
        LivingEntity owner = entity;
        CompoundTag tag = instance.getOrCreateTag();
        // Toggle only once per key press until the key is released.
        if (tag.getBoolean(PRESS_GUARD_KEY)) {
            return;
        }
        tag.putBoolean(PRESS_GUARD_KEY, true);
        // Flips the stored state: a first press reads false and stores true, and the next press
        // stores false.
        boolean active = !tag.getBoolean(ACTIVE_KEY);
        tag.putBoolean(ACTIVE_KEY, active);
        // Only switching off touches the effect; switching on adds nothing here.
        if (!active) {
            owner.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
        }
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Runs on either side, and it must run before another press can toggle again.
        instance.getOrCreateTag().putBoolean(PRESS_GUARD_KEY, false);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Clears the flag as well as the effect, so canTick stops the ticking even though the tag
        // entry remains.
        instance.getOrCreateTag().putBoolean(ACTIVE_KEY, false);
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
    }
}
