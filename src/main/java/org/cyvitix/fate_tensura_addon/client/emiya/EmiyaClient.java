package org.cyvitix.fate_tensura_addon.client.emiya;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.emiya.RhoAiasEntity;
import org.cyvitix.fate_tensura_addon.entity.emiya.ShurikenEntity;
import org.cyvitix.fate_tensura_addon.entity.emiya.SwordArrowEntity;
import org.cyvitix.fate_tensura_addon.entity.emiya.UbwBladeEntity;
import org.cyvitix.fate_tensura_addon.item.emiya.ArchersBowItem;
import org.cyvitix.fate_tensura_addon.item.emiya.KanshouBakuyaItem;
import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;
import org.cyvitix.fate_tensura_addon.magus.emiya.Reinforce;
import org.cyvitix.fate_tensura_addon.network.EmiyaPayloads;
import org.cyvitix.fate_tensura_addon.registry.emiya.EmiyaItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Client-side wiring for the Emiya module: GeckoLib renderers for the falchions, the bows, hrunting,
 * iga_shuriken and the Excalibur image; entity renderers for the sword arrows, shuriken, UBW blades and
 * Rho Aias; guard hand poses via {@link IClientItemExtensions}; the alternating paired attack, the guard
 * shimmer and the Reinforcement/Projection tooltip lines.
 */
public final class EmiyaClient {

    private EmiyaClient() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /** GeoModel for an item whose files follow the {@code geo/item} + {@code textures/item} + {@code animations/item} layout. */
    private static <T extends GeoAnimatable> GeoModel<T> model(String name) {
        // For example, "hrunting" resolves to geo/item/hrunting.geo.json,
        // textures/item/hrunting_model.png and animations/item/hrunting.animation.json. Textures
        // carry the "_model" suffix.
        return model("geo/item/" + name + ".geo.json", "textures/item/" + name + "_model.png",
                "animations/item/" + name + ".animation.json");
    }

    /** GeoModel with explicit resource paths, for files that live outside the usual item folders. */
    private static <T extends GeoAnimatable> GeoModel<T> model(String geo, String texture, String animation) {
        return new GeoModel<>() {
            @Override public ResourceLocation getModelResource(T a) { return id(geo); }
            @Override public ResourceLocation getTextureResource(T a) { return id(texture); }
            @Override public ResourceLocation getAnimationResource(T a) { return id(animation); }
        };
    }

    /** Renders {@code sword} as a blade in the current {@code pose} space; shared by the bow and blade renderers. */
    public static void renderBlade(ItemStack sword, PoseStack pose, MultiBufferSource buffers, int light, int seed) {
        // The push/pop pair leaves the caller's pose unchanged after this call.
        pose.pushPose();
        String path = BuiltInRegistries.ITEM.getKey(sword.getItem()).getPath();
        ItemDisplayContext ctx = ItemDisplayContext.GUI;
        if (path.startsWith("excalibur")) {
            // Excalibur variants: upright, scaled down, drawn with the NONE context.
            pose.mulPose(Axis.ZP.rotationDegrees(-90F));
            pose.scale(0.093F, 0.093F, 0.093F);
            ctx = ItemDisplayContext.NONE;
        } else {
            // Other blades: the GUI icon turned along its diagonal and shifted along the grip.
            pose.mulPose(Axis.ZP.rotationDegrees(-45F));
            pose.translate(0.46F, 0.46F, 0.0F);
        }
        Minecraft.getInstance().getItemRenderer().renderStatic(sword, ctx, light, OverlayTexture.NO_OVERLAY, pose, buffers,
                Minecraft.getInstance().level, seed);
        pose.popPose();
    }

    /** The client-side player currently using {@code stack}, or null. */
    @Nullable
    private static Player user(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        for (Player player : mc.level.players()) {
            // Stacks are matched by identity, not by item. Only the exact stack instance a player
            // is using counts, so other copies of the same bow render undrawn.
            if (player.isUsingItem() && player.getUseItem() == stack) return player;
        }
        return null;
    }

    /** The Kanshou/Bakuya GeckoLib renderer: swaps the baked model to the dull overedge variant while Overloading. */
    static final class FalchionExtensions implements IClientItemExtensions {
        private final String name;
        private BlockEntityWithoutLevelRenderer renderer;

        FalchionExtensions(String name) {
            this.name = name;
        }

        @Override
        public BlockEntityWithoutLevelRenderer getCustomRenderer() {
            // The renderer is built on first request and reused for every later render of this
            // item.
            if (renderer == null) {
                GeoModel<KanshouBakuyaItem> overedge = model(name + "_overedge"); // geo/item/<name>_overedge.geo.json
                renderer = new GeoItemRenderer<KanshouBakuyaItem>(model(name)) {
                    @Override
                    public GeoModel<KanshouBakuyaItem> getGeoModel() {
                        // The current stack is checked on every model lookup, so the dull variant
                        // appears and disappears with the Overloading state without rebuilding the
                        // renderer.
                        return Projection.overloaded(getCurrentItemStack()) ? overedge : super.getGeoModel();
                    }
                };
            }
            return renderer;
        }

        /** While guarding, the arms take the vanilla {@code BLOCK} pose; otherwise the default pose applies. */
        @Nullable
        @Override
        public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
            // A null result leaves the arm pose to the default handling.
            return KanshouBakuyaItem.guarding(entity) ? HumanoidModel.ArmPose.BLOCK : null;
        }

        /** While guarding, cross the first-person falchions in front of the chest. */
        @Override
        public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
                                               ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
            // Returning false keeps the vanilla first-person transform. Returning true replaces it
            // with the guard pose below.
            if (!KanshouBakuyaItem.guarding(player)) return false;
            int side = arm == HumanoidArm.RIGHT ? 1 : -1; // mirror the pose for the left hand
            pose.translate(side * 0.4F, -0.4F, -0.72F); // across & forward, down to chest height
            pose.mulPose(Axis.ZP.rotationDegrees(side * 42F));  // hilts toward the centre
            pose.mulPose(Axis.YP.rotationDegrees(side * -12F));
            return true; // handled
        }
    }

    /** Bow GeoItem renderer: shows the string stage matching the draw and draws a nocked sword or arrow. */
    static final class BowRenderer extends GeoItemRenderer<ArchersBowItem> {
        /** String bones, mutually exclusive — exactly one shown at a time. */
        private static final String[] STRING = {"idle", "pull_0", "pull_1", "pull_2"};
        private static final String[] ARROW = {"arrow_0", "arrow_1", "arrow_2"};
        /** Offset in model px along the draw diagonal where a nocked sword sits, per draw stage. */
        private static final float[] NOCK = {-1.6f, -3.0f, -4.6f};
        /** Depth in model px of the nocked sword. */
        private static final float ARROW_Z = 1.025f;

        private static final float R2 = 0.70710678f;

        private int stage = -1;
        private ItemStack sword = ItemStack.EMPTY;

        BowRenderer(String name) {
            super(model(name));
        }

        @Override
        public void preRender(PoseStack ps, ArchersBowItem animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                              @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                              int packedOverlay, int colour) {
            ItemStack stack = getCurrentItemStack();
            Player player = user(stack);
            // These fields are reset on every preRender because one renderer instance serves every
            // bow stack of its item. Without the reset, a nocked sword from an earlier draw would
            // carry over into this one.
            stage = -1;
            sword = ItemStack.EMPTY;
            boolean arrow = false;
            if (player != null) {
                // Draw progress as a fraction of the bow's full draw; it can pass 1 when held
                // longer. For example, with 20 draw ticks and 14 ticks held, pull is 0.7, which
                // gives stage 1.
                float pull = (float) (stack.getUseDuration(player) - player.getUseItemRemainingTicks()) / animatable.drawTicks();
                stage = pull >= 0.9f ? 2 : pull >= 0.65f ? 1 : 0;
                sword = ArchersBowItem.nocked(stack, player.registryAccess());
                if (sword.isEmpty()) sword = ArchersBowItem.nockedSword(player);
                arrow = sword.isEmpty() && !player.getProjectile(stack).isEmpty();
            }
            for (int i = 0; i < STRING.length; i++) {
                int s = i;
                // Bone i shows only when i == stage + 1. With no user, stage is -1, so only "idle"
                // is shown. Stages 0..2 map to pull_0..pull_2.
                model.getBone(STRING[i]).ifPresent(b -> b.setHidden(s != stage + 1));
            }
            for (int i = 0; i < ARROW.length; i++) {
                // The stage is -1 when the bow isn't being drawn, which hides every arrow bone. An
                // arrow shows only when a projectile is available and no sword is nocked.
                boolean shown = arrow && i == stage;
                model.getBone(ARROW[i]).ifPresent(b -> b.setHidden(!shown));
            }
            super.preRender(ps, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }

        @Override
        public void actuallyRender(PoseStack ps, ArchersBowItem animatable, BakedGeoModel model, @Nullable RenderType renderType,
                                   MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
                                   float partialTick, int packedLight, int packedOverlay, int colour) {
            super.actuallyRender(ps, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
            // Re-render passes return early, so the nocked blade is drawn once per frame. With no
            // draw or no sword there is nothing to nock.
            if (isReRender || stage < 0 || sword.isEmpty()) return;

            float n = NOCK[stage];
            // Move to the nock point on the diagonal, then lay the blade along the draw line.
            ps.pushPose();
            // Model pixels become blocks through the /16. R2 (1/√2) splits the offset equally
            // between x and y along the 45° diagonal. For example, stage 2 (n = -4.6) moves about
            // +0.203 in x and -0.203 in y.
            ps.translate(-n * R2 / 16f, n * R2 / 16f, ARROW_Z / 16f);
            ps.mulPose(Axis.ZP.rotationDegrees(135f));
            ps.scale(0.85f, 0.85f, 0.85f);
            renderBlade(sword, ps, bufferSource, packedLight, 0);
            ps.popPose();
        }
    }

    /**
     * Registration events are posted on the mod bus. The Game subscriber below uses the game bus
     * for input, tick and tooltip events.
     */
    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        private Setup() {}

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(AllEntities.SWORD_ARROW.get(), SwordArrowRenderer::new);
            // Both arrow entity types use the same sword renderer.
            event.registerEntityRenderer(AllEntities.HRUNTING_ARROW.get(), SwordArrowRenderer::new);
            event.registerEntityRenderer(AllEntities.SHURIKEN.get(), ShurikenRenderer::new);
            event.registerEntityRenderer(AllEntities.UBW_BLADE.get(), UbwBladeRenderer::new);
            event.registerEntityRenderer(AllEntities.RHO_AIAS.get(), RhoAiasRenderer::new);
        }

        @SubscribeEvent
        public static void extensions(RegisterClientExtensionsEvent event) {
            event.registerItem(new FalchionExtensions("kanshou"), EmiyaItems.KANSHOU.get());
            event.registerItem(new FalchionExtensions("bakuya"), EmiyaItems.BAKUYA.get());
            event.registerItem(rendered(() -> new BowRenderer("archers_bow")), EmiyaItems.ARCHERS_BOW.get());
            event.registerItem(rendered(() -> new BowRenderer("giant_slayer_longbow")), EmiyaItems.GIANT_SLAYER_LONGBOW.get());
            event.registerItem(rendered(() -> new GeoItemRenderer<>(model("hrunting"))), EmiyaItems.HRUNTING.get());
            event.registerItem(rendered(() -> new GeoItemRenderer<>(model("iga_shuriken"))), EmiyaItems.IGA_SHURIKEN.get());
            // The Excalibur image reuses the weapon geometry from geo/weapon.
            event.registerItem(rendered(() -> new GeoItemRenderer<>(model("geo/weapon/excalibur.geo.json",
                    "textures/item/excalibur_model.png", "animations/item/excalibur_image.animation.json"))), EmiyaItems.EXCALIBUR_IMAGE.get());
        }

        /** Extensions that create the renderer lazily on first use. */
        private static IClientItemExtensions rendered(Supplier<BlockEntityWithoutLevelRenderer> factory) {
            return new IClientItemExtensions() {
                private BlockEntityWithoutLevelRenderer renderer;
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // The renderer is created on the first request and cached, so each registered
                    // item keeps one renderer.
                    if (renderer == null) renderer = factory.get();
                    return renderer;
                }
            };
        }
    }

    /**
     * Renders a flying shuriken by drawing its item model: laid flat along the travel direction, spinning
     * 45 degrees per tick, at 0.7 scale.
     */
    public static class ShurikenRenderer extends EntityRenderer<ShurikenEntity> {

        public ShurikenRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void render(ShurikenEntity entity, float entityYaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTick, entity.yRotO, entity.getYRot())));
            pose.mulPose(Axis.XP.rotationDegrees(90F)); // lay the model flat
            // At 45° per tick the shuriken makes a full turn every 8 ticks.
            pose.mulPose(Axis.ZP.rotationDegrees((entity.tickCount + partialTick) * 45F));
            pose.scale(0.7F, 0.7F, 0.7F);
            Minecraft.getInstance().getItemRenderer().renderStatic(entity.getItem(), ItemDisplayContext.GUI,
                    light, OverlayTexture.NO_OVERLAY, pose, buffers, entity.level(), entity.getId());
            pose.popPose();
            super.render(entity, entityYaw, partialTick, pose, buffers, light);
        }

        @Override
        public ResourceLocation getTextureLocation(ShurikenEntity entity) {
            return InventoryMenu.BLOCK_ATLAS;
        }
    }

    /**
     * Rho Aias: one rotating petal quad per layer, faint counter-rotating rings and a glowing core, all
     * full-bright, facing the entity's rotation and blooming in over the first ticks.
     */
    public static class RhoAiasRenderer extends EntityRenderer<RhoAiasEntity> {
        private static final ResourceLocation PETAL = id("textures/entity/rho_aias_petal.png");
        private static final ResourceLocation CORE = id("textures/entity/rho_aias_core.png");
        private static final ResourceLocation RING = id("textures/entity/rho_aias_ring.png");

        /** Petal length and width, and the petal tilt out of the plane. */
        private static final float LENGTH = 2.0F, WIDTH = 1.45F, CUP = 14F; // deg

        public RhoAiasRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public boolean shouldRender(RhoAiasEntity entity, Frustum frustum, double x, double y, double z) {
            // The renderer skips the frustum test, so the shield is drawn even when the entity's
            // own box is off-screen.
            return true; // always rendered, regardless of the frustum
        }

        @Override
        public void render(RhoAiasEntity entity, float entityYaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            int layers = entity.layers();
            // This returns before pushPose, so the pose stack stays balanced when there are no
            // layers.
            if (layers <= 0) return;
            float age = entity.tickCount + partialTick;
            // Linear growth over 8 ticks, then eased as 1-(1-t)². For example, at age 4, t = 0.5
            // and bloom = 0.75. From age 8 on, bloom stays at 1.
            float bloom = Math.min(1F, age / 8F); bloom = 1F - (1F - bloom) * (1F - bloom); // grow out, ease-out
            // The pulse swings between 0.70 and 1.00.
            float pulse = 0.85F + 0.15F * Mth.sin(age * 0.25F);

            pose.pushPose();
            // face the entity's rotation
            pose.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
            pose.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
            pose.scale(bloom, bloom, bloom);

            VertexConsumer petalB = buffers.getBuffer(RenderType.eyes(PETAL));
            // This is 360/7, so seven petals would spread evenly around the circle. More layers
            // than that overlap earlier petals.
            float step = 51.42857F; // angle between successive petals
            for (int i = 0; i < layers; i++) {
                boolean outer = i == layers - 1;
                // The outermost petal flickers and dims with the entity's petal value.
                float b = outer ? (0.35F + 0.65F * entity.petal()) * (0.75F + 0.25F * Mth.sin(age * 1.3F)) : 1F;
                pose.pushPose();
                pose.mulPose(Axis.ZP.rotationDegrees(age * 0.5F + i * step)); // slow rotation plus per-petal offset
                pose.mulPose(Axis.XP.rotationDegrees(-CUP));                  // tilt the petal out of the plane
                pose.translate(0F, 0.12F, 0F);
                quad(pose.last(), petalB, -WIDTH / 2F, 0F, WIDTH / 2F, LENGTH, 0F, b * pulse * 0.5F);
                pose.popPose();
            }

            VertexConsumer ringB = buffers.getBuffer(RenderType.eyes(RING));
            // There is one ring for every two layers, rounded up: 1 or 2 layers give one ring, 3
            // give two. The radii grow 0.9, 1.45, 2.0, …
            for (int i = 0; i < (layers + 1) / 2; i++) {
                float r = 0.9F + i * 0.55F;
                pose.pushPose();
                pose.mulPose(Axis.ZP.rotationDegrees(age * (i % 2 == 0 ? 1.5F : -1.1F)));
                // Each ring sits a little further back (-0.05, -0.09, …) so the overlapping quads
                // don't z-fight. Even rings turn forward and odd rings turn backward.
                quad(pose.last(), ringB, -r, -r, r, r, -0.05F - 0.04F * i, 0.2F * pulse);
                pose.popPose();
            }

            VertexConsumer coreB = buffers.getBuffer(RenderType.eyes(CORE));
            float cs = 0.75F + 0.12F * Mth.sin(age * 0.4F); // pulsing core size
            // The core sits at z = -0.25, behind the petals and the rings. Its half-size pulses
            // between 0.63 and 0.87.
            quad(pose.last(), coreB, -cs, -cs, cs, cs, -0.25F, 0.6F);

            pose.popPose();
            super.render(entity, entityYaw, partialTick, pose, buffers, light);
        }

        /** A flat z-facing quad emitted for both the front and the back face. */
        private static void quad(PoseStack.Pose pose, VertexConsumer buffer, float minx, float miny,
                                 float maxx, float maxy, float z, float brightness) {
            // Brightness is clamped to 0..1 before scaling to 0..255, so values above 1 from the
            // pulse maths can't overflow the colour.
            int v = (int) (Mth.clamp(brightness, 0F, 1F) * 255);
            // Block and sky light are both set to 15.
            int light = 0xF000F0; // full-bright
            float[][] corners = {{minx, maxy, 0, 0}, {maxx, maxy, 1, 0}, {maxx, miny, 1, 1}, {minx, miny, 0, 1}};
            for (int face = 0; face < 2; face++) {
                for (int k = 0; k < 4; k++) {
                    // The back face walks the corners in reverse order, so its winding faces the
                    // other way and stays visible from behind.
                    float[] c = corners[face == 0 ? k : 3 - k];
                    buffer.addVertex(pose, c[0], c[1], z).setColor(v, v, v, 255).setUv(c[2], c[3])
                            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                            .setNormal(pose, 0F, 0F, face == 0 ? 1F : -1F);
                }
            }
        }

        @Override
        public ResourceLocation getTextureLocation(RhoAiasEntity entity) {
            return PETAL;
        }
    }

    /** A fired sword: the carried blade along the arrow's direction at 1.3x size. */
    public static class SwordArrowRenderer extends EntityRenderer<SwordArrowEntity> {

        public SwordArrowRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void render(SwordArrowEntity entity, float entityYaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            pose.pushPose();
            // Without physics the blade is turned around.
            float flip = entity.isNoPhysics() ? 180F : 0F;
            // The yaw uses rotLerp so interpolation across the ±180° wrap takes the short way
            // round.
            pose.mulPose(Axis.YP.rotationDegrees(Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()) + flip - 90F));
            pose.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTick, entity.xRotO, entity.getXRot())));
            pose.scale(1.3F, 1.3F, 1.3F);
            pose.translate(-0.65F, 0F, 0F); // shift the blade back along its length
            renderBlade(entity.sword(), pose, buffers, light, entity.getId());
            pose.popPose();
            super.render(entity, entityYaw, partialTick, pose, buffers, light);
        }

        @Override
        public ResourceLocation getTextureLocation(SwordArrowEntity entity) {
            return InventoryMenu.BLOCK_ATLAS;
        }
    }

    /** A UBW blade: full-bright, growing to 1.2x size over its first four ticks. */
    public static class UbwBladeRenderer extends EntityRenderer<UbwBladeEntity> {

        public UbwBladeRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void render(UbwBladeEntity entity, float entityYaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()) - 90F));
            pose.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTick, entity.xRotO, entity.getXRot())));
            // The blade reaches full size at tick 4. For example, at age 2, grow is 0.5 and the
            // scale is 0.6.
            float grow = Math.min(1F, (entity.tickCount + partialTick) / 4F);
            pose.scale(1.2F * grow, 1.2F * grow, 1.2F * grow);
            pose.translate(-0.65F, 0F, 0F); // shift the blade back along its length
            // 15728880 is 0xF000F0, the same full-bright light as the Rho Aias quads, so the blade
            // ignores the light passed in.
            renderBlade(entity.blade(), pose, buffers, 15728880, entity.getId());
            pose.popPose();
            super.render(entity, entityYaw, partialTick, pose, buffers, light);
        }

        @Override
        public ResourceLocation getTextureLocation(UbwBladeEntity entity) {
            return InventoryMenu.BLOCK_ATLAS;
        }
    }

    @EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
    public static final class Game {
        private Game() {}

        /** Whether the next paired attack belongs to the main hand (toggled per attack). */
        private static boolean offhandNext;

        /** Remaining-time lines for reinforced items and projected copies. */
        @SubscribeEvent
        public static void tooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (Minecraft.getInstance().level == null) return;
            long now = Minecraft.getInstance().level.getGameTime();
            if (Reinforce.active(stack, now)) {
                // Game time runs at 20 ticks per second. For example, 1450 ticks left gives 72 s,
                // shown as 1 and "12".
                long left = (Reinforce.until(stack) - now) / 20L;
                // Index 1 places the line just below the first tooltip line. The projection line
                // is inserted afterwards at the same index, so it ends up above this one.
                event.getToolTip().add(1, Component.translatable("fate_tensura_addon.reinforce.tooltip",
                        left / 60, String.format("%02d", left % 60)).withStyle(ChatFormatting.BLUE));
            }
            if (Projection.isCopy(stack)) {
                // the copy's remaining time, mirroring the reinforcement line
                long left = Math.max(0, Projection.until(stack) - now) / 20L;
                event.getToolTip().add(1, Component.translatable(
                        "fate_tensura_addon.projection.copy_tooltip", left / 60, String.format("%02d", left % 60))
                        .withStyle(ChatFormatting.AQUA));
            }
        }

        /** Ice-blue dust for the guard shimmer. */
        private static final DustParticleOptions SHIMMER =
                new DustParticleOptions(new Vector3f(0.55f, 0.85f, 1.0f), 0.7f);

        /** While guarding, every other tick spawns shimmer particles on a ring in front of the chest. */
        @SubscribeEvent
        public static void guardShimmer(PlayerTickEvent.Post event) {
            Player player = event.getEntity();
            // Particles are added only on the client. Checking every other tick halves the spawn
            // rate.
            if (!player.level().isClientSide() || player.tickCount % 2 != 0 || !KanshouBakuyaItem.guarding(player)) return;
            Vec3 facing = Vec3.directionFromRotation(0F, player.getYRot());
            // Turning the facing vector 90° about the vertical axis gives the sideways axis.
            // Together with the vertical axis it spans the ring's plane.
            Vec3 side = new Vec3(-facing.z, 0, facing.x); // horizontal, perpendicular to facing
            RandomSource random = player.getRandom();
            for (int i = 0; i < 2; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                double dist = 0.55 + random.nextDouble() * 0.15; // on a ring, not a centre glob
                // The ring is centred 0.7 blocks ahead at 62% of the player's height. Its radius
                // is 0.55..0.70.
                Vec3 pos = player.position().add(0, player.getBbHeight() * 0.62, 0)
                        .add(facing.scale(0.7)).add(side.scale(Math.cos(angle) * dist)).add(0, Math.sin(angle) * dist, 0);
                player.level().addParticle(SHIMMER, pos.x, pos.y, pos.z, 0, 0, 0);
            }
        }

        /**
         * With paired falchions, attacks alternate between the hands: every second attack suppresses the
         * main-hand swing, sends the off-hand blow to the server and swings the off hand.
         */
        @SubscribeEvent
        public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
            LocalPlayer player = Minecraft.getInstance().player;
            if (!event.isAttack() || player == null || !KanshouBakuyaItem.paired(player)) return;
            // The flag is toggled before it is tested. The first paired attack sets it true and
            // stays a main-hand attack, and the second is sent as the off-hand blow. The flag is
            // static and isn't reset when the pair is broken, so the sequence resumes where it
            // left off.
            offhandNext = !offhandNext;
            if (!offhandNext) {
                // Only the main-hand swing animation is suppressed here. The off-hand blow is
                // reported to the server separately.
                event.setSwingHand(false);
                PacketDistributor.sendToServer(new EmiyaPayloads.OffhandBlow());
                player.swing(InteractionHand.OFF_HAND);
            }
        }
    }
}
