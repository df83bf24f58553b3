package org.cyvitix.fate_tensura_addon.magus.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.magus.CultivationTankScreen;
import org.cyvitix.fate_tensura_addon.client.magus.PlanningTableScreen;
import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.magus.workshop.CultivationTankBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** A homunculus smith works the workshop's forge by the game's cooking recipes. */
class ForgeWorkTest {

    private static final BlockPos CORE = new BlockPos(212000, 100, 0);
    private static final BlockPos PLANNED = new BlockPos(214000, 100, 0);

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

    private static void build(WorkshopBlueprint blueprint, BlockPos at, Direction front) {
        for (WorkshopBlueprint.Slot slot : blueprint.slots()) {
            if (!blueprint.overriddenAt(slot)) Started.level().setBlock(blueprint.worldPos(at, front, slot), blockFor(slot.part()), 3);
        }
    }

    /** The player right-clicks the block's face with what the main hand holds. */
    private static void rightClick(ServerPlayer player, BlockPos pos, Direction face) {
        player.gameMode.useItemOn(player, Started.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos));
    }

    /**
     * A second-stage Einzbern, standing south of the spot on flat ground, sets the core there and
     * builds grade 1 with a cultivation tank at (2, 0, 2) from the core, then the first forge; a
     * chest of two raw gold and four coal stands two blocks in front of one of the forge's
     * furnaces. The chest.
     */
    private static ChestBlockEntity forgeWithStores(ServerPlayer magus, BlockPos at) {
        ServerLevel level = Started.level();
        RaceAPI.getRaceFrom(magus).setRace(RaceAPI.getRaceRegistry().get(AllRaces.einzbern(2)), false);
        // Flat ground under the workshop and the forge behind it.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-7, -1, -7), at.offset(7, -1, 42)))
            level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        magus.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MagusBlocks.WORKSHOP_CORE_ITEM.get()));
        rightClick(magus, at.below(), Direction.UP);
        WorkshopCoreBlockEntity core = assertInstanceOf(WorkshopCoreBlockEntity.class, level.getBlockEntity(at));
        build(WorkshopBlueprint.forGrade(1), at, core.front());
        level.setBlock(at.offset(2, 0, 2), MagusBlocks.CULTIVATION_TANK.get().defaultBlockState(), 3);
        rightClick(magus, at, Direction.NORTH);
        assertEquals(1, core.grade());

        // The first forge: commissioned with a forge charter used on the core (sneaking, so the
        // core's own use gives way to the item's), built, surveyed.
        magus.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MagusBlocks.FORGE_CHARTER.get()));
        magus.setShiftKeyDown(true);
        rightClick(magus, at, Direction.NORTH);
        magus.setShiftKeyDown(false);
        assertEquals(1, core.extensionTier(WorkshopExtension.FORGE));
        assertTrue(magus.getMainHandItem().isEmpty(), "the charter is used up");
        WorkshopBlueprint forge = WorkshopExtension.FORGE.blueprint(1);
        build(forge, at, core.front());
        rightClick(magus, at, Direction.NORTH);
        assertEquals(1, core.extensionBuilt(WorkshopExtension.FORGE));

        // A chest (a store of the forge) two blocks in front of one of the forge's furnaces, the smith between them.
        BlockPos furnacePos = null;
        for (WorkshopBlueprint.Slot slot : forge.slots())
            if (slot.part() == WorkshopBlueprint.Part.FURNACE) furnacePos = forge.worldPos(at, core.front(), slot);
        BlockPos chestPos = furnacePos.relative(core.front(), 2);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = assertInstanceOf(ChestBlockEntity.class, level.getBlockEntity(chestPos));
        chest.setItem(0, new ItemStack(Items.RAW_GOLD, 2));
        chest.setItem(1, new ItemStack(Items.COAL, 4));
        return chest;
    }

    /** The smelted gold ingots that have come into the chest. */
    private static int ingots(ChestBlockEntity chest) {
        int ingots = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).is(Items.GOLD_INGOT)) ingots += chest.getItem(i).getCount();
        return ingots;
    }

    @Test
    void aSmithLoadsRawGoldFromTheStoresIntoAForgeFurnaceByItsSmeltingRecipeAndCollectsTheIngot() {
        ServerLevel level = Started.level();
        ServerPlayer magus = Started.player("rc_forge_owner", CORE.getX() - 2.5, CORE.getY(), CORE.getZ() + 2.5);
        ChestBlockEntity chest = forgeWithStores(magus, CORE);
        BlockPos chestPos = chest.getBlockPos();

        LesserHomunculusEntity smith = AllEntities.LESSER_HOMUNCULUS.get().create(level);
        smith.moveTo(chestPos.getX() + 0.5, chestPos.getY(), chestPos.getZ() + 1.5, 0, 0);
        level.addFreshEntity(smith);
        smith.bornFrom(HomunculusPlan.defaultLesser().withTask(HomunculusPlan.Task.FORGE), magus);

        // Only the smelting recipe makes raw gold cookable: the smith loads it with fuel, the furnace
        // smelts it by the recipe, and the smith collects the ingot into the stores.
        for (int t = 0; t < 600 && ingots(chest) == 0; t++) Started.server().tickServer(() -> true);
        assertTrue(ingots(chest) > 0, "the smith put a smelted gold ingot into the stores");
        smith.discard();
        Started.server().getPlayerList().remove(magus);
    }

    /** The client's player turns to the block and presses the use key. */
    private static void use(ServerPlayer player, BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(pos));
        Started.server().tickServer(() -> true);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        Started.server().tickServer(() -> true);
    }

    /** The client's left click at a point of the open screen's image, through the window's cursor. */
    private static void click(int x, int y) {
        Minecraft mc = Minecraft.getInstance();
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.screen;
        double scale = mc.getWindow().getScreenWidth() / (double) mc.getWindow().getGuiScaledWidth();
        mc.mouseHandler.onMove((screen.getGuiLeft() + x) * scale, (screen.getGuiTop() + y) * scale);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        Started.server().tickServer(() -> true);
    }

    @Test
    void aSmithDraftedAtThePlanningTableAndGrownInTheTankSmeltsTheStoresGold() {
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = Started.level();
        ServerPlayer magus = Started.client(PLANNED.getX() + 0.5, PLANNED.getY(), PLANNED.getZ() + 2.5);
        ChestBlockEntity chest = forgeWithStores(magus, PLANNED);
        EnergyHelper.setMaxMagicule(magus, 10_000);
        TensuraStorages.getExistenceFrom(magus).setMagicule(10_000);
        magus.getInventory().setItem(0, new ItemStack(MagusBlocks.PLANNING_TABLE_ITEM.get()));
        magus.getInventory().setItem(1, new ItemStack(Items.PAPER));
        magus.getInventory().setItem(2, new ItemStack(Items.BEEF, 32));
        magus.getInventory().setItem(3, new ItemStack(MagusBlocks.LOW_MAGISTEEL_CIRCUIT.get(), 30));
        BlockPos table = PLANNED.offset(-2, 0, 2);
        BlockPos tank = PLANNED.offset(2, 0, 2);
        try {
            // The table is placed on the ground and opened with the use key; Draft with no paper drafts nothing.
            use(magus, table.below());
            assertTrue(level.getBlockState(table).is(MagusBlocks.PLANNING_TABLE.get()));
            use(magus, table);
            assertInstanceOf(PlanningTableScreen.class, mc.screen);
            click(58, 54);
            assertTrue(magus.containerMenu.getSlot(1).getItem().isEmpty(), "no paper, no plan");

            // Paper from the hotbar into the table, the task of the lesser kind (the table's first)
            // stepped to the forge, drafted, and the plan taken back to the hotbar.
            click(26 + 8, 142 + 8);
            click(26 + 8, 52 + 8);
            for (int i = 0; i < HomunculusPlan.Task.FORGE.ordinal(); i++) click(152, 17);
            click(58, 54);
            click(134 + 8, 52 + 8);
            click(26 + 8, 142 + 8);
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
            Started.server().tickServer(() -> true);
            ItemStack plan = mc.player.getInventory().getItem(1);
            assertTrue(plan.is(MagusBlocks.HOMUNCULUS_PLAN.get()));
            List<String> tooltip = plan.getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL)
                    .stream().map(Component::getString).toList();
            assertTrue(tooltip.containsAll(List.of(HomunculusPlan.name(HomunculusPlan.Kind.LESSER).getString(),
                    Component.translatable("fate_tensura_addon.plan.task", HomunculusPlan.name(HomunculusPlan.Task.FORGE)).getString())),
                    tooltip.toString());

            // Plan, matter and circuits into the tank, then sixteen infusions of 500.
            use(magus, tank);
            assertInstanceOf(CultivationTankScreen.class, mc.screen);
            click(26 + 8, 142 + 8);
            click(26 + 8, 15 + 8);
            click(44 + 8, 142 + 8);
            click(26 + 8, 35 + 8);
            click(62 + 8, 142 + 8);
            click(26 + 8, 55 + 8);
            for (int i = 0; i < HomunculusPlan.Kind.LESSER.mp / CultivationTankBlockEntity.MP_PER_INFUSION; i++) click(124, 5);
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);

            // The tank takes in the matter and grows the plan's smith for the lesser kind's growing time.
            AABB around = new AABB(tank).inflate(2);
            int grown = 0;
            for (; grown < HomunculusPlan.Kind.LESSER.growTicks + 200
                    && level.getEntitiesOfClass(LesserHomunculusEntity.class, around).isEmpty(); grown++)
                Started.server().tickServer(() -> true);
            assertTrue(grown >= HomunculusPlan.Kind.LESSER.growTicks, "hatched after " + grown + " ticks");
            LesserHomunculusEntity smith = level.getEntitiesOfClass(LesserHomunculusEntity.class, around).getFirst();
            assertEquals(HomunculusPlan.Task.FORGE, smith.task());

            // It walks round to the forge, loads both raw gold with coal and brings the ingots to the stores.
            for (int t = 0; t < 1200 && ingots(chest) < 2; t++) Started.server().tickServer(() -> true);
            assertEquals(2, ingots(chest), "the smith grown from the plan put both raw gold, smelted, into the stores");
            smith.discard();
        } finally {
            mc.setScreen(null);
            RaceAPI.getRaceFrom(magus).resetRace();
        }
    }
}
