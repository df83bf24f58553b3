package org.cyvitix.fate_tensura_addon.client.hundredface;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The pieces each persona form wears over its body: the Hassan mask every face keeps, and the
 * form's own hood, hair, robe, skirt or claws. {@link PersonaLooks#parts} finds them by name, form
 * id then bone ({@code zayd_head}, {@code asako_body}, ...), and draws each on its bone; a form has
 * no child for a bone it leaves bare.
 */
public final class PersonaParts {

    /** Registered by {@link HundredFaceClient}; baked by the player look layer and the persona renderer. */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "persona_parts"), "main");

    /** The hood sits half a pixel out from the head so the head's own faces do not show through. */
    private static final CubeDeformation HOOD = new CubeDeformation(0.5F);

    private PersonaParts() {}

    /**
     * Every part is built at PartPose.ZERO and drawn in its bone's local space, so boxes are in
     * pixels from the player bones: the head spans x -4..4, y -8..0, z -4..4; the body x -4..4,
     * y 0..12, z -2..2; the wide right arm x -3..1 and left arm x -1..3, both y -2..10. Each form
     * has its own parts sheet, all laid out alike on 128 by 64: mask at the top left, hood below it,
     * head pieces to their right, body panels from u 64, skirt panels from v 32, arm pieces from
     * v 40 and belly or sash pieces from v 48.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Zayd: a headband with its tails, a sash, and a scabbard at the left hip.
        root.addOrReplaceChild("zayd_head", mask()
                        .texOffs(32, 0).addBox(-4.5F, -7.0F, -4.5F, 9.0F, 2.0F, 9.0F)
                        .texOffs(68, 0).addBox(-1.0F, -6.0F, 4.5F, 2.0F, 6.0F, 1.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("zayd_body", CubeListBuilder.create()
                        .texOffs(0, 48).addBox(-4.5F, 9.0F, -2.5F, 9.0F, 2.0F, 5.0F)
                        .texOffs(64, 16).addBox(4.2F, 9.0F, -5.0F, 1.0F, 2.0F, 9.0F),
                PartPose.ZERO);

        // Gozuru: hooded, a heavy cloak down the back, bracers on both forearms.
        root.addOrReplaceChild("gozuru_head", hood(mask()), PartPose.ZERO);
        root.addOrReplaceChild("gozuru_body", CubeListBuilder.create()
                        .texOffs(64, 16).addBox(-4.5F, 0.0F, 2.2F, 9.0F, 18.0F, 1.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("gozuru_right_arm", CubeListBuilder.create()
                        .texOffs(64, 40).addBox(-3.5F, 5.0F, -2.5F, 5.0F, 5.0F, 5.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("gozuru_left_arm", CubeListBuilder.create()
                        .texOffs(96, 40).addBox(-1.5F, 5.0F, -2.5F, 5.0F, 5.0F, 5.0F),
                PartPose.ZERO);

        // Makuru: hooded, a scarf about the neck with one end hanging in front.
        root.addOrReplaceChild("makuru_head", hood(mask()), PartPose.ZERO);
        root.addOrReplaceChild("makuru_body", CubeListBuilder.create()
                        .texOffs(0, 48).addBox(-4.5F, -0.5F, -2.5F, 9.0F, 2.0F, 5.0F)
                        .texOffs(28, 48).addBox(-3.0F, 1.5F, -3.0F, 2.0F, 6.0F, 1.0F),
                PartPose.ZERO);

        // Asako: long hair down the back with a lock at each cheek, and a knee-length skirt.
        root.addOrReplaceChild("asako_head", mask()
                        .texOffs(32, 0).addBox(-4.5F, -8.5F, 3.0F, 9.0F, 11.0F, 2.0F)
                        .texOffs(54, 0).addBox(-5.0F, -6.0F, -4.4F, 1.0F, 9.0F, 2.0F)
                        .texOffs(60, 0).addBox(4.0F, -6.0F, -4.4F, 1.0F, 9.0F, 2.0F),
                PartPose.ZERO);
        skirt(root.addOrReplaceChild("asako_body", CubeListBuilder.create(), PartPose.ZERO), 9.0F);

        // The Tall One: a hood drawn up high, a long robe front and back, and long sleeves.
        root.addOrReplaceChild("wraith_head", hood(mask())
                        .texOffs(32, 16).addBox(-4.0F, -12.0F, -3.5F, 8.0F, 4.0F, 7.0F, HOOD),
                PartPose.ZERO);
        root.addOrReplaceChild("wraith_body", robe(), PartPose.ZERO);
        root.addOrReplaceChild("wraith_right_arm", CubeListBuilder.create()
                        .texOffs(64, 40).addBox(-3.5F, 4.0F, -2.5F, 5.0F, 9.0F, 5.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("wraith_left_arm", CubeListBuilder.create()
                        .texOffs(96, 40).addBox(-1.5F, 4.0F, -2.5F, 5.0F, 9.0F, 5.0F),
                PartPose.ZERO);

        // The Little One: two buns and short hair at the back, and a short skirt.
        root.addOrReplaceChild("child_head", mask()
                        .texOffs(32, 0).addBox(-4.5F, -10.0F, -1.0F, 3.0F, 3.0F, 3.0F)
                        .texOffs(44, 0).addBox(1.5F, -10.0F, -1.0F, 3.0F, 3.0F, 3.0F)
                        .texOffs(56, 0).addBox(-4.5F, -8.5F, 3.0F, 9.0F, 7.0F, 2.0F),
                PartPose.ZERO);
        skirt(root.addOrReplaceChild("child_body", CubeListBuilder.create(), PartPose.ZERO), 6.0F);

        // The Glutton: hooded, with a belly pushing out in front.
        root.addOrReplaceChild("glutton_head", hood(mask()), PartPose.ZERO);
        root.addOrReplaceChild("glutton_body", CubeListBuilder.create()
                        .texOffs(0, 48).addBox(-4.5F, 3.0F, -4.5F, 9.0F, 8.0F, 3.0F),
                PartPose.ZERO);

        // The Beast: a mane behind the mask, a fur mantle over the shoulders, three claws on each
        // hand.
        root.addOrReplaceChild("brute_head", mask()
                        .texOffs(32, 0).addBox(-5.0F, -9.0F, -2.0F, 10.0F, 10.0F, 7.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("brute_body", CubeListBuilder.create()
                        .texOffs(0, 48).addBox(-5.0F, -1.0F, -3.0F, 10.0F, 3.0F, 6.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("brute_right_arm", CubeListBuilder.create()
                        .texOffs(64, 40).addBox(-2.8F, 10.0F, -2.5F, 1.0F, 3.0F, 1.0F)
                        .texOffs(68, 40).addBox(-1.5F, 10.0F, -2.5F, 1.0F, 3.0F, 1.0F)
                        .texOffs(72, 40).addBox(-0.2F, 10.0F, -2.5F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("brute_left_arm", CubeListBuilder.create()
                        .texOffs(96, 40).addBox(-0.8F, 10.0F, -2.5F, 1.0F, 3.0F, 1.0F)
                        .texOffs(100, 40).addBox(0.5F, 10.0F, -2.5F, 1.0F, 3.0F, 1.0F)
                        .texOffs(104, 40).addBox(1.8F, 10.0F, -2.5F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO);

        // The Elder: hooded, a beard below the mask, and a long robe.
        root.addOrReplaceChild("elder_head", hood(mask())
                        .texOffs(32, 0).addBox(-3.0F, 0.0F, -4.6F, 6.0F, 4.0F, 1.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("elder_body", robe(), PartPose.ZERO);

        // The Small Hood: a hood and a short cape.
        root.addOrReplaceChild("hooded_head", hood(mask()), PartPose.ZERO);
        root.addOrReplaceChild("hooded_body", cape(), PartPose.ZERO);

        // The Peaked Hood: a hood rising to a point that leans back, and a short cape.
        root.addOrReplaceChild("peaked_head", hood(mask())
                        .texOffs(32, 16).addBox(-3.0F, -10.0F, -1.0F, 6.0F, 2.0F, 6.0F)
                        .texOffs(32, 24).addBox(-2.0F, -12.0F, 1.0F, 4.0F, 2.0F, 4.0F)
                        .texOffs(48, 24).addBox(-1.0F, -14.0F, 3.0F, 2.0F, 2.0F, 2.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("peaked_body", cape(), PartPose.ZERO);

        // Must match the size of every form's parts sheet.
        return LayerDefinition.create(mesh, 128, 64);
    }

    /**
     * The Hassan mask every persona keeps: a face plate over the eyes and nose and a jaw piece
     * under it, one pixel in front of the face (and of a hood).
     */
    private static CubeListBuilder mask() {
        return CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -8.0F, -5.0F, 8.0F, 6.0F, 1.0F)
                .texOffs(0, 8).addBox(-3.0F, -2.0F, -5.0F, 6.0F, 2.0F, 1.0F);
    }

    /** Adds a hood over the whole head to the given pieces. */
    private static CubeListBuilder hood(CubeListBuilder head) {
        return head.texOffs(0, 16).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, HOOD);
    }

    /** A robe: a back panel to below the knees and a front panel from the waist down. */
    private static CubeListBuilder robe() {
        return CubeListBuilder.create()
                .texOffs(64, 16).addBox(-4.5F, 0.0F, 2.2F, 9.0F, 20.0F, 1.0F)
                .texOffs(84, 16).addBox(-4.5F, 10.0F, -3.2F, 9.0F, 10.0F, 1.0F);
    }

    /** A short cape down the back to the waist. */
    private static CubeListBuilder cape() {
        return CubeListBuilder.create()
                .texOffs(64, 16).addBox(-4.5F, 0.0F, 2.2F, 9.0F, 10.0F, 1.0F);
    }

    /**
     * Four skirt panels hung from the hip line of the body part, for
     * {@code ServantHairLayer.swaySkirt}, which swings them with the legs. The pivot is at y 12,
     * the bottom of the body box; the front hangs {@code length} below it, and the back and sides
     * start 3 above it. The four names must be exactly skirt_front, skirt_back, skirt_right and
     * skirt_left.
     */
    private static void skirt(PartDefinition body, float length) {
        body.addOrReplaceChild("skirt_front",
                CubeListBuilder.create().texOffs(0, 32).addBox(-4.0F, 0.0F, -3.0F, 8.0F, length, 1.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        body.addOrReplaceChild("skirt_back",
                CubeListBuilder.create().texOffs(18, 32).addBox(-4.5F, -3.0F, 2.1F, 9.0F, length + 3.0F, 1.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        body.addOrReplaceChild("skirt_right",
                CubeListBuilder.create().texOffs(38, 32).addBox(-4.6F, -3.0F, -2.6F, 1.0F, length + 3.0F, 5.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        body.addOrReplaceChild("skirt_left",
                CubeListBuilder.create().texOffs(38, 32).addBox(3.6F, -3.0F, -2.6F, 1.0F, length + 3.0F, 5.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
    }
}
