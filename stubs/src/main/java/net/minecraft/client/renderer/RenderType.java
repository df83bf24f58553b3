// Stand-in for Minecraft's RenderType: names a way of drawing (and its texture), with its state's setup and clear; equal names are the same type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private final ResourceLocation texture;

    /**
     * Format, mode, buffer size, crumbling and sort flags are ignored here, where Minecraft's
     * RenderType keeps them to set up its vertex buffer.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.texture = null;
    }

    RenderType(String name, ResourceLocation texture) {
        // Factory-built types get empty setup and clear actions, where Minecraft's set shader,
        // texture, blending and other state before drawing.
        super(name, () -> {}, () -> {});
        this.texture = texture;
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return new RenderType("entity_solid", texture);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return new RenderType("item_entity_translucent_cull", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }

    public static RenderType beaconBeam(ResourceLocation texture, boolean translucent) {
        return new RenderType(translucent ? "beacon_beam_translucent" : "beacon_beam", texture);
    }

    /** The texture scrolls by the given offsets; each offset pair is its own type. */
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return new RenderType("energy_swirl " + u + "," + v, texture);
    }

    public static RenderType entityGlint() {
        return new RenderType("entity_glint", null);
    }

    public static RenderType lightning() {
        return new RenderType("lightning", null);
    }

    public static RenderType debugQuads() {
        return new RenderType("debug_quads", null);
    }

    public static RenderType lines() {
        return new RenderType("lines", null);
    }

    @Override
    public boolean equals(Object o) {
        // Types are equal by name and texture here, where Minecraft compares RenderTypes by
        // identity and its texture-keyed factories reuse one instance per texture.
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
