package org.cyvitix.fate_tensura_addon.territory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Blueprint for the concert stage: a dark oak stage floor on a cobblestone foundation,
 * curtain posts, a red wool backdrop, a slab roof with hanging lanterns, and a jukebox
 * with note blocks against the backdrop.
 *
 * <p>Every part is rotatable: the blueprint is authored with the stage front toward +Z
 * (south) and rotated into the requested facing.</p>
 */
public final class ConcertStage {

    /** Number of upgrade tiers. */
    public static final int TIERS = 3;

    /** Territory range per tier. */
    public static double territoryRadius(int tier) {
        // Tier 1 reaches 24 blocks, tier 2 reaches 36 and tier 3 reaches 48. The tier is not
        // clamped here, so tier 0 gives 12.
        return 12.0 + 12.0 * tier;
    }

    /**
     * The offset is blueprint-local inside a Blueprint. In the lists returned by placed() it is a
     * world position.
     */
    public record Part(BlockPos offset, BlockState state) {}

    /** Blueprint-local geometry. All sizes scale with tier. */
    private record Blueprint(List<Part> parts, List<BlockPos> clearance, BlockPos center) {}

    /**
     * Built once when the class loads and indexed by tier - 1. Callers only ever see copies or
     * derived lists of these shared parts.
     */
    private static final List<Blueprint> BLUEPRINTS = List.of(blueprint(1), blueprint(2), blueprint(3));

    private ConcertStage() {}

    /**
     * Geometry: the stage front is at z=0 with steps at z=1 (audience side is +Z),
     * the backdrop wall is at z=back.
     */
    private static Blueprint blueprint(int tier) {
        // For tier 1 this gives hw=5, back=-8, top=7 and steps=2, so the deck is 11 wide by 9
        // deep. Tier 3 gives 19 by 13.
        int hw = 3 + 2 * tier;          // half width
        int back = -(6 + 2 * tier);     // back wall z
        int top = 5 + 2 * tier;         // backdrop wall top y
        int steps = 1 + tier;           // stage steps

        BlockState foundation = Blocks.COBBLESTONE.defaultBlockState();
        BlockState frame = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState pillar = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        BlockState floor = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState curtain = Blocks.RED_WOOL.defaultBlockState();
        BlockState cap = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();
        BlockState roof = Blocks.DARK_OAK_SLAB.defaultBlockState()
                .setValue(SlabBlock.TYPE, SlabType.BOTTOM);
        BlockState step = Blocks.DARK_OAK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.NORTH).setValue(StairBlock.HALF, Half.BOTTOM);
        BlockState lantern = Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);

        List<Part> parts = new ArrayList<>();

        // ---- Stage deck: filled cobblestone foundation, then floor with a spruce rim.
        for (int x = -hw; x <= hw; x++) {
            for (int z = back; z <= 0; z++) parts.add(part(x, 0, z, foundation));
        }
        for (int x = -hw; x <= hw; x++) {
            for (int z = back; z <= 0; z++) {
                boolean edge = Math.abs(x) == hw || z == back || z == 0;
                parts.add(part(x, 1, z, edge ? frame : floor));
            }
        }
        // ---- Stage steps across the front.
        for (int x = -steps; x <= steps; x++) {
            parts.add(part(x, 0, 1, foundation));
            // The stair faces north, toward the stage, before rotation.
            parts.add(part(x, 1, 1, step));
        }

        // ---- Curtain posts (stripped dark oak) with spruce caps.
        List<int[]> pillars = new ArrayList<>(List.of(
                new int[]{-hw, 0}, new int[]{hw, 0}, new int[]{-hw, back}, new int[]{hw, back}));
        if (tier >= 2) {
            // Integer division rounds toward zero: tier 2 gives z=-5 and tier 3 gives z=-6. Mid
            // posts exist only from tier 2.
            pillars.add(new int[]{-hw, back / 2});
            pillars.add(new int[]{hw, back / 2});
        }
        for (int[] c : pillars) {
            for (int y = 2; y < top; y++) parts.add(part(c[0], y, c[1], pillar));
            parts.add(part(c[0], top, c[1], cap));
        }

        // ---- Red wool backdrop wall + frame across the top + roof above the stage.
        for (int x = -hw + 1; x <= hw - 1; x++) {
            for (int y = 2; y < top; y++) {
                // The highest wool row is spruce instead, forming the top frame under the cap
                // line.
                parts.add(part(x, y, back, y == top - 1 ? frame : curtain));
            }
        }
        for (int side : new int[]{-(hw - 1), hw - 1}) {
            // Starting at y=3 leaves the bottom block at the front corners open.
            for (int y = 3; y < top; y++) parts.add(part(side, y, 0, curtain)); // side curtains
        }
        for (int x = -hw + 1; x <= hw - 1; x++) {
            parts.add(part(x, top, 0, x == 0 ? gold : frame)); // gold centerpiece in the front trim
            parts.add(part(x, top, back, frame));
        }
        for (int x = -hw; x <= hw; x++) {
            // Roof slabs sit at y=top, so the lanterns at y=top-1 hang from their undersides.
            // Parts are placed in list order, so these slabs exist before the lanterns that
            // follow.
            for (int z = back + 1; z <= -1; z++) {
                // The mid-post caps already fill their spots on the roof line.
                if (tier >= 2 && Math.abs(x) == hw && z == back / 2) continue;
                parts.add(part(x, top, z, roof));
            }
        }

        // ---- Instruments against the backdrop: jukebox center stage, note blocks beside it.
        parts.add(part(0, 2, back + 1, Blocks.JUKEBOX.defaultBlockState()));
        List<Integer> instruments = new ArrayList<>(List.of(-3, 3));
        // Tier 2 gives ±5 and tier 3 gives ±7. Tier 1 (hw=5) is skipped, because hw-2 would repeat
        // ±3.
        if (tier >= 2) instruments.addAll(List.of(-(hw - 2), hw - 2));
        for (int x : instruments) parts.add(part(x, 2, back + 1, Blocks.NOTE_BLOCK.defaultBlockState()));

        // ---- Lanterns hung from the roof slab's undersides.
        List<Integer> lights = new ArrayList<>(List.of(-3, 3));
        if (tier >= 2) lights.addAll(List.of(-6, 6));
        for (int x : lights) parts.add(part(x, top - 1, -1, lantern));
        parts.add(part(0, top - 1, back / 2, lantern));
        if (tier >= 3) {
            parts.add(part(-5, top - 1, back / 2, lantern));
            parts.add(part(5, top - 1, back / 2, lantern));
        }

        // ---- Clearance volume: inside the hall + the space above the steps.
        List<BlockPos> clearance = new ArrayList<>();
        // This covers the whole hall interior from the floor up to just under the roof, plus two
        // blocks of headroom over the steps.
        for (int x = -hw + 1; x <= hw - 1; x++)
            for (int y = 2; y < top; y++)
                for (int z = back + 1; z <= 0; z++) clearance.add(new BlockPos(x, y, z));
        for (int x = -steps; x <= steps; x++)
            for (int y = 2; y <= 3; y++) clearance.add(new BlockPos(x, y, 1));

        return new Blueprint(
                Collections.unmodifiableList(parts),
                Collections.unmodifiableList(clearance),
                new BlockPos(0, 1, back / 2)
        );
    }

    private static Part part(int x, int y, int z, BlockState state) {
        return new Part(new BlockPos(x, y, z), state);
    }

    private static Blueprint of(int tier) {
        // Out-of-range tiers fall back to the nearest blueprint: 0 or less uses tier 1, and above
        // TIERS uses tier 3.
        return BLUEPRINTS.get(Math.max(1, Math.min(TIERS, tier)) - 1);
    }

    /** Horizontal rotation taking the south-facing blueprint to face {@code front}. */
    public static Rotation rotationFor(Direction front) {
        // The blueprint faces south. Clockwise 90 turns south to west, and 180 turns it to north.
        // UP and DOWN fall to the default and are not rotated.
        return switch (front) {
            case WEST -> Rotation.CLOCKWISE_90;
            case NORTH -> Rotation.CLOCKWISE_180;
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    public static List<Part> placed(BlockPos origin, Direction front, int tier) {
        Rotation rotation = rotationFor(front);
        List<Part> out = new ArrayList<>();
        for (Part part : of(tier).parts()) {
            // Both position and state are rotated, so stair facing and other directional
            // properties follow the new front.
            out.add(new Part(
                    origin.offset(part.offset().rotate(rotation)),
                    part.state().rotate(rotation)
            ));
        }
        return out;
    }

    public static List<BlockPos> clearance(BlockPos origin, Direction front, int tier) {
        Rotation rotation = rotationFor(front);
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos pos : of(tier).clearance()) out.add(origin.offset(pos.rotate(rotation)));
        return out;
    }

    /** World position of the stage's center. */
    public static BlockPos center(BlockPos origin, Direction front, int tier) {
        return origin.offset(of(tier).center().rotate(rotationFor(front)));
    }

    public static Map<Item, Integer> materials(int tier) {
        Map<Item, Integer> needed = new LinkedHashMap<>();
        for (Part part : of(tier).parts()) {
            // Parts that share a block are summed, and the map keeps first-seen order. Tier 1 has
            // 386 parts in total.
            needed.merge(part.state().getBlock().asItem(), 1, Integer::sum);
        }
        return needed;
    }
}
