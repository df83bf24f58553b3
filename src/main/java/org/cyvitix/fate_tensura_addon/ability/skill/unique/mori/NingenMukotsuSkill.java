/*
 * Skill that cannot be toggled and whose only effect comes when it is learned: a player receives
 * one Ningen Mukotsu item, unless a stack of it already sits in their main inventory or offhand.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.mori;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.mori.MoriItems;

/**
 * Unique skill that gives a player the Ningen Mukotsu item when learned, unless one is already in
 * their inventory or offhand.
 */
public class NingenMukotsuSkill extends EmiyaSkill {
    public NingenMukotsuSkill() {
        super("ningen_mukotsu", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Non-player entities can still learn the skill but get no item.
        if (!(entity instanceof Player player)) return;
        var inventory = player.getInventory();
        // Only the main inventory and offhand lists are checked, so a copy worn in an armour slot
        // does not count as owned.
        boolean alreadyOwned = inventory.items.stream().anyMatch(s -> s.is(MoriItems.NINGEN_MUKOTSU.get())) ||
                inventory.offhand.stream().anyMatch(s -> s.is(MoriItems.NINGEN_MUKOTSU.get()));
        if (!alreadyOwned) player.addItem(new ItemStack(MoriItems.NINGEN_MUKOTSU.get()));
    }
}
