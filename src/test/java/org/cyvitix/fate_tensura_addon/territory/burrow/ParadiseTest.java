/*
 * Tests Nezumi Jodo's Paradise inside a Daikokuten burrow. Each test roofs a spot with stone and
 * makes a Daikokuten. Pressing and releasing key 0 (Territory Creation) digs the burrow. Key 1
 * then opens Paradise, and the test ticks past its channel, after which the burrow's lantern is
 * gone and lit campfires are out. The first test checks that, when the run ends, the lantern is
 * restored but a campfire the owner dug up meanwhile is not. The second builds a separate server
 * and checks that halting it restores the lantern and ends the run.
 */
package org.cyvitix.fate_tensura_addon.territory.burrow;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Nezumi Jodo's Paradise: the burrow's lights go out while it is open and come back when it ends. */
class ParadiseTest {

    /**
     * Ticks the shared test server; the second overload takes a server so a test can tick one of
     * its own.
     */
    private static void tick(int ticks) {
        tick(Started.server(), ticks);
    }

    private static void tick(MinecraftServer server, int ticks) {
        // Each tickServer call runs one full tick; the supplier always returning true means no
        // tick is cut short for lack of time.
        for (int i = 0; i < ticks; i++) server.tickServer(() -> true);
    }

    /** Stone overhead keeps the sky out, so Territory Creation digs the burrow where she stands. */
    private static void roof(ServerLevel level, BlockPos feet) {
        // Lays a 21 by 21 stone slab six blocks above the feet, reaching 12 blocks west and north
        // and 8 blocks east and south of them.
        for (int x = -12; x <= 8; x++) for (int z = -12; z <= 8; z++)
            level.setBlock(feet.offset(x, 6, z), Blocks.STONE.defaultBlockState(), 3);
        // The block under her feet is made stone too; once the hall exists, its floor takes that
        // block's place.
        level.setBlock(feet.below(), Blocks.STONE.defaultBlockState(), 3);
    }

    /** Daikokuten with Territory Creation on key 0 and Nezumi Jodo on key 1. */
    private static void daikokuten(ServerPlayer owner) {
        // Sets the last-ascension race and fills both her maximum and her current magicule to
        // 100,000.
        RaceAPI.getRaceFrom(owner).setRace(RaceAPI.getRaceRegistry().get(AllRaces.DAIKOKUTEN_LAST_ASCENSION), false);
        EnergyHelper.setMaxMagicule(owner, 100_000);
        TensuraStorages.getExistenceFrom(owner).setMagicule(100_000);
        // Preset slots 0 and 1 are the keys that SkillKeys.press triggers below.
        TensuraStorages.getAbilityFrom(owner).setAbilityInActivePreset(PersonalFateSkill.DAIKOKUTEN_TERRITORY_CREATION.get(), 0);
        TensuraStorages.getAbilityFrom(owner).setAbilityInActivePreset(NoblePhantasmFateSkill.NEZUMI_JODO.get(), 1);
    }

    @Test
    void aDousedCampfireBrokenDuringTheRunIsNotPutBackAtTheEnd() {
        ServerLevel level = Started.level();
        BlockPos feet = new BlockPos(-30000, 100, 30000);
        roof(level, feet);
        ServerPlayer owner = Started.player("tp_daikoku", feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
        daikokuten(owner);

        // A press followed by a release fires Territory Creation; five ticks then let the burrow
        // form around her.
        SkillKeys.press(owner, 0);
        SkillKeys.release(owner, 0);
        tick(5);
        assertTrue(Burrows.inside(owner, owner.getUUID()), "she stands in her new hall");

        // The hall's floor takes the place of the stone under her; the campfire goes on it beside her.
        BlockPos fire = feet.east();
        // Using the campfire on the top face of the block east of her feet places it one block up,
        // level with her feet.
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CAMPFIRE));
        owner.gameMode.useItemOn(owner, level, owner.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(fire.below()), Direction.UP, fire.below()));
        // A freshly placed campfire is lit, which is the state Paradise has to put out.
        assertTrue(level.getBlockState(fire).getValue(CampfireBlock.LIT));
        BlockPos lantern = feet.above(3); // the hall's lantern hanging over her
        assertTrue(level.getBlockState(lantern).is(Blocks.LANTERN));

        // Unprimed, the burrow opens after the 200-tick channel.
        SkillKeys.press(owner, 1);
        SkillKeys.release(owner, 1);
        // One tick past CHANNEL makes sure the channel has finished before the lights are checked.
        tick(Paradise.CHANNEL + 1);
        assertFalse(level.getBlockState(fire).getValue(CampfireBlock.LIT), "the campfire is put out");
        assertTrue(level.getBlockState(lantern).isAir(), "the lantern is taken away");

        // By hand a campfire (hardness 2) digs at 1/60 a tick.
        int top = level.getMaxBuildHeight();
        // Starting and stopping through the game mode does what the client's dig packets would;
        // top is the build-height argument, and 1 and 2 are the sequence numbers.
        owner.gameMode.handleBlockBreakAction(fire, Action.START_DESTROY_BLOCK, Direction.UP, top, 1);
        // At 1/60 a tick, the 59 ticks between start and stop, plus the tick counted for the start
        // itself, make 60/60, so the stop completes the break.
        tick(59);
        owner.gameMode.handleBlockBreakAction(fire, Action.STOP_DESTROY_BLOCK, Direction.UP, top, 2);
        assertTrue(level.getBlockState(fire).isAir(), "she dug the campfire up");

        // Ticks one at a time until the run ends, giving up 20 ticks after DURATION so a run that
        // never ends fails the next assertion instead of looping.
        for (int t = 0; t < Paradise.DURATION + 20 && Paradise.active(owner.getUUID()); t++) tick(1);
        assertFalse(Paradise.active(owner.getUUID()), "the run ended");
        assertTrue(level.getBlockState(lantern).is(Blocks.LANTERN), "the lantern is put back");
        // The restore at the end must skip the spot whose block was removed during the run, so the
        // campfire stays gone.
        assertTrue(level.getBlockState(fire).isAir(), "the campfire she took is not put back");
        // Breaking the campfire by hand gave her the campfire item.
        assertTrue(owner.getInventory().contains(new ItemStack(Items.CAMPFIRE)), "she picked up the campfire she dug");
    }

    @Test
    void theLightsComeBackWhenTheServerStopsDuringTheRun() {
        // Started.get() runs first so the game's registries exist before the separate server is
        // built.
        Started.get();
        // A world of its own, closed while the burrow is dark.
        MinecraftServer server = new MinecraftServer();
        server.addLevel(Level.OVERWORLD, new ServerLevel(server, Level.OVERWORLD));
        ServerLevel level = server.overworld();
        BlockPos feet = new BlockPos(0, 100, 0);
        roof(level, feet);
        ServerPlayer owner = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tp_closer"));
        owner.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 0, 0);
        // She joins through this server's player list, so her skill keys and its ticks reach her.
        server.getPlayerList().placeNewPlayer(owner);
        daikokuten(owner);
        SkillKeys.press(owner, 0);
        SkillKeys.release(owner, 0);
        tick(server, 5);
        BlockPos lantern = feet.above(3);
        assertTrue(level.getBlockState(lantern).is(Blocks.LANTERN));

        SkillKeys.press(owner, 1);
        SkillKeys.release(owner, 1);
        tick(server, Paradise.CHANNEL + 1);
        assertTrue(level.getBlockState(lantern).isAir(), "the lantern is taken away");

        // The checks follow straight after halt(false), so the lantern must already be back, and
        // the run over, by the time it returns.
        server.halt(false);
        assertTrue(level.getBlockState(lantern).is(Blocks.LANTERN), "the lantern is put back before the world closes");
        assertFalse(Paradise.active(owner.getUUID()));
    }
}
