// Stand-in for ManasCore's ManasSkill: a registered skill and the hooks its instances call.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import org.jetbrains.annotations.Nullable;

public abstract class ManasSkill {
    /** An attribute modifier the skill puts on its holder while its key is held. */
    public record AttributeTemplate(Holder<Attribute> attribute, ResourceLocation id, double amount,
                                    AttributeModifier.Operation operation) {
    }

    private final List<AttributeTemplate> heldModifiers = new ArrayList<>();

    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getId(this);
    }

    /** "namespace.skill.path" of the registry id. */
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.translatable(id == null ? "skill.unregistered" : id.getNamespace() + ".skill." + id.getPath());
    }

    public MutableComponent getSkillDescription() {
        ResourceLocation id = getRegistryName();
        return Component.translatable(id == null ? "skill.unregistered.description"
                : id.getNamespace() + ".skill." + id.getPath() + ".description");
    }

    /** "namespace:textures/skill/path.png" of the registry id. */
    @Nullable
    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }

    public int getMaxMastery() { return 100; }

    /** One point of mastery; a skill may scale it. */
    public void addMasteryPoint(ManasSkillInstance instance, LivingEntity entity) {
        instance.addMasteryPoint(entity, 1.0);
    }

    public int getModes(ManasSkillInstance instance) { return 1; }

    /** The mode after (or, reversed, before) the given one, wrapping around. */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        int modes = Math.max(1, getModes(instance));
        return Math.floorMod(mode + (reverse ? -1 : 1), modes);
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return false; }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return false; }

    public boolean canScroll(ManasSkillInstance instance, LivingEntity entity, int mode) { return false; }

    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) { return true; }

    public boolean canIgnoreCoolDown(ManasSkillInstance instance, LivingEntity entity, int mode) { return false; }

    // --- hooks -------------------------------------------------------------------------------

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    /** Called every tick the key stays down; true keeps the hold going. */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
    }

    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
    }

    /** Whether a hold cut short (e.g. by a cooldown) still calls onRelease. */
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return true;
    }

    /** The holder is about to deal damage; false cancels it. */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source,
                                  Changeable<Float> amount) {
        return true;
    }

    /** The holder is about to be hurt; false cancels it. */
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource source, float amount) {
        return true;
    }

    /** An effect is about to be put on the holder; false keeps it off. */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, @Nullable Entity source,
                                 Changeable<MobEffectInstance> effect) {
        return true;
    }

    /** A mob is about to target the holder; false stops it. */
    public boolean onBeingTargeted(ManasSkillInstance instance, Changeable<LivingEntity> target, LivingEntity mob) {
        return true;
    }

    // --- held attribute modifiers ------------------------------------------------------------

    public void addHeldAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount,
                                         AttributeModifier.Operation operation) {
        heldModifiers.add(new AttributeTemplate(attribute, id, amount, operation));
    }

    /** Factor applied to a held modifier's amount; 0 leaves the modifier off. */
    public double getAttributeModifierAmplifier(ManasSkillInstance instance, LivingEntity entity, Holder<Attribute> attribute,
                                                AttributeTemplate template, int mode) {
        return 1;
    }

    public void addHeldAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
        for (AttributeTemplate template : heldModifiers) {
            AttributeInstance attribute = entity.getAttribute(template.attribute());
            double factor = getAttributeModifierAmplifier(instance, entity, template.attribute(), template, mode);
            if (attribute == null || factor == 0) continue;
            attribute.addOrUpdateTransientModifier(new AttributeModifier(template.id(), template.amount() * factor, template.operation()));
        }
    }

    public void removeAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
        for (AttributeTemplate template : heldModifiers) {
            AttributeInstance attribute = entity.getAttribute(template.attribute());
            if (attribute != null) attribute.removeModifier(template.id());
        }
    }
}
