/*
 * Draws archetype-specific outfit pieces over a rogue by attaching extra model parts to the parent
 * model's head and body. The constructor builds all archetypes' parts in one mesh, bakes it once,
 * and stores each archetype's head and body part in arrays indexed by enum ordinal. Each frame,
 * render picks the archetype's texture and parts and draws them inside the head's and body's own
 * transforms, so the outfit follows head turns and body pose. The parts are shared across all
 * rogues; only the pose stack and light change per call.
 */
package org.cyvitix.fate_tensura_addon.client.rogue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.rogue.RogueMagusEntity;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueArchetype;

/**
 * Dresses a {@link RogueMagusEntity} in its archetype's outfit. Each archetype has a
 * head part and a body part, named {@code <id>_head} / {@code <id>_body}, baked from a
 * 64×64 texture at {@code textures/entity/rogue/outfit_<id>.png} and attached to the
 * parent model's head and body.
 */
public class RogueOutfitLayer extends RenderLayer<RogueMagusEntity, PlayerModel<RogueMagusEntity>> {

    /**
     * Both arrays are sized to the archetype count and filled once in the constructor, one slot
     * per ordinal.
     */
    private final ModelPart[] heads = new ModelPart[RogueArchetype.values().length];
    private final ModelPart[] bodies = new ModelPart[RogueArchetype.values().length];

    public RogueOutfitLayer(RenderLayerParent<RogueMagusEntity, PlayerModel<RogueMagusEntity>> parent) {
        super(parent);

        // All archetypes share one root, so a single bake produces every part at once.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ---- jewel ----
        root.addOrReplaceChild("jewel_head", CubeListBuilder.create(), PartPose.ZERO);
        // The jewel head part above has no cubes and draws nothing, but it must still exist
        // because the constructor looks up a head and a body part for every archetype. Coordinates
        // are model pixels from the body pivot at the neck, with y growing downward.
        root.addOrReplaceChild("jewel_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.5f, 10.0f, 2.1f, 9.0f, 10.0f, 1.0f)  // rear coat panel
                .texOffs(20, 0).addBox(4.0f, 10.0f, -2.5f, 1.0f, 9.0f, 5.0f)    // side panel
                .texOffs(32, 0).addBox(-5.0f, 10.0f, -2.5f, 1.0f, 9.0f, 5.0f)   // side panel
                .texOffs(0, 16).addBox(-4.0f, -2.0f, -2.5f, 8.0f, 2.0f, 5.0f,
                        new CubeDeformation(0.25f))                              // collar
                .texOffs(28, 16).addBox(-1.0f, 2.0f, -2.7f, 2.0f, 2.0f, 1.0f),   // front clasp
                PartPose.ZERO);

        // ---- worm ----
        root.addOrReplaceChild("worm_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f,
                        new CubeDeformation(0.75f))                            // hood shell
                .texOffs(32, 0).addBox(-1.0f, -9.5f, 2.5f, 2.0f, 2.0f, 3.0f),
                PartPose.ZERO);
        // The rear panel runs 22 pixels down from the pivot, well past the 12-pixel torso, so it
        // hangs over the legs.
        root.addOrReplaceChild("worm_body", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-4.5f, 0.0f, 2.2f, 9.0f, 22.0f, 1.0f)     // long rear panel
                .texOffs(20, 16).addBox(-6.0f, -0.5f, -2.5f, 12.0f, 3.0f, 5.0f,
                        new CubeDeformation(0.1f)),                              // shoulder band
                PartPose.ZERO);

        // ---- puppet ----
        root.addOrReplaceChild("puppet_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0f, -6.0f, -4.0f, 8.0f, 1.0f, 8.0f,
                        new CubeDeformation(0.55f))                            // head band
                .texOffs(32, 0).addBox(-3.5f, -6.5f, -4.9f, 3.0f, 2.0f, 1.0f)
                .texOffs(40, 0).addBox(0.5f, -6.5f, -4.9f, 3.0f, 2.0f, 1.0f),
                PartPose.ZERO);
        // The hip studs sit just outside the hip band's 4.5-pixel half-width, one on each side.
        root.addOrReplaceChild("puppet_body", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-3.5f, 1.0f, -3.0f, 7.0f, 16.0f, 1.0f)    // front plate
                .texOffs(16, 16).addBox(-4.5f, 10.0f, -2.5f, 9.0f, 2.0f, 5.0f,
                        new CubeDeformation(0.1f))                               // hip band
                .texOffs(44, 16).addBox(4.6f, 10.0f, -1.0f, 2.0f, 2.0f, 2.0f)    // hip stud
                .texOffs(52, 16).addBox(-6.6f, 10.0f, -1.0f, 2.0f, 2.0f, 2.0f),  // hip stud
                PartPose.ZERO);

        // The 64×64 size sets the UV scale for the texOffs values above and must match the outfit
        // textures.
        ModelPart baked = LayerDefinition.create(mesh, 64, 64).bakeRoot();
        for (RogueArchetype a : RogueArchetype.values()) {
            // Part names are the archetype id plus a suffix; an archetype without a matching pair
            // in the mesh makes getChild fail here, during construction.
            heads[a.ordinal()] = baked.getChild(a.id() + "_head");
            bodies[a.ordinal()] = baked.getChild(a.id() + "_body");
        }
    }

    /**
     * One texture per archetype, built from the same id used for the part names.
     */
    private static ResourceLocation tex(RogueArchetype a) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/entity/rogue/outfit_" + a.id() + ".png");
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, RogueMagusEntity rogue,
                       float swing, float amount, float pt, float age, float headYaw, float headPitch) {
        // Invisible rogues get no outfit.
        if (rogue.isInvisible()) {
            return;
        }
        RogueArchetype a = rogue.archetype();
        PlayerModel<RogueMagusEntity> model = getParentModel();
        // The cutout, no-cull type keeps thin one-pixel panels visible from both sides and drops
        // transparent texels.
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(tex(a)));
        // Passing 0 for the white-flash amount leaves only the hurt tint, so the outfit reddens
        // along with the body.
        int overlay = LivingEntityRenderer.getOverlayCoords(rogue, 0.0f);

        pose.pushPose();
        // Applies the head's pivot and rotation so the outfit turns with the head; the surrounding
        // push and pop keep this from carrying into the body pass.
        model.head.translateAndRotate(pose);
        heads[a.ordinal()].render(pose, buffer, light, overlay);
        pose.popPose();

        pose.pushPose();
        model.body.translateAndRotate(pose);
        // The outfit is drawn with the body's transform, so it follows body rotation and the sneak
        // tilt.
        bodies[a.ordinal()].render(pose, buffer, light, overlay);
        pose.popPose();
    }
}
