/*
 * A passive intrinsic skill that costs nothing to acquire or learn and never ticks, plus static
 * helpers for item stacks. isBoostable accepts a single non-stacking armor piece or an item whose
 * attribute modifiers include attack damage. mark writes a boolean flag under MARK into the
 * stack's custom data, and isMarked reports whether that key is present, so other code can tag a
 * constructed item and recognise it later.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Imperial Item Construction (passive): constructed items carry a custom-data mark that
 * other code can check with {@link #isMarked}.
 */
public class ImperialItemConstructionSkill extends Skill {
    /** Custom-data marker key for constructed items. */
    public static final String MARK = "fate_imperial_construction";
    public static final double WEAPON_DAMAGE = 10;
    public static final double ARMOR = 2;
    public static final double TOUGHNESS = 2;

    public ImperialItemConstructionSkill() {
        super(SkillType.INTRINSIC);
    }

    /** Whether the stack is a single weapon or armor piece. */
    public static boolean isBoostable(ItemStack stack) {
        // Empty stacks and anything that stacks above one are rejected before the item type is
        // checked, so a stackable item fails here even if it carries modifiers.
        if (stack.isEmpty() || stack.getMaxStackSize() > 1) return false;
        if (stack.getItem() instanceof ArmorItem) return true;
        // A non-armor item qualifies only when its attribute-modifier component has an entry for
        // attack damage.
        return stack.getAttributeModifiers().modifiers().stream()
                .anyMatch(e -> e.attribute().equals(Attributes.ATTACK_DAMAGE));
    }

    public static void mark(ItemStack stack) {
        // CustomData.update copies the existing tag, applies the lambda and stores the result, so
        // other custom-data keys on the stack are kept; marking twice just rewrites the same true
        // value.
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putBoolean(MARK, true));
    }

    public static boolean isMarked(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // This tests only that the key exists, not its value; a stack with no custom data gives
        // null and counts as unmarked.
        return data != null && data.contains(MARK);
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Returning false means the skill gets no per-tick handling.
        return false;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/item_construction.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.imperial_item_construction");
    }

    @Override
    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.imperial_item_construction.description");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        // Zero cost means gaining the skill needs no magicules.
        return 0;
    }

    @Override
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
