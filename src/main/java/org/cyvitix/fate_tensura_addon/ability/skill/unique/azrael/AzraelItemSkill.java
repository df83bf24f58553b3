package org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/**
 * Base for skills that hand their item to a player on learning.
 *
 * <p>If the player has no such item in the main inventory or the off hand, a fresh one is added.
 */
public class AzraelItemSkill extends EmiyaSkill {
    private final Supplier<? extends Item> item;

    /**
     * The supplier is kept and resolved only when the skill is learned, not here.
     */
    public AzraelItemSkill(String id, Supplier<? extends Item> item) {
        super(id, Skill.SkillType.UNIQUE);
        this.item = item;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof Player player)) return;
        Item it = this.item.get();
        Inventory inventory = player.getInventory();
        // Only the main inventory and the off hand are searched; a copy worn in an armour slot
        // does not count as owned.
        boolean owned = inventory.items.stream().anyMatch(s -> s.is(it))
                || inventory.offhand.stream().anyMatch(s -> s.is(it));
        // At most one stack is added per learning, and none if a copy is already held.
        if (!owned) player.addItem(new ItemStack(it));
    }
}
