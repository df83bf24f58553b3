/*
 * Builds and draws a separate mesh of fourteen costume and vehicle pieces that sits on top of a
 * player-shaped model. createLayer defines every piece as a child of the mesh root at a zero pose;
 * the constructor then looks each one up by name from the baked root, in GROUPS order. GROUPS,
 * BONES and the child names in createLayer must therefore agree index by index. For each piece
 * named in the worn set, render pushes the pose, applies the player model's head or body transform
 * when the piece belongs to one, draws it, and pops the pose.
 */
package org.cyvitix.fate_tensura_addon.client.nobukatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Set;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The dress-up layer: one named part per garment or vehicle, each attached
 * to the bone listed at the same index in {@link #BONES}. The baked
 * definition uses a 256x256 texture atlas.
 */
public class NobbuGear {

    /**
     * Key shared by the layer registration and by the bake that yields the constructor's root:
     * namespace fate_tensura_addon, path nobbu_gear, layer "main".
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "nobbu_gear"), "main");

    /**
     * Each entry serves as a child part name in createLayer and as the string looked up in the
     * worn set; its index selects the matching BONES entry and parts slot, and the order is the
     * draw order.
     */
    public static final String[] GROUPS = {
            "cap", "crest", "long", "bob", "pompadour", "helmet", "hcap",
            "haniwa", "scarf", "cape", "skirt", "bomb", "ufo", "tank"};

    /**
     * Must be at least as long as GROUPS, because render indexes it with the same i. Entries other
     * than "head" and "body" give no bone, so those pieces are drawn in the entity's model space
     * as they stand; for example, the haniwa boxes span y 3 to 24.
     */
    private static final String[] BONES = {
            "head", "head", "head", "head", "head", "head", "head",
            "root", "body", "body", "body", "root", "root", "root"};

    /**
     * Parallel to GROUPS and filled once by the constructor.
     */
    private final ModelPart[] parts = new ModelPart[GROUPS.length];

    /**
     * The root must be baked from createLayer's definition, since getChild throws when a name is
     * absent.
     */
    public NobbuGear(ModelPart root) {
        for (int i = 0; i < GROUPS.length; i++) {
            parts[i] = root.getChild(GROUPS[i]);
        }
    }

    /**
     * The pieces use PartPose.ZERO, so their addBox offsets are measured from whichever bone
     * render attaches them to. The head pieces use negative y; the cap's first box, for instance,
     * runs from y -10 to -8 (origin -10, height 2).
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Each texOffs sets the UV corner for the addBox calls that follow it, up to the next
        // texOffs.
        root.addOrReplaceChild("cap", CubeListBuilder.create().texOffs(98, 93)
                .addBox(-5.0F, -10.0F, -5.0F, 10.0F, 2.0F, 10.0F).texOffs(138, 93)
                .addBox(-5.0F, -12.0F, -5.0F, 10.0F, 2.0F, 10.0F).texOffs(108, 77)
                .addBox(-6.0F, -13.0F, -6.0F, 12.0F, 1.0F, 12.0F).texOffs(156, 117)
                .addBox(-4.0F, -9.0F, -8.0F, 8.0F, 1.0F, 3.0F), PartPose.ZERO);
        // A depth of 0 gives a flat plane. The renderer draws it with a no-cull render type, so
        // both faces show.
        root.addOrReplaceChild("crest", CubeListBuilder.create().texOffs(40, 106)
                .addBox(-7.0F, -19.0F, -6.5F, 14.0F, 11.0F, 0.0F), PartPose.ZERO);
        // The mirrored side pairs repeat the same texOffs, so both boxes of a pair sample one
        // texture region.
        root.addOrReplaceChild("long", CubeListBuilder.create().texOffs(20, 77)
                .addBox(-3.0F, -8.0F, 4.0F, 6.0F, 15.0F, 1.0F).texOffs(178, 106)
                .addBox(-5.0F, -8.0F, 4.0F, 2.0F, 9.0F, 1.0F).texOffs(178, 106)
                .addBox(3.0F, -8.0F, 4.0F, 2.0F, 9.0F, 1.0F).texOffs(0, 58)
                .addBox(-5.0F, -7.0F, -3.0F, 1.0F, 12.0F, 7.0F).texOffs(0, 58)
                .addBox(4.0F, -7.0F, -3.0F, 1.0F, 12.0F, 7.0F), PartPose.ZERO);
        root.addOrReplaceChild("bob", CubeListBuilder.create().texOffs(156, 106)
                .addBox(-5.0F, -8.0F, 4.0F, 10.0F, 9.0F, 1.0F).texOffs(70, 77)
                .addBox(-5.0F, -7.0F, -3.0F, 1.0F, 8.0F, 7.0F).texOffs(70, 77)
                .addBox(4.0F, -7.0F, -3.0F, 1.0F, 8.0F, 7.0F), PartPose.ZERO);
        root.addOrReplaceChild("pompadour", CubeListBuilder.create()
                .texOffs(218, 93).addBox(-4.0F, -11.0F, -6.0F, 8.0F, 3.0F, 9.0F)
                .texOffs(32, 117).addBox(-3.0F, -13.0F, -7.0F, 6.0F, 2.0F, 7.0F)
                .texOffs(178, 93).addBox(-5.0F, -10.0F, -5.0F, 10.0F, 2.0F, 10.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("helmet", CubeListBuilder.create()
                .texOffs(204, 77).addBox(-5.0F, -11.0F, -5.0F, 10.0F, 3.0F, 10.0F)
                .texOffs(184, 106).addBox(-4.0F, -12.0F, -4.0F, 8.0F, 1.0F, 8.0F)
                .texOffs(58, 117).addBox(-5.0F, -8.0F, 4.0F, 10.0F, 8.0F, 1.0F)
                .texOffs(0, 77).addBox(-5.0F, -8.0F, -5.0F, 1.0F, 7.0F, 9.0F)
                .texOffs(0, 77).addBox(4.0F, -8.0F, -5.0F, 1.0F, 7.0F, 9.0F), PartPose.ZERO);
        root.addOrReplaceChild("hcap", CubeListBuilder.create()
                .texOffs(0, 93).addBox(-5.0F, -11.0F, -5.0F, 10.0F, 3.0F, 10.0F)
                .texOffs(40, 93).addBox(-4.0F, -16.0F, -4.0F, 8.0F, 5.0F, 8.0F)
                .texOffs(190, 117).addBox(-2.0F, -15.0F, 4.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(190, 117).addBox(-2.0F, -13.0F, 4.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(190, 117).addBox(1.0F, -15.0F, 4.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(190, 117).addBox(1.0F, -13.0F, 4.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(190, 117).addBox(-4.0F, -10.0F, 5.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(190, 117).addBox(3.0F, -10.0F, 5.0F, 1.0F, 1.0F, 1.0F),
                PartPose.ZERO);
        // The haniwa sits on the "root" bone, so its y range of 3 to 24 is absolute in model space
        // and does not follow the head.
        root.addOrReplaceChild("haniwa", CubeListBuilder.create()
                .texOffs(92, 106).addBox(-4.0F, 22.0F, -4.0F, 8.0F, 2.0F, 8.0F)
                .texOffs(68, 106).addBox(-3.0F, 17.0F, -3.0F, 6.0F, 5.0F, 6.0F)
                .texOffs(216, 106).addBox(-4.0F, 16.0F, -4.0F, 8.0F, 1.0F, 8.0F)
                .texOffs(34, 77).addBox(-5.0F, 9.0F, -4.0F, 10.0F, 7.0F, 8.0F)
                .texOffs(190, 117).addBox(-4.0F, 9.0F, -5.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(190, 117).addBox(-2.0F, 9.0F, -5.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(190, 117).addBox(1.0F, 9.0F, -5.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(190, 117).addBox(3.0F, 9.0F, -5.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(178, 117).addBox(-1.0F, 10.0F, -5.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(120, 117).addBox(-7.0F, 9.0F, -1.0F, 2.0F, 4.0F, 2.0F)
                .texOffs(112, 117).addBox(-7.0F, 4.0F, -1.0F, 2.0F, 5.0F, 2.0F)
                .texOffs(184, 117).addBox(-6.0F, 3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
                .texOffs(138, 117).addBox(5.0F, 10.0F, -1.0F, 2.0F, 3.0F, 2.0F)
                .texOffs(128, 117).addBox(5.0F, 13.0F, -3.0F, 2.0F, 2.0F, 3.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("scarf", CubeListBuilder.create()
                .texOffs(80, 117).addBox(-5.0F, -1.0F, -3.0F, 10.0F, 2.0F, 6.0F)
                .texOffs(146, 117).addBox(1.0F, 1.0F, -3.0F, 2.0F, 4.0F, 1.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("cape", CubeListBuilder.create()
                .texOffs(86, 77).addBox(-5.0F, 0.0F, 2.0F, 10.0F, 13.0F, 1.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("skirt", CubeListBuilder.create()
                .texOffs(124, 106).addBox(-5.0F, 8.0F, -3.0F, 10.0F, 4.0F, 6.0F),
                PartPose.ZERO);
        // Rings stacked from y 2 to 24, widest at 18, form a rounded shape on the root bone.
        root.addOrReplaceChild("bomb", CubeListBuilder.create()
                .texOffs(0, 106).addBox(-5.0F, 6.0F, -5.0F, 10.0F, 1.0F, 10.0F)
                .texOffs(200, 58).addBox(-7.0F, 7.0F, -7.0F, 14.0F, 2.0F, 14.0F)
                .texOffs(16, 58).addBox(-8.0F, 9.0F, -8.0F, 16.0F, 2.0F, 16.0F)
                .texOffs(0, 32).addBox(-9.0F, 11.0F, -9.0F, 18.0F, 8.0F, 18.0F)
                .texOffs(16, 58).addBox(-8.0F, 19.0F, -8.0F, 16.0F, 2.0F, 16.0F)
                .texOffs(200, 58).addBox(-7.0F, 21.0F, -7.0F, 14.0F, 2.0F, 14.0F)
                .texOffs(0, 106).addBox(-5.0F, 23.0F, -5.0F, 10.0F, 1.0F, 10.0F)
                .texOffs(156, 77).addBox(-6.0F, 5.0F, -6.0F, 12.0F, 1.0F, 12.0F)
                .texOffs(152, 117).addBox(3.0F, 2.0F, 3.0F, 1.0F, 4.0F, 1.0F),
                PartPose.ZERO);
        // A box of size w, h, d takes 2*(w+d) by d+h texels. The 30x2x30 disc at (0,0) therefore
        // covers u 0 to 120 and v 0 to 32, which is why the next region starts at u 120.
        root.addOrReplaceChild("ufo", CubeListBuilder.create()
                .texOffs(174, 32).addBox(-9.0F, 18.0F, -9.0F, 18.0F, 3.0F, 18.0F)
                .texOffs(120, 0).addBox(-12.0F, 21.0F, -12.0F, 24.0F, 3.0F, 24.0F)
                .texOffs(0, 0).addBox(-15.0F, 24.0F, -15.0F, 30.0F, 2.0F, 30.0F)
                .texOffs(120, 0).addBox(-12.0F, 26.0F, -12.0F, 24.0F, 3.0F, 24.0F)
                .texOffs(80, 58).addBox(-8.0F, 29.0F, -8.0F, 16.0F, 2.0F, 16.0F)
                .texOffs(0, 117).addBox(-4.0F, 31.0F, -4.0F, 8.0F, 1.0F, 8.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("tank", CubeListBuilder.create()
                .texOffs(114, 32).addBox(-7.0F, 20.0F, -8.0F, 14.0F, 6.0F, 16.0F)
                .texOffs(144, 58).addBox(-7.0F, 26.0F, -7.0F, 14.0F, 3.0F, 14.0F)
                .texOffs(72, 32).addBox(-9.0F, 26.0F, -9.0F, 3.0F, 6.0F, 18.0F)
                .texOffs(72, 32).addBox(6.0F, 26.0F, -9.0F, 3.0F, 6.0F, 18.0F)
                .texOffs(72, 93).addBox(-11.0F, 16.0F, -7.0F, 3.0F, 3.0F, 10.0F)
                .texOffs(72, 93).addBox(8.0F, 16.0F, -7.0F, 3.0F, 3.0F, 10.0F),
                PartPose.ZERO);
        // These atlas dimensions must match the size of the "_gear" texture, or every texOffs
        // region maps to the wrong texels.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * Attaches each worn part to the bone it was modelled against, then
     * renders it. Parts on the "root" bone are drawn without a bone
     * transform.
     */
    public void render(PlayerModel<?> model, Set<String> worn, PoseStack pose,
                       VertexConsumer buffer, int light, int overlay) {
        // Names in the worn set that are not in GROUPS are never looked at. Each match is drawn
        // once, whatever its order in the set.
        for (int i = 0; i < GROUPS.length; i++) {
            if (!worn.contains(GROUPS[i])) continue;
            // Each piece's bone transform is pushed separately, so one piece's transform cannot
            // leak into the next.
            pose.pushPose();
            ModelPart bone = switch (BONES[i]) {
                case "head" -> model.head;
                case "body" -> model.body;
                default -> null;
            };
            // Applies the bone's pose as left by the model's setupAnim, including any scale other
            // than 1. Head gear therefore turns and grows with the enlarged head.
            if (bone != null) bone.translateAndRotate(pose);
            parts[i].render(pose, buffer, light, overlay);
            // Must pair with the push above; skipping it would leave later pieces and the rest of
            // the entity render offset by this bone.
            pose.popPose();
        }
    }
}
