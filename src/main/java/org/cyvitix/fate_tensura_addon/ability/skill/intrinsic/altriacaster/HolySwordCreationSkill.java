package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Holy Sword Creation, an intrinsic built on {@link CaliburnSkill Caliburn}. It marks blessed swords, and while
 * held, a spell cast by the holder carries the enchantment damage of the sword in their main hand.
 */
public class HolySwordCreationSkill extends CaliburnSkill {
    /** Custom-data key marking a blessed sword. */
    public static final String MARK = "fate_holy_sword";

    public HolySwordCreationSkill() {
        super("holy_sword_creation");
    }

    /** Whether the entity holds {@link PersonalFateSkill#HOLY_SWORD_CREATION Holy Sword Creation}. */
    public static boolean has(LivingEntity entity) {
        // A null entity counts as not holding the skill.
        return entity != null && SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.HOLY_SWORD_CREATION.get()).isPresent();
    }

    /** Stamp a sword stack as blessed. */
    public static void mark(ItemStack stack) { CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(MARK, true)); }

    /** Whether a stack carries the blessed mark. */
    public static boolean marked(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Only the key's presence counts; the stored value is never read.
        return data != null && data.contains(MARK);
    }

    /** Whether an item tag is one of the sword tags. */
    public static boolean swordTag(TagKey<Item> tag) { return tag == ItemTags.SWORDS || tag == ItemTags.SWORD_ENCHANTABLE; }

    /** Holy Blade: add the bearer's wielded sword's enchantment bonus to a spell's damage. */
    public static float spell(LivingEntity attacker, LivingEntity target, DamageSource source, float amount) {
        // Anything other than a server-side Tensura damage source keeps its damage unchanged.
        if (!(attacker.level() instanceof ServerLevel level)
                || !(source instanceof TensuraDamageSource t)) return amount;
        ManasSkillInstance ability = t.tensura$getAbilityInstance();
        // Only damage from Magic or Magecraft abilities is boosted; other skill damage passes
        // through as is.
        if (ability == null || !(ability.getSkill() instanceof Magic || ability.getSkill() instanceof Magecraft)) return amount;
        if (!has(attacker)) return amount;
        ItemStack sword = attacker.getMainHandItem();
        // The main-hand item must be in the SWORDS item tag.
        if (!sword.is(ItemTags.SWORDS)) return amount;
        // apply the held sword's enchantment damage to the spell
        return EnchantmentHelper.modifyDamage(level, sword, target, source, amount);
    }
}
