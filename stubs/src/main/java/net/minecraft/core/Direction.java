// Stand-in for Minecraft's Direction: the six block faces with their steps, rotations and data values.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", Axis.X, 1, 0, 0);

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, String name, Axis axis, int dx, int dy, int dz) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axis = axis;
        this.normal = new Vec3i(dx, dy, dz);
    }

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    public int getStepX() { return normal.getX(); }

    public int getStepY() { return normal.getY(); }

    public int getStepZ() { return normal.getZ(); }

    public Vec3i getNormal() { return normal; }

    public Axis getAxis() { return axis; }

    public Direction getOpposite() { return values()[oppositeIndex]; }

    /** Turned 90 degrees clockwise seen from above (horizontal directions only). */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** Yaw of a horizontal direction (south = 0, west = 90, north = 180, east = 270). */
    public float toYRot() { return (data2d & 3) * 90; }

    public int get2DDataValue() { return data2d; }

    public int get3DDataValue() { return data3d; }

    public static Direction from2DDataValue(int value) { return BY_2D[Math.abs(value % 4)]; }

    public static Direction from3DDataValue(int value) { return values()[Math.abs(value % 6)]; }

    /** The direction of a unit step, or null when the delta is not one. */
    public static Direction fromDelta(int dx, int dy, int dz) {
        for (Direction d : values())
            if (d.getStepX() == dx && d.getStepY() == dy && d.getStepZ() == dz) return d;
        return null;
    }

    public static Direction byName(String name) {
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    public String getName() { return name; }

    @Override
    public String getSerializedName() { return name; }

    @Override
    public String toString() { return name; }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) { this.name = name; }

        public boolean isHorizontal() { return this != Y; }

        public String getName() { return name; }

        public static Axis byName(String name) {
            for (Axis a : values()) if (a.name.equals(name)) return a;
            return null;
        }

        @Override
        public String getSerializedName() { return name; }

        @Override
        public String toString() { return name; }
    }

    public enum Plane implements Iterable<Direction> {
        /**
         * Only HORIZONTAL exists here; Minecraft also has a VERTICAL plane of up and down.
         */
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        public Direction getRandomDirection(RandomSource random) { return faces.get(random.nextInt(faces.size())); }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
