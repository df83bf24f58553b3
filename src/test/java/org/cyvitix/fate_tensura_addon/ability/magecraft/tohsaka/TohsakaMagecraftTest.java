/*
 * Drives Tohsaka spells through the skill keys on a running server. tohsaka() makes a floating
 * player of the Tohsaka race with 10,000 magicule and one spell in slot 0, target() puts a
 * floating player four blocks straight ahead, and casting() detects the slowdown modifier added
 * while a key is held. The tests cover Gandr firing and then being refused while it cools down,
 * Gandr being refused while the caster's circuits are locked, and Jewel Spiral taking the jewels
 * and striking after its spiral time.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.CircuitLock;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaFx;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** A Tohsaka magus using her spells through the skill keys, the server loop doing the rest. */
class TohsakaMagecraftTest {
    /**
     * Every player shares this x and y; each test uses its own z (10.5, 20.5, 30.5) so that the
     * players of different tests stand apart.
     */
    private static final double X = 40000.5, Y = 100;

    /** A Tohsaka with the spell learned and placed in slot 0, looking along +z at z + 4. */
    private static ServerPlayer tohsaka(String name, double z, Supplier<? extends ManasSkill> learned) {
        ServerPlayer player = Started.player(name, X, Y, z);
        ManasSkill spell = learned.get();
        player.setNoGravity(true);
        // Yaw 0 and pitch 0 point the player along +z at eye level, toward the target placed at z
        // + 4.
        player.setYRot(0);
        player.setXRot(0);
        ReincarnationMenu.setRace(player, RaceAPI.getRaceRegistry().get(AllRaces.tohsaka(1)), false, false);
        EnergyHelper.setMaxMagicule(player, 10_000);
        TensuraStorages.getExistenceFrom(player).setMagicule(10_000);
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(spell));
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(spell, 0);
        return player;
    }

    private static ServerPlayer target(String name, double z) {
        ServerPlayer target = Started.player(name, X, Y, z + 4);
        target.setNoGravity(true);
        return target;
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) Started.server().tickServer(() -> true);
    }

    /** Whether the held-key slowdown of a channelled spell is on. */
    private static boolean casting(ServerPlayer player) {
        // The slowdown is found by its modifier id fate_tensura_addon:magecraft_casting; a
        // non-null modifier means the channel is on.
        return player.getAttribute(Attributes.MOVEMENT_SPEED)
                .getModifier(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "magecraft_casting")) != null;
    }

    private static double magicule(ServerPlayer player) {
        return TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    @Test
    void gandrHeldForItsCastTimeFiresForItsCostAndIsRefusedWhileCoolingDown() {
        ServerPlayer rin = tohsaka("hk_gandr", 10.5, MagecraftSkills.GANDR);
        ServerPlayer target = target("hk_gandr_target", 10.5);
        ManasSkillInstance gandr = SkillAPI.getSkillsFrom(rin).getSkill(MagecraftSkills.GANDR.get()).orElseThrow();
        // Cost and cast time are read from the skill for mode 0, so the assertions follow whatever
        // values the skill reports.
        double cost = MagecraftSkills.GANDR.get().getMagiculeCost(rin, gandr, 0);
        int castTime = MagecraftSkills.GANDR.get().castTime(gandr, rin, 0);
        assertTrue(cost > 0 && castTime > 0);

        SkillKeys.press(rin, 0);
        // The slowdown is checked right after the press, before any tick.
        assertTrue(casting(rin), "channelling slows the caster");
        ticks(castTime);
        SkillKeys.release(rin, 0);
        assertFalse(casting(rin));
        // Exactly one payment was made: 10,000 − cost.
        assertEquals(10_000 - cost, magicule(rin), 1e-6);
        assertTrue(gandr.getCoolDown(0) > 0);
        ticks(10);
        // 20 is a player's full health, so any lower value means the bolt hit.
        assertTrue(target.getHealth() < 20, "the bolt flew and struck");

        // Pressed again while cooling down, the key does nothing: no channel, no cast.
        SkillKeys.press(rin, 0);
        assertFalse(casting(rin));
        ticks(castTime);
        SkillKeys.release(rin, 0);
        // Magicule is still 10,000 − cost, so the second press charged nothing.
        assertEquals(10_000 - cost, magicule(rin), 1e-6);
    }

    @Test
    void withSeveredCircuitsTheActivationIsRefusedAndNoChannelBegins() {
        ServerPlayer rin = tohsaka("hk_severed", 20.5, MagecraftSkills.GANDR);
        int castTime = MagecraftSkills.GANDR.get().castTime(
                SkillAPI.getSkillsFrom(rin).getSkill(MagecraftSkills.GANDR.get()).orElseThrow(), rin, 0);
        // The lock is applied before the press, so the activation is refused from the start.
        CircuitLock.lock(rin, 200);

        SkillKeys.press(rin, 0);
        assertFalse(casting(rin));
        ticks(castTime);
        SkillKeys.release(rin, 0);
        // The full 10,000 remains, so nothing was charged.
        assertEquals(10_000, magicule(rin), 1e-6);
    }

    @Test
    void jewelSpiralTakesTheJewelsAndLoosesThemAtTheOneLookedAt() {
        ServerPlayer rin = tohsaka("hk_spiral", 30.5, MagecraftSkills.JEWEL_SPIRAL);
        ServerPlayer target = target("hk_spiral_target", 30.5);
        // Three ruby jewels go in inventory slot 5, not in the hand, and the slot is checked for
        // emptiness after the cast.
        rin.getInventory().setItem(5, new ItemStack(GemKind.RUBY.jewel(), 3));

        SkillKeys.press(rin, 0);
        ticks(5);
        SkillKeys.release(rin, 0);
        assertTrue(rin.getInventory().getItem(5).isEmpty(), "the three jewels were taken");
        assertTrue(magicule(rin) < 10_000, "the volley was paid for");
        // Right after release the target is still at 20, so the hit lands later.
        assertEquals(20, target.getHealth(), 1e-4, "the jewels still circle");

        // SPIRAL_TICKS plus 20 more ticks give the jewels time to finish circling and reach the
        // target.
        ticks(TohsakaFx.SPIRAL_TICKS + 20);
        assertTrue(target.getHealth() < 20, "the volley struck the one looked at");
    }
}
