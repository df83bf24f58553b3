/*
 * A toggleable skill that, while on and paid for, gives +10 attack damage and +2 interaction range
 * whenever Excalibur or Excalibur Morgan is in the main hand. onEntityPostTick drives this in
 * order: it checks the toggle, charges upkeep once per second on the server, checks the held item,
 * then adds or removes two transient attribute modifiers identified by fixed ids. Toggling off,
 * forgetting the skill, running out of energy and not holding either sword all end in clear. The
 * public static isHidingWeapon reports whether the effect's conditions hold for an entity.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altria;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.ToggleMasteryHelper;
import org.cyvitix.fate_tensura_addon.item.ExcaliburItem;
import org.cyvitix.fate_tensura_addon.item.ExcaliburMorganItem;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

public class InvisibleAirSkill extends Skill {

    /**
     * Fixed ids let apply detect an existing modifier and let clear remove exactly the ones this
     * skill added.
     */
    private static final ResourceLocation DAMAGE_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "invisible_air_damage");
    private static final ResourceLocation RANGE_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "invisible_air_range");

    /**
     * Flat amounts added with ADD_VALUE, so they join the base value before any multiplying
     * modifiers apply.
     */
    private static final double DAMAGE_BONUS = 10.0;
    private static final double RANGE_BONUS = 2.0;

    /**
     * Charged every 20 game ticks; a mastered instance pays 10 instead.
     */
    private static final double UPKEEP_MAGICULE_PER_SECOND = 20.0;

    public InvisibleAirSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Ticks only while toggled, and each tick hands off to ToggleMasteryHelper.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled();
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        ToggleMasteryHelper.tick(instance, entity);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        clear(entity);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        clear(entity);
    }

    /**
     * The untoggled branch clears the modifiers again, so they do not linger if this is reached
     * with the skill off.
     */
    public void onEntityPostTick(ManasSkillInstance instance, LivingEntity entity) {
        if (!instance.isToggled()) {
            clear(entity);
            return;
        }

        // Upkeep is charged once per second; mastery halves it
        if (entity.level() instanceof ServerLevel level && level.getGameTime() % 20 == 0) {
            // Uses the shared world clock, so after toggling on, the first charge can come
            // anywhere from 0 to 19 ticks later. Running out turns the skill off and drops the
            // bonuses in the same tick.
            if (EnergyHelper.isOutOfEnergy(entity, 0.0, instance.isMastered(entity) ? UPKEEP_MAGICULE_PER_SECOND / 2.0 : UPKEEP_MAGICULE_PER_SECOND)) {
                instance.setToggled(false);
                clear(entity);
                return;
            }
        }

        // Checked after upkeep, so upkeep is still charged while no Excalibur is held.
        if (!isWieldingExcalibur(entity)) {
            clear(entity);
            return;
        }

        // Runs every tick, but apply returns early once the modifier exists, so each bonus is
        // added once and never stacked.
        apply(entity, Attributes.ATTACK_DAMAGE, DAMAGE_MODIFIER_ID, DAMAGE_BONUS);
        apply(entity, Attributes.ENTITY_INTERACTION_RANGE, RANGE_MODIFIER_ID, RANGE_BONUS);
    }

    /**
     * Only the main hand counts; either sword in the off hand gives nothing.
     */
    private static boolean isWieldingExcalibur(LivingEntity entity) {
        ItemStack main = entity.getMainHandItem();
        return main.getItem() instanceof ExcaliburItem || main.getItem() instanceof ExcaliburMorganItem;
    }

    /**
     * True only when the entity has learned this skill, it is toggled, and an Excalibur is in the
     * main hand. Energy is not checked.
     */
    public static boolean isHidingWeapon(LivingEntity entity) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(entity)
                .getSkill((ManasSkill) NoblePhantasmFateSkill.INVISIBLE_AIR.get())
                .orElse(null);
        return instance != null && instance.isToggled() && isWieldingExcalibur(entity);
    }

    /**
     * Skips entities without the attribute and leaves an existing modifier with this id as it is,
     * so a changed amount would not replace one already present. Transient modifiers are not saved
     * with the entity.
     */
    private void apply(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        if (instance.hasModifier(id)) return;

        instance.addOrUpdateTransientModifier(
                new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE)
        );
    }

    /**
     * Removing by id leaves an attribute unchanged when the modifier is absent, so this can run on
     * every tick that fails a check.
     */
    private void clear(LivingEntity entity) {
        AttributeInstance damage = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) damage.removeModifier(DAMAGE_MODIFIER_ID);

        AttributeInstance range = entity.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (range != null) range.removeModifier(RANGE_MODIFIER_ID);
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    /**
     * Zero for every mode.
     */
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/invisible_air.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.invisible_air");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.invisible_air.description");
    }
}
