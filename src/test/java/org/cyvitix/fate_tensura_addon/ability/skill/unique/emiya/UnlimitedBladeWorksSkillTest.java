/*
 * Drives the Unlimited Blade Works skill end to end on a live server through key slot 0. A first
 * press chants and moves the player into the reality marble dimension, and a second press there
 * fires a barrage at a foe. After the barrage's cooldown, a sneaking press returns him to the
 * original level at his old position. The helpers press and release the key, advance the server
 * and count blade entities, and the test calls them in this order.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.emiya;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Rabbit;
import org.cyvitix.fate_tensura_addon.entity.emiya.UbwBladeEntity;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class UnlimitedBladeWorksSkillTest {

    /**
     * A press followed by a release on slot 0, the slot the skill is put into by
     * setAbilityInActivePreset below.
     */
    private static void press(ServerPlayer player) {
        SkillKeys.press(player, 0);
        SkillKeys.release(player, 0);
    }

    /**
     * Runs whole server ticks; the supplier always reports time left, so no tick is cut short.
     */
    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Started.server().tickServer(() -> true);
    }

    /**
     * Counts every blade entity in the whole marble level, so the caller compares a before and
     * after value rather than an absolute count.
     */
    private static int blades(ServerLevel level) {
        int n = 0;
        for (var e : level.getAllEntities()) if (e instanceof UbwBladeEntity) n++;
        return n;
    }

    @Test
    void insideHisMarbleAPressFiresTheBarrageAndSneakPressBringsHimHome() {
        ServerPlayer player = Started.player("hs_ubw_archer", 80000.5, 64, 0.5);
        player.getAbilities().instabuild = true;
        UnlimitedBladeWorksSkill skill = NoblePhantasmFateSkill.UNLIMITED_BLADE_WORKS.get();
        SkillAPI.getSkillsFrom(player).learnSkill(skill);
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(skill, 0);

        press(player);
        // The chant length plus two spare ticks.
        tick(UnlimitedBladeWorksSkill.CHANT_TICKS + 2);
        ServerLevel marble = Started.server().getLevel(RealityMarble.DIMENSION);
        assertSame(marble, player.level());
        assertNotNull(UnlimitedBladeWorksSkill.own(player));

        // A foe straight ahead (he faces +z) takes the barrage.
        Rabbit foe = new Rabbit(EntityType.RABBIT, marble);
        foe.moveTo(player.getX(), player.getEyeY() - 0.2, player.getZ() + 6, 0, 0);
        marble.addFreshEntity(foe);
        int before = blades(marble);
        press(player);
        assertEquals(before + UnlimitedBladeWorksSkill.BARRAGE_BLADES, blades(marble));

        // Once the barrage's 3 s cooldown is over, sneak + press closes the marble.
        tick(3 * 20 + 1);
        player.setShiftKeyDown(true);
        press(player);
        tick(2);
        assertSame(Started.level(), player.level());
        // The x coordinate is checked to 1e-6, so he must come back to the exact spot he left.
        assertEquals(80000.5, player.getX(), 1e-6);
        assertNull(UnlimitedBladeWorksSkill.own(player));
    }
}
