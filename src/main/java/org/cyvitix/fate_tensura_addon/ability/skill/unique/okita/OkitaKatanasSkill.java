/*
 * When a player learns this untoggleable skill, it hands them the two katanas, skipping any katana
 * already in the main inventory or offhand; other entities get nothing.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.okita;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.okita.OkitaItems;

public class OkitaKatanasSkill extends EmiyaSkill {
    public OkitaKatanasSkill() {
        super("okita_katanas", Skill.SkillType.UNIQUE);
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    // Players learning the skill receive both katanas.

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof Player player)) return;
        give(player, OkitaItems.KASHUU_KIYOMITSU.get());
        give(player, OkitaItems.KIKU_ICHIMONJI.get());
    }

    /**
     * Ownership is tested by item type only, so a katana that is only in an armor slot is not
     * counted and a new one is given.
     */
    private static void give(Player player, Item item) {
        Inventory inventory = player.getInventory();

        // Skip items already in the main inventory or the offhand.
        boolean owned = inventory.items.stream().anyMatch(s -> s.is(item))
                || inventory.offhand.stream().anyMatch(s -> s.is(item));
        if (!owned) player.addItem(new ItemStack(item));
    }
}
