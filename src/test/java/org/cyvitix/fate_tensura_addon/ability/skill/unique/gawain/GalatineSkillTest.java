/*
 * Checks that learning the Galatine skill puts exactly one sword into the player's inventory. It
 * also checks that forgetting and relearning the skill while the sword is still carried does not
 * add a second sword.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.gawain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.cyvitix.fate_tensura_addon.registry.gawain.GawainItems;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class GalatineSkillTest {

    /**
     * Sums stack counts, not stacks, across the main inventory and the offhand; armour slots are
     * not searched.
     */
    private static int carried(ServerPlayer player, Item item) {
        int n = 0;
        for (ItemStack s : player.getInventory().items) if (s.is(item)) n += s.getCount();
        for (ItemStack s : player.getInventory().offhand) if (s.is(item)) n += s.getCount();
        return n;
    }

    @Test
    void learningHandsTheSwordOnlyToOneWhoDoesNotCarryIt() {
        ServerPlayer player = Started.player("galatine_learner", 2000, 100, 0);
        GalatineSkill skill = NoblePhantasmFateSkill.EXCALIBUR_GALATINE.get();
        SkillStorage skills = SkillAPI.getSkillsFrom(player);

        // learnSkill must report success before the skill can be present and the sword handed
        // over.
        assertTrue(skills.learnSkill(skill));
        assertTrue(skills.getSkill(skill).isPresent());
        assertEquals(1, carried(player, GawainItems.GALATINE.get()));

        // Learned anew while the sword is still carried: no second sword.
        skills.forgetSkill(skill);
        assertTrue(skills.learnSkill(skill));
        // Still 1, where a count of 2 would mean the relearn handed over another sword.
        assertEquals(1, carried(player, GawainItems.GALATINE.get()));
    }
}
