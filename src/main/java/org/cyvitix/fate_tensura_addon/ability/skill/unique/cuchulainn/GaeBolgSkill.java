/*
 * One class serves two spear variants: the constructor flag picks both the skill id and which
 * registered Gae Bolg item item() returns. A player who learns the skill receives one copy of that
 * item unless their main inventory or offhand already holds one. Non-players receive nothing.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.cuchulainn.CuItems;

public class GaeBolgSkill extends EmiyaSkill {

    /**
     * Fixed at construction; when true, it selects the alter id and item.
     */
    private final boolean alter;

    public GaeBolgSkill(boolean alter) {
        super(alter ? "gae_bolg_alter" : "gae_bolg", SkillType.UNIQUE);
        this.alter = alter;
    }

    public Item item() { return alter ? CuItems.GAE_BOLG_ALTER.get() : CuItems.GAE_BOLG.get(); }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return false; }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof Player player)) return;
        Item gae = item();
        Inventory inventory = player.getInventory();
        if (inventory.items.stream().noneMatch(s -> s.is(gae)) && inventory.offhand.stream().noneMatch(s -> s.is(gae)))
            player.addItem(new ItemStack(gae));
    }
}
