/*
 * Gives a player one Azrael Sword when the skill is learned, after checking the main inventory and
 * off hand so that a second copy is not added.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.azrael.AzraelItems;

/**
 * Hands the Azrael Sword to a player on learning, unless one is already in the main inventory
 * or the off hand.
 */
public class AzraelSwordSkill extends EmiyaSkill {
    public AzraelSwordSkill() {
        super("azrael_sword", Skill.SkillType.UNIQUE);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Entities that are not players get nothing, since only a player has an inventory to
        // search.
        if (!(entity instanceof Player player)) return;
        Item item = AzraelItems.AZRAEL_SWORD.get();
        Inventory inventory = player.getInventory();
        // Only the main item list and the off hand are searched; a sword kept in an armor slot
        // does not count as owned.
        boolean owned = inventory.items.stream().anyMatch(s -> s.is(item))
                || inventory.offhand.stream().anyMatch(s -> s.is(item));
        if (!owned) player.addItem(new ItemStack(item));
    }
}
