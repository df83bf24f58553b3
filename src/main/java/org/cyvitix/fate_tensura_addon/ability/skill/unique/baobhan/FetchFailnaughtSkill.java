/*
 * Gives a player one Fetch Failnaught item when this unique, non-toggleable skill is learned. The
 * learning hook looks up the item from the registry and scans the player's main inventory and
 * offhand for a copy. It adds a new stack only when none is found, so learning the skill again
 * does not duplicate the item.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.baobhan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;

/**
 * <b>Fetch Failnaught</b>: grants the Fetch Failnaught item on learning, unless
 * the player already holds one. Cannot be toggled.
 *
 * @see org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems#FETCH_FAILNAUGHT
 */
public class FetchFailnaughtSkill extends EmiyaSkill {
    public FetchFailnaughtSkill() {
        super("fetch_failnaught", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Non-player entities have no inventory to fill, so they learn the skill without receiving
        // anything.
        if (!(entity instanceof Player player)) return;
        Item fetch = BaobhanItems.FETCH_FAILNAUGHT.get();
        Inventory inventory = player.getInventory();
        // Armor slots are not scanned; a copy anywhere in the main slots or the offhand counts as
        // already owned.
        if (inventory.items.stream().anyMatch(s -> s.is(fetch))
                || inventory.offhand.stream().anyMatch(s -> s.is(fetch))) {
            return;
        }
        player.addItem(new ItemStack(fetch));
    }
}
