// Stand-in for Minecraft's GlobalPos: a block position in a given dimension.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    private static final Codec<ResourceKey<Level>> DIMENSION_CODEC = Codec.STRING.xmap(
            s -> ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(s)), k -> k.location().toString());
    private static final Codec<BlockPos> POS_CODEC = Codec.INT.listOf().xmap(
            l -> {
                // Throws for a list of other than three ints, where the real position codec
                // returns an error result.
                if (l.size() != 3) throw new IllegalArgumentException("Expected 3 ints, got " + l.size());
                return new BlockPos(l.get(0), l.get(1), l.get(2));
            },
            p -> List.of(p.getX(), p.getY(), p.getZ()));

    /** Stored as {dimension: "ns:path", pos: [x, y, z]}. */
    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.<GlobalPos>mapCodec(i -> i.group(
            DIMENSION_CODEC.fieldOf("dimension").forGetter(GlobalPos::dimension),
            POS_CODEC.fieldOf("pos").forGetter(GlobalPos::pos)
    ).apply(i, GlobalPos::new)).codec();

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }
}
