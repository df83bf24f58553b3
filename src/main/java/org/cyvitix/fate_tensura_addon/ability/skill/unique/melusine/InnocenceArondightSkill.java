/*
 * Gives a player one Innocence Arondight item when the skill is learned, unless one is already in
 * their main inventory or offhand. The skill cannot be toggled.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.melusine;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.melusine.MelusineItems;

public class InnocenceArondightSkill extends EmiyaSkill {
    public InnocenceArondightSkill() {
        super("innocence_arondight", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Non-player entities learn the skill without getting an item.
        if (!(entity instanceof Player player)) return;
        Item arondightItem = MelusineItems.INNOCENCE_ARONDIGHT.get();

        Inventory inventory = player.getInventory();
        // Only the main inventory and offhand lists are searched, so an item held in an armor slot
        // does not stop another from being granted.
        boolean hasItem = inventory.items.stream().anyMatch(s -> s.is(arondightItem)) ||
                inventory.offhand.stream().anyMatch(s -> s.is(arondightItem));
        if (hasItem) return;
        player.addItem(new ItemStack(arondightItem));
    }
}
