/*
 * Armour and clothing stamping is driven by the static onMade, which takes the player and the
 * stack just made. It returns early unless the player holds this skill and the item is an
 * ArmorItem or a ClothingItem. It writes a random luck bonus into the stack's custom data and
 * never lowers an existing one. A mastered holder also gets slot-bound attribute modifiers on
 * armour, guarded by a marker tag so they are added once per stack. Each call that passes the
 * early checks awards one mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.item.magus.ClothingItem;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Item Construction — armour and clothing made by the holder get a luck bonus.
 * Once mastered, made armour also gains stat modifiers for its slot.
 */
public class HabetrotItemConstructionSkill extends EmiyaSkill {
    /**
     * The inclusive bounds of the luck roll: 4 to 8.
     */
    public static final int LUCK_MIN = 4;
    public static final int LUCK_MAX = 8;

    /**
     * A marker in the stack's custom data that shows the mastery modifiers have already been
     * added.
     */
    private static final String STATS_TAG = "fate_habetrot_stats";

    public HabetrotItemConstructionSkill() {
        super("habetrot_item_construction", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity livingEntity) {
        return false;
    }

    /**
     * Stamps a freshly made armour or clothing item with a luck bonus between
     * {@link #LUCK_MIN} and {@link #LUCK_MAX}, keeping any higher bonus it already has.
     */
    public static void onMade(Player player, ItemStack made) {
        Optional<ManasSkillInstance> held = SkillAPI.getSkillsFrom(player)
                .getSkill((ManasSkill) PersonalFateSkill.HABETROT_ITEM_CONSTRUCTION.get());
        if (held.isEmpty()) return;
        if (!(made.getItem() instanceof ArmorItem) && !(made.getItem() instanceof ClothingItem)) return;

        ManasSkillInstance instance = held.get();
        // The custom data is copied, so all edits go to this tag and reach the stack only when it
        // is set back at the end.
        CompoundTag data = made.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        // nextInt(5) gives 0–4, so the roll lands from 4 to 8 inclusive.
        int luck = LUCK_MIN + player.getRandom().nextInt(LUCK_MAX - LUCK_MIN + 1);
        // getInt returns 0 when the key is missing, so a fresh item takes the roll; an item that
        // already has 7 keeps 7 against a roll of 5.
        data.putInt("fate_luck_bonus", Math.max(data.getInt("fate_luck_bonus"), luck));

        // mastered: armour gains stat modifiers, only once per item
        if (instance.isMastered(player) && !data.getBoolean(STATS_TAG)
                && made.getItem() instanceof ArmorItem armour) {
            // The group limits the modifiers to the slot the armour is worn in, so they apply only
            // while it is equipped there.
            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(armour.getEquipmentSlot());
            // The slot name makes the modifier ids differ from piece to piece, so a full set
            // stacks instead of each piece replacing the same id.
            String slot = armour.getEquipmentSlot().getName();
            // The modifiers are added onto the stack's current ones: +1 attack damage, +3% of base
            // movement speed, +4 max health and +1000 max magicules.
            ItemAttributeModifiers mods = made.getAttributeModifiers()
                    .withModifierAdded(Attributes.ATTACK_DAMAGE,
                            mod("habetrot_str_" + slot, 1.0, AttributeModifier.Operation.ADD_VALUE), group)
                    .withModifierAdded(Attributes.MOVEMENT_SPEED,
                            mod("habetrot_agi_" + slot, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), group)
                    .withModifierAdded(Attributes.MAX_HEALTH,
                            mod("habetrot_end_" + slot, 4.0, AttributeModifier.Operation.ADD_VALUE), group)
                    .withModifierAdded(TensuraAttributes.MAX_MAGICULE,
                            mod("habetrot_mana_" + slot, 1000.0, AttributeModifier.Operation.ADD_VALUE), group);
            made.set(DataComponents.ATTRIBUTE_MODIFIERS, mods);
            data.putBoolean(STATS_TAG, true);
        }

        // Writing the copied tag back is what makes the luck bonus and the marker stick to the
        // stack.
        made.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        // Awarded on every qualifying call, including when an item is stamped again.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    /**
     * The ids use the fate_tensura_addon namespace, built from the given path.
     */
    private static AttributeModifier mod(String id, double amount, AttributeModifier.Operation op) {
        return new AttributeModifier(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", id), amount, op);
    }
}
