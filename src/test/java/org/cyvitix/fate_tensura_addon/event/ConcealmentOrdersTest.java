/*
 * Checks that pressing and releasing the slotted Thought Communication key in Concealment mode
 * orders out only the companion on the master's line of sight. The companion helper spawns
 * floating Altria servants bound to the master. The test learns and slots the skill, switches its
 * mode, places one companion near the line and one on it, and presses. It then reads the outcome
 * from ConcealmentRevealHandler.orderedOut and removes everything it spawned.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.entity.servant.AltriaServantEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Thought Communication's Concealment mode: a bare press orders out the companion under the crosshair. */
class ConcealmentOrdersTest {

    /**
     * Yaw 180 turns the servant back toward a master facing +z, and no gravity holds it at his
     * height in the air; it is added to the level before being bound.
     */
    private static AltriaServantEntity companion(ServerPlayer master, double x, double z) {
        AltriaServantEntity servant = AllEntities.ALTRIA_SERVANT.get().create(Started.level());
        servant.moveTo(x, master.getY(), z, 180, 0);
        servant.setNoGravity(true);
        Started.level().addFreshEntity(servant);
        servant.bindTo(master);
        return servant;
    }

    @Test
    void aBarePressOrdersOutTheCompanionLookedAtAndNoOther() {
        ServerPlayer master = Started.player("co_master", 86000.5, 100, 0.5);
        master.setNoGravity(true);
        ManasSkill thought = CommonSkills.THOUGHT_COMMUNICATION.get();
        assertTrue(SkillAPI.getSkillsFrom(master).learnSkill(thought));
        // Slot 0 of the active preset is the slot the key presses below act on.
        TensuraStorages.getAbilityFrom(master).setAbilityInActivePreset(thought, 0);
        // From attack on to Concealment.
        SkillKeys.switchMode(master, 0, false);

        // One companion stands just beside his line of sight, the other on it further on (he faces +z).
        AltriaServantEntity beside = companion(master, master.getX() + 1.0, master.getZ() + 5);
        AltriaServantEntity ahead = companion(master, master.getX(), master.getZ() + 10);

        SkillKeys.press(master, 0);
        SkillKeys.release(master, 0);

        assertTrue(ConcealmentRevealHandler.orderedOut(ahead));
        assertFalse(ConcealmentRevealHandler.orderedOut(beside));
        beside.discard();
        ahead.discard();
        Started.server().getPlayerList().remove(master);
        master.discard();
    }
}
