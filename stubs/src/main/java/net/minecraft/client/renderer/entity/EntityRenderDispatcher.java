// Stand-in for Minecraft's EntityRenderDispatcher: the renderer for each entity type (and each player skin model).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public final Camera camera;
    private final Minecraft minecraft;
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();

    public EntityRenderDispatcher(Minecraft minecraft, Camera camera) {
        this.minecraft = minecraft;
        this.camera = camera;
    }

    /** Records how an entity type's renderer is built (NeoForge's RegisterRenderers ends up here). */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Builds every registered renderer and the two player renderers from the given models. */
    public void createRenderers(EntityModelSet models) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this,
                minecraft.getItemRenderer(), itemInHandRenderer, minecraft.getModelManager(), models, minecraft.font);
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
    }

    /** A client player is drawn by the renderer for its skin model; any other entity by its type's renderer. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<T>) playerRenderers.get(player.getSkin().model());
        }
        return (EntityRenderer<T>) renderers.get(entity.getType());
    }

    /** Whether the entity's renderer would draw it from the camera (an entity with no renderer is not drawn). */
    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        return renderer != null && renderer.shouldRender(entity, frustum, camX, camY, camZ);
    }

    /** Draws the entity with its renderer at (x, y, z) relative to the camera, moved by the renderer's offset. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        pose.pushPose();
        pose.translate(x + offset.x, y + offset.y, z + offset.z);
        renderer.render(entity, rotationYaw, partialTick, pose, buffers, packedLight);
        pose.popPose();
    }

    public EntityRenderer<?> getRenderer(EntityType<?> type) {
        return renderers.get(type);
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    public Quaternionf cameraOrientation() {
        return camera.rotation();
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }
}
