/*
 * Exercises Thermopylae Enomotia as a hold-and-release skill on key slot 0. Holding raises a line
 * of ten Spartans that shields the king, and releasing throws one spear. The stand then ends on
 * its own a while later and the line is dismissed. A press during the cooldown does nothing, and
 * once the cooldown's seconds have passed as ticks, a press raises the line again. The checks
 * depend on the order of press, tick and release shown here.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.leonidas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import org.cyvitix.fate_tensura_addon.entity.leonidas.SpartanEntity;
import org.cyvitix.fate_tensura_addon.entity.leonidas.ThrownDoryEntity;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Thermopylae Enomotia pressed through its key: the line stands, shelters, throws, is dismissed, and can be raised again. */
class ThermopylaeSkillTest {

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) Started.server().tickServer(() -> true);
    }

    /**
     * Spartans are searched within 8 blocks of the king's block position.
     */
    private static List<SpartanEntity> spartans(ServerPlayer king) {
        return Started.level().getEntitiesOfClass(SpartanEntity.class, new AABB(king.blockPosition()).inflate(8));
    }

    /**
     * Spears are searched in a box eight times as wide, since a thrown spear moves away from the
     * king.
     */
    private static List<ThrownDoryEntity> spears(ServerPlayer king) {
        return Started.level().getEntitiesOfClass(ThrownDoryEntity.class, new AABB(king.blockPosition()).inflate(64));
    }

    @Test
    void theStandEndsAfterTheThrowAndTheSkillCanBePressedAgainOnceCooledDown() {
        ServerPlayer king = Started.player("hk_leonidas", 41000.5, 100, 10.5);
        king.setNoGravity(true);
        EnergyHelper.setMaxMagicule(king, 1_000_000);
        TensuraStorages.getExistenceFrom(king).setMagicule(1_000_000);
        ThermopylaeSkill skill = NoblePhantasmFateSkill.THERMOPYLAE_ENOMOTIA.get();
        assertTrue(SkillAPI.getSkillsFrom(king).learnSkill(skill));
        TensuraStorages.getAbilityFrom(king).setAbilityInActivePreset(skill, 0);
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(king).getSkill(skill).orElseThrow();

        SkillKeys.press(king, 0);
        assertTrue(ThermopylaeSkill.active(king));
        assertEquals(10, spartans(king).size());
        // Holding for MIN_HOLD plus five ticks shows that holding alone never throws.
        ticks(ThermopylaeSkill.MIN_HOLD + 5);
        assertTrue(spears(king).isEmpty(), "held past its own cooldown's start, the line stands and throws nothing");
        // Sheltered by the line, the king takes only the endured share of a blow.
        king.hurt(king.damageSources().magic(), 10);
        // From the default 20 health, a 10-point blow costs 10 times ENDURED.
        assertEquals(20 - 10 * ThermopylaeSkill.ENDURED, king.getHealth(), 1e-4);

        SkillKeys.release(king, 0);
        // A single tick after release is enough for the spear to exist.
        ticks(1);
        assertEquals(1, spears(king).size(), "let go, the spear is thrown");
        assertTrue(ThermopylaeSkill.active(king), "the line lingers a while");
        // The stand must be over within 116 ticks after release.
        ticks(115);
        assertFalse(ThermopylaeSkill.active(king), "the stand is over");
        assertTrue(spartans(king).isEmpty(), "the Spartans are dismissed");

        // Its cooldown runs out second by second; then the key raises a new line.
        SkillKeys.press(king, 0);
        assertFalse(ThermopylaeSkill.active(king));
        // getCoolDown gives seconds; multiplying by 20 gives ticks, and the added 20 ticks leave a
        // second of slack.
        ticks(instance.getCoolDown(0) * 20 + 20);
        SkillKeys.press(king, 0);
        assertTrue(ThermopylaeSkill.active(king));
        SkillKeys.release(king, 0);
        Started.server().getPlayerList().remove(king);
        king.discard();
    }
}
