// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Keeps one open buffer per render type until its batch is ended (drawing it goes nowhere). */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, VertexConsumer> open = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type,
                    t -> Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR));
        }

        public void endBatch(RenderType type) {
            open.remove(type);
        }

        public void endBatch() {
            open.clear();
        }
    }
}
