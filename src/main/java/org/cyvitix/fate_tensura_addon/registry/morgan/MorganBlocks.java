/*
 * Registers the Morgan-themed blocks and three block entity types: the throne, Innocent Garden and
 * Norwich mirror. Most blocks take their properties from hard(), which makes them unbreakable,
 * practically blast-proof, lootless, immovable by pistons and unable to host mob spawns. Lost
 * Garden is the one block that builds its own breakable properties. Block entity types go into
 * AllBlocks' register and fetch their block with get() inside their supplier, so they resolve only
 * after the blocks exist. ALL collects the throne and decor blocks, ours() tests a state against
 * that list, and init() forces class loading so the static registrations run before the registries
 * fire.
 */
package org.cyvitix.fate_tensura_addon.registry.morgan;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.block.morgan.FaeDecorBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.InnocentGardenBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.InnocentGardenBlockEntity;
import org.cyvitix.fate_tensura_addon.block.morgan.LostGardenBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.MonitorMirrorBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.MorganThroneBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.MorganThroneBlockEntity;
import org.cyvitix.fate_tensura_addon.block.morgan.NorwichMirrorBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.NorwichMirrorBlockEntity;
import org.cyvitix.fate_tensura_addon.block.morgan.SpineBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.ThroneRailBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.ThroneSideBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.ThroneVeilBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.WallTowerBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.WaterMirrorBlock;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;

/**
 * Morgan blocks: the throne, its decor, the mirrors and the gardens.
 */
public final class MorganBlocks {

    /**
     * Only static holders and helpers live here, so instances are blocked.
     */
    private MorganBlocks() {}

    /** Unbreakable, loot-free, piston-proof properties on which no mob may spawn. */
    private static BlockBehaviour.Properties hard(MapColor colour, SoundType sound, int light) {
        // A destroy time of -1 makes the block unbreakable, and 3,600,000 is its explosion
        // resistance. The light lambda ignores the state, so brightness stays constant.
        return BlockBehaviour.Properties.of()
                .mapColor(colour)
                .strength(-1.0F, 3_600_000.0F)
                .noLootTable()
                .sound(sound)
                .lightLevel(state -> light)
                .pushReaction(PushReaction.BLOCK)
                .isValidSpawn((state, level, pos, type) -> false);
    }

    // ----- the throne -----------------------------------------------------

    public static final DeferredBlock<MorganThroneBlock> MORGAN_THRONE = Fate_tensura_addon.BLOCKS.register(
            "morgan_throne",
            () -> new MorganThroneBlock(hard(MapColor.GOLD, SoundType.METAL, 7).noOcclusion()));

    /**
     * The side piece glows at level 5, a little dimmer than the throne's 7.
     */
    public static final DeferredBlock<ThroneSideBlock> THRONE_SIDE = Fate_tensura_addon.BLOCKS.register(
            "morgan_throne_side",
            () -> new ThroneSideBlock(hard(MapColor.GOLD, SoundType.METAL, 5).noOcclusion()));

    /**
     * The veil emits no light.
     */
    public static final DeferredBlock<ThroneVeilBlock> THRONE_VEIL = Fate_tensura_addon.BLOCKS.register(
            "morgan_throne_veil",
            () -> new ThroneVeilBlock(hard(MapColor.COLOR_BLUE, SoundType.STONE, 0).noOcclusion()));

    /**
     * MORGAN_THRONE.get() runs only when this supplier executes during block entity registration,
     * after blocks are registered; calling it earlier would fail on an unbound holder. build(null)
     * supplies no data-fixer type.
     */
    public static final DeferredHolder<
            BlockEntityType<?>, BlockEntityType<MorganThroneBlockEntity>>
            THRONE_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("morgan_throne",
                    () -> BlockEntityType.Builder.of(MorganThroneBlockEntity::new,
                            MORGAN_THRONE.get()).build(null));

    // ----- decor ------------------------------------------------------------

    public static final DeferredBlock<Block> FAE_MARBLE =
            cube("fae_marble", MapColor.SNOW, SoundType.CALCITE, 0);
    /**
     * The decor cubes go through cube(), which is legal here even though cube() is declared
     * further down, because it is a static method.
     */
    public static final DeferredBlock<Block> FAE_MARBLE_TILE =
            cube("fae_marble_tile", MapColor.QUARTZ, SoundType.CALCITE, 0);
    public static final DeferredBlock<Block> FAE_AZURE_TILE =
            cube("fae_azure_tile", MapColor.COLOR_BLUE, SoundType.STONE, 0);
    /**
     * 15 is the maximum light level, so the inlay works as a light source.
     */
    public static final DeferredBlock<Block> FAE_LIGHT_INLAY =
            cube("fae_light_inlay", MapColor.COLOR_LIGHT_BLUE, SoundType.GLASS, 15);
    /**
     * The crystal cube glows faintly at level 4.
     */
    public static final DeferredBlock<Block> FAE_CRYSTAL =
            cube("fae_crystal", MapColor.COLOR_LIGHT_BLUE, SoundType.AMETHYST, 4);

    /**
     * Block.box takes sixteenths of a block, so 2..14 on x and z at full height gives a centred
     * 12x16x12-pixel pillar.
     */
    public static final DeferredBlock<FaeDecorBlock> FAE_CRYSTAL_SPIKE = Fate_tensura_addon.BLOCKS.register(
            "fae_crystal_spike",
            () -> new FaeDecorBlock(hard(MapColor.COLOR_LIGHT_BLUE, SoundType.AMETHYST, 5)
                    .noOcclusion(), Block.box(2, 0, 2, 14, 16, 14)));

    // ----- throne trim ------------------------------------------------------

    public static final DeferredBlock<ThroneRailBlock> THRONE_RAIL = Fate_tensura_addon.BLOCKS.register(
            "morgan_throne_rail",
            () -> new ThroneRailBlock(hard(MapColor.COLOR_BLACK, SoundType.METAL, 0).noOcclusion()));
    /**
     * noCollission lets entities pass through the spine, and noOcclusion keeps neighbouring faces
     * from being culled.
     */
    public static final DeferredBlock<SpineBlock> THRONE_SPINE = Fate_tensura_addon.BLOCKS.register(
            "morgan_throne_spine",
            () -> new SpineBlock(hard(MapColor.SNOW, SoundType.BONE_BLOCK, 0)
                    .noOcclusion().noCollission()));
    /**
     * Box 5..11 on x and z makes a centred 6-pixel-wide post at full height.
     */
    public static final DeferredBlock<FaeDecorBlock> THRONE_POST = Fate_tensura_addon.BLOCKS.register(
            "morgan_throne_post",
            () -> new FaeDecorBlock(hard(MapColor.COLOR_BLACK, SoundType.METAL, 0)
                    .noOcclusion(), Block.box(5, 0, 5, 11, 16, 11)));

    // ----- mirrors and gardens ----------------------------------------------

    public static final DeferredBlock<WaterMirrorBlock> WATER_MIRROR = Fate_tensura_addon.BLOCKS.register(
            "water_mirror",
            () -> new WaterMirrorBlock(hard(MapColor.COLOR_LIGHT_BLUE, SoundType.GLASS, 9)
                    .noOcclusion()));

    /**
     * Like the spine, the monitor mirror has no collision, so entities walk through it.
     */
    public static final DeferredBlock<MonitorMirrorBlock> MONITOR_MIRROR = Fate_tensura_addon.BLOCKS.register(
            "monitor_mirror",
            () -> new MonitorMirrorBlock(hard(MapColor.COLOR_LIGHT_BLUE, SoundType.GLASS, 5)
                    .noOcclusion().noCollission()));

    /** Breakable, unlike the other blocks here, but still without loot. */
    public static final DeferredBlock<LostGardenBlock> LOST_GARDEN = Fate_tensura_addon.BLOCKS.register(
            "lost_garden",
            () -> new LostGardenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(3.0F, 6.0F).noLootTable().sound(SoundType.GLASS)
                    .lightLevel(state -> 6).noOcclusion().pushReaction(PushReaction.BLOCK)));

    /**
     * Innocent Garden uses the same unbreakable properties and glows at level 6.
     */
    public static final DeferredBlock<InnocentGardenBlock> INNOCENT_GARDEN = Fate_tensura_addon.BLOCKS.register(
            "innocent_garden",
            () -> new InnocentGardenBlock(hard(MapColor.SNOW, SoundType.CALCITE, 6)
                    .noOcclusion()));

    /**
     * Follows the same deferred lookup as THRONE_BE, binding the type to the Innocent Garden block
     * only.
     */
    public static final DeferredHolder<
            BlockEntityType<?>, BlockEntityType<InnocentGardenBlockEntity>>
            INNOCENT_GARDEN_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("innocent_garden",
                    () -> BlockEntityType.Builder.of(InnocentGardenBlockEntity::new,
                            INNOCENT_GARDEN.get()).build(null));

    /**
     * The registry id "wall_of_light" differs from the field name, and the block item is
     * registered under the same id.
     */
    public static final DeferredBlock<WallTowerBlock> WALL_TOWER = Fate_tensura_addon.BLOCKS.register(
            "wall_of_light",
            () -> new WallTowerBlock(hard(MapColor.SNOW, SoundType.CALCITE, 12).noOcclusion()));

    /**
     * The id "water_mirror_norwich" is shared by the block, its block entity type and its item.
     */
    public static final DeferredBlock<NorwichMirrorBlock> NORWICH = Fate_tensura_addon.BLOCKS.register(
            "water_mirror_norwich",
            () -> new NorwichMirrorBlock(hard(MapColor.COLOR_LIGHT_BLUE, SoundType.GLASS, 10)
                    .noOcclusion()));

    /**
     * INNOCENT_GARDEN_BE and NORWICH_BE use their block's id as the block entity type id.
     */
    public static final DeferredHolder<
            BlockEntityType<?>, BlockEntityType<NorwichMirrorBlockEntity>>
            NORWICH_BE = AllBlocks.BLOCK_ENTITY_TYPES.register("water_mirror_norwich",
                    () -> BlockEntityType.Builder.of(NorwichMirrorBlockEntity::new,
                            NORWICH.get()).build(null));

    /**
     * Makes a plain full cube with hard() properties and no noOcclusion, so its faces cull like a
     * normal solid block.
     */
    private static DeferredBlock<Block> cube(String id, MapColor colour, SoundType sound,
            int light) {
        // The supplier delays building the Block until the registry event runs.
        return Fate_tensura_addon.BLOCKS.register(id, () -> new Block(hard(colour, sound, light)));
    }

    /** The throne and decor blocks recognised by {@link #ours}. */
    public static final List<Supplier<? extends Block>> ALL =
            List.of(MORGAN_THRONE, THRONE_SIDE, THRONE_VEIL, FAE_MARBLE,
                    FAE_MARBLE_TILE, FAE_AZURE_TILE, FAE_LIGHT_INLAY, FAE_CRYSTAL,
                    FAE_CRYSTAL_SPIKE, THRONE_RAIL, THRONE_SPINE, THRONE_POST);

    /**
     * Whether the given state belongs to one of the blocks in {@link #ALL}.
     */
    public static boolean ours(BlockState state) {
        // ALL has to stay declared after the block fields, or List.of would receive nulls during
        // class initialisation and throw. Each get() resolves a holder, so call this only after
        // blocks are registered.
        for (Supplier<? extends Block> block : ALL) {
            // state.is(Block) compares only the block, so any property values such as facing still
            // count as a match.
            if (state.is(block.get())) return true;
        }
        // Blocks outside ALL end here; for example, a WATER_MIRROR or LOST_GARDEN state returns
        // false.
        return false;
    }

    /** Force-load the class (registry registration happens on first touch). */
    public static void init() {}
}
