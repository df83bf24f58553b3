package org.cyvitix.fate_tensura_addon.block.tamamo;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.curse.TamamoTerritories;
import org.cyvitix.fate_tensura_addon.network.TamamoPayloads;

/**
 * Mesa de talismanes. Al hacer clic derecho en el servidor, manda al jugador el paquete
 * {@link TamamoPayloads.OpenTable} solo si el bloque esta dentro de un territorio
 * ({@link TamamoTerritories#at}) cuyo dueño es ese mismo jugador. Si no, muestra un mensaje
 * en la action bar.
 */

public class TalismanTableBlock extends Block {
    // Tablero de 7 a 10 px sobre cuatro patas
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(1, 7, 1, 15, 10, 15),
            Block.box(2, 0, 2, 4, 7, 4),
            Block.box(12, 0, 2, 14, 7, 4),
            Block.box(2, 0, 12, 4, 7, 14),
            Block.box(12, 0, 12, 14, 7, 14));

    public TalismanTableBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Runs only on the server. On the client it falls through to sidedSuccess, so the arm
        // still swings without the ownership check.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            // Solo el dueño del territorio puede usar la mesa de talismanes
            TamamoTerritories.Territory t = TamamoTerritories.at(server, Vec3.atCenterOf(pos));
            // A table outside every territory (null) is refused the same way as one inside someone
            // else's territory.
            if (t == null || !t.owner.equals(player.getUUID())) {
                player.displayClientMessage(
                        Component.translatable("block.fate_tensura_addon.talisman_table.not_yours"), true);
                // CONSUME ends the interaction here, so the refusal does not fall through to other
                // handling.
                return InteractionResult.CONSUME;
            }
            // Only the block position is sent; the client receives nothing else about the table.
            PacketDistributor.sendToPlayer(sp, new TamamoPayloads.OpenTable(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
