/*
 * Seats a caster on a kaleidoscope throne by a right click on its top face, then starts
 * Kaleidoscope sight through a mirror at a distant point. Exactly one body must appear within two
 * blocks of the throne, with a height of 1.4. Ending the sight and discarding the caster clean up
 * afterwards.
 */
package org.cyvitix.fate_tensura_addon.entity.tohsaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The body a caster leaves behind in Kaleidoscope sight takes the caster's posture. */
class SightBodyEntityTest {

    @Test
    void aBodyLeftOnAThroneIsSeatedHeight() {
        ServerLevel level = Started.level();
        BlockPos throne = new BlockPos(4600, 100, 4600);
        // The throne rests on a stone block placed below it.
        level.setBlock(throne.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(throne, TohsakaItems.KALEIDOSCOPE_THRONE.get().defaultBlockState(), 3);
        // The caster stands one block south of the throne, at z 4601.5.
        ServerPlayer caster = Started.player("sightSeated", 4600.5, 100, 4601.5);
        // useItemOn with a hit on the throne's top face acts as a right click, after which the
        // caster must be riding a SeatEntity.
        caster.gameMode.useItemOn(caster, level, caster.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(throne), Direction.UP, throne));
        assertInstanceOf(SeatEntity.class, caster.getVehicle());

        // The sight starts from a point away from the throne, leaving the body at the seat.
        KaleidoscopeSight.startMirror(caster, level, new Vec3(4620, 110, 4620), 0);

        // The search box is the throne block grown by 2 on each side.
        List<SightBodyEntity> bodies = level.getEntitiesOfClass(SightBodyEntity.class, new AABB(throne).inflate(2));
        assertEquals(1, bodies.size());
        // A height of 1.4 shows the body took the seated posture.
        assertEquals(1.4F, bodies.get(0).getBbHeight(), 1e-6);
        KaleidoscopeSight.end(caster);
        caster.discard();
    }
}
