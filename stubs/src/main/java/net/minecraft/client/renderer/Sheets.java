// Stand-in for Minecraft's Sheets: render types for the block and item atlases.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class Sheets {
    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public static RenderType cutoutBlockSheet() {
        return new RenderType("entity_cutout", BLOCK_ATLAS);
    }

    public static RenderType translucentItemSheet() {
        return new RenderType("item_entity_translucent_cull", BLOCK_ATLAS);
    }
}
