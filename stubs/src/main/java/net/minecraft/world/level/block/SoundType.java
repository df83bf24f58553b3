// Stand-in for Minecraft's SoundType: the volume, pitch and sounds a kind of block makes.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Each type here holds only break, place and hit events with a private constructor; Minecraft's
 * also has step and fall sounds and a public constructor.
 */
public class SoundType {
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType STONE = of("stone");
    public static final SoundType METAL = of("metal", 1.0F, 1.5F);
    public static final SoundType GLASS = of("glass");
    public static final SoundType WOOL = of("wool");
    public static final SoundType SAND = of("sand");
    public static final SoundType SNOW = of("snow");
    public static final SoundType POWDER_SNOW = of("powder_snow");
    public static final SoundType LADDER = of("ladder");
    public static final SoundType ANVIL = of("anvil", 0.3F, 1.0F);
    public static final SoundType CROP = of("crop");
    public static final SoundType VINE = of("vine");
    public static final SoundType LANTERN = of("lantern");
    public static final SoundType NETHERRACK = of("netherrack");
    public static final SoundType NETHER_BRICKS = of("nether_bricks");
    public static final SoundType BASALT = of("basalt");
    public static final SoundType BONE_BLOCK = of("bone_block");
    public static final SoundType SOUL_SOIL = of("soul_soil");
    public static final SoundType SHROOMLIGHT = of("shroomlight");
    public static final SoundType STEM = of("stem");
    public static final SoundType NETHERITE_BLOCK = of("netherite_block");
    public static final SoundType GILDED_BLACKSTONE = of("gilded_blackstone");
    public static final SoundType CHAIN = of("chain");
    public static final SoundType CANDLE = of("candle");
    public static final SoundType AMETHYST = of("amethyst");
    public static final SoundType AMETHYST_CLUSTER = of("amethyst_cluster");
    public static final SoundType TUFF = of("tuff");
    public static final SoundType TUFF_BRICKS = of("tuff_bricks");
    public static final SoundType POLISHED_TUFF = of("polished_tuff");
    public static final SoundType CALCITE = of("calcite");
    public static final SoundType DRIPSTONE_BLOCK = of("dripstone_block");
    public static final SoundType POINTED_DRIPSTONE = of("pointed_dripstone");
    public static final SoundType COPPER = of("copper");
    public static final SoundType COPPER_GRATE = of("copper_grate");
    public static final SoundType MOSS = of("moss");
    public static final SoundType MOSS_CARPET = of("moss_carpet");
    public static final SoundType PINK_PETALS = of("pink_petals");
    public static final SoundType ROOTED_DIRT = of("rooted_dirt");
    public static final SoundType MUD = of("mud");
    public static final SoundType MUD_BRICKS = of("mud_bricks");
    public static final SoundType PACKED_MUD = of("packed_mud");
    public static final SoundType MANGROVE_ROOTS = of("mangrove_roots");
    public static final SoundType DEEPSLATE = of("deepslate");
    public static final SoundType DEEPSLATE_BRICKS = of("deepslate_bricks");
    public static final SoundType DEEPSLATE_TILES = of("deepslate_tiles");
    public static final SoundType POLISHED_DEEPSLATE = of("polished_deepslate");
    public static final SoundType FROGLIGHT = of("froglight");
    public static final SoundType BAMBOO = of("bamboo");
    public static final SoundType BAMBOO_WOOD = of("bamboo_wood");
    public static final SoundType NETHER_WOOD = of("nether_wood");
    public static final SoundType COBWEB = of("cobweb");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    private SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent placeSound, SoundEvent hitSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
    }

    private static SoundType of(String name) {
        return of(name, 1.0F, 1.0F);
    }

    private static SoundType of(String name, float volume, float pitch) {
        // Every event here is named block.<name>.<action>, while several Minecraft types borrow
        // others' events: crops place with item.crop.plant and hit with the grass sound.
        return new SoundType(volume, pitch, sound(name, "break"), sound(name, "place"), sound(name, "hit"));
    }

    private static SoundEvent sound(String block, String action) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + block + "." + action));
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    public SoundEvent getBreakSound() { return breakSound; }

    public SoundEvent getPlaceSound() { return placeSound; }

    public SoundEvent getHitSound() { return hitSound; }
}
