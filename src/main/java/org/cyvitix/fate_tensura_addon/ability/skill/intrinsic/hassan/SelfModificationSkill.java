/*
 * A passive intrinsic skill whose key press opens the grafts screen for server-side players. A
 * boolean in the skill instance's tag acts as a latch, so one press opens the screen once.
 * Releasing the key clears the latch, and forgetting the skill removes the stored graft data from
 * that same tag. Acquiring, learning and using the skill all cost nothing, and it does not tick.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Hassan's passive — the hub that opens the graft UI and holds what's grafted. */
public class SelfModificationSkill extends Skill {
    /**
     * Tag key for the press latch, which onPressed sets and onRelease clears.
     */
    private static final String PRESS_GUARD = "fate_self_modification_guard";
    /** Base chance to harvest a graft part. */
    public static final double HARVEST_CHANCE = 20.0;
    /** Harvest chance once mastered. */
    public static final double HARVEST_CHANCE_MASTERED = 35.0;

    public SelfModificationSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Non-player entities return before touching the latch, so only a ServerPlayer ever sets
        // it.
        if (!(entity instanceof ServerPlayer player)) return;
        // Open only once per key press, until released.
        if (instance.getOrCreateTag().getBoolean(PRESS_GUARD)) return;
        // The latch is set before the screen opens, so further onPressed calls while the key stays
        // down hit the early return above.
        instance.getOrCreateTag().putBoolean(PRESS_GUARD, true);
        HassanGrafts.open(player); // open the grafts hub
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // The latch is cleared for any entity type, so the next press can open the screen again.
        instance.getOrCreateTag().putBoolean(PRESS_GUARD, false);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        instance.getOrCreateTag().remove(HassanGrafts.GRAFTS); // forgetting the skill drops all grafts
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/self_modification.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.self_modification");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.self_modification.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    /**
     * Returning false keeps the skill out of per-tick processing, so it acts only on press,
     * release and forget.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }
}
