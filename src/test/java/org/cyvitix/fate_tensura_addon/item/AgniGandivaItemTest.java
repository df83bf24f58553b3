/*
 * Drives the Agni Gandiva bow through the real client mouse handler. A right-button press starts
 * the draw and ticks pass while it is held. The release looses one Agni arrow into a box ahead of
 * the archer, and the test then measures its speed over one tick.
 */
package org.cyvitix.fate_tensura_addon.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.entity.arjuna.AgniArrowEntity;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Arjuna draws Agni Gandiva with the use key held and looses its fire arrow when she lets go. */
class AgniGandivaItemTest {
    private static final int X = 243000, Y = 64;

    @Test
    void lettingGoOfTheUseKeyLoosesTheDrawnArrow() {
        Started.level().setBlock(new BlockPos(X, Y - 1, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer arjuna = Started.client(X + 0.5, Y, 0.5);
        arjuna.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Fate_tensura_addon.AGNI_GANDIVA_ITEM.get()));
        // The box runs 40 blocks along +z from the archer, the way she faces.
        AABB ahead = new AABB(X - 2, Y - 2, 0, X + 3, Y + 5, 40);
        Minecraft mc = Minecraft.getInstance();

        // Pressing the right mouse button through the client holds the use key, as a player would.
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 21; i++) Started.server().tickServer(() -> true);
        assertTrue(arjuna.isUsingItem());
        // While the key is held, no arrow is loosed.
        assertTrue(Started.level().getEntitiesOfClass(AgniArrowEntity.class, ahead).isEmpty());
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        // One tick carries the release to the server, which looses the arrow.
        Started.server().tickServer(() -> true);
        assertFalse(arjuna.isUsingItem());
        List<AgniArrowEntity> arrows = Started.level().getEntitiesOfClass(AgniArrowEntity.class, ahead);
        assertEquals(1, arrows.size());
        AgniArrowEntity arrow = arrows.get(0);
        double z = arrow.getZ();
        Started.server().tickServer(() -> true);

        assertTrue(arrow.getZ() > z + 2, "a full draw flies at 3 blocks a tick: " + arrow.position());
        arrow.discard();
    }
}
