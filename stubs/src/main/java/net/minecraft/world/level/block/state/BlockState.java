// Stand-in for Minecraft's BlockState: a block with one value per property; it asks its block for behaviour.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() { return owner; }

    /** An entity's box is inside this block. */
    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }

    /** Every property of this state with its value. */
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        return v == null ? Optional.empty() : Optional.of(property.getValueClass().cast(v));
    }

    /**
     * Minecraft also throws when the value is not one the property allows; this stub makes no such
     * check here.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return definition.stateFor(next);
    }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
    }

    public boolean isAir() { return owner.properties.isAir; }

    public boolean canBeReplaced() { return owner.properties.replaceable; }

    /** Whether placing with this context may replace the block (replaceable blocks may, unless it is the same block). */
    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.properties.replaceable && !context.getItemInHand().is(owner.asItem());
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

    /** Share of the block one tick of this player's digging removes (see BlockBehaviour.getDestroyProgress). */
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return owner.getDestroyProgress(this, player, level, pos); }

    public boolean requiresCorrectToolForDrops() { return owner.properties.requiresCorrectToolForDrops; }

    public SoundType getSoundType() { return owner.properties.soundType; }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties.mapColor; }

    public int getLightEmission(BlockGetter level, BlockPos pos) { return owner.properties.lightEmission.applyAsInt(this); }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public boolean canSurvive(BlockGetter level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public RenderShape getRenderShape() { return owner.getRenderShape(this); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return isFull(getCollisionShape(level, pos));
    }

    /** Whether the face of the block toward {@code face} is a full square (anything can rest on it). */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Minecraft tests only the named face's shape for full support; this stub ignores the face
        // and asks whether the whole collision shape fills the cube.
        return isFull(getCollisionShape(level, pos));
    }

    /** Whether the block is solid: it has a collision shape. */
    public boolean isSolid() { return !getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty(); }

    /**
     * Minecraft derives this from isSolid, excepting a few blocks; this stub uses the collision
     * setting and the air flag instead.
     */
    public boolean blocksMotion() { return owner.properties.hasCollision && !isAir(); }

    /** Random model offset (flowers, grass); blocks here are never offset. */
    public Vec3 getOffset(BlockGetter level, BlockPos pos) { return Vec3.ZERO; }

    /**
     * NeoForge answers this from the fire block's burn odds for the state; this stub returns the
     * lava-ignition setting.
     */
    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) {
        return owner.properties.ignitedByLava;
    }

    public void onCaughtFire(Level level, BlockPos pos, Direction face, LivingEntity igniter) {
        owner.onCaughtFire(this, level, pos, face, igniter);
    }

    /** Turns every direction-valued property that can take the turned value. */
    public BlockState rotate(Rotation rotation) {
        // Minecraft hands rotation to the block, whose default returns the state unchanged; this
        // stub turns every direction property itself.
        BlockState out = this;
        for (Property<?> p : values.keySet()) {
            if (p instanceof DirectionProperty dp) {
                Direction turned = rotation.rotate(out.getValue(dp));
                if (dp.getPossibleValues().contains(turned)) out = out.setValue(dp, turned);
            }
        }
        return out;
    }

    public BlockState updateShape(Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return owner.updateShape(this, direction, neighbour, level, pos, neighbourPos);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    private static boolean isFull(VoxelShape shape) {
        return !shape.isEmpty() && shape.bounds().equals(Shapes.block().bounds()) && coversBlock(shape);
    }

    /** Whether the boxes of a shape fill the unit cube (checked on a 1/16 grid). */
    private static boolean coversBlock(VoxelShape shape) {
        if (shape == Shapes.block()) return true;
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) {
            double cx = (x + 0.5) / 16, cy = (y + 0.5) / 16, cz = (z + 0.5) / 16;
            boolean in = false;
            for (var b : shape.toAabbs()) if (b.contains(cx, cy, cz)) { in = true; break; }
            if (!in) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{").append(BuiltInRegistries.BLOCK.getKey(owner)).append('}');
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                sb.append(e.getKey().getName()).append('=').append(e.getValue());
                first = false;
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
