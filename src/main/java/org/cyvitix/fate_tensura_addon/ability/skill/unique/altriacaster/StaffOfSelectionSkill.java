/*
 * A two-mode skill. Mode 1 (pilgrimage), or sneaking in either mode, starts the Avalon trial for a
 * server player, while a plain press in mode 0 does nothing. Learning the skill gives the player a
 * staff if none is carried.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.altriacaster.AvalonTrial;
import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;

public class StaffOfSelectionSkill extends EmiyaSkill {
    public StaffOfSelectionSkill() {
        super("staff_of_selection", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // The two modes are 0 (staff of selection) and 1 (pilgrimage to Avalon).
        return 2;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Flips between 0 and 1 whatever the direction; floorMod keeps odd inputs in range, so -1
        // gives 0, 0 gives 1 and 1 gives 0.
        return 1 - Math.floorMod(mode, 2);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode other than 1 maps to the staff id.
        return mode == 1 ? "pilgrimage_to_avalon" : "staff_of_selection";
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // The pilgrimage mode, or sneaking in either mode, begins the Avalon trial for a player
        if (mode == 1 || entity.isShiftKeyDown()) {
            // Non-player entities pass the check but start nothing.
            if (entity instanceof ServerPlayer player) {
                AvalonTrial.begin(player);
            }
        }
    }

    /**
     * Gives the player a Staff of Selection on learning, unless one is already in the main
     * inventory or the offhand.
     */
    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof Player player)) return;
        Item staff = AltriaCasterItems.STAFF_OF_SELECTION.get();
        Inventory inventory = player.getInventory();
        // Only the main inventory and the offhand are searched; armor slots are not.
        boolean has = inventory.items.stream().anyMatch(s -> s.is(staff))
            || inventory.offhand.stream().anyMatch(s -> s.is(staff));
        if (!has) player.addItem(new ItemStack(staff));
    }
}
