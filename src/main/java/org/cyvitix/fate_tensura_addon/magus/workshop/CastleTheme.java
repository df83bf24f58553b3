package org.cyvitix.fate_tensura_addon.magus.workshop;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * A stone/material theme for a whole castle, applied to walls, pillars, floors, roofs, and windows
 * in one go. The geometry is the part that carries the castle; the theme swaps what it is made of.
 *
 * <p>Doors and furnishings are exempt throughout — a door stays as built whatever the walls are.
 */
public enum CastleTheme {

    /** The blueprint's own palette — castles exactly as they stand on disk. */
    AS_BUILT(null, null, null, null, null, null),

    /** European medieval — carved stone and slate roofs. */
    EINZBERN(() -> Blocks.STONE_BRICKS, () -> Blocks.POLISHED_DEEPSLATE, () -> Blocks.POLISHED_ANDESITE,
            () -> MagusBlocks.EINZBERN_SLATE.get(), () -> MagusBlocks.EINZBERN_SLATE_STAIRS.get(), () -> Blocks.GLASS),

    /** White marble under deepslate-tile roofs. */
    WHITE_MARBLE(() -> Blocks.QUARTZ_BRICKS, () -> Blocks.QUARTZ_BLOCK, () -> Blocks.SMOOTH_QUARTZ,
            () -> Blocks.DEEPSLATE_TILES, () -> Blocks.DEEPSLATE_TILE_STAIRS, () -> Blocks.WHITE_STAINED_GLASS),

    /** Dark gothic — deepslate, blackstone, and red glass. */
    DARK_GOTHIC(() -> Blocks.DEEPSLATE_BRICKS, () -> Blocks.POLISHED_BLACKSTONE, () -> Blocks.DEEPSLATE_TILES,
            () -> Blocks.POLISHED_BLACKSTONE_BRICKS, () -> Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS,
            () -> Blocks.RED_STAINED_GLASS),

    /** Red brick, timber, and plain glass — a country manor. */
    RED_BRICK(() -> Blocks.BRICKS, () -> Blocks.DARK_OAK_LOG, () -> Blocks.SPRUCE_PLANKS,
            () -> Blocks.BRICKS, () -> Blocks.BRICK_STAIRS, () -> Blocks.GLASS),

    /** Pale stone — white walls and slate roofs. */
    PALE_STONE(() -> Blocks.CALCITE, () -> Blocks.POLISHED_DIORITE, () -> Blocks.POLISHED_DIORITE,
            () -> MagusBlocks.EINZBERN_SLATE.get(), () -> MagusBlocks.EINZBERN_SLATE_STAIRS.get(),
            () -> Blocks.LIGHT_BLUE_STAINED_GLASS);

    /**
     * Suppliers put off the block lookup until blockFor, so the enum never touches registry
     * entries while it initialises. Every field of AS_BUILT is null.
     */
    @Nullable private final Supplier<Block> wall, pillar, floor, roof, roofStair, window;

    CastleTheme(@Nullable Supplier<Block> wall, @Nullable Supplier<Block> pillar,
                @Nullable Supplier<Block> floor, @Nullable Supplier<Block> roof,
                @Nullable Supplier<Block> roofStair, @Nullable Supplier<Block> window) {
        this.wall = wall;
        this.pillar = pillar;
        this.floor = floor;
        this.roof = roof;
        this.roofStair = roofStair;
        this.window = window;
    }

    public String key() {
        // Locale.ROOT keeps the key stable whatever the system locale: WHITE_MARBLE gives
        // "white_marble".
        return name().toLowerCase(Locale.ROOT);
    }

    /** Cycle forward, wrapping around to the first theme. */
    public CastleTheme next() {
        // From PALE_STONE (ordinal 5): (5 + 1) % 6 = 0, which wraps to AS_BUILT. Reordering the
        // constants changes the cycle.
        return values()[(ordinal() + 1) % values().length];
    }

    /**
     * The block this theme puts at a slot, or {@code null} to keep the build's own.
     */
    @Nullable
    public Block blockFor(WorkshopBlueprint.Slot slot) {
        @Nullable Supplier<Block> s = switch (slot.part()) {
            case WALL -> wall;
            case PILLAR -> pillar;
            case FLOOR -> floor;
            // A slot with a facing is a roof stair; a flat roof slot has a null facing.
            case ROOF -> slot.facing() != null ? roofStair : roof;   // stairs where the roof has them
            case WINDOW -> window;
            default -> null;   // doors and fixtures are never re-themed
        };
        // null means keep the blueprint's block. That is always the result for AS_BUILT and for
        // exempt parts.
        return s == null ? null : s.get();
    }
}
