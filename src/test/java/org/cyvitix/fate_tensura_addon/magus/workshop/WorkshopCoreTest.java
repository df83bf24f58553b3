package org.cyvitix.fate_tensura_addon.magus.workshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.magus.JubstacheitEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/**
 * An Einzbern magus's workshop: the shell of the common blueprint built around the core, with a
 * cultivation tank inside, is grade 1; the keep of grade 2 with castle stone inside makes the
 * owner's casts inside a quarter cheaper (Magecraft.castleDiscount). The owner's steward posts a
 * homunculus as builder while there is building left to do.
 */
class WorkshopCoreTest {

    private static final BlockPos CORE = new BlockPos(22000, 100, 0);

    /** A block of the kind a player builds each part of the common grades 1 and 2 from. */
    private static BlockState blockFor(WorkshopBlueprint.Part part) {
        return switch (part) {
            case FLOOR, WALL -> Blocks.STONE_BRICKS.defaultBlockState();
            case PILLAR -> Blocks.DARK_OAK_LOG.defaultBlockState();
            case ROOF -> MagusBlocks.EINZBERN_SLATE.get().defaultBlockState();
            case WINDOW -> Blocks.GLASS_PANE.defaultBlockState();
            case STAIR -> Blocks.STONE_BRICK_STAIRS.defaultBlockState();
            case APEX -> MagusBlocks.SPIRE_FINIAL.get().defaultBlockState();
            case DOOR, HOLLOW -> Blocks.AIR.defaultBlockState();
            default -> throw new AssertionError("no part of the common grades 1 and 2: " + part);
        };
    }

    /** Builds every slot of the grade that the grade itself governs. */
    private static void build(WorkshopBlueprint grade, Direction front) {
        build(grade, CORE, front);
    }

    private static void build(WorkshopBlueprint grade, BlockPos at, Direction front) {
        for (WorkshopBlueprint.Slot slot : grade.slots()) {
            if (!grade.overriddenAt(slot)) Started.level().setBlock(grade.worldPos(at, front, slot), blockFor(slot.part()), 3);
        }
    }

    /** The player right-clicks the block's face with what the main hand holds (the server's use of a stack on a block). */
    private static void rightClick(ServerPlayer player, BlockPos pos, Direction face) {
        player.gameMode.useItemOn(player, Started.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos));
    }

    private static WorkshopCoreBlockEntity rightClick(ServerPlayer player) {
        rightClick(player, CORE, Direction.NORTH);
        return assertInstanceOf(WorkshopCoreBlockEntity.class, Started.level().getBlockEntity(CORE));
    }

    /** Presses the Heal key, holds it for the casting time, lets go; the magicule it took. */
    private static double castHeal(ServerPlayer player) {
        ManasSkillInstance heal = SkillAPI.getSkillsFrom(player).getSkill(MagecraftSkills.HEAL_MAGECRAFT.get()).orElseThrow();
        for (int i = 0; i < 400 && heal.onCoolDown(0); i++) Started.server().tickServer(() -> true);
        double before = TensuraStorages.getExistenceFrom(player).getMagicule();
        SkillKeys.press(player, 0);
        int castTime = MagecraftSkills.HEAL_MAGECRAFT.get().castTime(heal, player, 0);
        for (int i = 0; i < castTime; i++) Started.server().tickServer(() -> true);
        SkillKeys.release(player, 0);
        return before - TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    @Test
    void anEinzbernBuildsTheShellToGradeOneAndTheKeepMakesCastsInsideCheaper() {
        ServerLevel level = Started.level();
        ServerPlayer magus = Started.player("tg_einzbern", CORE.getX() - 2.5, CORE.getY(), CORE.getZ() + 2.5);
        RaceAPI.getRaceFrom(magus).setRace(RaceAPI.getRaceRegistry().get(AllRaces.einzbern(1)), false);
        EnergyHelper.setMaxMagicule(magus, 100_000);
        TensuraStorages.getExistenceFrom(magus).setMagicule(100_000);
        assertTrue(SkillAPI.getSkillsFrom(magus).learnSkill(MagecraftSkills.HEAL_MAGECRAFT.get()));
        TensuraStorages.getAbilityFrom(magus).setAbilityInActivePreset(MagecraftSkills.HEAL_MAGECRAFT.get(), 0);

        // The core, set on a floor block by the magus, who stands on the floor too.
        level.setBlock(CORE.below(), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        level.setBlock(magus.blockPosition().below(), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        magus.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MagusBlocks.WORKSHOP_CORE_ITEM.get()));
        rightClick(magus, CORE.below(), Direction.UP);
        WorkshopCoreBlockEntity core = assertInstanceOf(WorkshopCoreBlockEntity.class, level.getBlockEntity(CORE));
        assertEquals(magus.getUUID(), core.owner());

        build(WorkshopBlueprint.forGrade(1), core.front());
        level.setBlock(CORE.offset(2, 0, 2), MagusBlocks.CULTIVATION_TANK.get().defaultBlockState(), 3);
        assertEquals(1, rightClick(magus).grade());
        assertEquals(1, level.getBlockState(CORE).getValue(WorkshopCoreBlock.GRADE));
        double full = castHeal(magus);
        assertTrue(full > 0, "Heal took its magicule");

        build(WorkshopBlueprint.forGrade(2), core.front());
        level.setBlock(CORE.offset(-6, 0, -6), MagusBlocks.CASTLE_STONE.get().defaultBlockState(), 3);
        assertEquals(2, rightClick(magus).grade());
        assertEquals(full * Magecraft.CASTLE_DISCOUNT, castHeal(magus), 1e-6);
    }

    @Test
    void theStewardPostsAHomunculusAsBuilderAndItLaysBricksFromTheStoresOnTheKeep() {
        ServerLevel level = Started.level();
        BlockPos core = new BlockPos(26000, 100, 0);
        ServerPlayer magus = Started.player("tg_einzbern_steward", core.getX() - 2.5, core.getY(), core.getZ() + 2.5);
        RaceAPI.getRaceFrom(magus).setRace(RaceAPI.getRaceRegistry().get(AllRaces.einzbern(2)), false);
        for (BlockPos p : BlockPos.betweenClosed(core.offset(-12, -1, -12), core.offset(12, -1, 12)))
            level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        magus.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MagusBlocks.WORKSHOP_CORE_ITEM.get()));
        rightClick(magus, core.below(), Direction.UP);
        WorkshopCoreBlockEntity site = assertInstanceOf(WorkshopCoreBlockEntity.class, level.getBlockEntity(core));

        // Grade 1 stands, with a chest of stone bricks inside; the keep of grade 2 is still to build.
        build(WorkshopBlueprint.forGrade(1), core, site.front());
        level.setBlock(core.offset(2, 0, 2), MagusBlocks.CULTIVATION_TANK.get().defaultBlockState(), 3);
        rightClick(magus, core, Direction.NORTH);
        assertEquals(1, site.grade());
        BlockPos chestPos = core.offset(-3, 0, -3);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = assertInstanceOf(ChestBlockEntity.class, level.getBlockEntity(chestPos));
        chest.setItem(0, new ItemStack(Blocks.STONE_BRICKS, 16));

        // The magus's steward, and a homunculus whose own work is the garden, inside.
        JubstacheitEntity steward = AllEntities.JUBSTACHEIT.get().create(level);
        steward.moveTo(core.getX() + 0.5, core.getY(), core.getZ() + 2.5, 0, 0);
        level.addFreshEntity(steward);
        steward.bornFrom(HomunculusPlan.defaultLesser(), magus);
        LesserHomunculusEntity worker = AllEntities.LESSER_HOMUNCULUS.get().create(level);
        worker.moveTo(core.getX() + 2.5, core.getY(), core.getZ() - 1.5, 0, 0);
        level.addFreshEntity(worker);
        worker.bornFrom(HomunculusPlan.defaultLesser().withTask(HomunculusPlan.Task.GARDENING), magus);

        // The steward finds building to do and posts the homunculus to it, who builds from the stores.
        for (int t = 0; t < 1500 && chest.getItem(0).getCount() == 16; t++) Started.server().tickServer(() -> true);
        assertEquals(HomunculusPlan.Task.BUILDER, worker.assigned());
        assertTrue(chest.getItem(0).getCount() < 16, "the builder took stone bricks from the stores");
        worker.discard();
        steward.discard();
    }
}
