// Stand-in for Minecraft's ExtraCodecs: the extra codecs this project uses.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import java.util.List;
import org.joml.Vector3f;

public final class ExtraCodecs {
    private ExtraCodecs() {}

    /** A Vector3f as a list of three floats. */
    public static final Codec<Vector3f> VECTOR3F = Codec.FLOAT.listOf().xmap(
            list -> {
                if (list.size() != 3) throw new IllegalArgumentException("Expected 3 floats, got " + list.size());
                return new Vector3f(list.get(0), list.get(1), list.get(2));
            },
            v -> List.of(v.x(), v.y(), v.z()));
}
