/*
 * Uses a stack of two Padoru spawn eggs on the top face of a stone block through the server game
 * mode, as a right-click does. It checks that the result is CONSUME, that exactly one living
 * Padoru appears within two blocks and stands on the stone's top, and that the stack drops to one
 * egg.
 */
package org.cyvitix.fate_tensura_addon.registry.padoru;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruEntity;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class PadoruItemsTest {

    @Test
    void thePadoruEggUsedOnTheGroundSpawnsAPadoruOnTopOfIt() {
        ServerLevel level = Started.level();
        BlockPos ground = new BlockPos(80300, 63, 0);
        // Only the one stone block is set, at y 63, so its top face sits at y 64.
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        ServerPlayer player = Started.player("hs_padoru", 80302.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PadoruItems.PADORU_SPAWN_EGG.get(), 2));

        InteractionResult result = player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground));

        assertEquals(InteractionResult.CONSUME, result);
        List<PadoruEntity> spawned = level.getEntitiesOfClass(PadoruEntity.class, new AABB(ground).inflate(2));
        assertEquals(1, spawned.size());
        // 64.0 is the top of the stone at y 63; the 1e-6 tolerance absorbs floating-point noise in
        // the entity's position.
        assertEquals(64.0, spawned.get(0).getY(), 1e-6);
        assertTrue(spawned.get(0).isAlive());
        // The stack started at 2, so a count of 1 means exactly one egg was used.
        assertEquals(1, player.getMainHandItem().getCount());
    }
}
