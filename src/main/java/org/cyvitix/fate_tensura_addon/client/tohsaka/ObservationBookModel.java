package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * The tome of Observation as an open book: a slab for each of the two covers, a block of pages
 * against each cover, a spine strip and four leaves pivoting on one edge, so turning a leaf is
 * one rotation of one part.
 */
public class ObservationBookModel extends Model {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath(
                    "fate_tensura_addon", "observation_book"), "main");

    private static final float T = 1.0F;

    /**
     * The size of the leaves array. The constructor and
     * createBodyLayer both loop over this count.
     */
    private static final int LEAVES = 4;

    private final ModelPart root;

    private final ModelPart leftLid;
    private final ModelPart rightLid;
    private final ModelPart leftPages;
    private final ModelPart rightPages;
    /** The leaves that turn one after another. */
    private final net.minecraft.client.model.geom.ModelPart[] leaves = new ModelPart[LEAVES];

    public ObservationBookModel(ModelPart root) {
        super(RenderType::entityCutout);
        this.root = root;
        this.leftLid = root.getChild("left_lid");
        this.rightLid = root.getChild("right_lid");
        this.leftPages = root.getChild("left_pages");
        this.rightPages = root.getChild("right_pages");
        for (int i = 0; i < LEAVES; i++) {
            // These names must match the children added in createBodyLayer.
            leaves[i] = root.getChild("leaf" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The covers sit one unit either side of the spine in z. The left box extends towards -x
        // and the right one towards +x.
        root.addOrReplaceChild("left_lid",
                CubeListBuilder.create().texOffs(0, 0).addBox(-7.0F, -6.0F, 0.0F, 7.0F, 12.0F, 1.0F),
                PartPose.offset(0.0F, 0.0F, -1.0F));
        root.addOrReplaceChild("right_lid",
                CubeListBuilder.create().texOffs(16, 0).addBox(0.0F, -6.0F, 0.0F, 7.0F, 12.0F, 1.0F),
                PartPose.offset(0.0F, 0.0F, 1.0F));
        // The spine, turned to run between the two covers.
        root.addOrReplaceChild("seam",
                CubeListBuilder.create().texOffs(32, 0).addBox(-1.95F, -5.9F, -1.0F, 3.9F, 11.8F, 1.0F),
                PartPose.rotation(0, (float) (Math.PI / 2), 0));

        // The two page blocks are set slightly apart in depth so their faces do not overlap.
        root.addOrReplaceChild("left_pages",
                CubeListBuilder.create().texOffs(0, 16).addBox(0.0F, -5.0F, -0.99F, 6.0F, 10.0F, 1.0F),
                PartPose.ZERO);
        // -0.99 against -0.01 keeps the two page blocks from sharing a face plane and flickering.
        root.addOrReplaceChild("right_pages",
                CubeListBuilder.create().texOffs(16, 16).addBox(0.0F, -5.0F, -0.01F, 6.0F, 10.0F, 1.0F),
                PartPose.ZERO);

        // Each leaf is a whole page of almost no thickness; turning it is a single rotation of
        // its own part.
        for (int i = 0; i < LEAVES; i++) {
            root.addOrReplaceChild("leaf" + i,
                    CubeListBuilder.create().texOffs(32, 16).addBox(0.0F, -5.0F, 0.0F, 6.0F, 10.0F, 0.005F),
                    PartPose.ZERO);
        }

        // The 64x32 texture size has to cover every texOffs used above.
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * Lift the leaves one after another: each is swept up in turn, over, and out of the way.
     */
    public void setupAnim(float ticks) {
        // Opening angle, swaying slightly over time.
        float open = Mth.sin(ticks * 0.02F) * 0.08F + 1.3F;
        // The left cover's box points towards -x, so it is turned a further half turn to open
        // mirror-wise against the right one.
        leftLid.yRot = (float) Math.PI + open;
        rightLid.yRot = -open;
        leftPages.yRot = open;
        rightPages.yRot = -open;

        // the page blocks move out with the opening angle
        leftPages.x = Mth.sin(open);
        // sin(open) is about 0.94 to 0.98, so the pages move out by just under one unit.
        rightPages.x = Mth.sin(open);

        // A full cycle of leaf turning takes 100 ticks.
        float turn = ticks * 0.01F;
        for (int i = 0; i < LEAVES; i++) {
            // Each leaf is a quarter cycle behind the previous one, so the four are spread evenly
            // in time.
            float phase = turn + i / (float) LEAVES;
            // Holds at 0 for the first seventh of the cycle and at 1 for the last seventh. The
            // turn itself happens in between.
            float stagger = Mth.clamp(Mth.frac(phase) * 1.4F - 0.2F, 0.0F, 1.0F);
            // Smoothstep, 3s² - 2s³, so each turn starts and ends at rest.
            float eased = stagger * stagger * (3 - 2 * stagger);
            // Sweeps from open - 0.1 to -(open - 0.1), from lying near one cover to the other.
            // With open = 1.3 that is 1.2 to -1.2.
            float turned = (open - 0.1F) - (open - 0.1F) * 2 * eased;
            leaves[i].yRot = turned;
            leaves[i].x = Mth.sin(open);
        }
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                               int packedOverlay, int colour) {
        root.render(poseStack, buffer, packedLight, packedOverlay, colour);
    }

    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Layers {
        @SubscribeEvent
        public static void register(EntityRenderersEvent.RegisterLayerDefinitions event) {
            event.registerLayerDefinition(LAYER, ObservationBookModel::createBodyLayer);
        }
    }
}
