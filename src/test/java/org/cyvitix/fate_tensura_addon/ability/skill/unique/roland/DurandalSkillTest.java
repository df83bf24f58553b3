/*
 * Checks that learning the Durandal skill with every main inventory slot holding a full stack of
 * stone still hands over the sword. The sword ends up as an item entity within four blocks of the
 * player.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.roland;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class DurandalSkillTest {

    @Test
    void learningWithAFullInventoryDropsTheSwordAtTheLearnersFeet() {
        ServerPlayer player = Started.player("durandal_full_pack", 206000.5, 100, 0.5);
        // 64 is the stone stack limit, so no main slot can take another item.
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            player.getInventory().items.set(i, new ItemStack(Items.STONE, 64));
        }
        Item durandal = Fate_tensura_addon.ROLAND_DURANDAL.get();

        // learnSkill must still report success when the sword cannot be stored.
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(NoblePhantasmFateSkill.ROLAND_DURANDAL.get()));

        // No slot had room, so the sword lies beside the player instead of being lost.
        assertEquals(1, Started.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(4),
                e -> e.getItem().is(durandal)).size());

        Started.server().getPlayerList().remove(player);
        player.discard();
    }
}
