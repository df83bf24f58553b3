/*
 * A disguised burrow block whose collision depends on who touches it: its block entity stores an
 * owner UUID, which is saved and sent to clients. The collision shape checks the toucher against
 * that owner, using the public folk and gentle tests. A new Tile has no owner, so setOwner must
 * run after placement. Until it does, nobody counts as folk, so a false floor drops everyone and a
 * cover blocks everyone.
 */
package org.cyvitix.fate_tensura_addon.territory.burrow;

import com.mojang.serialization.MapCodec;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;
import org.cyvitix.fate_tensura_addon.registry.daikokuten.DaikokutenItems;
import org.jetbrains.annotations.Nullable;

public class BurrowSecretBlock extends BaseEntityBlock {
    /**
     * How the block treats folk. FALSE_FLOOR holds folk and lets others through. COVER does the
     * reverse.
     */
    public enum Mode implements StringRepresentable {
        FALSE_FLOOR, COVER;

        public String getSerializedName() {
            return name().toLowerCase();
        }
    }

    /**
     * The disguise material the block shows. It has no effect on collision.
     */
    public enum Look implements StringRepresentable {
        DIRT, GRASS, STONE, PLANKS, PACKED_MUD;

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Mode> MODE = EnumProperty.create("mode", Mode.class);
    public static final EnumProperty<Look> LOOK = EnumProperty.create("look", Look.class);

    public static final MapCodec<BurrowSecretBlock> CODEC = simpleCodec(BurrowSecretBlock::new);

    /**
     * A placed block defaults to a false floor that looks like packed mud, unless the placer sets
     * another state.
     */
    public BurrowSecretBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(MODE, Mode.FALSE_FLOOR)
                .setValue(LOOK, Look.PACKED_MUD));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE, LOOK);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // without an entity to judge, the block stays solid
        Entity entity = context instanceof EntityCollisionContext ec ? ec.getEntity() : null;
        if (entity == null) {
            return Shapes.block();
        }
        // With no Tile at the position, nobody is folk. Gentle mobs count as folk only on a false
        // floor, so a cover never lets them through.
        boolean folk = level.getBlockEntity(pos) instanceof Tile tile
                && (folk(entity, tile.owner)
                        || state.getValue(MODE) == Mode.FALSE_FLOOR && gentle(entity, tile.owner));
        // a false floor holds folk and lets others fall; a cover does the opposite
        boolean solid = state.getValue(MODE) == Mode.FALSE_FLOOR == folk;
        return solid ? Shapes.block() : Shapes.empty();
    }

    // the owner, the owner's mice and pets, and whoever BurrowFolk
    // counts as belonging to the owner
    public static boolean folk(Entity entity, @Nullable UUID owner) {
        // An ownerless block has no folk, so every entity takes the non-folk path.
        if (owner == null) return false;
        if (owner.equals(entity.getUUID())) return true;
        // A mouse is judged only by its own owner. A mouse with a different owner returns false
        // here and never reaches the BurrowFolk check.
        if (entity instanceof DaikokuMouseEntity mouse) {
            return owner.equals(mouse.getOwnerUUID());
        } else if (entity instanceof OwnableEntity ownable
                && owner.equals(ownable.getOwnerUUID())) {
            return true;
        }
        return BurrowFolk.isMasterOf(owner, entity);
    }

    // non-hostile mobs pass unless they are offenders or are targeting
    // the owner's folk; hostile mobs never do
    public static boolean gentle(Entity entity, @Nullable UUID owner) {
        // Only mobs can be gentle. Players, other non-mob entities and any Enemy are never gentle.
        if (!(entity instanceof Mob mob) || entity instanceof Enemy) {
            return false;
        }
        if (BurrowFolk.offender(owner, entity)) {
            return false;
        }
        LivingEntity target = mob.getTarget();
        // A mob with no target passes, as does any mob when the block has no owner. Otherwise it
        // passes only if its target is not the owner's folk.
        return target == null || owner == null || !folk(target, owner);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Tile(pos, state);
    }

    /**
     * Does nothing when the position holds no Tile. setChanged marks the chunk so the new owner is
     * saved.
     */
    public static void setOwner(BlockGetter level, BlockPos pos, UUID owner) {
        if (level.getBlockEntity(pos) instanceof Tile tile) {
            tile.owner = owner;
            tile.setChanged();
        }
    }

    // the block itself is only its look, the owner rides along
    public static class Tile extends BlockEntity {
        @Nullable
        UUID owner;

        public Tile(BlockPos pos, BlockState state) {
            super(DaikokutenItems.BURROW_SECRET_BE.get(), pos, state);
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            if (owner != null) tag.putUUID("Owner", owner);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            // A tag without Owner clears the field to null rather than keeping the old value.
            owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        }

        @Override
        public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
            // The owner is copied into the sync tag so the client, which also computes collision
            // shapes while predicting movement, gets the same shape as the server.
            CompoundTag tag = super.getUpdateTag(registries);
            if (owner != null) tag.putUUID("Owner", owner);
            return tag;
        }

        @Override
        @Nullable
        public Packet<ClientGamePacketListener> getUpdatePacket() {
            // The packet is built from getUpdateTag, so the client receives the owner with it.
            return ClientboundBlockEntityDataPacket.create(this);
        }
    }
}
