package org.cyvitix.fate_tensura_addon.client.takeda;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * Tatenashi model: stock {@link HumanoidModel}s with extra cuboids added to
 * the head, body, arms and legs.
 */
public final class TatenashiArmorModel {

    /**
     * Built on first use by get and reused afterwards; the two are always assigned together.
     */
    private static HumanoidModel<LivingEntity> outer;
    private static HumanoidModel<LivingEntity> inner;

    private TatenashiArmorModel() {
    }

    /** Cached model: the kimono for the body, the trousers for the legs. */
    public static HumanoidModel<LivingEntity> get(boolean legs) {
        // Only outer is checked because inner is set in the same block, so inner is never null
        // while outer is set.
        if (outer == null) {
            // Baking turns a layer definition into model parts, so caching keeps that from
            // happening on every call.
            outer = new HumanoidModel<>(outer().bakeRoot());
            inner = new HumanoidModel<>(inner().bakeRoot());
        }
        return legs ? inner : outer;
    }

    /** The outer layer: hat, coat, sleeves and the coat's hem over the legs. */
    private static LayerDefinition outer() {
        // The 1.0 inflation affects only the stock cubes from createMesh, the same amount as the
        // vanilla outer armour layer. The added boxes below take no deformation, so their sizes
        // are as written.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F);
        PartDefinition root = mesh.getRoot();

        // The hat: a band, the front crown with its knot, side panels, a back
        // piece and a row of tassels climbing up each side.
        root.getChild("head").addOrReplaceChild("tatenashi", CubeListBuilder.create()
                .texOffs(60, 32).addBox(-5.0F, -7.2F, -5.0F, 10.0F, 2.0F, 10.0F)    // brim band
                .texOffs(18, 58).addBox(-3.5F, -7.7F, -5.6F, 7.0F, 2.8F, 0.6F)      // front crown
                .texOffs(48, 58).addBox(-1.0F, -7.2F, -5.9F, 2.0F, 1.8F, 0.3F)      // the knot
                .texOffs(44, 32).addBox(-5.0F, -5.4F, -4.6F, 0.8F, 6.0F, 6.2F)      // side panel
                .texOffs(44, 32).addBox(4.2F, -5.4F, -4.6F, 0.8F, 6.0F, 6.2F)       // side panel
                .texOffs(86, 48).addBox(-4.5F, -0.7F, -4.8F, 9.0F, 1.2F, 5.0F)      // lower piece
                .texOffs(34, 58).addBox(-5.6F, -7.0F, -2.6F, 1.2F, 1.4F, 1.6F)      // brim tassel L row 1
                .texOffs(34, 58).addBox(-5.6F, -8.3F, -4.0F, 1.1F, 1.4F, 1.7F)      // row 2
                .texOffs(42, 58).addBox(-5.5F, -9.8F, -5.3F, 1.0F, 1.6F, 1.5F)      // row 3
                .texOffs(42, 58).addBox(-5.4F, -11.5F, -6.3F, 0.9F, 1.8F, 1.2F)     // row 4
                .texOffs(54, 58).addBox(-5.3F, -13.1F, -6.9F, 0.8F, 1.7F, 0.9F)     // tip
                .texOffs(34, 58).addBox(4.4F, -7.0F, -2.6F, 1.2F, 1.4F, 1.6F)       // brim tassel R row 1
                .texOffs(34, 58).addBox(4.5F, -8.3F, -4.0F, 1.1F, 1.4F, 1.7F)       // row 2
                .texOffs(42, 58).addBox(4.5F, -9.8F, -5.3F, 1.0F, 1.6F, 1.5F)       // row 3
                .texOffs(42, 58).addBox(4.5F, -11.5F, -6.3F, 0.9F, 1.8F, 1.2F)      // row 4
                .texOffs(54, 58).addBox(4.5F, -13.1F, -6.9F, 0.8F, 1.7F, 0.9F),     // tip
                PartPose.ZERO);
        // The coat: front and back panels and a band across the shoulders.
        root.getChild("body").addOrReplaceChild("tatenashi", CubeListBuilder.create()
                .texOffs(62, 48).addBox(-5.5F, 0.0F, -4.0F, 11.0F, 8.0F, 1.0F)     // front panel
                .texOffs(38, 48).addBox(-5.5F, 0.0F, 3.1F, 11.0F, 9.0F, 1.0F)      // back panel
                .texOffs(0, 48).addBox(-5.5F, -1.5F, -3.6F, 11.0F, 2.0F, 7.2F),    // shoulder band
                PartPose.ZERO);

        // The sleeves: one box on the outer side of each arm.
        root.getChild("right_arm").addOrReplaceChild("tatenashi", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-6.0F, -3.6F, -3.6F, 2.2F, 8.0F, 7.2F),
                PartPose.ZERO);
        // Mirrors the right sleeve in x (3.8 to 6.0 against -6.0 to -3.8), but reads its own
        // texture region.
        root.getChild("left_arm").addOrReplaceChild("tatenashi", CubeListBuilder.create()
                .texOffs(22, 32).addBox(3.8F, -3.6F, -3.6F, 2.2F, 8.0F, 7.2F),
                PartPose.ZERO);

        // The hem over each leg: a front strip and a flared band.
        root.getChild("right_leg").addOrReplaceChild("tatenashi", CubeListBuilder.create()
                .texOffs(114, 48).addBox(-2.5F, 5.0F, -3.8F, 5.0F, 6.0F, 1.0F)     // front coat strip
                .texOffs(0, 58).addBox(-3.2F, 3.2F, -3.9F, 6.4F, 2.2F, 1.2F),      // flared hem
                PartPose.ZERO);
        // Uses the same boxes as the right leg. Leg coordinates are relative to each leg's own
        // pivot, so no mirroring is needed, and both legs share one texture region.
        root.getChild("left_leg").addOrReplaceChild("tatenashi", CubeListBuilder.create()
                .texOffs(114, 48).addBox(-2.5F, 5.0F, -3.8F, 5.0F, 6.0F, 1.0F)
                .texOffs(0, 58).addBox(-3.2F, 3.2F, -3.9F, 6.4F, 2.2F, 1.2F),
                PartPose.ZERO);

        // Texture offsets must fit this 128 by 128 sheet. The strip at (114, 48), 5 wide and 1
        // deep, takes 2 × (5 + 1) = 12 pixels across, ending at 126.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** The hakama: panels around the waist and a front panel on each leg. */
    private static LayerDefinition inner() {
        // Inflated by 0.5, less than the outer layer's 1.0, so the stock cubes of the two layers
        // do not coincide when both are worn.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F);
        PartDefinition root = mesh.getRoot();

        // The body is 12 units tall from its pivot, so panels from y 10 to 16 hang 4 units below
        // it, over the tops of the legs.
        root.getChild("body").addOrReplaceChild("tatenashi", CubeListBuilder.create()
                .texOffs(14, 32).addBox(-5.0F, 10.0F, -3.4F, 10.0F, 6.0F, 1.0F)    // front panel
                .texOffs(14, 32).addBox(-5.0F, 10.0F, 2.6F, 10.0F, 6.0F, 1.0F)     // back panel
                .texOffs(0, 32).addBox(-5.6F, 10.0F, -3.0F, 1.0F, 6.0F, 6.0F)      // side panel
                .texOffs(0, 32).addBox(4.6F, 10.0F, -3.0F, 1.0F, 6.0F, 6.0F),      // side panel
                PartPose.ZERO);

        // A front panel over each leg.
        root.getChild("right_leg").addOrReplaceChild("tatenashi", CubeListBuilder.create()
                .texOffs(36, 32).addBox(-2.8F, 1.0F, -3.3F, 5.6F, 5.0F, 0.8F),
                PartPose.ZERO);
        root.getChild("left_leg").addOrReplaceChild("tatenashi", CubeListBuilder.create()
                .texOffs(36, 32).addBox(-2.8F, 1.0F, -3.3F, 5.6F, 5.0F, 0.8F),
                PartPose.ZERO);

        return LayerDefinition.create(mesh, 128, 128);
    }
}
