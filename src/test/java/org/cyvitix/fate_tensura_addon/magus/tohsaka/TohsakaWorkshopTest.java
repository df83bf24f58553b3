package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/**
 * A Tohsaka magus builds the mansion and the basement workshop around the core; the basement's stair is laid
 * from the hand with stone-brick stairs, and the core reads grade 2.
 */
class TohsakaWorkshopTest {

    private static final BlockPos CORE = new BlockPos(235000, 100, 0);

    /** A block of the kind a player builds each part of the mansion and the basement from. */
    private static BlockState blockFor(WorkshopBlueprint.Part part) {
        return switch (part) {
            case FLOOR, WALL, PILLAR, ROOF -> Blocks.STONE_BRICKS.defaultBlockState();
            case WINDOW -> Blocks.GLASS_PANE.defaultBlockState();
            case FIREPLACE -> TohsakaItems.FIREPLACE.get().defaultBlockState();
            case CHIMNEY -> TohsakaItems.CHIMNEY.get().defaultBlockState();
            case DOOR, HOLLOW -> Blocks.AIR.defaultBlockState();
            default -> throw new AssertionError("no part of the Tohsaka grades 1 and 2 but the stair: " + part);
        };
    }

    /** Sets every slot the grade itself governs, but its stair steps. */
    private static void buildAllButStairs(int grade, Direction front) {
        WorkshopBlueprint shell = WorkshopBlueprint.forGrade(MagusFamily.TOHSAKA, grade);
        for (WorkshopBlueprint.Slot slot : shell.slots()) {
            if (shell.overriddenAt(slot) || slot.part() == WorkshopBlueprint.Part.STAIR) continue;
            Started.level().setBlock(shell.worldPos(CORE, front, slot), blockFor(slot.part()), 3);
        }
    }

    /** The player right-clicks the block's face with what the main hand holds (the server's use of a stack on a block). */
    private static void rightClick(ServerPlayer player, BlockPos pos, Direction face) {
        player.gameMode.useItemOn(player, Started.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos));
    }

    private static TohsakaCoreBlockEntity checkCore(ServerPlayer magus) {
        rightClick(magus, CORE, Direction.NORTH);
        return assertInstanceOf(TohsakaCoreBlockEntity.class, Started.level().getBlockEntity(CORE));
    }

    @Test
    void theBasementStairLaidFromTheHandRaisesTheWorkshopToGradeTwo() {
        ServerLevel level = Started.level();
        ServerPlayer magus = Started.player("tw_tohsaka", CORE.getX() + 0.5, CORE.getY(), CORE.getZ() - 2.5);
        RaceAPI.getRaceFrom(magus).setRace(RaceAPI.getRaceRegistry().get(AllRaces.tohsaka(2)), false);

        level.setBlock(CORE.below(), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        magus.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TohsakaItems.TOHSAKA_CORE_ITEM.get()));
        rightClick(magus, CORE.below(), Direction.UP);
        Direction front = assertInstanceOf(TohsakaCoreBlockEntity.class, level.getBlockEntity(CORE)).front();

        buildAllButStairs(1, front);
        buildAllButStairs(2, front);
        level.setBlock(CORE.offset(-3, 0, 0), TohsakaItems.JEWEL_WORKBENCH.get().defaultBlockState(), 3);
        magus.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(1, checkCore(magus).grade());
        assertTrue(magus.getReceivedMessages().stream().map(Component::getString).anyMatch(m -> m.endsWith("stair x16")),
                "the basement lacks its sixteen stair steps");

        // Each step is laid on the one below it (or the floor) from a stack of stone-brick stairs in the hand.
        magus.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.STONE_BRICK_STAIRS.asItem(), 64));
        WorkshopBlueprint basement = WorkshopBlueprint.forGrade(MagusFamily.TOHSAKA, 2);
        for (WorkshopBlueprint.Slot slot : basement.slots()) {
            if (slot.part() == WorkshopBlueprint.Part.STAIR) rightClick(magus, basement.worldPos(CORE, front, slot).below(), Direction.UP);
        }
        assertEquals(64 - 16, magus.getMainHandItem().getCount());

        magus.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(2, checkCore(magus).grade());
        assertEquals(2, level.getBlockState(CORE).getValue(TohsakaCoreBlock.GRADE));

        level.setBlock(CORE, Blocks.AIR.defaultBlockState(), 3);
        Started.server().getPlayerList().remove(magus);
        magus.discard();
    }
}
