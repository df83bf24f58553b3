/*
 * Gives a Player one Failnaught bow when the skill is learned, but only if neither the main
 * inventory list nor the off-hand slot already holds one. Armour slots are not searched, other
 * living entities receive nothing, and the skill cannot be toggled.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.tristan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.tristan.TristanItems;

/**
 * Gives a player the Failnaught bow on learning the skill, unless one is already
 * in the main inventory or off hand.
 */
public class FailnaughtSkill extends EmiyaSkill {
    public FailnaughtSkill() {
        super("failnaught", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player player) {
            Item item = TristanItems.FAILNAUGHT.get();
            Inventory inv = player.getInventory();
            // Both checks must pass, so a bow in any stack of the main list or in the off hand
            // skips the gift, and learning the skill again never adds a second bow.
            if (inv.items.stream().noneMatch(s -> s.is(item))
                    && inv.offhand.stream().noneMatch(s -> s.is(item)))
                player.addItem(new ItemStack(item));
        }
    }
}
