package org.cyvitix.fate_tensura_addon.client.baobhan;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.cyvitix.fate_tensura_addon.client.statue.StoneStatueRenderer;
import org.cyvitix.fate_tensura_addon.entity.baobhan.CurseDoubleEntity;

/**
 * Draws a curse double as the one it copies: a client-only puppet is rebuilt from the double's
 * look (the same look a stone statue keeps) and drawn by that entity's own renderer, in its own
 * colours. The puppet is cached per double and rebuilt when the look tag changes.
 */
public class CurseDoubleRenderer extends EntityRenderer<CurseDoubleEntity> {

    /**
     * Weak keys let an entry go once its double is otherwise unreferenced. A null value is also
     * stored when a build fails, and kept until the look changes.
     */
    private static final Map<CurseDoubleEntity, Entity> PUPPETS = new WeakHashMap<>();
    /** The look tag each puppet was built from, compared by reference. */
    private static final Map<CurseDoubleEntity, CompoundTag> BUILT_FROM = new WeakHashMap<>();

    public CurseDoubleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public void render(CurseDoubleEntity dbl, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Entity puppet = puppet(dbl);
        if (puppet == null) return;
        // The double falls and settles after it appears, so the puppet follows its position.
        puppet.setPos(dbl.getX(), dbl.getY(), dbl.getZ());
        EntityRenderer<? super Entity> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(puppet);
        PoseStack.Pose top = pose.last();
        pose.pushPose();
        try {
            // Partial tick 0 is enough: the puppet's previous rotations equal its current ones.
            renderer.render(puppet, puppet.getYRot(), 0.0F, pose, buffers, light);
        } catch (RuntimeException ignored) {
            // A failing renderer skips the puppet for this frame and leaves the double standing.
        }
        // After the catch, so the stack stays balanced even when rendering throws.
        while (pose.last() != top) pose.popPose();
    }

    private static Entity puppet(CurseDoubleEntity dbl) {
        CompoundTag look = dbl.look();
        // An empty look (not yet synced) means nothing to draw, and nothing is cached.
        if (look.isEmpty()) return null;
        // A different tag instance means a new synced look, so the puppet is rebuilt.
        if (PUPPETS.containsKey(dbl) && BUILT_FROM.get(dbl) == look) return PUPPETS.get(dbl);
        Entity puppet = StoneStatueRenderer.build(dbl, look);
        PUPPETS.put(dbl, puppet);
        BUILT_FROM.put(dbl, look);
        return puppet;
    }

    @Override
    public ResourceLocation getTextureLocation(CurseDoubleEntity dbl) {
        // Fixed; the drawing itself uses the puppet's renderer and textures.
        return ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }
}
