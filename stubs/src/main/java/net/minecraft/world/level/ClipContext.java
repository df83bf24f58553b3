// Stand-in for Minecraft's ClipContext: a ray from one point to another, and what blocks and fluids stop it.
package net.minecraft.world.level;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    /** The shape of a block that stops this ray. */
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.COLLIDER ? state.getCollisionShape(level, pos, collisionContext) : state.getShape(level, pos, collisionContext);
    }

    /** Whether this ray stops at the fluid. */
    public boolean stopsAtFluid(FluidState state) { return fluid.stops.test(state); }

    /** Which shape of a block the ray tests: the one entities collide with, or the outline. */
    public enum Block {
        COLLIDER, OUTLINE
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE(state -> false),
        ANY(state -> !state.isEmpty());

        private final Predicate<FluidState> stops;

        Fluid(Predicate<FluidState> stops) {
            this.stops = stops;
        }
    }
}
