/*
 * Turns a right-click on the altar into the start of a grail ritual, but only after a chain of
 * checks run in a fixed order: a vessel owned by the player nearby, no ritual already running, a
 * magus stage of at least 4, a grade-4-or-higher workshop core at or near the altar owned by the
 * same player, and a full vessel. Each failed check shows a message and consumes the click. The
 * client side does nothing but report success.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.entity.magus.GrailVesselEntity;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;

public class GrailAltarBlock extends Block {
    /**
     * Three stacked boxes in sixteenths of a block: a base up to 3, a narrower column up to 11,
     * and a full-width slab from 11 to 14.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            box(1, 0, 1, 15, 3, 15),
            box(3, 3, 3, 13, 11, 13),
            box(0, 11, 0, 16, 14, 16)
    );

    /** The vessel must hover within this many blocks of the altar to answer it. */
    public static final double VESSEL_REACH = 16.0;

    public GrailAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // On the client the click just succeeds; all checks and the ritual happen on the server.
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        // Only a vessel owned by the player and within reach of the altar answers.
        GrailVesselEntity vessel = null;
        // The search box is the altar's block cube grown by VESSEL_REACH on every side, 33 blocks
        // across per axis, so its corners reach farther than 16.
        for (GrailVesselEntity v : server.getEntitiesOfClass(GrailVesselEntity.class,
                new AABB(pos).inflate(VESSEL_REACH),
                candidate -> candidate.isOwnedBy(player))) {
            vessel = v; // the last one found answers
        }
        if (vessel == null) {
            return tell(player, "fate_tensura_addon.grail_altar.no_vessel");
        }
        // A vessel already in a ritual takes the click silently, so clicking again cannot start a
        // second one.
        if (vessel.inRitual()) {
            return InteractionResult.CONSUME;
        }
        if (MagusRace.stageOf(player) < 4) {
            return tell(player, "fate_tensura_addon.grail_altar.too_weak");
        }
        WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(server, pos);
        // A core with no owner fails too, since the player's UUID never equals null.
        if (core == null || core.grade() < 4 || !player.getUUID().equals(core.owner())) {
            return tell(player, "fate_tensura_addon.grail_altar.no_sanctum");
        }
        if (!vessel.full()) {
            // The message is filled with the vessel's current soul count and the fixed number 7,
            // e.g. "5" and "7".
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.grail_altar.not_full",
                                    vessel.souls(), 7)
                            .withStyle(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }

        vessel.beginRitual(server, pos);
        // Unlike the red failure messages, this one goes to chat rather than the action bar.
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.grail_altar.begin")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        return InteractionResult.CONSUME;
    }

    /**
     * Shared by the failure branches: red text on the action bar, and CONSUME so the click goes no
     * further.
     */
    private static InteractionResult tell(Player player, String key) {
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
        return InteractionResult.CONSUME;
    }
}
