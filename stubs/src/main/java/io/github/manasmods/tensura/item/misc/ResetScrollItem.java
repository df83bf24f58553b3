// Stand-in for Tensura's ResetScrollItem: scrolls that take back a player's race, or everything Tensura gave.
package io.github.manasmods.tensura.item.misc;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ResetScrollItem extends Item {
    public ResetScrollItem(Properties properties) {
        super(properties);
    }

    /** Reading the scroll (the race reset scroll, the only one registered) resets the reader's race and uses the scroll up. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer reader) {
            resetRace(reader);
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** The player loses its race (and its race's modifiers), and the reincarnation menu opens so it may choose again. */
    public static void resetRace(ServerPlayer player) {
        RaceAPI.getRaceFrom(player).resetRace();
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new ReincarnationMenu(id),
                Component.translatable("tensura.reincarnation_menu")));
    }

    /** Race, skills and energy maxima all go. */
    public static void resetEverything(ServerPlayer player) {
        resetRace(player);
        var skills = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : skills.getLearnedSkills()) skills.forgetSkill(instance);
        EnergyHelper.setMaxMagicule(player, 0);
        EnergyHelper.setMaxAura(player, 0);
        TensuraStorages.getExistenceFrom(player).markDirty();
    }
}
