/*
 * Toggles the Kavacha and Kundala skill through key slot 0 and follows its effects tick by tick. A
 * sneaking toggle is refused, and a plain toggle fills all four armour slots. A 10-point magic
 * blow is then cut to 1. Forty ticks heal the player and drain magicule, and a second toggle
 * strips the armour again.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.karna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import org.cyvitix.fate_tensura_addon.item.KavachaArmorItem;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Kavacha and Kundala through the skill's toggle key: the armour goes on, guards, heals and drains, and comes off. */
class KavachaAndKundalaSkillTest {

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) Started.server().tickServer(() -> true);
    }

    @Test
    void toggledOnTheSetIsWornCutsDamageHealsAndDrainsAndToggledOffItIsGone() {
        ServerPlayer karna = Started.player("kk_karna", 220000.5, 100, 0.5);
        karna.setNoGravity(true);
        // Maximum and current magicule are both set to 100,000, the base the drain check below
        // measures from.
        EnergyHelper.setMaxMagicule(karna, 100_000);
        TensuraStorages.getExistenceFrom(karna).setMagicule(100_000);
        KavachaAndKundalaSkill skill = NoblePhantasmFateSkill.KAVACHA_AND_KUNDALA.get();
        assertTrue(SkillAPI.getSkillsFrom(karna).learnSkill(skill));
        TensuraStorages.getAbilityFrom(karna).setAbilityInActivePreset(skill, 0);
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(karna).getSkill(skill).orElseThrow();

        // Sneak must be released again before the next toggle, or that toggle would be refused
        // like this one.
        karna.setShiftKeyDown(true);
        SkillKeys.toggle(karna, 0);
        assertFalse(instance.isToggled(), "Shift is kept for self-immortality: no toggle");
        karna.setShiftKeyDown(false);

        SkillKeys.toggle(karna, 0);
        assertTrue(instance.isToggled());
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            assertTrue(karna.getItemBySlot(slot).getItem() instanceof KavachaArmorItem, slot + " worn");
        }
        karna.hurt(karna.damageSources().magic(), 10);
        // A fresh player has 20 health; a tenth of 10 is 1, leaving 19.
        assertEquals(19, karna.getHealth(), 1e-4, "a tenth of the blow gets through");

        ticks(40);
        assertTrue(karna.getHealth() > 19, "the sun body heals: " + karna.getHealth());
        // Half a permille of 100,000 is 50 a tick, so 40 ticks take 2,000, leaving 98,000.
        assertEquals(100_000 - 40 * 50, TensuraStorages.getExistenceFrom(karna).getMagicule(), 1e-6, "the wear drains 0.5 permille a tick");

        SkillKeys.toggle(karna, 0);
        assertFalse(instance.isToggled());
        // Only the head and chest slots are checked after the toggle off.
        assertTrue(karna.getItemBySlot(EquipmentSlot.CHEST).isEmpty() && karna.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        Started.server().getPlayerList().remove(karna);
        karna.discard();
    }
}
