/*
 * Spawns a worm rogue workshop by command near a fresh player, then finds its chests and checks
 * each one's loot. Each chest must be empty until the player opens it through the server's
 * use-item path. The slots are then read straight from the block entity and must hold one or two
 * bug jars of blade or large larvae.
 */
package org.cyvitix.fate_tensura_addon.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.cyvitix.fate_tensura_addon.magus.matou.BugJarItem;
import org.cyvitix.fate_tensura_addon.magus.matou.BugKind;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The chests of a rogue workshop hold what its archetype's table gives, once a player opens them. */
class RogueWorkshopLootTest {

    @Test
    void aWormWorkshopsChestsFillWithLarvaJarsWhenOpened() throws CommandSyntaxException {
        ServerLevel level = Started.level();
        ServerPlayer op = Started.player("lt_rogue", 31000, 64, 31000);
        level.setBlockAndUpdate(new BlockPos(31000, 69, 31024), Blocks.STONE.defaultBlockState());
        // Permission level 2 with the player as the entity, so the command runs at the player's
        // position.
        CommandSourceStack source = new CommandSourceStack(Started.server(), level, op.position(), op, 2);
        assertEquals(1, Started.server().getCommands().getDispatcher().execute("fatetest rogue spawn worm", source));

        List<BlockPos> chests = new ArrayList<>();
        // The box spans 30 blocks either side of the player in x and 0 to 70 blocks south in z,
        // over the full build height; immutable() is needed because betweenClosed hands out one
        // reused mutable position.
        for (BlockPos p : BlockPos.betweenClosed(30970, level.getMinBuildHeight(), 31000, 31030, level.getMaxBuildHeight() - 1, 31070))
            if (level.getBlockEntity(p) instanceof ChestBlockEntity) chests.add(p.immutable());
        assertTrue(chests.size() >= 2, "chests: " + chests);

        for (BlockPos pos : chests) {
            ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
            // Checked before opening, so any loot found later comes from the open and not from
            // generation.
            assertTrue(chest.isEmpty());
            // A hit on the top face at the chest's centre, as a right-click would send.
            op.gameMode.useItemOn(op, level, op.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos));
            assertInstanceOf(ChestMenu.class, op.containerMenu);
            // Closing returns containerMenu to the inventory, so the next chest's open is checked
            // afresh.
            op.closeContainer();

            List<ItemStack> jars = new ArrayList<>();
            for (int slot = 0; slot < chest.getContainerSize(); slot++)
                if (!chest.getItem(slot).isEmpty()) jars.add(chest.getItem(slot));
            // Fails on zero or more than two filled slots; a slot counts once whatever its stack
            // size.
            assertFalse(jars.isEmpty() || jars.size() > 2, "chest at " + pos + ": " + jars);
            for (ItemStack jar : jars) {
                assertEquals(MagusBlocks.BUG_JAR.get(), jar.getItem());
                assertTrue(Set.of(BugKind.BLADE_LARVA, BugKind.LARGE_LARVA).contains(BugJarItem.kind(jar)), String.valueOf(BugJarItem.kind(jar)));
            }
        }
    }
}
