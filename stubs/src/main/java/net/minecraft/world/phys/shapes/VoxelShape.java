// Stand-in for Minecraft's VoxelShape: a block-local shape kept as a plain list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    /** The boxes making up the shape, in block-local coordinates. */
    public List<AABB> toAabbs() { return boxes; }

    /** The greatest coordinate of the shape along an axis (negative infinity when empty). */
    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, switch (axis) { case X -> b.maxX; case Y -> b.maxY; case Z -> b.maxZ; });
        return m;
    }

    /** The smallest box around the whole shape; an empty shape has no bounds. */
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.minmax(b);
        return out;
    }
}
