/*
 * Draws the steam locomotive entity as a baked model made of a body, a glow part and four spinning
 * wheels, posed every frame to follow the rail under it. The constructor fetches parts by the
 * names that createLayer gives them, so "body", "glow" and "wheel0" to "wheel3" must match in both
 * places. In render, the interpolated position is sampled on the track a little ahead of and
 * behind the entity to get the yaw and pitch. When no track point comes back, the entity's own
 * heading is used with no tilt. Each wheel's spin comes from the interpolated travel distance
 * divided by its radius in RADII, whose order matches wheels[i].
 */
package org.cyvitix.fate_tensura_addon.client.babbage;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.SteamLocomotiveEntity;

/** 蒸汽火车头的轨道渲染：朝向跟随真实铁轨方向。 */
public class SteamLocomotiveRenderer extends EntityRenderer<SteamLocomotiveEntity> {

    /**
     * The constructor bakes this layer location with context.bakeLayer, and createLayer supplies
     * the shape stored under it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "steam_locomotive"), "main");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/steam_locomotive.png");
    /**
     * Wheel radii in blocks, indexed like wheels: 0.25 is 4 model pixels / 16 for wheels 0 and 1
     * (boxes from -4 to 4), and 0.15625 is 2.5 / 16 for wheels 2 and 3 (boxes from -2.5 to 2.5).
     */
    private static final float[] RADII = {0.25F, 0.25F, 0.15625F, 0.15625F};

    private final ModelPart body;
    private final ModelPart glow;
    /**
     * The length 4 drives both wheel loops in render and must equal RADII.length, or RADII[i] goes
     * out of range.
     */
    private final ModelPart[] wheels = new ModelPart[4];

    public SteamLocomotiveRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.7F;
        ModelPart root = context.bakeLayer(LAYER);
        this.body = root.getChild("body");
        this.glow = root.getChild("glow");
        // Looks up wheel0 to wheel3 by name, so renaming a wheel in createLayer without changing
        // it here breaks the lookup.
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = root.getChild("wheel" + i);
        }
    }

    /**
     * Builds the model on a 128×128 texture, and each box takes its UVs from the texOffs before
     * it. Body and glow use PartPose.ZERO, so they share the root origin. Each wheel's offset is
     * its axle centre, so setting zRot spins it in place.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-16, -8, -4, 20, 4, 8)      // 底架
                .texOffs(56, 0).addBox(-15, -9, -7, 19, 1, 14)    // 上台面
                .texOffs(0, 15).addBox(-14, -17, -4, 16, 8, 8)    // 厢主体
                .texOffs(48, 15).addBox(-1, -17.5F, -4.5F, 1, 9, 9)   // 前观察窗
                .texOffs(68, 15).addBox(-6, -17.5F, -4.5F, 1, 9, 9)   // 中观察窗
                .texOffs(88, 15).addBox(-11, -17.5F, -4.5F, 1, 9, 9)  // 后观察窗
                .texOffs(0, 33).addBox(-16, -17.5F, -4.5F, 2, 9, 9)   // 攀梯侧
                .texOffs(22, 33).addBox(-13.5F, -23, -1.5F, 3, 6, 3)  // 烟囱筒
                .texOffs(34, 33).addBox(-14, -24.5F, -2, 4, 1.5F, 4)  // 烟囱口
                .texOffs(50, 33).addBox(-7, -19.5F, -1.5F, 3, 2.5F, 3)   // 蒸汽穹顶
                .texOffs(62, 33).addBox(-2.5F, -20, -0.5F, 1, 3, 1) // 穹顶汽笛
                .texOffs(66, 33).addBox(2, -20, -6, 2, 17, 12)    // 联结器
                .texOffs(94, 33).addBox(1.5F, -21, -6.5F, 3, 1, 13)   // 联结器顶缘
                .texOffs(0, 62).addBox(-17, -8, -7, 1, 4, 14)     // 底板
                .texOffs(30, 62).addBox(-18, -7, -6, 1, 2, 2)     // 半联结器后
                .texOffs(36, 62).addBox(-18, -7, 4, 1, 2, 2)      // 半联结器前
                .texOffs(42, 62).addBox(-16, -7.5F, -6.5F, 4, 3.5F, 2.5F) // 横梁后
                .texOffs(56, 62).addBox(-16, -7.5F, 4, 4, 3.5F, 2.5F)     // 横梁前
                .texOffs(70, 62).addBox(-9, -4.5F, 7, 8, 1, 0.5F) // 加劲板+
                .texOffs(88, 62).addBox(-9, -4.5F, -7.5F, 8, 1, 0.5F) // 加劲板-
                .texOffs(0, 80).addBox(4, -3, -6, 12, 1.5F, 12)   // 车架
                .texOffs(48, 80).addBox(4, -9, 6, 12, 1, 1)       // 栏杆+
                .texOffs(74, 80).addBox(4, -9, -7, 12, 1, 1)      // 栏杆-
                .texOffs(100, 80).addBox(15, -9, -6, 1, 1, 12)    // 栏杆尾
                .texOffs(0, 94).addBox(15, -8, 6, 1, 5, 1)        // 栏杆柱×4
                .texOffs(4, 94).addBox(15, -8, -7, 1, 5, 1)
                .texOffs(8, 94).addBox(9.5F, -8, 6, 1, 5, 1)
                .texOffs(12, 94).addBox(9.5F, -8, -7, 1, 5, 1)
                .texOffs(16, 94).addBox(16, -4, -7, 1, 3, 14),    // 尾板
                PartPose.ZERO
        );
        // Kept as a separate part from body so that render can draw these boxes at full
        // brightness.
        root.addOrReplaceChild("glow", CubeListBuilder.create()
                .texOffs(46, 94).addBox(-17, -15.5F, -1.25F, 1, 2.5F, 2.5F) // 司机眼
                .texOffs(54, 94).addBox(4, -11, -2, 0.5F, 4, 4)    // 车窗+
                .texOffs(64, 94).addBox(2, -11, -5, 0.5F, 1.5F, 1.5F) // 车窗×3
                .texOffs(70, 94).addBox(2, -11, 3.5F, 0.5F, 1.5F, 1.5F),
                PartPose.ZERO
        );
        // 车轮：轮盘 + 轮辐（轮辐错开 45°），转动时整圈自转
        PartDefinition wheel0 = root.addOrReplaceChild("wheel0", CubeListBuilder.create()
                .texOffs(76, 94).addBox(-4, -4, 5.5F, 8, 8, 1.5F)
                .texOffs(76, 94).addBox(-4, -4, -7, 8, 8, 1.5F),
                PartPose.offset(-1, -4, 0));
        // The spokes are a child of the wheel, so they turn with the parent's zRot. The child's
        // own 45° turn about z offsets them from the disc, and their z range (5.6 to 6.9) lies
        // inside the disc's (5.5 to 7.0).
        wheel0.addOrReplaceChild("spokes", CubeListBuilder.create()
                .texOffs(96, 94).addBox(-4, -4, 5.6F, 8, 8, 1.3F)
                .texOffs(96, 94).addBox(-4, -4, -6.9F, 8, 8, 1.3F),
                PartPose.rotation(0, 0, (float) Math.PI / 4));
        // Second large wheel, with its axle at x = -9, 8 pixels behind wheel0. Its radius of 4
        // pixels matches RADII[1].
        PartDefinition wheel1 = root.addOrReplaceChild("wheel1", CubeListBuilder.create()
                .texOffs(0, 111).addBox(-4, -4, 5.5F, 8, 8, 1.5F)
                .texOffs(0, 111).addBox(-4, -4, -7, 8, 8, 1.5F),
                PartPose.offset(-9, -4, 0));
        wheel1.addOrReplaceChild("spokes", CubeListBuilder.create()
                .texOffs(20, 111).addBox(-4, -4, 5.6F, 8, 8, 1.3F)
                .texOffs(20, 111).addBox(-4, -4, -6.9F, 8, 8, 1.3F),
                PartPose.rotation(0, 0, (float) Math.PI / 4));
        // Small wheel with its axle at (13, -2.5). Its half-size of 2.5 pixels matches RADII[2] =
        // 2.5 / 16.
        PartDefinition wheel2 = root.addOrReplaceChild("wheel2", CubeListBuilder.create()
                .texOffs(40, 111).addBox(-2.5F, -2.5F, 6, 5, 5, 1.5F)
                .texOffs(40, 111).addBox(-2.5F, -2.5F, -7.5F, 5, 5, 1.5F),
                PartPose.offset(13, -2.5F, 0));
        wheel2.addOrReplaceChild("spokes", CubeListBuilder.create()
                .texOffs(54, 111).addBox(-2.5F, -2.5F, 6.1F, 5, 5, 1.3F)
                .texOffs(54, 111).addBox(-2.5F, -2.5F, -7.4F, 5, 5, 1.3F),
                PartPose.rotation(0, 0, (float) Math.PI / 4));
        // Second small wheel, with its axle at x = 7 and the same 2.5-pixel radius as RADII[3].
        PartDefinition wheel3 = root.addOrReplaceChild("wheel3", CubeListBuilder.create()
                .texOffs(68, 111).addBox(-2.5F, -2.5F, 6, 5, 5, 1.5F)
                .texOffs(68, 111).addBox(-2.5F, -2.5F, -7.5F, 5, 5, 1.5F),
                PartPose.offset(7, -2.5F, 0));
        wheel3.addOrReplaceChild("spokes", CubeListBuilder.create()
                .texOffs(82, 111).addBox(-2.5F, -2.5F, 6.1F, 5, 5, 1.3F)
                .texOffs(82, 111).addBox(-2.5F, -2.5F, -7.4F, 5, 5, 1.3F),
                PartPose.rotation(0, 0, (float) Math.PI / 4));
        // These dimensions must match the real size of steam_locomotive.png, or the texOffs UVs
        // land in the wrong place.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void render(SteamLocomotiveEntity loco, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        // Lets the base renderer do its own drawing, such as the name tag, before the pose is
        // changed for the model.
        super.render(loco, entityYaw, partialTick, pose, buffers, light);
        // Every translate, rotate and scale below stays inside this push, which is undone by the
        // popPose at the end.
        pose.pushPose();

        // Blends the last-tick and current positions by partialTick, so the rail lookup and the
        // model move smoothly between ticks.
        double x = Mth.lerp(partialTick, loco.xOld, loco.getX());
        double y = Mth.lerp(partialTick, loco.yOld, loco.getY());
        double z = Mth.lerp(partialTick, loco.zOld, loco.getZ());
        // Turns the heading from degrees into an xz unit vector, used only to pick a direction
        // along the track. For example, a heading of 90 gives (0, 0, 1).
        double heading = loco.heading() * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(Math.cos(heading), 0, Math.sin(heading));

        float yaw = loco.heading();
        float pitch = 0.0F;
        // If getPos returns null, the model stays at the entity position, with yaw from heading()
        // and a pitch of 0.
        Vec3 on = loco.getPos(x, y, z);
        if (on != null) {
            // Samples the track 0.3 ahead and 0.3 behind. A missing sample falls back to the
            // centre point, so the direction is still taken from whichever sample exists.
            Vec3 ahead = loco.getPosOffs(x, y, z, 0.3);
            Vec3 behind = loco.getPosOffs(x, y, z, -0.3);
            if (ahead == null) ahead = on;
            if (behind == null) behind = on;
            // Pose coordinates are relative to the entity, so the track point minus the entity
            // position moves the model onto the rail. The height is the average of the two
            // samples, so on a slope the model sits midway between them.
            pose.translate(on.x - x, (ahead.y + behind.y) / 2.0 - y, on.z - z);
            Vec3 along = ahead.subtract(behind);
            // If both samples fell back to the centre point, along is zero and atan2 would give a
            // meaningless angle, so the heading-based yaw is kept.
            if (along.lengthSqr() > 1.0E-6) {
                // A negative dot product means the track vector points against the locomotive's
                // heading, so it is flipped. For example, with forward (1, 0, 0) and along (-0.6,
                // 0, 0), the dot is -0.6, along becomes (0.6, 0, 0) and yaw becomes 0.
                if (along.x * forward.x + along.z * forward.z < 0) {
                    along = along.reverse();
                }
                yaw = (float) (Mth.atan2(along.z, along.x) * Mth.RAD_TO_DEG);
                // Pitch is the rise over the horizontal length. For example, along (0.6, 0.6, 0)
                // gives atan2(0.6, 0.6) = 45°.
                pitch = (float) (Mth.atan2(along.y, Math.sqrt(along.x * along.x + along.z * along.z)) * Mth.RAD_TO_DEG);
            }
        }
        // The negated yaw turns the model about Y. The model's length runs along x, so the pitch
        // rotation about Z then tilts its nose up or down.
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        pose.mulPose(Axis.ZP.rotationDegrees(pitch));

        // Both timers are eased by partialTick. The rock about X happens only while hurt > 0, and
        // its angle sin(hurt)·hurt·damage/10 grows with damage and takes its sign from getHurtDir.
        float hurt = loco.getHurtTime() - partialTick;
        float damage = Math.max(0, loco.getDamage() - partialTick);
        if (hurt > 0) {
            pose.mulPose(Axis.XP.rotationDegrees(
                    Mth.sin(hurt) * hurt * damage / 10.0F * loco.getHurtDir()));
        }
        // Flips the x and y axes for the model, whose boxes are built with y pointing down, which
        // is why the body uses negative y.
        pose.scale(-1.0F, -1.0F, 1.0F);

        // 车轮按行驶距离除以各自半径自转
        float travel = Mth.lerp(partialTick, loco.wheelTravelO, loco.wheelTravel);
        for (int i = 0; i < wheels.length; i++) {
            // Rolling without slipping means angle = distance / radius in radians. For example,
            // after 1 block of travel, the big wheels are at -4 rad and the small ones at -6.4
            // rad. The minus sign works together with the flip from scale(-1, -1, 1).
            wheels[i].zRot = -travel / RADII[i];
        }

        // Body, wheels and glow all share this one cutout buffer with no back-face culling.
        VertexConsumer solid = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        body.render(pose, solid, light, OverlayTexture.NO_OVERLAY);
        for (ModelPart wheel : wheels) {
            wheel.render(pose, solid, light, OverlayTexture.NO_OVERLAY);
        }
        // 司机眼与车窗灯常亮放射，不受环境光影响
        glow.render(pose, solid, 0xF000F0, OverlayTexture.NO_OVERLAY);

        // Undoes everything applied since pushPose, so later entities are not drawn with this
        // locomotive's transform.
        pose.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(SteamLocomotiveEntity loco) {
        return TEXTURE;
    }
}
