// Stand-in for Tensura's BeamProjectileRenderer: draws a beam's coloured layers (drawing does nothing here).
package io.github.manasmods.tensura.client.entity.beam;

import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class BeamProjectileRenderer<T extends BeamProjectile> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("tensura", "textures/entity/beam/beam.png");

    public BeamProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) { return TEXTURE; }
}
