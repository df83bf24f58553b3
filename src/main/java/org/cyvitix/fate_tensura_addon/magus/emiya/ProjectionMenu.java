/*
 * Builds the projection menu for a player on the server and applies the slot choices sent back
 * from it. open collects parallel lists of blueprint ids, stacks, progress and costs, plus four
 * slot entries. It stores which skill variant was shown in the player's persistent data and sends
 * everything in one payload. assign reads that flag back, so it relies on an earlier open for the
 * same skill.
 */
package org.cyvitix.fate_tensura_addon.magus.emiya;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.EmiyaPayloads;

public final class ProjectionMenu {
    private ProjectionMenu() {}

    public static void open(ServerPlayer player, ManasSkillInstance instance) {
        List<String> ids = new ArrayList<>();
        List<ItemStack> stacks = new ArrayList<>();
        List<Float> progress = new ArrayList<>();
        List<Integer> costs = new ArrayList<>();
        // The four lists stay index-aligned, so entry i of each describes the same blueprint.
        for (Projection.Blueprint b : Projection.list(instance, player.registryAccess())) {
            ids.add(b.id());
            stacks.add(b.stack());
            progress.add((float) b.progress());
            costs.add((int) Projection.cost(b.stack()));
        }
        List<String> slots = new ArrayList<>();
        // Always exactly four slot entries, indexes 0 through 3.
        for (int i = 0; i < 4; i++) slots.add(Projection.slot(instance, i));
        boolean lesser = Projection.isLesser(instance);
        // Remembered so assign() works on the same skill this menu shows.
        player.getPersistentData().putBoolean("fate_projection_lesser", lesser);
        PacketDistributor.sendToPlayer(player,
                new EmiyaPayloads.Open(ids, stacks, progress, costs, slots, lesser));
    }

    public static void assign(ServerPlayer player, int slot, String id) {
        // Use the skill the menu was opened for; an empty id clears the slot.
        boolean lesser = player.getPersistentData().getBoolean("fate_projection_lesser");
        // If no menu was ever opened, the missing flag reads as false and the full skill is used.
        ManasSkillInstance instance = lesser ? Projection.lesserSkill(player) : Projection.skill(player);
        if (instance == null) return;
        // A non-empty id must name a blueprint the skill already knows; unknown or unlearned ids
        // leave the slot unchanged.
        if (!id.isEmpty()) {
            Projection.Blueprint b = Projection.get(instance, id, player.registryAccess());
            if (b == null || !b.known()) return;
        }
        Projection.assign(instance, slot, id);
    }
}
