/*
 * Teaches the player Morgan's item-construction skill, stocks them with the Tensura materials and
 * magicules the lost-garden work needs, and asks the server to make it through the MakeWork
 * payload. Success is read back from three places: the skill the work grants, an empty inventory,
 * and the magicule left over.
 */
package org.cyvitix.fate_tensura_addon.morgan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class MorganWorksTest {

    private static Item tensura(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tensura", id));
    }

    @Test
    void itemConstructionMakesTheLostGardenFromTensuraMaterialsAndMagicules() {
        // Started.client places the client's own player here, so the payload sent below travels
        // from that client to this server player.
        ServerPlayer player = Started.client(80100.5, 64, 0.5);
        SkillAPI.getSkillsFrom(player).learnSkill(PersonalFateSkill.MORGAN_ITEM_CONSTRUCTION.get());
        EnergyHelper.setMaxMagicule(player, 3_000_000);
        TensuraStorages.getExistenceFrom(player).setMagicule(3_000_000);
        player.getInventory().add(new ItemStack(tensura("hihiirokane_ingot"), 2));
        player.getInventory().add(new ItemStack(tensura("pure_magisteel_ingot"), 4));
        player.getInventory().add(new ItemStack(tensura("magic_stone"), 8));

        // The work is chosen by the kind's ordinal. The checks follow with no server ticks, so the
        // server has handled the payload by the time this returns.
        PacketDistributor.sendToServer(new MorganPayloads.MakeWork(MorganWorks.Kind.LOST_GARDEN.ordinal()));

        assertTrue(SkillAPI.getSkillsFrom(player).getSkill(MagecraftSkills.GARDEN_OF_LOST_WILL.get()).isPresent());
        assertTrue(player.getInventory().isEmpty(), "the materials are used up");
        // 3,000,000 minus the 2,500,000 spent on the work leaves 500,000.
        assertEquals(500_000, TensuraStorages.getExistenceFrom(player).getMagicule(), 1e-6);
    }
}
