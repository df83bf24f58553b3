/*
 * Combines a cooldown-gated revival with a stacking attack-damage bonus and a filter against
 * movement-hindering effects. On a death outside the mode 0 cooldown, onDeath restores a quarter
 * of max health, adds mastery and marks the instance dirty. It then calls addRevivalStack, which
 * counts the revival in the skill instance's tag and rewrites one permanent attack-damage modifier
 * from that count. The count is stored under STACK_KEY and only grows, so the bonus rises with
 * every revival. onEffectAdded screens each incoming effect against four movement effects.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.heracles.GodHandSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public class IndomitableSkill extends Skill {
    private static final int MODE = 0;
    private static final int COOLDOWN_SECONDS = 1_200;
    /**
     * Flat attack damage per stored stack; the modifier's value is this times the total count, not
     * an increment.
     */
    private static final double BONUS_PER_REVIVAL = 15.0;
    /**
     * Tag key read and written only by addRevivalStack.
     */
    private static final String STACK_KEY = "fate_indomitable_stacks";
    /**
     * One fixed id, so the attribute holds at most one revival modifier at a time.
     */
    private static final ResourceLocation BONUS_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "indomitable_revival_bonus");

    private static final List<Supplier<Holder<MobEffect>>> BLOCKED_MOVEMENT_EFFECTS = List.of(
            () -> TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE),
            () -> MobEffects.MOVEMENT_SLOWDOWN,
            () -> TensuraMobEffects.getReference(TensuraMobEffects.WEBBED),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.EARTH_LOCK)
    );

    public IndomitableSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/indomitable.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.indomitable");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.indomitable.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Example: 60 max health gives 15 health on revival. A death while mode 0 is cooling down
     * returns true and adds no stack, so stacks grow at most once per cooldown window.
     */
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource damageSource) {
        if (instance.onCoolDown(MODE)) return true;
        instance.setCoolDown(COOLDOWN_SECONDS, MODE);
        entity.setHealth((float) (entity.getMaxHealth() / 4.0));
        instance.addMasteryPoint(entity);
        instance.markDirty();
        addRevivalStack(entity);
        GodHandSkill.forgetLastDamageType(entity);
        return false;
    }

    /**
     * Returns false for any of the four listed holders and true for anything else, including a
     * null effect.
     */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        if (incoming == null) return true;
        for (Supplier<Holder<MobEffect>> blocked : BLOCKED_MOVEMENT_EFFECTS) {
            if (incoming.getEffect().equals(blocked.get())) return false;
        }
        return true;
    }

    /**
     * Public and static so it can be called with only an entity; it finds that entity's own
     * INDOMITABLE instance and does nothing if the entity lacks it.
     */
    public static void addRevivalStack(LivingEntity entity) {
        SkillAPI.getSkillsFrom(entity).getSkill((ManasSkill) PersonalFateSkill.INDOMITABLE.get()).ifPresent(instance -> {
            CompoundTag tag = instance.getOrCreateTag();
            // A missing key reads as 0, so the first revival stores 1; the third stores 3 and the
            // modifier becomes 3 × 15 = 45.
            int stacks = tag.getInt(STACK_KEY) + 1;
            tag.putInt(STACK_KEY, stacks);
            AttributeInstance attribute = entity.getAttribute(Attributes.ATTACK_DAMAGE);
            // The count is already written here, so an entity without attack damage still
            // accumulates stacks.
            if (attribute == null) return;
            // Removing before adding leaves a single modifier holding the current total instead of
            // stacking 15 + 30 + 45.
            attribute.removeModifier(BONUS_MODIFIER_ID);
            attribute.addPermanentModifier(new AttributeModifier(
                    BONUS_MODIFIER_ID,
                    BONUS_PER_REVIVAL * stacks,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        });
    }
}
