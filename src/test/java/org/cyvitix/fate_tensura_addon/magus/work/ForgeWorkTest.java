package org.cyvitix.fate_tensura_addon.magus.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** A homunculus smith works the workshop's forge by the game's cooking recipes. */
class ForgeWorkTest {

    private static final BlockPos CORE = new BlockPos(212000, 100, 0);

    /** A block of the kind a player builds each part of grade 1 and the first forge from. */
    private static BlockState blockFor(WorkshopBlueprint.Part part) {
        return switch (part) {
            case FLOOR, WALL -> Blocks.STONE_BRICKS.defaultBlockState();
            case PILLAR -> Blocks.DARK_OAK_LOG.defaultBlockState();
            case ROOF -> MagusBlocks.EINZBERN_SLATE.get().defaultBlockState();
            case WINDOW -> Blocks.GLASS_PANE.defaultBlockState();
            case STAIR -> Blocks.STONE_BRICK_STAIRS.defaultBlockState();
            case APEX -> MagusBlocks.SPIRE_FINIAL.get().defaultBlockState();
            case DOOR, HOLLOW -> Blocks.AIR.defaultBlockState();
            case FURNACE -> Blocks.FURNACE.defaultBlockState();
            case ANVIL -> Blocks.ANVIL.defaultBlockState();
            case CRAFTING -> Blocks.CRAFTING_TABLE.defaultBlockState();
            case LEDGER -> MagusBlocks.FORGE_LEDGER.get().defaultBlockState();
            default -> throw new AssertionError("no part of grade 1 or the first forge: " + part);
        };
    }

    private static void build(WorkshopBlueprint blueprint, Direction front) {
        for (WorkshopBlueprint.Slot slot : blueprint.slots()) {
            if (!blueprint.overriddenAt(slot)) Started.level().setBlock(blueprint.worldPos(CORE, front, slot), blockFor(slot.part()), 3);
        }
    }

    /** The player right-clicks the block's face with what the main hand holds. */
    private static void rightClick(ServerPlayer player, BlockPos pos, Direction face) {
        player.gameMode.useItemOn(player, Started.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos));
    }

    @Test
    void aSmithLoadsRawGoldFromTheStoresIntoAForgeFurnaceByItsSmeltingRecipeAndCollectsTheIngot() {
        ServerLevel level = Started.level();
        ServerPlayer magus = Started.player("rc_forge_owner", CORE.getX() - 2.5, CORE.getY(), CORE.getZ() + 2.5);
        RaceAPI.getRaceFrom(magus).setRace(RaceAPI.getRaceRegistry().get(AllRaces.einzbern(2)), false);
        level.setBlock(CORE.below(), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        level.setBlock(magus.blockPosition().below(), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        magus.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MagusBlocks.WORKSHOP_CORE_ITEM.get()));
        rightClick(magus, CORE.below(), Direction.UP);
        WorkshopCoreBlockEntity core = assertInstanceOf(WorkshopCoreBlockEntity.class, level.getBlockEntity(CORE));
        build(WorkshopBlueprint.forGrade(1), core.front());
        level.setBlock(CORE.offset(2, 0, 2), MagusBlocks.CULTIVATION_TANK.get().defaultBlockState(), 3);
        rightClick(magus, CORE, Direction.NORTH);
        assertEquals(1, core.grade());

        // The first forge: commissioned with a forge charter used on the core (sneaking, so the
        // core's own use gives way to the item's), built, surveyed.
        magus.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MagusBlocks.FORGE_CHARTER.get()));
        magus.setShiftKeyDown(true);
        rightClick(magus, CORE, Direction.NORTH);
        magus.setShiftKeyDown(false);
        assertEquals(1, core.extensionTier(WorkshopExtension.FORGE));
        assertTrue(magus.getMainHandItem().isEmpty(), "the charter is used up");
        WorkshopBlueprint forge = WorkshopExtension.FORGE.blueprint(1);
        build(forge, core.front());
        rightClick(magus, CORE, Direction.NORTH);
        assertEquals(1, core.extensionBuilt(WorkshopExtension.FORGE));

        // A chest (a store of the forge) two blocks in front of one of the forge's furnaces, the smith between them.
        BlockPos furnacePos = null;
        for (WorkshopBlueprint.Slot slot : forge.slots())
            if (slot.part() == WorkshopBlueprint.Part.FURNACE) furnacePos = forge.worldPos(CORE, core.front(), slot);
        BlockPos chestPos = furnacePos.relative(core.front(), 2);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = assertInstanceOf(ChestBlockEntity.class, level.getBlockEntity(chestPos));
        chest.setItem(0, new ItemStack(Items.RAW_GOLD, 2));
        chest.setItem(1, new ItemStack(Items.COAL, 4));

        LesserHomunculusEntity smith = AllEntities.LESSER_HOMUNCULUS.get().create(level);
        smith.moveTo(chestPos.getX() + 0.5, chestPos.getY(), chestPos.getZ() + 1.5, 0, 0);
        level.addFreshEntity(smith);
        smith.bornFrom(HomunculusPlan.defaultLesser().withTask(HomunculusPlan.Task.FORGE), magus);

        // Only the smelting recipe makes raw gold cookable: the smith loads it with fuel, the furnace
        // smelts it by the recipe, and the smith collects the ingot into the stores.
        boolean collected = false;
        for (int t = 0; t < 600 && !collected; t++) {
            Started.server().tickServer(() -> true);
            for (int i = 0; i < chest.getContainerSize(); i++) collected |= chest.getItem(i).is(Items.GOLD_INGOT);
        }
        assertTrue(collected, "the smith put a smelted gold ingot into the stores");
        smith.discard();
        Started.server().getPlayerList().remove(magus);
    }
}
