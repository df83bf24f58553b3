/*
 * Client-only mod-bus setup for the arquebus. At model registration it adds a standalone baked
 * model, and at renderer registration it binds the mount, battery and burning skeleton entity
 * types to their renderers. Renderers call renderGun to draw that baked model, using the block
 * atlas, at whatever transform they have already pushed.
 */
package org.cyvitix.fate_tensura_addon.client.nobunaga;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Client side of the arquebus: registers its standalone model and the entity
 * renderers, and draws the gun model.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ArquebusRendering {

	/** Standalone model of the arquebus. */
	public static final ModelResourceLocation ARQUEBUS_MODEL = ModelResourceLocation.standalone(
			ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "entity/arquebus"));

	/** Point of the model that is moved to the origin before drawing. */
	private static final float PIVOT_X = 0.5f;
	private static final float PIVOT_Y = 0.5875f;
	private static final float PIVOT_Z = 0.5625f;

	private ArquebusRendering() {
	}

	/**
	 * Without this registration the model would not be baked, and the lookup in renderGun would
	 * not find it.
	 */
	@SubscribeEvent
	public static void registerModels(ModelEvent.RegisterAdditional event) {
		event.register(ARQUEBUS_MODEL);
	}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The raw cast lets the registry's entity types fit the generic renderer signature.
		event.registerEntityRenderer((EntityType) AllEntities.ARQUEBUS_MOUNT.get(), ArquebusMountRenderer::new);
		event.registerEntityRenderer((EntityType) AllEntities.ARQUEBUS_BATTERY.get(), ArquebusBatteryRenderer::new);

		event.registerEntityRenderer((EntityType) AllEntities.BURNING_SKELETON.get(), BurningSkeletonRenderer::new);
	}

	/**
	 * Draws the arquebus model around its pivot in the current pose.
	 */
	public static void renderGun(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		BakedModel model = Minecraft.getInstance().getModelManager().getModel(ARQUEBUS_MODEL);
		// Baked models take their textures from the block atlas, which this sheet binds, with
		// cutout transparency.
		VertexConsumer out = buffer.getBuffer(Sheets.cutoutBlockSheet());

		poseStack.pushPose();
		// Moving the pivot to the origin makes the caller's rotations and scales turn the gun
		// around that point. The push and pop keep this shift out of the caller's pose.
		poseStack.translate(-PIVOT_X, -PIVOT_Y, -PIVOT_Z);
		// Passing null as the block state and white as the colour draws the model untinted.
		Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
				poseStack.last(), out, null, model,
				1.0f, 1.0f, 1.0f, packedLight, OverlayTexture.NO_OVERLAY);
		poseStack.popPose();
	}
}
