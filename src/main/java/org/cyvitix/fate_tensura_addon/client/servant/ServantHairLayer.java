/*
 * Draws extra hair and costume geometry for servant entities on top of their player-shaped model,
 * with one set of pieces per style id. createLayer builds a single mesh whose root holds every
 * style's pieces, named style_bone, plus nested children such as skirt panels, tail chains and
 * jointed legs. Setup registers that mesh under LAYER, and the constructor indexes the baked root
 * by those names into per-style arrays. On each frame, render picks the array for the servant's
 * look, poses the animated children, then applies the matching player-model bone's transform to
 * each piece and draws it with a per-look texture. The ModelPart objects are shared by every
 * servant this layer draws, so the skirt and sway methods overwrite their rotations on each render
 * call, just before drawing.
 */
package org.cyvitix.fate_tensura_addon.client.servant;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.client.okita.OkitaHaori;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Renders per-servant hair and costume pieces attached to the bones of the
 * player model.
 */
public class ServantHairLayer extends RenderLayer<ServantEntity, PlayerModel<ServantEntity>> {
    /**
     * Registry key for the hair mesh: namespace fate_tensura_addon, path servant_hair, layer main.
     * Setup registers createLayer under this key. The constructor finds pieces only by the names
     * createLayer defines, so its root must be baked from this definition; a root baked from any
     * other definition leaves every slot null, and the layer then draws nothing.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                    "servant_hair"), "main");

    /** Style ids; each style's parts are named {style}_{bone}. */
    private static final String[] STYLES = {
            "nobunaga", "medusa", "altria", "mozart",
            "ushiwakamaru", "nero", "caligula", "consort_yu", "vlad_dracula", "enkidu",
            "gilgamesh", "serenity", "ibaraki", "roland", "tamamo", "emiya",
            "paracelsus", "emiya_assassin", "chacha", "gawain", "oryou", "ryouma",
            "leonidas", "daikokuten", "nobukatsu", "okita", "takeda", "mori", "cu_lancer",
            "cu_caster", "cu_alter", "tristan", "barghest", "barghest_lord",
            "baobhan", "baobhan_corrupted", "melusine", "altria_caster",
            "altria_avalon", "habetrot", "morgan", "king_hassan", "azrael"};
    /**
     * Bone order is an index contract. Slot i of every array in styles and haori holds the piece
     * for BONES[i], and bone(i) maps the same index to the player model part: head 0, body 1,
     * right_arm 2, left_arm 3, right_leg 4, left_leg 5. render also hard-codes 1 as the body for
     * the skirt and both tail chains, so reordering this array without changing bone and those
     * literals would attach pieces to the wrong limb.
     */
    private static final String[] BONES = {
            "head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};

    /**
     * Per-style piece arrays keyed by style id. Each array is BONES.length long, with null where
     * the baked root has no style_bone child. The constructor adds an entry for every STYLES id
     * even when all six slots are null, so a null lookup in render only means the look is not one
     * of STYLES. These ModelPart instances are shared across all servants this layer renders.
     */
    private final Map<String, ModelPart[]> styles = new HashMap<>();
    /**
     * Haori pieces keyed by style id, holding only ids that have at least one style_haori_bone
     * child; in this createLayer that is okita alone, with the body and both arm slots filled.
     * render looks this map up by the servant's profile id, not its look, so a haori shows only
     * when the profile id equals the key.
     */
    private final Map<String, ModelPart[]> haori = new HashMap<>();

    /** Tamamo's tails, a separate root part so their count and sway can be driven. */
    @Nullable
    private final ModelPart tamamoTails;

    /** Cu Alter's tail, a separate root part so it can be swayed. */
    @Nullable
    private final ModelPart alterTail;

    /**
     * Indexes the baked root by name once, so render does a map lookup instead of building strings
     * each frame. Every getChild is guarded by hasChild, because vanilla getChild throws
     * NoSuchElementException for an unknown name. With the guard, a style or bone that createLayer
     * does not define simply stays null and is skipped at draw time. The parent supplies the
     * PlayerModel whose bones the pieces follow.
     */
    public ServantHairLayer(RenderLayerParent<ServantEntity, PlayerModel<ServantEntity>> parent,
                       ModelPart root) {
        // Passing the parent up is what makes getParentModel work. Both bone and the skirt call in
        // render use it to reach the renderer's PlayerModel, which holds this frame's limb
        // rotations.
        super(parent);
        for (String id : STYLES) {
            ModelPart[] parts = new ModelPart[BONES.length];
            for (int i = 0; i < BONES.length; i++) {
                // A name is the style id, an underscore, then the bone, so okita with i = 2 looks
                // up okita_right_arm. A part spelled any other way in createLayer is never picked
                // up here.
                String name = id + "_" + BONES[i];
                if (root.hasChild(name)) parts[i] = root.getChild(name);
            }
            // Stored even when no bone matched. This keeps render's null check meaning only that
            // the look is not a listed style.
            styles.put(id, parts);
            // optional haori pieces, named {style}_haori_{bone}
            ModelPart[] worn = new ModelPart[BONES.length];
            // Tracks whether any haori piece exists for this id. A style without haori pieces then
            // adds no entry, and render's null check on the haori map skips it.
            boolean any = false;
            for (int i = 0; i < BONES.length; i++) {
                String name = id + "_haori_" + BONES[i];
                if (root.hasChild(name)) {
                    worn[i] = root.getChild(name);
                    any = true;
                }
            }
            if (any) haori.put(id, worn);
        }
        // The tail chains are fetched as separate root children rather than per-bone slots,
        // because render poses them and draws them itself under the body bone. The field is null
        // if the mesh lacks the chain, and render tests for null before swayTails dereferences it.
        this.tamamoTails = root.hasChild("tamamo_tails")
                ? root.getChild("tamamo_tails") : null;
        // Same pattern as the tamamo tails: null when the mesh lacks the chain. render checks the
        // field before swayAlterTail dereferences it.
        this.alterTail = root.hasChild("cu_alter_tail")
                ? root.getChild("cu_alter_tail") : null;
    }

    /** The player model bone for the given BONES index. */
    private ModelPart bone(int i) {
        // The returned part is the parent's own bone. It carries the rotations and offsets the
        // model was given for the entity now being drawn, and render applies them to the pose
        // stack through translateAndRotate.
        PlayerModel<ServantEntity> model = getParentModel();
        return switch (i) {
            case 0 -> model.head;
            case 1 -> model.body;
            case 2 -> model.rightArm;
            case 3 -> model.leftArm;
            case 4 -> model.rightLeg;
            // default catches 5 and also any index outside 0 to 5, so an out-of-range value yields
            // the left leg instead of failing. Callers here only pass loop indices below
            // BONES.length or the literal 1.
            default -> model.leftLeg;
        };
    }

    /**
     * Builds one mesh that holds every style's pieces under a shared root, so a single baked model
     * serves all servants. Each piece is posed with PartPose.ZERO, so its box coordinates are read
     * in the space of the player bone it will be drawn on. For the body that space spans x -4 to
     * 4, y 0 down to 12 and z -2 to 2; for the head it spans x and z -4 to 4 and y -8 to 0.
     */
    @SuppressWarnings("OverlyLongMethod")
    public static LayerDefinition createLayer() {
        // addOrReplaceChild replaces any earlier child with the same name. Every style_bone name
        // added to this root must therefore be unique, or the later definition silently overwrites
        // the earlier one.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // nobunaga
        root.addOrReplaceChild("nobunaga_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -6.0F, -4.4F, 1.0F, 9.0F, 2.0F)
                .texOffs(8, 0).addBox(4.0F, -6.0F, -4.4F, 1.0F, 9.0F, 2.0F)
                .texOffs(16, 0).addBox(-4.5F, -6.0F, 3.0F, 9.0F, 8.0F, 2.0F)
                .texOffs(0, 32).addBox(-5.0F, -8.0F, -5.0F, 10.0F, 2.0F, 10.0F)
                .texOffs(0, 44).addBox(-5.5F, -10.0F, -5.5F, 11.0F, 2.0F, 11.0F)
                .texOffs(40, 32).addBox(-4.0F, -6.0F, -7.0F, 8.0F, 1.0F, 3.0F)
                .texOffs(40, 37).addBox(-1.0F, -8.0F, -5.6F, 2.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // Worked placement: this back panel spans z 2.4 to 3.4, just behind the torso's back face
        // at z 2. It runs from y 0 to 15, so it hangs three units below the 12-unit torso. The
        // second box continues it from y 15 to 17, narrowed to x -3.5 to 3.5.
        root.addOrReplaceChild("nobunaga_body", CubeListBuilder.create()
                .texOffs(0, 13).addBox(-4.5F, 0.0F, 2.4F, 9.0F, 15.0F, 1.0F)
                .texOffs(24, 13).addBox(-3.5F, 15.0F, 2.4F, 7.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // medusa
        root.addOrReplaceChild("medusa_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -7.0F, -4.4F, 1.0F, 12.0F, 2.0F)
                .texOffs(8, 0).addBox(4.0F, -7.0F, -4.4F, 1.0F, 12.0F, 2.0F)
                .texOffs(16, 0).addBox(-4.5F, -8.5F, 3.0F, 9.0F, 11.0F, 2.0F),
                PartPose.ZERO);
        // Same layout as the nobunaga back panel but 19 units tall. With its 2-unit tip, the panel
        // reaches y 21 in body space.
        root.addOrReplaceChild("medusa_body", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-4.5F, 0.0F, 2.4F, 9.0F, 19.0F, 1.0F)
                .texOffs(24, 16).addBox(-3.5F, 19.0F, 2.4F, 7.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // altria
        root.addOrReplaceChild("altria_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -6.0F, -4.4F, 1.0F, 6.0F, 1.0F)
                .texOffs(6, 0).addBox(4.0F, -6.0F, -4.4F, 1.0F, 6.0F, 1.0F)
                .texOffs(12, 0).addBox(-2.0F, -7.0F, 4.0F, 4.0F, 4.0F, 2.0F)
                .texOffs(24, 0).addBox(-2.5F, -6.0F, 3.5F, 5.0F, 1.0F, 3.0F)
                .texOffs(40, 0).addBox(-4.5F, -7.0F, 5.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(48, 0).addBox(2.5F, -7.0F, 5.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(56, 0).addBox(-0.5F, -11.0F, -1.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(56, 8).addBox(-0.5F, -11.0F, -2.0F, 1.0F, 1.0F, 1.0F),
                PartPose.ZERO);
        // An empty cube list still creates the child, so the constructor stores a non-null body
        // slot for altria. render pushes the body transform, draws nothing and pops it. The skirt
        // call in render returns at its hasChild check.
        root.addOrReplaceChild("altria_body", CubeListBuilder.create(), PartPose.ZERO);
        // ushiwakamaru
        root.addOrReplaceChild("ushiwakamaru_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -6.0F, -4.4F, 1.0F, 11.0F, 1.0F)
                .texOffs(4, 0).addBox(4.0F, -6.0F, -4.4F, 1.0F, 11.0F, 1.0F)
                .texOffs(8, 0).addBox(-1.5F, -10.0F, 0.5F, 3.0F, 2.0F, 3.0F)
                .texOffs(20, 0).addBox(-1.0F, -12.5F, 0.0F, 2.0F, 3.0F, 2.0F)
                .texOffs(28, 0).addBox(-4.0F, -10.0F, -3.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(34, 0).addBox(2.0F, -10.0F, -3.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(40, 0).addBox(1.5F, -12.0F, 0.5F, 1.0F, 4.0F, 3.0F)
                .texOffs(48, 0).addBox(-1.5F, -9.0F, 3.5F, 3.0F, 8.0F, 2.0F),
                PartPose.ZERO);
        // Back strip from y 0 to 20 with a narrower tip to y 22. Below it is a skirt ring at y 10
        // to 17: two front panels, two side slabs at x -5 to -4 and 4 to 5, and a back panel at z
        // 2.2, all sitting just outside the torso.
        root.addOrReplaceChild("ushiwakamaru_body", CubeListBuilder.create()
                .texOffs(0, 12).addBox(-2.0F, 0.0F, 3.4F, 4.0F, 20.0F, 1.0F)
                .texOffs(10, 12).addBox(-1.5F, 20.0F, 3.4F, 3.0F, 2.0F, 1.0F)
                .texOffs(40, 34).addBox(-4.5F, 10.0F, -3.0F, 4.0F, 7.0F, 1.0F)
                .texOffs(50, 34).addBox(0.5F, 10.0F, -3.0F, 4.0F, 7.0F, 1.0F)
                .texOffs(40, 42).addBox(-5.0F, 10.0F, -2.0F, 1.0F, 7.0F, 4.0F)
                .texOffs(50, 42).addBox(4.0F, 10.0F, -2.0F, 1.0F, 7.0F, 4.0F)
                .texOffs(0, 50).addBox(-4.0F, 10.0F, 2.2F, 8.0F, 7.0F, 1.0F),
                PartPose.ZERO);
        // Arm pieces are written in each arm's own space, where the vanilla right arm box runs x
        // -3 to 1 and the left runs x -1 to 3. A right-arm box spanning x a to a+w is mirrored on
        // the left as -(a+w) to -a. Here the sleeve at x -3 to 1 becomes -1 to 3 in
        // ushiwakamaru_left_arm, and the thin slab at -3 to -2 becomes 2 to 3.
        root.addOrReplaceChild("ushiwakamaru_right_arm", CubeListBuilder.create()
                .texOffs(18, 12).addBox(-3.0F, -2.5F, -3.0F, 1.0F, 5.0F, 6.0F)
                .texOffs(0, 34).addBox(-3.0F, 3.0F, -3.0F, 4.0F, 9.0F, 6.0F),
                PartPose.ZERO);
        // Mirror of the right arm, following the rule given there. The sleeve boxes at y 3 to 12
        // are 6 deep, against the arm's 4, so they stand one unit proud front and back.
        root.addOrReplaceChild("ushiwakamaru_left_arm", CubeListBuilder.create()
                .texOffs(34, 12).addBox(2.0F, -2.5F, -3.0F, 1.0F, 5.0F, 6.0F)
                .texOffs(20, 34).addBox(-1.0F, 3.0F, -3.0F, 4.0F, 9.0F, 6.0F),
                PartPose.ZERO);
        // nero
        root.addOrReplaceChild("nero_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -6.0F, -4.4F, 1.0F, 6.0F, 1.0F)
                .texOffs(4, 0).addBox(4.0F, -6.0F, -4.4F, 1.0F, 6.0F, 1.0F)
                .texOffs(8, 0).addBox(-2.0F, -9.0F, 2.5F, 4.0F, 4.0F, 3.0F)
                .texOffs(22, 0).addBox(-2.5F, -7.5F, 2.0F, 5.0F, 1.0F, 4.0F)
                .texOffs(40, 0).addBox(-4.5F, -8.0F, 4.5F, 2.0F, 2.0F, 1.0F)
                .texOffs(46, 0).addBox(2.5F, -8.0F, 4.5F, 2.0F, 2.0F, 1.0F)
                .texOffs(52, 0).addBox(-3.5F, -6.0F, 5.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(56, 0).addBox(2.5F, -6.0F, 5.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(60, 0).addBox(-0.5F, -11.0F, -1.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(60, 4).addBox(-0.5F, -11.0F, -2.0F, 1.0F, 1.0F, 1.0F),
                PartPose.ZERO);
        // Skirt panels start at y 10 and 11 in body space, near the bottom of the 12-unit torso,
        // and run down to y 23. That is one unit short of y 24, where a standing player's feet end
        // below the body pivot.
        root.addOrReplaceChild("nero_body", CubeListBuilder.create()
                .texOffs(0, 8).addBox(-4.5F, 10.0F, 2.2F, 9.0F, 13.0F, 1.0F)
                .texOffs(20, 8).addBox(-5.0F, 11.0F, -2.0F, 1.0F, 12.0F, 4.0F)
                .texOffs(30, 8).addBox(4.0F, 11.0F, -2.0F, 1.0F, 12.0F, 4.0F),
                PartPose.ZERO);
        // Two cuffs per arm: one across the shoulder at y -2.5 to 0.5, and one at y 7 to 10,
        // ending where the arm box ends. Both are 5 deep against the arm's 4.
        root.addOrReplaceChild("nero_right_arm", CubeListBuilder.create()
                .texOffs(40, 8).addBox(-2.5F, -2.5F, -2.5F, 4.0F, 3.0F, 5.0F)
                .texOffs(0, 24).addBox(-2.5F, 7.0F, -2.5F, 4.0F, 3.0F, 5.0F),
                PartPose.ZERO);
        // Left mirror of nero_right_arm: x -1.5 to 2.5 against the right arm's -2.5 to 1.5.
        root.addOrReplaceChild("nero_left_arm", CubeListBuilder.create()
                .texOffs(40, 16).addBox(-1.5F, -2.5F, -2.5F, 4.0F, 3.0F, 5.0F)
                .texOffs(18, 24).addBox(-1.5F, 7.0F, -2.5F, 4.0F, 3.0F, 5.0F),
                PartPose.ZERO);
        // caligula
        root.addOrReplaceChild("caligula_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -10.0F, -2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(8, 0).addBox(-1.0F, -11.0F, -3.0F, 2.0F, 3.0F, 2.0F)
                .texOffs(16, 0).addBox(2.0F, -10.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(24, 0).addBox(-3.0F, -9.5F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(32, 0).addBox(1.0F, -9.5F, 2.5F, 2.0F, 2.0F, 2.0F)
                .texOffs(40, 0).addBox(-2.0F, -6.0F, 4.0F, 4.0F, 3.0F, 1.0F)
                .texOffs(50, 0).addBox(-3.5F, -8.6F, -4.8F, 2.0F, 1.0F, 1.0F)
                .texOffs(56, 0).addBox(1.5F, -8.6F, -4.8F, 2.0F, 1.0F, 1.0F),
                PartPose.ZERO);
        // A single cape 10 wide, one unit past each side of the 8-wide torso, running from y 0 to
        // 21 at z 2.2 to 3.2.
        root.addOrReplaceChild("caligula_body", CubeListBuilder.create()
                .texOffs(0, 8).addBox(-5.0F, 0.0F, 2.2F, 10.0F, 21.0F, 1.0F),
                PartPose.ZERO);
        // A single shoulder block per arm, x -4 to 1 here and its mirror -1 to 4 on the left. It
        // spans y -2.5 to 0.5 around the arm pivot, so it stays on the shoulder however the arm
        // swings.
        root.addOrReplaceChild("caligula_right_arm", CubeListBuilder.create()
                .texOffs(24, 16).addBox(-4.0F, -2.5F, -2.5F, 5.0F, 3.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("caligula_left_arm", CubeListBuilder.create()
                .texOffs(44, 16).addBox(-1.0F, -2.5F, -2.5F, 5.0F, 3.0F, 5.0F),
                PartPose.ZERO
        );
        // consort_yu
        root.addOrReplaceChild("consort_yu_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -7.0F, -4.4F, 1.0F, 12.0F, 2.0F)
                .texOffs(6, 0).addBox(4.0F, -7.0F, -4.4F, 1.0F, 12.0F, 2.0F)
                .texOffs(12, 0).addBox(-4.5F, -8.5F, 3.0F, 9.0F, 11.0F, 2.0F),
                PartPose.ZERO);
        // 24-unit back panel: 22 tall from y 0 plus a narrower 2-unit tip at y 22 to 24, so it
        // ends level with standing feet in body space.
        root.addOrReplaceChild("consort_yu_body", CubeListBuilder.create()
                .texOffs(0, 14).addBox(-5.0F, 0.0F, 2.4F, 10.0F, 22.0F, 1.0F)
                .texOffs(22, 14).addBox(-4.0F, 22.0F, 2.4F, 8.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // enkidu
        root.addOrReplaceChild("enkidu_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -7.0F, -4.4F, 1.0F, 14.0F, 2.0F)
                .texOffs(6, 0).addBox(4.0F, -7.0F, -4.4F, 1.0F, 14.0F, 2.0F)
                .texOffs(12, 0).addBox(-4.5F, -8.5F, 3.0F, 9.0F, 11.0F, 2.0F),
                PartPose.ZERO);
        // Same shape as consort_yu's panel stretched to 24 plus a 2-unit tip. It ends at y 26, two
        // units below where standing feet end.
        root.addOrReplaceChild("enkidu_body", CubeListBuilder.create()
                .texOffs(0, 18).addBox(-5.0F, 0.0F, 2.4F, 10.0F, 24.0F, 1.0F)
                .texOffs(22, 18).addBox(-4.0F, 24.0F, 2.4F, 8.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // gilgamesh
        root.addOrReplaceChild("gilgamesh_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.5F, -9.5F, -4.5F, 9.0F, 2.0F, 9.0F)
                .texOffs(0, 12).addBox(-3.5F, -11.5F, -4.5F, 7.0F, 2.0F, 3.0F)
                .texOffs(24, 12).addBox(-3.0F, -12.5F, -2.0F, 6.0F, 3.0F, 4.0F)
                .texOffs(0, 20).addBox(-3.5F, -11.0F, 1.5F, 7.0F, 2.0F, 4.0F)
                .texOffs(24, 20).addBox(-2.5F, -10.0F, 5.0F, 5.0F, 2.0F, 2.0F)
                .texOffs(40, 0).addBox(-5.0F, -9.0F, -2.0F, 1.0F, 2.0F, 5.0F)
                .texOffs(52, 0).addBox(4.0F, -9.0F, -2.0F, 1.0F, 2.0F, 5.0F)
                .texOffs(44, 20).addBox(-1.0F, -14.0F, -1.0F, 2.0F, 2.0F, 2.0F) // spikes
                .texOffs(52, 20).addBox(1.5F, -13.5F, -3.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(44, 26).addBox(-3.0F, -13.0F, 0.0F, 2.0F, 1.0F, 2.0F)
                .texOffs(56, 8).addBox(-0.5F, -8.0F, -4.6F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO);
        // serenity
        root.addOrReplaceChild("serenity_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.5F, -9.0F, -4.5F, 9.0F, 1.0F, 9.0F)
                .texOffs(36, 0).addBox(-4.5F, -8.5F, 3.3F, 9.0F, 6.0F, 2.0F)
                .texOffs(36, 8).addBox(-4.0F, -2.5F, 3.5F, 8.0F, 2.0F, 1.0F)
                .texOffs(0, 10).addBox(-5.0F, -8.5F, -3.8F, 1.0F, 4.0F, 7.0F)
                .texOffs(16, 10).addBox(4.0F, -8.5F, -3.8F, 1.0F, 4.0F, 7.0F)
                .texOffs(0, 21).addBox(-5.0F, -4.5F, -4.6F, 1.0F, 5.0F, 3.0F)
                .texOffs(8, 21).addBox(4.0F, -4.5F, -4.6F, 1.0F, 5.0F, 3.0F)
                .texOffs(16, 21).addBox(-4.5F, -8.6F, -4.9F, 3.0F, 3.0F, 1.0F)
                .texOffs(24, 21).addBox(-1.5F, -8.6F, -4.9F, 3.0F, 2.0F, 1.0F)
                .texOffs(16, 25).addBox(1.5F, -8.6F, -4.9F, 3.0F, 3.0F, 1.0F),
                PartPose.ZERO);
        // Everything here starts at y 8 or lower: a belt at y 9 to 10 that wraps the torso (x
        // ±4.5, z ±2.5), a 15-tall strip behind the back at x 2.6 to 3.6, and two small squares
        // just in front of the torso at z -3.4.
        root.addOrReplaceChild("serenity_body", CubeListBuilder.create()
                .texOffs(0, 33).addBox(-4.5F, 9.0F, -2.5F, 9.0F, 1.0F, 5.0F)
                .texOffs(40, 12).addBox(2.6F, 9.0F, 2.2F, 1.0F, 15.0F, 1.0F)
                .texOffs(48, 12).addBox(2.0F, 8.2F, -3.4F, 2.0F, 2.0F, 1.0F)
                .texOffs(56, 12).addBox(2.6F, 10.6F, -3.4F, 2.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // ibaraki
        root.addOrReplaceChild("ibaraki_head", CubeListBuilder.create()
                .texOffs(36, 46).addBox(-3.0F, -7.0F, -5.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(44, 46).addBox(-3.1F, -9.0F, -4.9F, 2.0F, 2.0F, 2.0F)
                .texOffs(52, 46).addBox(-3.3F, -11.0F, -4.7F, 2.0F, 2.0F, 2.0F)
                .texOffs(0, 51).addBox(-3.5F, -13.0F, -4.3F, 2.0F, 2.0F, 2.0F)
                .texOffs(10, 55).addBox(-3.1F, -15.0F, -3.8F, 1.0F, 2.0F, 1.0F)
                .texOffs(14, 55).addBox(-3.2F, -17.0F, -3.1F, 1.0F, 2.0F, 1.0F)
                .texOffs(18, 55).addBox(-3.4F, -19.0F, -2.3F, 1.0F, 2.0F, 1.0F)
                .texOffs(8, 51).addBox(1.0F, -7.0F, -5.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(16, 51).addBox(1.1F, -9.0F, -4.9F, 2.0F, 2.0F, 2.0F)
                .texOffs(24, 51).addBox(1.3F, -11.0F, -4.7F, 2.0F, 2.0F, 2.0F)
                .texOffs(32, 51).addBox(1.4F, -13.0F, -4.3F, 2.0F, 2.0F, 2.0F)
                .texOffs(22, 55).addBox(2.1F, -15.0F, -3.8F, 1.0F, 2.0F, 1.0F)
                .texOffs(26, 55).addBox(2.2F, -17.0F, -3.1F, 1.0F, 2.0F, 1.0F)
                .texOffs(30, 55).addBox(2.4F, -19.0F, -2.3F, 1.0F, 2.0F, 1.0F)
                .texOffs(34, 55).addBox(-4.5F, -8.3F, -4.6F, 3.0F, 2.0F, 1.0F)
                .texOffs(42, 55).addBox(1.5F, -8.3F, -4.6F, 3.0F, 2.0F, 1.0F)
                .texOffs(52, 0).addBox(-5.0F, -7.0F, -4.4F, 1.0F, 10.0F, 1.0F)
                .texOffs(56, 0).addBox(4.0F, -7.0F, -4.4F, 1.0F, 10.0F, 1.0F)
                .texOffs(22, 27).addBox(-4.5F, -8.0F, 3.3F, 9.0F, 8.0F, 1.0F),
                PartPose.ZERO);
        // Three clusters repeat across the front at x centres -3, 0 and 3, around y 5 to 8. Each
        // cluster is a wide, a tall and a deep box crossed at one point. The widest piece, a
        // 14-wide box spanning x -7 to 7 behind the back, reaches three units past each torso
        // side.
        root.addOrReplaceChild("ibaraki_body", CubeListBuilder.create()
                .texOffs(0, 38).addBox(-4.5F, 0.0F, 2.1F, 9.0F, 5.0F, 3.0F)
                .texOffs(0, 0).addBox(-4.5F, 4.0F, 4.0F, 9.0F, 15.0F, 1.0F)
                .texOffs(40, 51).addBox(-4.5F, 5.5F, -3.4F, 3.0F, 2.0F, 2.0F)
                .texOffs(44, 38).addBox(-4.0F, 5.0F, -3.4F, 2.0F, 3.0F, 2.0F)
                .texOffs(52, 38).addBox(-4.0F, 5.5F, -3.9F, 2.0F, 2.0F, 3.0F)
                .texOffs(50, 51).addBox(-1.5F, 5.5F, -3.4F, 3.0F, 2.0F, 2.0F)
                .texOffs(0, 46).addBox(-1.0F, 5.0F, -3.4F, 2.0F, 3.0F, 2.0F)
                .texOffs(8, 46).addBox(-1.0F, 5.5F, -3.9F, 2.0F, 2.0F, 3.0F)
                .texOffs(0, 55).addBox(1.5F, 5.5F, -3.4F, 3.0F, 2.0F, 2.0F)
                .texOffs(18, 46).addBox(2.0F, 5.0F, -3.4F, 2.0F, 3.0F, 2.0F)
                .texOffs(26, 46).addBox(2.0F, 5.5F, -3.9F, 2.0F, 2.0F, 3.0F)
                .texOffs(20, 0).addBox(-7.0F, 4.5F, 2.0F, 14.0F, 10.0F, 2.0F)
                .texOffs(0, 16).addBox(-5.0F, 9.0F, -3.0F, 1.0F, 6.0F, 5.0F)
                .texOffs(12, 16).addBox(4.0F, 9.0F, -3.0F, 1.0F, 6.0F, 5.0F)
                .texOffs(24, 38).addBox(-4.6F, 8.0F, -3.2F, 9.0F, 7.0F, 1.0F),
                PartPose.ZERO);
        // One 5 by 5 by 6 block per arm at y 3 to 8. It stands one unit proud of the 4-deep arm at
        // front and back, mirrored on the left as x -2 to 3.
        root.addOrReplaceChild("ibaraki_right_arm", CubeListBuilder.create()
                .texOffs(24, 16).addBox(-3.0F, 3.0F, -3.0F, 5.0F, 5.0F, 6.0F),
                PartPose.ZERO
        );
        // Left mirror of ibaraki_right_arm's block: x -2 to 3 against -3 to 2.
        root.addOrReplaceChild("ibaraki_left_arm", CubeListBuilder.create()
                .texOffs(0, 27).addBox(-2.0F, 3.0F, -3.0F, 5.0F, 5.0F, 6.0F),
                PartPose.ZERO
        );
        // roland
        root.addOrReplaceChild("roland_head", CubeListBuilder.create()
                .texOffs(0, 13).addBox(-4.5F, -8.6F, -4.5F, 9.0F, 1.0F, 9.0F)
                .texOffs(0, 54).addBox(-4.5F, -8.0F, -4.6F, 9.0F, 3.0F, 1.0F)
                .texOffs(0, 0).addBox(-4.5F, -8.0F, -4.4F, 1.0F, 5.0F, 8.0F)
                .texOffs(0, 0).addBox(3.5F, -8.0F, -4.4F, 1.0F, 5.0F, 8.0F)
                .texOffs(38, 23).addBox(-4.5F, -8.0F, 3.6F, 9.0F, 7.0F, 1.0F),
                PartPose.ZERO);
        // This skirt does not move with the legs. Its boxes are direct cubes of the body part
        // rather than skirt_* children, so swaySkirt finds no skirt_front and leaves them rigid
        // with the torso. The ring top at y 8.5 to 9.5 spans x -5.6 to 5.4 and z -3.8 to 4.2.
        root.addOrReplaceChild("roland_body", CubeListBuilder.create()
                .texOffs(0, 40).addBox(-4.5F, -1.5F, -2.6F, 9.0F, 2.0F, 5.0F)
                // skirt
                .texOffs(0, 23).addBox(-5.6F, 8.5F, -3.8F, 11.0F, 1.0F, 8.0F)
                .texOffs(20, 47).addBox(-5.1F, 9.5F, -3.6F, 5.0F, 6.0F, 1.0F)
                .texOffs(20, 47).addBox(0.1F, 9.5F, -3.6F, 5.0F, 6.0F, 1.0F)
                .texOffs(18, 0).addBox(-5.5F, 9.5F, -3.4F, 1.0F, 6.0F, 7.0F)
                .texOffs(18, 0).addBox(4.5F, 9.5F, -3.4F, 1.0F, 6.0F, 7.0F)
                .texOffs(28, 40).addBox(-5.1F, 9.5F, 3.2F, 10.0F, 6.0F, 1.0F)
                .texOffs(38, 47).addBox(3.2F, 9.5F, -4.7F, 2.0F, 3.0F, 2.0F),
                PartPose.ZERO);
        // A 6-unit cube centred close to the shoulder pivot, with a 5 by 2 by 5 band below it at y
        // 3.5 to 5.5. The left arm mirrors both across x.
        root.addOrReplaceChild("roland_right_arm", CubeListBuilder.create()
                .texOffs(34, 0).addBox(-4.5F, -2.5F, -3.0F, 6.0F, 6.0F, 6.0F)
                .texOffs(0, 47).addBox(-3.5F, 3.5F, -2.5F, 5.0F, 2.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("roland_left_arm", CubeListBuilder.create()
                .texOffs(34, 0).addBox(-1.5F, -2.5F, -3.0F, 6.0F, 6.0F, 6.0F)
                .texOffs(0, 47).addBox(-1.5F, 3.5F, -2.5F, 5.0F, 2.0F, 5.0F),
                PartPose.ZERO
        );
        // Leg pieces are in leg space, where the vanilla leg box runs x -2 to 2, y 0 to 12 and z
        // -2 to 2, hanging from the hip pivot. Both legs share the same boxes except those
        // mirrored across x, such as the side plate at x -2.8 to -1.8 here and 1.8 to 2.8 on the
        // left leg.
        root.addOrReplaceChild("roland_right_leg", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 3.0F, 5.0F)
                .texOffs(36, 13).addBox(-3.0F, 3.0F, -3.0F, 5.0F, 4.0F, 6.0F)
                .texOffs(20, 32).addBox(-2.5F, 5.5F, -2.5F, 5.0F, 3.0F, 5.0F)
                .texOffs(24, 54).addBox(-2.5F, 8.5F, -2.7F, 1.0F, 2.0F, 1.0F)
                .texOffs(20, 54).addBox(-0.5F, 8.5F, -2.7F, 1.0F, 3.0F, 1.0F)
                .texOffs(24, 54).addBox(1.5F, 8.5F, -2.7F, 1.0F, 2.0F, 1.0F)
                .texOffs(32, 47).addBox(-2.8F, 7.0F, -1.5F, 1.0F, 4.0F, 2.0F),
                PartPose.ZERO
        );
        // Left-leg copy of roland_right_leg, with the x-mirrored boxes flipped.
        root.addOrReplaceChild("roland_left_leg", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 3.0F, 5.0F)
                .texOffs(36, 13).addBox(-2.0F, 3.0F, -3.1F, 5.0F, 4.0F, 6.0F)
                .texOffs(20, 32).addBox(-2.5F, 5.5F, -2.5F, 5.0F, 3.0F, 5.0F)
                .texOffs(24, 54).addBox(-2.5F, 8.5F, -2.7F, 1.0F, 2.0F, 1.0F)
                .texOffs(20, 54).addBox(-0.5F, 8.5F, -2.7F, 1.0F, 3.0F, 1.0F)
                .texOffs(24, 54).addBox(1.5F, 8.5F, -2.7F, 1.0F, 2.0F, 1.0F)
                .texOffs(32, 47).addBox(1.8F, 7.0F, -1.5F, 1.0F, 4.0F, 2.0F),
                PartPose.ZERO
        );
        // tamamo
        root.addOrReplaceChild("tamamo_head", CubeListBuilder.create()
                // ears
                .texOffs(14, 32).addBox(-4.5F, -10.0F, -1.0F, 3.0F, 2.0F, 1.0F)
                .texOffs(0, 32).addBox(-4.0F, -12.5F, -1.0F, 2.0F, 3.0F, 1.0F)
                .texOffs(6, 32).addBox(-3.5F, -15.0F, -1.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(10, 32).addBox(-3.5F, -12.0F, -1.4F, 1.0F, 3.0F, 1.0F)
                .texOffs(14, 32).addBox(1.5F, -10.0F, -1.0F, 3.0F, 2.0F, 1.0F)
                .texOffs(0, 32).addBox(2.0F, -12.5F, -1.0F, 2.0F, 3.0F, 1.0F)
                .texOffs(6, 32).addBox(2.5F, -15.0F, -1.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(10, 32).addBox(2.5F, -12.0F, -1.4F, 1.0F, 3.0F, 1.0F)
                .texOffs(20, 26).addBox(-5.0F, -10.5F, 0.0F, 10.0F, 3.0F, 2.0F)
                .texOffs(30, 0).addBox(-4.6F, -8.0F, -4.4F, 1.0F, 6.0F, 8.0F)
                .texOffs(30, 0).addBox(3.6F, -8.0F, -4.4F, 1.0F, 6.0F, 8.0F)
                .texOffs(0, 17).addBox(-4.5F, -8.0F, 3.5F, 9.0F, 8.0F, 1.0F)
                .texOffs(0, 0).addBox(-7.0F, -7.0F, -1.0F, 2.0F, 15.0F, 2.0F)
                .texOffs(0, 0).addBox(5.0F, -7.0F, -1.0F, 2.0F, 15.0F, 2.0F),
                PartPose.ZERO);
        // A collar ring at y -0.5 to 0.5 around the neck. Below it are two 10-tall panels, one at
        // the front (z -2.1 to -1.1) and one at the back (z 1.1 to 2.1), from y 11 to 21, so they
        // poke 0.1 past the torso faces and hang 9 units below the torso.
        root.addOrReplaceChild("tamamo_body", CubeListBuilder.create()
                .texOffs(0, 26).addBox(-2.5F, -0.5F, -2.5F, 5.0F, 1.0F, 5.0F)
                .texOffs(22, 32).addBox(-0.5F, -0.6F, -2.8F, 1.0F, 1.0F, 1.0F)
                .texOffs(48, 0).addBox(-2.0F, 11.0F, -2.1F, 4.0F, 10.0F, 1.0F)
                .texOffs(48, 0).addBox(-2.0F, 11.0F, 1.1F, 4.0F, 10.0F, 1.0F),
                PartPose.ZERO);
        // wide sleeves
        root.addOrReplaceChild("tamamo_right_arm", CubeListBuilder.create()
                .texOffs(8, 0).addBox(-3.5F, 2.0F, -3.0F, 5.0F, 8.0F, 6.0F),
                PartPose.ZERO
        );
        // Same 5 by 8 by 6 sleeve as the right arm, mirrored to x -1.5 to 3.5. It covers y 2 to
        // 10, where the arm ends.
        root.addOrReplaceChild("tamamo_left_arm", CubeListBuilder.create()
                .texOffs(8, 0).addBox(-1.5F, 2.0F, -3.0F, 5.0F, 8.0F, 6.0F),
                PartPose.ZERO
        );
        // five tail chains of six segments each, posed by swayTails
        PartDefinition tamamoTails = root.addOrReplaceChild("tamamo_tails", CubeListBuilder.create(), PartPose.ZERO);
        // Five chains are always built, however many render shows. swayTails hides the extras
        // through visible rather than removing them, so it can switch between three and five on
        // any frame without rebuilding the model.
        for (int i = 0; i < 5; i++) {
            // Roots sit 0.6 apart along x, from (0-2)*0.6 = -1.2 for tail_0 to (4-2)*0.6 = 1.2 for
            // tail_4. They are at y 11, near the bottom of the torso, and z 2, on its back face,
            // in body space, because render draws the group under the body bone. Each root box
            // runs along +z, away from the back.
            PartDefinition tail = tamamoTails.addOrReplaceChild("tail_" + i, CubeListBuilder.create()
                            .texOffs(36, 17).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 4.0F),
                    PartPose.offset((i - 2) * 0.6F, 11.0F, 2.0F)
            );
            // Reassigning tail makes each new segment a child of the previous one, so rotating one
            // segment swings every segment after it. Each is offset 3.5 along its parent's z, and
            // each box is 4 deep from z 0, so neighbouring boxes overlap by 0.5.
            tail = tail.addOrReplaceChild("seg1", CubeListBuilder.create()
                    .texOffs(20, 17).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 4.0F),
                    PartPose.offset(0.0F, 0.0F, 3.5F)
            );
            tail = tail.addOrReplaceChild("seg2", CubeListBuilder.create()
                            .texOffs(20, 17).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 4.0F),
                    PartPose.offset(0.0F, 0.0F, 3.5F)
            );
            // The segments taper from here down the chain: seg1 and seg2 are 4 by 4, seg3 is 3 by
            // 3, seg4 is 2 by 2 and seg5 is 1 by 1 in cross-section.
            tail = tail.addOrReplaceChild("seg3", CubeListBuilder.create()
                            .texOffs(50, 17).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 4.0F),
                    PartPose.offset(0.0F, 0.0F, 3.5F)
            );
            tail = tail.addOrReplaceChild("seg4", CubeListBuilder.create()
                            .texOffs(44, 26).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 3.0F),
                    PartPose.offset(0.0F, 0.0F, 3.5F)
            );
            // The final segment is not reassigned because nothing hangs from it. Its 2.5 offset
            // against seg4's 3-deep box again gives 0.5 of overlap. swayTails walks these by the
            // exact names seg1 to seg5, so renaming any of them breaks its getChild calls.
            tail.addOrReplaceChild("seg5", CubeListBuilder.create()
                            .texOffs(54, 26).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 3.0F),
                    PartPose.offset(0.0F, 0.0F, 2.5F)
            );
        }
        // emiya
        root.addOrReplaceChild("emiya_body", CubeListBuilder.create()
                .texOffs(0, 17).addBox(-2.6F, -1.0F, -2.6F, 5.0F, 2.0F, 5.0F)
                .texOffs(30, 0).addBox(-4.5F, 7.8F, -2.5F, 9.0F, 2.0F, 5.0F)
                .texOffs(10, 0).addBox(-4.5F, 9.8F, 2.5F, 9.0F, 14.0F, 1.0F)
                .texOffs(0, 0).addBox(-4.5F, 9.8F, -1.5F, 1.0F, 13.0F, 4.0F)
                .texOffs(0, 0).addBox(3.5F, 9.8F, -1.5F, 1.0F, 13.0F, 4.0F),
                PartPose.ZERO);
        // paracelsus
        root.addOrReplaceChild("paracelsus_head", CubeListBuilder.create()
                .texOffs(20, 0).addBox(-4.6F, -8.2F, -4.2F, 1.0F, 9.0F, 8.0F)
                .texOffs(20, 0).addBox(3.6F, -8.2F, -4.2F, 1.0F, 9.0F, 8.0F)
                .texOffs(42, 18).addBox(-4.5F, -8.2F, 3.6F, 9.0F, 9.0F, 1.0F)
                .texOffs(0, 31).addBox(-4.4F, -8.2F, -4.6F, 4.0F, 5.0F, 1.0F)
                .texOffs(12, 0).addBox(-5.4F, -6.0F, -4.3F, 2.0F, 16.0F, 2.0F),
                PartPose.ZERO);
        // Upper back panel from y 0.5 to 12.5, then a lower skirt from y 10 to 23: a back panel
        // plus side slabs at x -4.6 to -3.6 and 3.6 to 4.6. The skirt overlaps the panel's bottom
        // by 2.5 units.
        root.addOrReplaceChild("paracelsus_body", CubeListBuilder.create()
                .texOffs(0, 18).addBox(-4.5F, 0.5F, 2.4F, 9.0F, 12.0F, 1.0F)
                .texOffs(38, 0).addBox(-4.6F, 10.0F, 2.2F, 9.0F, 13.0F, 1.0F)
                .texOffs(0, 0).addBox(-4.6F, 10.0F, -2.8F, 1.0F, 13.0F, 5.0F)
                .texOffs(0, 0).addBox(3.6F, 10.0F, -2.8F, 1.0F, 13.0F, 5.0F),
                PartPose.ZERO);
        // Wide sleeve 5 by 6 by 6 at y 2.5 to 8.5. The left arm shares the same texture offset and
        // mirrors x, -1.4 to 3.6 against -3.6 to 1.4.
        root.addOrReplaceChild("paracelsus_right_arm", CubeListBuilder.create()
                .texOffs(20, 18).addBox(-3.6F, 2.5F, -3.0F, 5.0F, 6.0F, 6.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("paracelsus_left_arm", CubeListBuilder.create()
                .texOffs(20, 18).addBox(-1.4F, 2.5F, -3.0F, 5.0F, 6.0F, 6.0F),
                PartPose.ZERO
        );
        // emiya_assassin
        root.addOrReplaceChild("emiya_assassin_body", CubeListBuilder.create()
                .texOffs(20, 16).addBox(-4.6F, 0.0F, -2.6F, 9.0F, 2.0F, 5.0F)
                .texOffs(30, 0).addBox(0.8F, 0.6F, 2.4F, 3.0F, 9.0F, 1.0F)
                .texOffs(10, 0).addBox(-4.6F, 10.0F, 2.3F, 9.0F, 13.0F, 1.0F)
                .texOffs(0, 0).addBox(-4.6F, 10.0F, -1.6F, 1.0F, 12.0F, 4.0F)
                .texOffs(0, 0).addBox(3.6F, 10.0F, -1.6F, 1.0F, 12.0F, 4.0F)
                .texOffs(48, 16).addBox(-5.3F, 9.6F, -1.2F, 1.0F, 5.0F, 2.0F),
                PartPose.ZERO);
        // Only a left arm is defined for emiya_assassin. The right_arm slot stays null and render
        // skips it, as it does for any bone a style leaves out.
        root.addOrReplaceChild("emiya_assassin_left_arm", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-1.6F, -2.4F, -2.7F, 5.0F, 3.0F, 5.0F)
                .texOffs(38, 0).addBox(-1.8F, 0.6F, -2.9F, 5.0F, 3.0F, 6.0F),
                PartPose.ZERO);
        // chacha
        root.addOrReplaceChild("chacha_head", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-5.0F, -9.6F, -5.0F, 10.0F, 2.0F, 10.0F)
                .texOffs(32, 46).addBox(-1.0F, -11.0F, -2.0F, 2.0F, 2.0F, 4.0F)
                .texOffs(0, 59).addBox(-5.0F, -7.6F, -6.8F, 10.0F, 1.0F, 2.0F)
                .texOffs(0, 46).addBox(-5.6F, -8.0F, -1.5F, 1.0F, 3.0F, 4.0F)
                .texOffs(0, 46).addBox(4.6F, -8.0F, -1.5F, 1.0F, 3.0F, 4.0F)
                .texOffs(24, 59).addBox(-1.5F, -11.2F, -5.4F, 3.0F, 2.0F, 1.0F)
                .texOffs(32, 59).addBox(-6.5F, -10.6F, 2.0F, 13.0F, 1.0F, 1.0F)
                .texOffs(32, 53).addBox(-1.5F, -12.6F, 1.5F, 3.0F, 2.0F, 2.0F)
                .texOffs(28, 53).addBox(-6.5F, -14.6F, 2.0F, 1.0F, 4.0F, 1.0F)
                .texOffs(12, 53).addBox(-4.5F, -15.6F, 2.0F, 1.0F, 5.0F, 1.0F)
                .texOffs(58, 38).addBox(-2.5F, -17.6F, 2.0F, 1.0F, 7.0F, 1.0F)
                .texOffs(12, 28).addBox(-0.5F, -19.6F, 2.0F, 1.0F, 9.0F, 1.0F)
                .texOffs(58, 38).addBox(1.5F, -17.6F, 2.0F, 1.0F, 7.0F, 1.0F)
                .texOffs(12, 53).addBox(3.5F, -15.6F, 2.0F, 1.0F, 5.0F, 1.0F)
                .texOffs(28, 53).addBox(5.5F, -14.6F, 2.0F, 1.0F, 4.0F, 1.0F)
                .texOffs(22, 0).addBox(-5.0F, -7.0F, -4.4F, 1.0F, 12.0F, 1.0F)
                .texOffs(22, 0).addBox(4.0F, -7.0F, -4.4F, 1.0F, 12.0F, 1.0F)
                .texOffs(16, 28).addBox(-4.5F, -8.0F, 3.3F, 9.0F, 8.0F, 1.0F),
                PartPose.ZERO);
        // The last box is a 7-deep flat plate at y 23.2 to 24.2 behind the body, from z 3.2 to
        // 10.2. It trails back from the bottom of the 15-tall back panel above it, which runs from
        // y 9 to 24.
        root.addOrReplaceChild("chacha_body", CubeListBuilder.create()
                .texOffs(34, 38).addBox(-4.5F, 0.0F, 2.1F, 9.0F, 5.0F, 3.0F)
                .texOffs(40, 16).addBox(-4.5F, 4.0F, 4.0F, 9.0F, 11.0F, 1.0F)
                .texOffs(16, 53).addBox(-2.0F, 5.0F, 2.2F, 4.0F, 3.0F, 2.0F)
                .texOffs(10, 46).addBox(-5.0F, 9.0F, -3.2F, 10.0F, 5.0F, 1.0F)
                .texOffs(0, 28).addBox(-5.5F, 9.0F, -2.6F, 1.0F, 5.0F, 5.0F)
                .texOffs(0, 28).addBox(4.5F, 9.0F, -2.6F, 1.0F, 5.0F, 5.0F)
                .texOffs(10, 46).addBox(-5.0F, 9.0F, 2.2F, 10.0F, 5.0F, 1.0F)
                .texOffs(44, 46).addBox(1.2F, 7.0F, -4.6F, 3.0F, 3.0F, 3.0F)
                .texOffs(0, 53).addBox(3.0F, 8.6F, -4.2F, 3.0F, 3.0F, 3.0F)
                .texOffs(0, 0).addBox(-5.0F, 9.0F, 3.2F, 10.0F, 15.0F, 1.0F)
                .texOffs(0, 38).addBox(-5.0F, 23.2F, 3.2F, 10.0F, 1.0F, 7.0F),
                PartPose.ZERO);
        // A 4 by 4 by 5 shoulder cap at y -2.4 to 1.6, mirrored on the left as x -1.4 to 2.6.
        root.addOrReplaceChild("chacha_right_arm", CubeListBuilder.create()
                .texOffs(36, 28).addBox(-2.6F, -2.4F, -2.6F, 4.0F, 4.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("chacha_left_arm", CubeListBuilder.create()
                .texOffs(36, 28).addBox(-1.4F, -2.4F, -2.6F, 4.0F, 4.0F, 5.0F),
                PartPose.ZERO
        );
        // gawain
        root.addOrReplaceChild("gawain_body", CubeListBuilder.create()
                .texOffs(0, 21).addBox(-4.5F, -0.6F, -2.6F, 9.0F, 2.0F, 5.0F)
                .texOffs(12, 11).addBox(-4.5F, 0.6F, -3.0F, 9.0F, 8.0F, 1.0F)
                .texOffs(32, 11).addBox(-4.5F, 0.6F, 2.0F, 9.0F, 8.0F, 1.0F)
                .texOffs(0, 28).addBox(-5.0F, 8.8F, -3.2F, 10.0F, 5.0F, 1.0F)
                .texOffs(0, 11).addBox(-5.5F, 8.8F, -2.6F, 1.0F, 5.0F, 5.0F)
                .texOffs(0, 11).addBox(4.5F, 8.8F, -2.6F, 1.0F, 5.0F, 5.0F)
                .texOffs(22, 28).addBox(-5.0F, 8.8F, 2.2F, 10.0F, 5.0F, 1.0F),
                PartPose.ZERO);
        // Three bands per arm: a shoulder block at y -2.6 to 1.4, a thin rim just below it, and a
        // 5-unit gauntlet at y 5.5 to 10.5 that ends half a unit past the arm. The left arm
        // mirrors each across x.
        root.addOrReplaceChild("gawain_right_arm", CubeListBuilder.create()
                .texOffs(20, 0).addBox(-4.0F, -2.6F, -3.0F, 5.0F, 4.0F, 6.0F)
                .texOffs(28, 21).addBox(-3.8F, 1.2F, -2.8F, 5.0F, 1.0F, 6.0F)
                .texOffs(42, 0).addBox(-3.5F, 5.5F, -2.5F, 5.0F, 5.0F, 5.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("gawain_left_arm", CubeListBuilder.create()
                .texOffs(20, 0).addBox(-1.0F, -2.6F, -3.0F, 5.0F, 4.0F, 6.0F)
                .texOffs(28, 21).addBox(-1.2F, 1.2F, -2.8F, 5.0F, 1.0F, 6.0F)
                .texOffs(42, 0).addBox(-1.5F, 5.5F, -2.5F, 5.0F, 5.0F, 5.0F),
                PartPose.ZERO);
        // The leg boxes are centred on x 0 in leg space, so both legs use identical boxes with no
        // mirroring. A knee plate sits at the front, and a boot runs from y 6 to 12, matching the
        // bottom of the leg.
        root.addOrReplaceChild("gawain_right_leg", CubeListBuilder.create()
                .texOffs(44, 28).addBox(-2.0F, 3.6F, -2.9F, 4.0F, 3.0F, 1.0F)
                .texOffs(0, 0).addBox(-2.5F, 6.0F, -2.5F, 5.0F, 6.0F, 5.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("gawain_left_leg", CubeListBuilder.create()
                .texOffs(44, 28).addBox(-2.0F, 3.6F, -2.9F, 4.0F, 3.0F, 1.0F)
                .texOffs(0, 0).addBox(-2.5F, 6.0F, -2.5F, 5.0F, 6.0F, 5.0F),
                PartPose.ZERO);
        // oryou
        root.addOrReplaceChild("oryou_head", CubeListBuilder.create()
                .texOffs(0, 23).addBox(-4.6F, -8.2F, 3.0F, 9.0F, 9.0F, 2.0F)
                .texOffs(24, 0).addBox(-5.1F, -8.2F, -4.5F, 1.0F, 15.0F, 2.0F)
                .texOffs(24, 0).addBox(4.1F, -8.2F, -4.5F, 1.0F, 15.0F, 2.0F)
                .texOffs(30, 0).addBox(-5.1F, -8.2F, -2.5F, 1.0F, 9.0F, 6.0F)
                .texOffs(30, 0).addBox(4.1F, -8.2F, -2.5F, 1.0F, 9.0F, 6.0F)
                .texOffs(22, 23).addBox(-5.1F, -9.0F, -4.6F, 10.0F, 1.0F, 9.0F),
                PartPose.ZERO);
        // A 2-thick back panel 21 tall from y 0. On the chest are a small centre box and two
        // squares at y 0.2 to 3.2, and two thin strips hang from y 2.6 to 7.6.
        root.addOrReplaceChild("oryou_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, 0.0F, 2.2F, 10.0F, 21.0F, 2.0F)
                .texOffs(8, 34).addBox(-1.0F, 0.8F, -3.4F, 2.0F, 2.0F, 1.0F)
                .texOffs(0, 34).addBox(-4.0F, 0.2F, -3.1F, 3.0F, 3.0F, 1.0F)
                .texOffs(0, 34).addBox(1.0F, 0.2F, -3.1F, 3.0F, 3.0F, 1.0F)
                .texOffs(60, 23).addBox(-1.9F, 2.6F, -3.2F, 1.0F, 5.0F, 1.0F)
                .texOffs(60, 23).addBox(0.9F, 2.6F, -3.2F, 1.0F, 5.0F, 1.0F),
                PartPose.ZERO);
        // ryouma
        root.addOrReplaceChild("ryouma_head", CubeListBuilder.create()
                // hat brim and crown
                .texOffs(0, 0).addBox(-6.0F, -8.6F, -6.0F, 12.0F, 1.0F, 12.0F)
                .texOffs(0, 13).addBox(-4.0F, -11.6F, -4.0F, 8.0F, 3.0F, 8.0F)
                .texOffs(0, 24).addBox(-4.5F, -9.6F, -4.5F, 9.0F, 1.0F, 9.0F)
                .texOffs(44, 24).addBox(-1.5F, -3.0F, 4.0F, 3.0F, 2.0F, 2.0F)
                .texOffs(32, 13).addBox(-1.0F, -1.0F, 4.2F, 2.0F, 10.0F, 1.0F),
                PartPose.ZERO);
        // ryouma's only non-head piece sits on the right leg. The left_leg slot stays null, so
        // only one leg draws it.
        root.addOrReplaceChild("ryouma_right_leg", CubeListBuilder.create()
                .texOffs(36, 24).addBox(-3.2F, 0.5F, -1.5F, 1.0F, 6.0F, 3.0F)
                .texOffs(54, 24).addBox(-3.5F, -0.3F, -0.6F, 1.0F, 1.0F, 2.0F),
                PartPose.ZERO
        );
        // leonidas
        root.addOrReplaceChild("leonidas_head", CubeListBuilder.create()
                // crest
                .texOffs(24, 0).addBox(-1.0F, -14.0F, -3.0F, 2.0F, 6.0F, 7.0F)
                .texOffs(46, 22).addBox(-1.0F, -12.0F, -5.0F, 2.0F, 4.0F, 2.0F)
                .texOffs(0, 22).addBox(-1.0F, -12.0F, 4.0F, 2.0F, 10.0F, 2.0F)
                .texOffs(28, 22).addBox(-0.5F, -8.6F, -3.5F, 1.0F, 1.0F, 8.0F),
                PartPose.ZERO);
        // A cape 11 wide, from x -5.5 to 5.5, hangs from y -0.2 to 20.8 at z 2.2. A bar at y -3 to
        // 0 sits above the shoulder line, with end blocks at each side.
        root.addOrReplaceChild("leonidas_body", CubeListBuilder.create()
                .texOffs(0, 34).addBox(-5.5F, -3.0F, 1.6F, 11.0F, 3.0F, 1.0F)
                .texOffs(54, 22).addBox(-5.5F, -3.0F, -1.5F, 1.0F, 3.0F, 3.0F)
                .texOffs(54, 22).addBox(4.5F, -3.0F, -1.5F, 1.0F, 3.0F, 3.0F)
                .texOffs(0, 0).addBox(-5.5F, -0.2F, 2.2F, 11.0F, 21.0F, 1.0F),
                PartPose.ZERO);
        // A 5 by 6 by 5 bracer at y 4 to 10, ending at the bottom of the arm, mirrored on the left
        // as x -1.5 to 3.5.
        root.addOrReplaceChild("leonidas_right_arm", CubeListBuilder.create()
                .texOffs(8, 22).addBox(-3.5F, 4.0F, -2.5F, 5.0F, 6.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("leonidas_left_arm", CubeListBuilder.create()
                .texOffs(8, 22).addBox(-1.5F, 4.0F, -2.5F, 5.0F, 6.0F, 5.0F),
                PartPose.ZERO
        );
        // Knee plate and boot, centred on x 0 like gawain's. The left leg is an identical copy.
        root.addOrReplaceChild("leonidas_right_leg", CubeListBuilder.create()
                .texOffs(24, 34).addBox(-2.0F, 3.0F, -2.9F, 4.0F, 3.0F, 1.0F)
                .texOffs(42, 0).addBox(-2.5F, 5.0F, -2.5F, 5.0F, 7.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("leonidas_left_leg", CubeListBuilder.create()
                .texOffs(24, 34).addBox(-2.0F, 3.0F, -2.9F, 4.0F, 3.0F, 1.0F)
                .texOffs(42, 0).addBox(-2.5F, 5.0F, -2.5F, 5.0F, 7.0F, 5.0F),
                PartPose.ZERO
        );
        // daikokuten
        root.addOrReplaceChild("daikokuten_head", CubeListBuilder.create()
                .texOffs(20, 17).addBox(-4.6F, -8.8F, -4.7F, 9.0F, 1.0F, 9.0F)
                .texOffs(20, 30).addBox(-4.8F, -10.0F, -5.0F, 3.0F, 2.0F, 3.0F)
                .texOffs(20, 30).addBox(-1.5F, -10.4F, -5.2F, 3.0F, 2.0F, 3.0F)
                .texOffs(20, 30).addBox(1.8F, -10.0F, -5.0F, 3.0F, 2.0F, 3.0F)
                .texOffs(32, 30).addBox(-5.2F, -9.6F, -2.0F, 2.0F, 2.0F, 3.0F)
                .texOffs(32, 30).addBox(3.2F, -9.6F, -2.0F, 2.0F, 2.0F, 3.0F)
                .texOffs(30, 0).addBox(-5.0F, -7.6F, -4.2F, 1.0F, 7.0F, 8.0F)
                .texOffs(30, 0).addBox(4.0F, -7.6F, -4.2F, 1.0F, 7.0F, 8.0F)
                .texOffs(0, 30).addBox(-4.5F, -7.8F, 4.0F, 9.0F, 7.0F, 1.0F),
                PartPose.ZERO);
        // body with four skirt panels that follow the legs (see swaySkirt)
        PartDefinition daikoBody = root.addOrReplaceChild("daikokuten_body", CubeListBuilder.create()
                .texOffs(0, 38).addBox(-2.5F, 0.2F, -3.0F, 5.0F, 2.0F, 1.0F)
                .texOffs(12, 0).addBox(-4.0F, 6.0F, -3.0F, 8.0F, 6.0F, 1.0F)
                .texOffs(42, 30).addBox(-2.5F, 6.0F, 2.4F, 5.0F, 3.0F, 1.0F),
                PartPose.ZERO);
        // Each panel is pivoted 12 units down the body, at the bottom of the torso where the legs
        // hang. The xRot that swaySkirt copies from the legs therefore swings the panel about that
        // hip line. swaySkirt checks only skirt_front and then fetches the other three names
        // without checks, so all four children must exist together.
        daikoBody.addOrReplaceChild("skirt_front",
                CubeListBuilder.create().texOffs(12, 6).addBox(-4.0F, 0.0F, -3.0F, 8.0F, 9.0F, 1.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // Starts 3 above its pivot, so the back panel covers y 9 to 21 in body space. Its top
        // overlaps the torso's lower back before the panel swings.
        daikoBody.addOrReplaceChild("skirt_back",
                CubeListBuilder.create().texOffs(0, 17).addBox(-4.5F, -3.0F, 2.1F, 9.0F, 12.0F, 1.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // The side panels take each leg's own xRot directly, so this one turns exactly with the
        // right leg.
        daikoBody.addOrReplaceChild("skirt_right",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.6F, -3.0F, -2.6F, 1.0F, 12.0F, 5.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        daikoBody.addOrReplaceChild("skirt_left",
                CubeListBuilder.create().texOffs(0, 0).addBox(3.6F, -3.0F, -2.6F, 1.0F, 12.0F, 5.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // mozart
        root.addOrReplaceChild("mozart_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -6.0F, -4.4F, 1.0F, 5.0F, 1.0F)
                .texOffs(6, 0).addBox(4.0F, -6.0F, -4.4F, 1.0F, 5.0F, 1.0F)
                .texOffs(12, 0).addBox(-1.0F, -3.0F, 4.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(24, 0).addBox(-2.0F, -3.5F, 5.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(32, 0).addBox(1.0F, -3.5F, 5.0F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // A single queue down the back at x -1.5 to 1.5 from y 0 to 12, ending in a 2-unit box at
        // y 12 to 14.
        root.addOrReplaceChild("mozart_body", CubeListBuilder.create()
                .texOffs(0, 8).addBox(-1.5F, 0.0F, 3.0F, 3.0F, 12.0F, 2.0F)
                .texOffs(12, 8).addBox(-1.0F, 12.0F, 3.0F, 2.0F, 2.0F, 2.0F),
                PartPose.ZERO);
        // vlad_dracula
        root.addOrReplaceChild("vlad_dracula_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -7.0F, -4.0F, 1.0F, 13.0F, 3.0F)
                .texOffs(8, 0).addBox(4.0F, -7.0F, -4.0F, 1.0F, 13.0F, 3.0F)
                .texOffs(16, 0).addBox(-5.0F, -8.0F, 3.0F, 10.0F, 15.0F, 2.0F)
                .texOffs(40, 0).addBox(-4.0F, -10.0F, -2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(48, 0).addBox(1.0F, -11.0F, -1.0F, 2.0F, 3.0F, 2.0F)
                .texOffs(56, 0).addBox(-2.0F, -10.0F, 1.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(0, 17).addBox(3.0F, -9.0F, 1.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(8, 17).addBox(-7.0F, -5.0F, -1.0F, 2.0F, 1.0F, 1.0F)
                .texOffs(14, 17).addBox(5.0F, -5.0F, -1.0F, 2.0F, 1.0F, 1.0F),
                PartPose.ZERO);
        // A collar 12 wide at y -4 to 1, above and behind the shoulders, and a 10-wide cape from y
        // 0 to 20. Four strips hang from y 20 with lengths 5, 7, 4 and 6, so their ends fall at y
        // 25, 27, 24 and 26. Two front panels run from y 10 to 22, with short tips below them.
        root.addOrReplaceChild("vlad_dracula_body", CubeListBuilder.create()
                .texOffs(20, 17).addBox(-6.0F, -4.0F, 1.0F, 12.0F, 5.0F, 2.0F)
                .texOffs(0, 24).addBox(-5.0F, 0.0F, 2.0F, 10.0F, 20.0F, 1.0F)
                .texOffs(22, 24).addBox(-5.0F, 0.0F, 3.0F, 10.0F, 1.0F, 1.0F)
                .texOffs(44, 24).addBox(-5.0F, 20.0F, 2.0F, 2.0F, 5.0F, 1.0F) // back strips
                .texOffs(50, 24).addBox(-2.0F, 20.0F, 2.0F, 2.0F, 7.0F, 1.0F)
                .texOffs(56, 24).addBox(1.0F, 20.0F, 2.0F, 2.0F, 4.0F, 1.0F)
                .texOffs(0, 45).addBox(3.0F, 20.0F, 2.0F, 2.0F, 6.0F, 1.0F)
                .texOffs(6, 45).addBox(-5.0F, 10.0F, -3.0F, 3.0F, 12.0F, 1.0F) // front panels
                .texOffs(14, 45).addBox(2.0F, 10.0F, -3.0F, 3.0F, 12.0F, 1.0F)
                .texOffs(22, 45).addBox(-5.0F, 22.0F, -3.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(26, 45).addBox(4.0F, 22.0F, -3.0F, 1.0F, 4.0F, 1.0F),
                PartPose.ZERO);
        // Three 1-wide strips placed near the hand, at y 10 to 14 in arm space where the arm box
        // ends at y 10. The left arm holds its own x-mirrored set.
        root.addOrReplaceChild("vlad_dracula_right_arm", CubeListBuilder.create()
                .texOffs(30, 45).addBox(-3.0F, 10.0F, -2.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(34, 45).addBox(-1.0F, 10.0F, -2.0F, 1.0F, 4.0F, 1.0F)
                .texOffs(38, 45).addBox(0.0F, 10.0F, 0.0F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("vlad_dracula_left_arm", CubeListBuilder.create()
                .texOffs(42, 45).addBox(2.0F, 10.0F, -2.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(46, 45).addBox(0.0F, 10.0F, -2.0F, 1.0F, 4.0F, 1.0F)
                .texOffs(50, 45).addBox(-1.0F, 10.0F, 0.0F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO
        );
        // nobukatsu
        root.addOrReplaceChild("nobukatsu_head", CubeListBuilder.create()
                .texOffs(40, 0).addBox(-5.0F, -8.0F, -4.4F, 1.0F, 11.0F, 2.0F)
                .texOffs(40, 0).addBox(4.0F, -8.0F, -4.4F, 1.0F, 11.0F, 2.0F)
                .texOffs(0, 25).addBox(-4.5F, -8.0F, 4.0F, 9.0F, 10.0F, 1.0F)
                // hair tie
                .texOffs(28, 36).addBox(-1.0F, -8.0F, 5.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(20, 25).addBox(-1.0F, -6.0F, 5.0F, 2.0F, 8.0F, 1.0F),
                PartPose.ZERO);
        // A back panel 2 deep at z 2 to 4 from y 0 to 23, with a cord of boxes running down behind
        // it to y 23. There is a collar at the top and a skirt of side and front panels from y 12
        // to 23.
        root.addOrReplaceChild("nobukatsu_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.5F, 0.0F, 2.0F, 9.0F, 23.0F, 2.0F)
                .texOffs(0, 36).addBox(-4.5F, 0.0F, 4.0F, 9.0F, 5.0F, 1.0F)
                .texOffs(22, 0).addBox(-1.0F, 2.0F, 5.0F, 2.0F, 16.0F, 1.0F)
                .texOffs(20, 36).addBox(-1.5F, 18.0F, 5.0F, 3.0F, 3.0F, 1.0F)
                .texOffs(34, 36).addBox(-1.0F, 21.0F, 5.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(26, 25).addBox(-4.5F, -1.0F, -2.5F, 9.0F, 1.0F, 5.0F)
                .texOffs(28, 0).addBox(-5.3F, 12.0F, -2.5F, 1.0F, 11.0F, 5.0F)
                .texOffs(28, 0).addBox(4.3F, 12.0F, -2.5F, 1.0F, 11.0F, 5.0F)
                .texOffs(46, 0).addBox(-4.5F, 12.0F, -3.2F, 3.0F, 11.0F, 1.0F)
                .texOffs(54, 0).addBox(1.5F, 12.0F, -3.2F, 3.0F, 11.0F, 1.0F),
                PartPose.ZERO);
        // okita
        root.addOrReplaceChild("okita_head", CubeListBuilder.create()
                .texOffs(56, 22).addBox(-5.0F, -8.0F, -4.4F, 1.0F, 9.0F, 2.0F)
                .texOffs(56, 22).addBox(4.0F, -8.0F, -4.4F, 1.0F, 9.0F, 2.0F)
                .texOffs(6, 38).addBox(-4.5F, -8.0F, 4.0F, 9.0F, 8.0F, 1.0F)
                // ahoge
                .texOffs(6, 49).addBox(-0.5F, -10.0F, -1.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(20, 49).addBox(-0.5F, -11.0F, -2.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(54, 38).addBox(-1.0F, -7.0F, 5.0F, 2.0F, 5.0F, 1.0F)
                .texOffs(0, 49).addBox(-3.0F, -9.5F, 5.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(0, 49).addBox(1.0F, -9.5F, 5.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(14, 49).addBox(-1.0F, -9.0F, 5.2F, 2.0F, 1.0F, 1.0F)
                .texOffs(10, 49).addBox(-2.0F, -7.5F, 5.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(10, 49).addBox(1.0F, -7.5F, 5.2F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // A waist block 9 by 6 by 5 at y 11.5 to 17.5 wraps the bottom of the torso and extends
        // 5.5 below it. Two unequal strips, 14 and 10 long, run down the back.
        root.addOrReplaceChild("okita_body", CubeListBuilder.create()
                .texOffs(26, 38).addBox(-4.5F, -1.0F, -2.5F, 9.0F, 2.0F, 5.0F)
                .texOffs(22, 22).addBox(-2.5F, 0.5F, 3.0F, 2.0F, 14.0F, 1.0F)
                .texOffs(0, 38).addBox(0.5F, 0.5F, 3.0F, 2.0F, 10.0F, 1.0F)
                .texOffs(28, 22).addBox(-4.4F, 11.5F, -2.4F, 9.0F, 6.0F, 5.0F),
                PartPose.ZERO);
        // okita's haori pieces, drawn only while the haori is worn
        root.addOrReplaceChild("okita_haori_body", CubeListBuilder.create()
                // back panel
                .texOffs(12, 0).addBox(-4.7F, -0.2F, 2.05F, 9.0F, 17.0F, 1.0F)
                // side panels
                .texOffs(0, 0).addBox(-4.95F, -0.2F, -2.95F, 1.0F, 17.0F, 5.0F)
                .texOffs(0, 0).addBox(3.95F, -0.2F, -2.95F, 1.0F, 17.0F, 5.0F)
                // front panels
                .texOffs(32, 0).addBox(-4.7F, -0.2F, -3.0F, 3.0F, 17.0F, 1.0F)
                .texOffs(40, 0).addBox(1.7F, -0.2F, -3.0F, 3.0F, 17.0F, 1.0F),
                PartPose.ZERO);
        // The name has _haori_ between style and bone, so the constructor files this piece into
        // the haori map instead of styles, and render draws it only in its second pass. The
        // 10-tall sleeve, y -2.4 to 7.6, is 5 by 6 around the arm's 4 by 4, and the left copy is
        // mirrored to x -2 to 3.
        root.addOrReplaceChild("okita_haori_right_arm", CubeListBuilder.create()
                .texOffs(0, 22).addBox(-3.0F, -2.4F, -3.0F, 5.0F, 10.0F, 6.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("okita_haori_left_arm", CubeListBuilder.create()
                .texOffs(0, 22).addBox(-2.0F, -2.4F, -3.0F, 5.0F, 10.0F, 6.0F),
                PartPose.ZERO
        );
        // takeda
        root.addOrReplaceChild("takeda_head", CubeListBuilder.create()
                .texOffs(44, 0).addBox(-5.2F, -1.4F, -4.2F, 1.0F, 5.0F, 2.0F)
                .texOffs(44, 0).addBox(4.2F, -1.4F, -4.2F, 1.0F, 5.0F, 2.0F)
                .texOffs(0, 21).addBox(-4.5F, -1.4F, 5.0F, 9.0F, 4.0F, 1.0F)
                // topknot
                .texOffs(50, 0).addBox(-1.5F, -10.5F, 1.0F, 3.0F, 2.4F, 3.0F)
                .texOffs(28, 21).addBox(-2.5F, -11.5F, 2.0F, 2.0F, 1.6F, 2.0F)
                .texOffs(20, 21).addBox(0.5F, -12.0F, 2.0F, 2.0F, 2.1F, 2.0F),
                PartPose.ZERO);
        // Both boxes are thin panels at least 2.2 units behind the torso's back face: one is 0.5
        // deep at z 4.2 and runs from y 1.5 to 21.5, the other is 1 deep at z 4.8. Fractional
        // sizes such as 0.5 are accepted by addBox.
        root.addOrReplaceChild("takeda_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.5F, 1.5F, 4.2F, 11.0F, 20.0F, 0.5F)
                .texOffs(24, 0).addBox(-4.5F, 0.5F, 4.8F, 9.0F, 10.0F, 1.0F),
                PartPose.ZERO);
        // mori
        root.addOrReplaceChild("mori_head", CubeListBuilder.create()
                .texOffs(8, 38).addBox(-1.0F, -9.0F, 3.5F, 2.0F, 2.0F, 2.0F)
                .texOffs(52, 30).addBox(-1.5F, -11.0F, 4.5F, 3.0F, 3.0F, 3.0F)
                .texOffs(46, 19).addBox(-1.5F, -9.0F, 6.5F, 3.0F, 7.0F, 2.0F)
                .texOffs(0, 38).addBox(-1.0F, -2.0F, 7.0F, 2.0F, 4.0F, 1.5F),
                PartPose.ZERO);
        // A chest plate 8.8 by 8 by 5.2 that wraps the torso. Below it are a belt at y 8.8 to 10.6
        // and a tasset block to y 15.2, and a 0.6-thin back panel runs from y 3 to 21.
        root.addOrReplaceChild("mori_body", CubeListBuilder.create()
                .texOffs(22, 0).addBox(-4.4F, 1.0F, -2.6F, 8.8F, 8.0F, 5.2F)
                .texOffs(16, 38).addBox(-3.2F, 2.0F, -3.2F, 1.4F, 1.6F, 0.6F)
                .texOffs(16, 38).addBox(1.8F, 2.0F, -3.2F, 1.4F, 1.6F, 0.6F)
                .texOffs(0, 30).addBox(-4.6F, 8.8F, -2.8F, 9.2F, 1.8F, 5.6F)
                .texOffs(22, 38).addBox(1.5F, 8.6F, -3.4F, 2.0F, 2.0F, 0.6F)
                .texOffs(0, 19).addBox(-4.6F, 10.6F, -2.7F, 9.2F, 4.6F, 5.4F)
                .texOffs(0, 0).addBox(-4.6F, 3.0F, 2.9F, 9.2F, 18.0F, 0.6F),
                PartPose.ZERO);
        // The pads sit at the top of the arm, at y -2.6. The left arm mirrors both: the side pad
        // moves from x -4.2 to -3 over to 3 to 4.2.
        root.addOrReplaceChild("mori_right_arm", CubeListBuilder.create()
                // shoulder pads
                .texOffs(32, 19).addBox(-4.2F, -2.6F, -2.5F, 1.2F, 5.0F, 5.0F)
                .texOffs(32, 30).addBox(-3.3F, -2.6F, -2.3F, 4.6F, 0.8F, 4.6F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("mori_left_arm", CubeListBuilder.create()
                .texOffs(32, 19).addBox(3.0F, -2.6F, -2.5F, 1.2F, 5.0F, 5.0F)
                .texOffs(32, 30).addBox(-1.3F, -2.6F, -2.3F, 4.6F, 0.8F, 4.6F),
                PartPose.ZERO
        );
        // cu_lancer
        root.addOrReplaceChild("cu_lancer_head", CubeListBuilder.create()
                .texOffs(0, 15).addBox(-1.0F, -6.5F, 3.6F, 2.0F, 2.0F, 2.0F)
                .texOffs(10, 0).addBox(-1.5F, -6.0F, 4.6F, 3.0F, 8.0F, 2.0F),
                PartPose.ZERO);
        // A single 3 by 13 by 2 block behind the back at z 2.3 to 4.3, from y 1.5 to 14.5.
        root.addOrReplaceChild("cu_lancer_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.2F, 1.5F, 2.3F, 3.0F, 13.0F, 2.0F),
                PartPose.ZERO);
        // A 6 by 3 by 6 plate over the shoulder at y -2.8 to 0.2, plus a side flap below it on the
        // outer face. The left arm mirrors the flap to x 3.6 to 4.6.
        root.addOrReplaceChild("cu_lancer_right_arm", CubeListBuilder.create()
                // shoulder plate
                .texOffs(20, 0).addBox(-4.4F, -2.8F, -2.6F, 6.0F, 3.0F, 6.0F)
                .texOffs(44, 0).addBox(-4.6F, -0.2F, -2.7F, 1.0F, 3.0F, 6.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("cu_lancer_left_arm", CubeListBuilder.create()
                .texOffs(20, 0).addBox(-0.8F, -2.8F, -2.6F, 6.0F, 3.0F, 6.0F)
                .texOffs(44, 0).addBox(3.6F, -0.2F, -2.7F, 1.0F, 3.0F, 6.0F),
                PartPose.ZERO
        );
        // cu_caster
        root.addOrReplaceChild("cu_caster_head", CubeListBuilder.create()
                .texOffs(42, 30).addBox(-1.0F, -6.5F, 3.6F, 2.0F, 2.0F, 2.0F)
                .texOffs(0, 30).addBox(-1.5F, -6.0F, 4.6F, 3.0F, 8.0F, 2.0F),
                PartPose.ZERO);
        // Kept in a variable so the four skirt panels can be attached as its children. As children
        // they are drawn by the body piece's own render call and inherit the body bone transform.
        PartDefinition cuCasterBody = root.addOrReplaceChild("cu_caster_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.2F, 1.5F, 2.3F, 3.0F, 17.0F, 2.0F)
                .texOffs(24, 19).addBox(-5.2F, -0.8F, -3.2F, 11.0F, 3.0F, 7.0F)
                .texOffs(10, 30).addBox(-5.0F, 10.0F, -3.0F, 10.0F, 2.0F, 6.0F),
                PartPose.ZERO);
        // Same child names and pivot as daikokuten's skirt, so swaySkirt drives both styles
        // through the body slot in render. This front panel is 11 tall from the pivot and reaches
        // y 23 in body space.
        cuCasterBody.addOrReplaceChild("skirt_front",
                CubeListBuilder.create().texOffs(44, 0).addBox(-4.0F, 0.0F, -3.0F, 8.0F, 11.0F, 1.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        cuCasterBody.addOrReplaceChild("skirt_back",
                CubeListBuilder.create().texOffs(22, 0).addBox(-5.0F, -1.0F, 2.0F, 10.0F, 12.0F, 1.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        cuCasterBody.addOrReplaceChild("skirt_right",
                CubeListBuilder.create().texOffs(10, 0).addBox(-5.0F, -1.0F, -3.0F, 1.0F, 12.0F, 5.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // The side panels start one above the pivot (y -1) and are 12 tall, so they run from y 11
        // to 23 in body space.
        cuCasterBody.addOrReplaceChild("skirt_left",
                CubeListBuilder.create().texOffs(10, 0).addBox(4.0F, -1.0F, -3.0F, 1.0F, 12.0F, 5.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // A 6 by 5 by 6 shoulder block at y -2.4 to 2.6, mirrored on the left as x -0.8 to 5.2.
        root.addOrReplaceChild("cu_caster_right_arm", CubeListBuilder.create()
                .texOffs(0, 19).addBox(-4.4F, -2.4F, -2.6F, 6.0F, 5.0F, 6.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("cu_caster_left_arm", CubeListBuilder.create()
                .texOffs(0, 19).addBox(-0.8F, -2.4F, -2.6F, 6.0F, 5.0F, 6.0F),
                PartPose.ZERO
        );
        // cu_alter

        root.addOrReplaceChild("cu_alter_head", CubeListBuilder.create()
                .texOffs(0, 17).addBox(-4.5F, -8.5F, -4.5F, 9.0F, 1.0F, 9.0F)
                .texOffs(0, 0).addBox(-4.5F, -7.5F, -4.5F, 1.0F, 8.0F, 9.0F)
                .texOffs(0, 0).addBox(3.5F, -7.5F, -4.5F, 1.0F, 8.0F, 9.0F)
                .texOffs(0, 27).addBox(-4.5F, -7.5F, 3.5F, 9.0F, 8.0F, 1.0F)
                .texOffs(20, 36).addBox(-4.5F, -8.5F, -5.5F, 9.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // A short back panel at y 0 to 7, and a 12-wide mantle at y -1.5 to 2.5 that extends two
        // units past each side of the torso.
        root.addOrReplaceChild("cu_alter_body", CubeListBuilder.create()
                .texOffs(20, 27).addBox(-4.5F, 0.0F, 2.0F, 9.0F, 7.0F, 1.0F)
                .texOffs(20, 0).addBox(-6.0F, -1.5F, -3.5F, 12.0F, 4.0F, 7.0F),
                PartPose.ZERO);
        // A 6 by 4 by 6 shoulder block, one unit above the arm pivot, mirrored on the left as x -1
        // to 5.
        root.addOrReplaceChild("cu_alter_right_arm", CubeListBuilder.create()
                .texOffs(36, 17).addBox(-5.0F, -3.0F, -3.0F, 6.0F, 4.0F, 6.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("cu_alter_left_arm", CubeListBuilder.create()
                .texOffs(36, 17).addBox(-1.0F, -3.0F, -3.0F, 6.0F, 4.0F, 6.0F),
                PartPose.ZERO
        );

        // cu_alter's tail: five chained segments, posed by swayAlterTail
        PartDefinition cuAlterTailChain = root.addOrReplaceChild("cu_alter_tail", CubeListBuilder.create(), PartPose.ZERO);

        // seg0 hangs from the empty cu_alter_tail root at y 10 and z 2, on the back face near the
        // bottom of the torso, because render draws the whole chain under the body bone. Its
        // second box, 1 by 2 by 1 at y -3.5 to -1.5, stands on top of the segment. seg1 to seg3
        // each repeat such a box; seg4 does not.
        PartDefinition cuAlterTailSeg0 = cuAlterTailChain.addOrReplaceChild("seg0", CubeListBuilder.create()
                        .texOffs(40, 27).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 4.0F)
                        .texOffs(40, 36).addBox(-0.5F, -3.5F, 1.0F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 10.0F, 2.0F));
        // Each segment is offset 3.6 along its parent's z while the boxes are 4 deep, so
        // neighbours overlap by 0.4. Each returned PartDefinition is held and used as the next
        // parent, so rotating one segment carries all later ones.
        PartDefinition cuAlterTailSeg1 = cuAlterTailSeg0.addOrReplaceChild("seg1", CubeListBuilder.create()
                        .texOffs(40, 27).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 4.0F)
                        .texOffs(40, 36).addBox(-0.5F, -3.5F, 1.0F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 0.0F, 3.6F));
        PartDefinition cuAlterTailSeg2 = cuAlterTailSeg1.addOrReplaceChild("seg2", CubeListBuilder.create()
                        .texOffs(0, 36).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 4.0F)
                        .texOffs(40, 36).addBox(-0.5F, -3.0F, 1.0F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 0.0F, 3.6F));
        PartDefinition cuAlterTailSeg3 = cuAlterTailSeg2.addOrReplaceChild("seg3", CubeListBuilder.create()
                        .texOffs(0, 36).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 4.0F)
                        .texOffs(40, 36).addBox(-0.5F, -3.0F, 1.0F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 0.0F, 3.6F));
        // seg4 is the last link, with a single 1 by 1 by 3 box. swayAlterTail walks seg1 to seg4
        // by name through getChild, so these names and this nesting must stay as built here.
        cuAlterTailSeg3.addOrReplaceChild("seg4", CubeListBuilder.create()
                        .texOffs(12, 36).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 3.0F),
                PartPose.offset(0.0F, 0.0F, 3.6F)
        );
        // tristan
        root.addOrReplaceChild("tristan_head", CubeListBuilder.create()
                .texOffs(0, 30).addBox(-5.0F, -9.0F, -4.0F, 10.0F, 1.0F, 9.0F)
                .texOffs(0, 0).addBox(-5.0F, -8.0F, -4.0F, 1.0F, 10.0F, 8.0F)
                .texOffs(0, 0).addBox(4.0F, -8.0F, -4.0F, 1.0F, 10.0F, 8.0F)
                .texOffs(0, 18).addBox(-5.0F, -8.0F, 3.0F, 10.0F, 10.0F, 2.0F),
                PartPose.ZERO);
        // A back panel from y 0 to 11, two units deep, plus two bands that wrap the torso, one at
        // the shoulders (y -1 to 1) and one at y 7 to 9.
        root.addOrReplaceChild("tristan_body", CubeListBuilder.create()
                .texOffs(18, 0).addBox(-5.0F, 0.0F, 2.5F, 10.0F, 11.0F, 2.0F)
                .texOffs(0, 40).addBox(-4.5F, -1.0F, -2.6F, 9.0F, 2.0F, 5.0F)
                .texOffs(28, 40).addBox(-4.5F, 7.0F, -2.6F, 9.0F, 2.0F, 5.0F),
                PartPose.ZERO);
        // A boot from y 6 to 12, matching the bottom of the leg, and a small tab in front of the
        // knee. Both are centred on x 0, so the left leg uses the same boxes.
        root.addOrReplaceChild("tristan_right_leg", CubeListBuilder.create()
                .texOffs(24, 18).addBox(-2.5F, 6.0F, -2.5F, 5.0F, 6.0F, 5.0F)
                .texOffs(56, 40).addBox(-0.5F, 5.0F, -3.5F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("tristan_left_leg", CubeListBuilder.create()
                .texOffs(24, 18).addBox(-2.5F, 6.0F, -2.5F, 5.0F, 6.0F, 5.0F)
                .texOffs(56, 40).addBox(-0.5F, 5.0F, -3.5F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO
        );
        // barghest
        root.addOrReplaceChild("barghest_head", CubeListBuilder.create()
                .texOffs(22, 0).addBox(-5.0F, -8.5F, 3.4F, 10.0F, 12.0F, 2.0F)
                .texOffs(46, 0).addBox(-5.0F, -7.0F, -4.6F, 1.0F, 11.0F, 2.0F)
                .texOffs(46, 0).addBox(4.0F, -7.0F, -4.6F, 1.0F, 11.0F, 2.0F)
                // horns
                .texOffs(56, 31).addBox(-4.4F, -10.0F, -2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(28, 38).addBox(-4.8F, -12.0F, -1.6F, 1.0F, 2.0F, 1.0F)
                .texOffs(32, 38).addBox(-5.0F, -14.0F, -1.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(56, 31).addBox(2.4F, -10.0F, -2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(28, 38).addBox(3.8F, -12.0F, -1.6F, 1.0F, 2.0F, 1.0F)
                .texOffs(32, 38).addBox(4.0F, -14.0F, -1.2F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // A cape 10 wide from y 0 to 18 plus an 8-wide tip to y 21, a collar at the shoulders, and
        // two waist bands at y 9 to 13, one in front and one behind.
        root.addOrReplaceChild("barghest_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, 0.0F, 2.3F, 10.0F, 18.0F, 1.0F)
                .texOffs(0, 38).addBox(-4.0F, 18.0F, 2.3F, 8.0F, 3.0F, 1.0F)
                .texOffs(0, 31).addBox(-4.5F, -0.6F, -2.6F, 9.0F, 2.0F, 5.0F)
                .texOffs(28, 31).addBox(-4.5F, 9.0F, -2.6F, 9.0F, 4.0F, 1.0F)
                .texOffs(28, 31).addBox(-4.5F, 9.0F, 1.6F, 9.0F, 4.0F, 1.0F),
                PartPose.ZERO);
        // A shoulder block at y -3.2 to 1.8, a 2 by 3 by 2 post standing on it at y -6.2 to -3.2,
        // and a wrist block at y 6 to 11 that extends one unit past the arm. The left arm mirrors
        // all three across x.
        root.addOrReplaceChild("barghest_right_arm", CubeListBuilder.create()
                // shoulder plate
                .texOffs(20, 19).addBox(-3.6F, -3.2F, -3.0F, 5.0F, 5.0F, 6.0F)
                .texOffs(48, 31).addBox(-3.2F, -6.2F, -1.0F, 2.0F, 3.0F, 2.0F)
                // wrist
                .texOffs(42, 19).addBox(-2.6F, 6.0F, -2.6F, 4.0F, 5.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("barghest_left_arm", CubeListBuilder.create()
                .texOffs(20, 19).addBox(-1.4F, -3.2F, -3.0F, 5.0F, 5.0F, 6.0F)
                .texOffs(48, 31).addBox(1.2F, -6.2F, -1.0F, 2.0F, 3.0F, 2.0F)
                .texOffs(42, 19).addBox(-1.4F, 6.0F, -2.6F, 4.0F, 5.0F, 5.0F),
                PartPose.ZERO
        );
        // The boot runs from y 5 to 12. A knee plate sits at y 3 to 6 and a small tab above it,
        // all centred on x 0, so the left leg copies these boxes unchanged.
        root.addOrReplaceChild("barghest_right_leg", CubeListBuilder.create()
                // boot
                .texOffs(0, 19).addBox(-2.5F, 5.0F, -2.5F, 5.0F, 7.0F, 5.0F)
                .texOffs(18, 38).addBox(-2.0F, 3.0F, -3.0F, 4.0F, 3.0F, 1.0F)
                .texOffs(36, 38).addBox(-0.5F, 1.6F, -3.4F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("barghest_left_leg", CubeListBuilder.create()
                .texOffs(0, 19).addBox(-2.5F, 5.0F, -2.5F, 5.0F, 7.0F, 5.0F)
                .texOffs(18, 38).addBox(-2.0F, 3.0F, -3.0F, 4.0F, 3.0F, 1.0F)
                .texOffs(36, 38).addBox(-0.5F, 1.6F, -3.4F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO
        );
        // barghest_lord
        root.addOrReplaceChild("barghest_lord_head", CubeListBuilder.create()
                .texOffs(28, 0).addBox(-5.0F, -8.5F, 3.4F, 10.0F, 12.0F, 2.0F)
                .texOffs(52, 0).addBox(-5.0F, -7.0F, -4.6F, 1.0F, 11.0F, 2.0F)
                .texOffs(52, 0).addBox(4.0F, -7.0F, -4.6F, 1.0F, 11.0F, 2.0F)
                .texOffs(0, 44).addBox(-4.5F, -9.0F, -4.7F, 9.0F, 1.0F, 1.0F)
                .texOffs(0, 31).addBox(-4.6F, -9.0F, -4.0F, 1.0F, 1.0F, 8.0F)
                .texOffs(0, 31).addBox(3.6F, -9.0F, -4.0F, 1.0F, 1.0F, 8.0F)
                .texOffs(54, 31).addBox(-1.0F, -12.0F, -4.8F, 2.0F, 3.0F, 1.0F)
                .texOffs(52, 40).addBox(-3.5F, -11.0F, -4.8F, 1.0F, 2.0F, 1.0F)
                .texOffs(52, 40).addBox(2.5F, -11.0F, -4.8F, 1.0F, 2.0F, 1.0F)
                .texOffs(20, 44).addBox(-0.5F, -10.0F, -5.0F, 1.0F, 1.0F, 1.0F)
                // horns
                .texOffs(0, 40).addBox(-4.6F, -10.0F, -1.6F, 2.0F, 2.0F, 2.0F)
                .texOffs(8, 40).addBox(-5.4F, -12.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(16, 40).addBox(-6.0F, -14.0F, -0.2F, 2.0F, 2.0F, 2.0F)
                .texOffs(56, 40).addBox(-6.4F, -16.0F, 0.8F, 1.0F, 2.0F, 1.0F)
                .texOffs(60, 40).addBox(-6.2F, -18.0F, 1.8F, 1.0F, 2.0F, 1.0F)
                .texOffs(0, 40).addBox(2.6F, -10.0F, -1.6F, 2.0F, 2.0F, 2.0F)
                .texOffs(8, 40).addBox(3.4F, -12.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(16, 40).addBox(4.0F, -14.0F, -0.2F, 2.0F, 2.0F, 2.0F)
                .texOffs(56, 40).addBox(5.4F, -16.0F, 0.8F, 1.0F, 2.0F, 1.0F)
                .texOffs(60, 40).addBox(5.2F, -18.0F, 1.8F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // Same cape and tip as barghest, with the collar at different texture offsets, plus two
        // side strips from y 9 to 22 just outside the torso at x -5.2 and 4.2.
        root.addOrReplaceChild("barghest_lord_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, 0.0F, 2.3F, 10.0F, 18.0F, 1.0F)
                .texOffs(24, 40).addBox(-4.0F, 18.0F, 2.3F, 8.0F, 3.0F, 1.0F)
                .texOffs(18, 31).addBox(-4.5F, -0.6F, -2.6F, 9.0F, 2.0F, 5.0F)
                .texOffs(22, 0).addBox(-5.2F, 9.0F, -1.0F, 1.0F, 13.0F, 2.0F)
                .texOffs(22, 0).addBox(4.2F, 9.0F, -1.0F, 1.0F, 13.0F, 2.0F),
                PartPose.ZERO);
        // Same three-part arm as barghest. Only the post's texture offset differs, at 46, 31.
        root.addOrReplaceChild("barghest_lord_right_arm", CubeListBuilder.create()
                // shoulder plate
                .texOffs(20, 19).addBox(-3.6F, -3.2F, -3.0F, 5.0F, 5.0F, 6.0F)
                .texOffs(46, 31).addBox(-3.2F, -6.2F, -1.0F, 2.0F, 3.0F, 2.0F)
                // wrist
                .texOffs(42, 19).addBox(-2.6F, 6.0F, -2.6F, 4.0F, 5.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("barghest_lord_left_arm", CubeListBuilder.create()
                .texOffs(20, 19).addBox(-1.4F, -3.2F, -3.0F, 5.0F, 5.0F, 6.0F)
                .texOffs(46, 31).addBox(1.2F, -6.2F, -1.0F, 2.0F, 3.0F, 2.0F)
                .texOffs(42, 19).addBox(-1.4F, 6.0F, -2.6F, 4.0F, 5.0F, 5.0F),
                PartPose.ZERO
        );
        // Same boot, knee plate and tab layout as barghest's legs, with the plate and tab moved to
        // texture row 40.
        root.addOrReplaceChild("barghest_lord_right_leg", CubeListBuilder.create()
                .texOffs(0, 19).addBox(-2.5F, 5.0F, -2.5F, 5.0F, 7.0F, 5.0F) // boot
                .texOffs(42, 40).addBox(-2.0F, 3.0F, -3.0F, 4.0F, 3.0F, 1.0F)
                .texOffs(52, 40).addBox(-0.5F, 1.6F, -3.4F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("barghest_lord_left_leg", CubeListBuilder.create()
                .texOffs(0, 19).addBox(-2.5F, 5.0F, -2.5F, 5.0F, 7.0F, 5.0F)
                .texOffs(42, 40).addBox(-2.0F, 3.0F, -3.0F, 4.0F, 3.0F, 1.0F)
                .texOffs(52, 40).addBox(-0.5F, 1.6F, -3.4F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO
        );
        // baobhan
        root.addOrReplaceChild("baobhan_head", CubeListBuilder.create()
                .texOffs(22, 0).addBox(-5.0F, -8.3F, 3.4F, 10.0F, 12.0F, 2.0F)
                .texOffs(54, 10).addBox(-5.0F, -7.0F, -4.6F, 1.0F, 11.0F, 2.0F)
                .texOffs(54, 10).addBox(4.0F, -7.0F, -4.6F, 1.0F, 11.0F, 2.0F)
                .texOffs(60, 17).addBox(-5.6F, -5.0F, -1.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(60, 17).addBox(4.6F, -5.0F, -1.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(0, 21).addBox(-6.4F, -6.0F, -0.6F, 1.0F, 1.0F, 1.0F)
                .texOffs(0, 21).addBox(5.4F, -6.0F, -0.6F, 1.0F, 1.0F, 1.0F)
                .texOffs(0, 19).addBox(-4.5F, -8.6F, -4.6F, 9.0F, 1.0F, 1.0F)
                .texOffs(60, 10).addBox(-0.5F, -14.6F, -4.7F, 1.0F, 6.0F, 1.0F)
                .texOffs(60, 20).addBox(-2.5F, -10.6F, -4.7F, 1.0F, 2.0F, 1.0F)
                .texOffs(60, 20).addBox(1.5F, -10.6F, -4.7F, 1.0F, 2.0F, 1.0F)
                .texOffs(4, 21).addBox(-4.0F, -9.6F, -4.7F, 1.0F, 1.0F, 1.0F)
                .texOffs(4, 21).addBox(3.0F, -9.6F, -4.7F, 1.0F, 1.0F, 1.0F),
                PartPose.ZERO);
        // A back panel at z 3.2, 1.2 behind the torso, from y 0 to 18, with a tip to y 22. At the
        // waist are a 6-deep block at y 10 to 14, a 7-deep band at y 13 to 15 and a rear skirt
        // panel to y 22. A small clasp sits at the chest.
        root.addOrReplaceChild("baobhan_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, 0.0F, 3.2F, 10.0F, 18.0F, 1.0F)
                .texOffs(46, 23).addBox(-4.0F, 18.0F, 3.2F, 8.0F, 4.0F, 1.0F)
                .texOffs(0, 23).addBox(-4.0F, 10.0F, -3.2F, 8.0F, 4.0F, 6.0F)
                .texOffs(22, 14).addBox(-4.5F, 13.0F, -3.6F, 9.0F, 2.0F, 7.0F)
                .texOffs(46, 0).addBox(-4.0F, 13.0F, 2.1F, 8.0F, 9.0F, 1.0F)
                .texOffs(46, 10).addBox(-1.5F, 1.0F, -2.6F, 3.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // A 4 by 3 by 5 cuff at y 6 to 9, mirrored on the left as x -1.4 to 2.6.
        root.addOrReplaceChild("baobhan_right_arm", CubeListBuilder.create()
                .texOffs(28, 23).addBox(-2.6F, 6.0F, -2.5F, 4.0F, 3.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("baobhan_left_arm", CubeListBuilder.create()
                .texOffs(28, 23).addBox(-1.4F, 6.0F, -2.5F, 4.0F, 3.0F, 5.0F),
                PartPose.ZERO
        );
        // baobhan_corrupted
        root.addOrReplaceChild("baobhan_corrupted_head", CubeListBuilder.create()
                .texOffs(22, 26).addBox(-5.0F, -8.3F, 3.4F, 10.0F, 12.0F, 2.0F)
                .texOffs(58, 14).addBox(-5.0F, -7.0F, -4.6F, 1.0F, 11.0F, 2.0F)
                .texOffs(58, 14).addBox(4.0F, -7.0F, -4.6F, 1.0F, 11.0F, 2.0F)
                .texOffs(42, 40).addBox(-5.6F, -5.0F, -1.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(42, 40).addBox(4.6F, -5.0F, -1.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(58, 40).addBox(-6.4F, -6.0F, -0.6F, 1.0F, 1.0F, 1.0F)
                .texOffs(58, 40).addBox(5.4F, -6.0F, -0.6F, 1.0F, 1.0F, 1.0F)
                .texOffs(0, 0).addBox(-7.0F, -9.0F, -7.0F, 14.0F, 1.0F, 14.0F)   // hat brim
                .texOffs(22, 15).addBox(-4.0F, -12.0F, -4.0F, 8.0F, 3.0F, 8.0F)  // hat crown
                .texOffs(34, 40).addBox(2.5F, -12.0F, -5.2F, 3.0F, 3.0F, 1.0F)
                .texOffs(58, 42).addBox(3.5F, -11.0F, -5.6F, 1.0F, 1.0F, 1.0F)
                .texOffs(4, 49).addBox(-3.0F, -17.0F, 2.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(0, 49).addBox(-0.5F, -19.0F, 2.5F, 1.0F, 7.0F, 1.0F)
                .texOffs(4, 49).addBox(2.0F, -17.0F, 2.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(54, 15).addBox(-6.5F, -8.0F, -6.6F, 1.0F, 9.0F, 1.0F)
                .texOffs(30, 47).addBox(5.5F, -8.0F, 5.5F, 1.0F, 11.0F, 1.0F),
                PartPose.ZERO);
        // Held in a variable so the six jointed legs below become its children and follow the body
        // bone. The two 12-tall strips at x -9.5 and 8.5 stand about 4.5 units out from the torso
        // sides, at different heights: y 4 to 16 and y 7 to 19.
        PartDefinition baobhanCorruptedBody = root.addOrReplaceChild("baobhan_corrupted_body", CubeListBuilder.create()
                .texOffs(0, 15).addBox(-5.0F, 0.0F, 3.2F, 10.0F, 18.0F, 1.0F)
                .texOffs(34, 44).addBox(-4.0F, 18.0F, 3.2F, 8.0F, 4.0F, 1.0F)
                .texOffs(56, 0).addBox(-4.6F, 9.0F, -2.8F, 3.0F, 13.0F, 1.0F) // front
                .texOffs(56, 0).addBox(1.6F, 9.0F, -2.8F, 3.0F, 13.0F, 1.0F)
                .texOffs(46, 26).addBox(-4.6F, 9.0F, -2.4F, 1.0F, 13.0F, 5.0F) // sides
                .texOffs(46, 26).addBox(3.6F, 9.0F, -2.4F, 1.0F, 13.0F, 5.0F)
                .texOffs(0, 34).addBox(-4.6F, 9.0F, 3.4F, 9.0F, 14.0F, 1.0F) // back
                .texOffs(58, 27).addBox(-9.5F, 4.0F, 3.5F, 1.0F, 12.0F, 1.0F)
                .texOffs(58, 27).addBox(8.5F, 7.0F, 3.5F, 1.0F, 12.0F, 1.0F),
                PartPose.ZERO);
        // six legs of three segments each, three per side of the back
        PartDefinition baobhanCorruptedBodyLeg0S0 = baobhanCorruptedBody.addOrReplaceChild("leg0_0", CubeListBuilder.create()
                        .texOffs(20, 47).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 4.0F), // leg 1 segment 0
                PartPose.offsetAndRotation(-2.5F, 2.0F, 2.0F, 0.15F, -0.7F, 0.0F));
        // Each leg is three chained segments with fixed rotations from offsetAndRotation, and
        // nothing in this class changes them later, so they move only with the body bone. Segment
        // 0 starts on the back at x -2.5, y 2, turned -0.7 in yaw. Segment 1 sits at the end of
        // segment 0's 4-deep box (offset z 4) and turns a further -1.1. Segment 2 starts 5 along,
        // at the end of segment 1's 5-deep box.
        PartDefinition baobhanCorruptedBodyLeg0S1 = baobhanCorruptedBodyLeg0S0.addOrReplaceChild("leg0_1", CubeListBuilder.create()
                        .texOffs(52, 44).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F), // leg 1 segment 1
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.15F, -1.1F, 0.0F));
        // The last segment's pitch differs per row: -0.70 for the row at y 2, -0.95 for y 5 and
        // -1.2 for y 8. The three rows therefore end at different angles even though their first
        // two joints share yaws.
        baobhanCorruptedBodyLeg0S1.addOrReplaceChild("leg0_2", CubeListBuilder.create()
                        .texOffs(20, 40).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F), // leg 1 segment 2
                PartPose.offsetAndRotation(0.0F, 0.0F, 5.0F, -0.70F, -0.9F, 0.0F));
        // The second row on this side, 3 units lower at y 5. Its root pitch is 0.05 instead of
        // 0.15; the yaws match the first row.
        PartDefinition baobhanCorruptedBodyLeg1S0 = baobhanCorruptedBody.addOrReplaceChild("leg1_0", CubeListBuilder.create()
                        .texOffs(20, 47).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 4.0F), // leg 2 segment 0
                PartPose.offsetAndRotation(-2.5F, 5.0F, 2.0F, 0.05F, -0.7F, 0.0F));
        PartDefinition baobhanCorruptedBodyLeg1S1 = baobhanCorruptedBodyLeg1S0.addOrReplaceChild("leg1_1", CubeListBuilder.create()
                        .texOffs(52, 44).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F), // leg 2 segment 1
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.15F, -1.1F, 0.0F));
        baobhanCorruptedBodyLeg1S1.addOrReplaceChild("leg1_2", CubeListBuilder.create()
                        .texOffs(20, 40).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F), // leg 2 segment 2
                PartPose.offsetAndRotation(0.0F, 0.0F, 5.0F, -0.95F, -0.9F, 0.0F));
        // The third row on this side, at y 8, with root pitch -0.05. Root pitches step down by 0.1
        // per row while root yaw stays at -0.7.
        PartDefinition baobhanCorruptedBodyLeg2S0 = baobhanCorruptedBody.addOrReplaceChild("leg2_0", CubeListBuilder.create()
                        .texOffs(20, 47).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 4.0F), // leg 3 segment 0
                PartPose.offsetAndRotation(-2.5F, 8.0F, 2.0F, -0.05F, -0.7F, 0.0F));
        PartDefinition baobhanCorruptedBodyLeg2S1 = baobhanCorruptedBodyLeg2S0.addOrReplaceChild("leg2_1", CubeListBuilder.create()
                        .texOffs(52, 44).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F), // leg 3 segment 1
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.15F, -1.1F, 0.0F));
        baobhanCorruptedBodyLeg2S1.addOrReplaceChild("leg2_2", CubeListBuilder.create()
                        .texOffs(20, 40).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F), // leg 3 segment 2
                PartPose.offsetAndRotation(0.0F, 0.0F, 5.0F, -1.2F, -0.9F, 0.0F));
        // The three legs on the other side mirror the first three. Each sits at x +2.5 instead of
        // -2.5 and each yaw is negated (0.7, 1.1, 0.9), while the pitches stay the same, so the
        // pairs at y 2, 5 and 8 match across x.
        PartDefinition baobhanCorruptedBodyLeg3S0 = baobhanCorruptedBody.addOrReplaceChild("leg3_0", CubeListBuilder.create()
                        .texOffs(20, 47).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 4.0F), // leg 4 segment 0
                PartPose.offsetAndRotation(2.5F, 2.0F, 2.0F, 0.15F, 0.7F, 0.0F));
        PartDefinition baobhanCorruptedBodyLeg3S1 = baobhanCorruptedBodyLeg3S0.addOrReplaceChild("leg3_1", CubeListBuilder.create()
                        .texOffs(52, 44).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F), // leg 4 segment 1
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.15F, 1.1F, 0.0F));
        baobhanCorruptedBodyLeg3S1.addOrReplaceChild("leg3_2", CubeListBuilder.create()
                        .texOffs(20, 40).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F), // leg 4 segment 2
                PartPose.offsetAndRotation(0.0F, 0.0F, 5.0F, -0.70F, 0.9F, 0.0F));
        PartDefinition baobhanCorruptedBodyLeg4S0 = baobhanCorruptedBody.addOrReplaceChild("leg4_0", CubeListBuilder.create()
                        .texOffs(20, 47).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 4.0F), // leg 5 segment 0
                PartPose.offsetAndRotation(2.5F, 5.0F, 2.0F, 0.05F, 0.7F, 0.0F));
        PartDefinition baobhanCorruptedBodyLeg4S1 = baobhanCorruptedBodyLeg4S0.addOrReplaceChild("leg4_1", CubeListBuilder.create()
                        .texOffs(52, 44).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F), // leg 5 segment 1
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.15F, 1.1F, 0.0F));
        baobhanCorruptedBodyLeg4S1.addOrReplaceChild("leg4_2", CubeListBuilder.create()
                        .texOffs(20, 40).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F), // leg 5 segment 2
                PartPose.offsetAndRotation(0.0F, 0.0F, 5.0F, -0.95F, 0.9F, 0.0F));
        // The last mirrored leg, pairing with the third row on the -x side: y 8, root pitch -0.05,
        // final pitch -1.2.
        PartDefinition baobhanCorruptedBodyLeg5S0 = baobhanCorruptedBody.addOrReplaceChild("leg5_0", CubeListBuilder.create()
                        .texOffs(20, 47).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 4.0F), // leg 6 segment 0
                PartPose.offsetAndRotation(2.5F, 8.0F, 2.0F, -0.05F, 0.7F, 0.0F));
        PartDefinition baobhanCorruptedBodyLeg5S1 = baobhanCorruptedBodyLeg5S0.addOrReplaceChild("leg5_1", CubeListBuilder.create()
                        .texOffs(52, 44).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F), // leg 6 segment 1
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.15F, 1.1F, 0.0F));
        baobhanCorruptedBodyLeg5S1.addOrReplaceChild("leg5_2", CubeListBuilder.create()
                        .texOffs(20, 40).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F), // leg 6 segment 2
                PartPose.offsetAndRotation(0.0F, 0.0F, 5.0F, -1.2F, 0.9F, 0.0F));
        // melusine
        root.addOrReplaceChild("melusine_head", CubeListBuilder.create()
                .texOffs(22, 0).addBox(-4.0F, -8.4F, 4.0F, 8.0F, 12.0F, 2.0F)
                .texOffs(48, 19).addBox(-5.0F, -7.0F, -4.6F, 1.0F, 12.0F, 2.0F)
                .texOffs(48, 19).addBox(4.0F, -7.0F, -4.6F, 1.0F, 12.0F, 2.0F),
                PartPose.ZERO);
        // A back panel at z 3.2 from y 0 to 20 with a tip to y 23, a thin collar across the chest,
        // and a waist block at y 9 to 12. Front flaps and side slabs hang from y 9.4.
        root.addOrReplaceChild("melusine_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, 0.0F, 3.2F, 10.0F, 20.0F, 1.0F)
                .texOffs(0, 21).addBox(-4.0F, 20.0F, 3.2F, 8.0F, 3.0F, 1.0F)
                .texOffs(18, 22).addBox(-4.5F, -0.6F, -2.8F, 9.0F, 2.0F, 1.0F)
                .texOffs(22, 14).addBox(-4.0F, 9.0F, -2.6F, 8.0F, 3.0F, 5.0F)
                .texOffs(54, 19).addBox(-4.6F, 9.4F, -3.0F, 3.0F, 4.0F, 1.0F)
                .texOffs(54, 19).addBox(1.6F, 9.4F, -3.0F, 3.0F, 4.0F, 1.0F)
                .texOffs(48, 9).addBox(-4.8F, 9.4F, -2.6F, 1.0F, 5.0F, 5.0F)
                .texOffs(48, 9).addBox(3.8F, 9.4F, -2.6F, 1.0F, 5.0F, 5.0F),
                PartPose.ZERO);
        // A shoulder plate at y -2.6 to 0.4, plus a 1 by 2 by 2 nub standing above it at y -4.6 to
        // -2.6. The left arm mirrors the nub to x 2 to 3.
        root.addOrReplaceChild("melusine_right_arm", CubeListBuilder.create()
                .texOffs(42, 0).addBox(-3.0F, -2.6F, -2.8F, 5.0F, 3.0F, 6.0F)
                .texOffs(42, 9).addBox(-3.0F, -4.6F, -1.0F, 1.0F, 2.0F, 2.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("melusine_left_arm", CubeListBuilder.create()
                .texOffs(42, 0).addBox(-2.0F, -2.6F, -2.8F, 5.0F, 3.0F, 6.0F)
                .texOffs(42, 9).addBox(2.0F, -4.6F, -1.0F, 1.0F, 2.0F, 2.0F),
                PartPose.ZERO
        );
        // altria_caster
        root.addOrReplaceChild("altria_caster_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -9.6F, -5.0F, 10.0F, 2.0F, 10.0F)
                .texOffs(0, 12).addBox(-4.6F, -7.9F, -4.6F, 9.0F, 1.0F, 9.0F)
                .texOffs(36, 18).addBox(-4.0F, -7.9F, -6.6F, 8.0F, 1.0F, 2.0F)
                .texOffs(48, 0).addBox(-5.4F, -7.5F, -2.5F, 1.0F, 5.0F, 3.0F)
                .texOffs(48, 0).addBox(4.4F, -7.5F, -2.5F, 1.0F, 5.0F, 3.0F)
                .texOffs(58, 0).addBox(-5.1F, -7.0F, -4.7F, 1.0F, 7.0F, 2.0F)
                .texOffs(58, 0).addBox(4.1F, -7.0F, -4.7F, 1.0F, 7.0F, 2.0F)
                .texOffs(40, 0).addBox(-6.6F, -6.0F, 1.8F, 2.0F, 16.0F, 2.0F)
                .texOffs(40, 0).addBox(4.6F, -6.0F, 1.8F, 2.0F, 16.0F, 2.0F),
                PartPose.ZERO);
        // A collar, a waist block at y 9 to 13 with a rim below it, and one box at x 4.2 to 6.2, y
        // 8.5 to 11.5, beside the torso on the +x side, where the left arm hangs.
        root.addOrReplaceChild("altria_caster_body", CubeListBuilder.create()
                .texOffs(30, 22).addBox(-4.5F, -0.6F, -2.8F, 9.0F, 2.0F, 6.0F)
                .texOffs(0, 22).addBox(-4.5F, 9.0F, -3.0F, 9.0F, 4.0F, 6.0F)
                .texOffs(30, 30).addBox(-4.6F, 13.0F, -3.1F, 9.0F, 1.0F, 6.0F)
                .texOffs(48, 8).addBox(4.2F, 8.5F, -1.5F, 2.0F, 3.0F, 3.0F),
                PartPose.ZERO);
        // A 2-tall band around the leg at y 6 to 8, centred on x 0, so both legs use the same box.
        root.addOrReplaceChild("altria_caster_right_leg", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-2.5F, 6.0F, -2.5F, 5.0F, 2.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("altria_caster_left_leg", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-2.5F, 6.0F, -2.5F, 5.0F, 2.0F, 5.0F),
                PartPose.ZERO
        );
        // altria_avalon
        root.addOrReplaceChild("altria_avalon_head", CubeListBuilder.create()
                // circlet
                .texOffs(10, 0).addBox(-3.0F, -10.2F, -3.0F, 6.0F, 2.0F, 1.0F)
                .texOffs(10, 0).addBox(-3.0F, -10.2F, 2.0F, 6.0F, 2.0F, 1.0F)
                .texOffs(0, 0).addBox(-3.0F, -10.2F, -2.0F, 1.0F, 2.0F, 4.0F)
                .texOffs(0, 0).addBox(2.0F, -10.2F, -2.0F, 1.0F, 2.0F, 4.0F)
                .texOffs(24, 0).addBox(-0.5F, -12.2F, -3.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(28, 0).addBox(-3.0F, -11.2F, -3.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(28, 0).addBox(2.0F, -11.2F, -3.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(28, 0).addBox(-3.0F, -11.2F, 2.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(28, 0).addBox(2.0F, -11.2F, 2.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(28, 0).addBox(-0.5F, -11.2F, 2.0F, 1.0F, 1.0F, 1.0F),
                PartPose.ZERO);
        // habetrot
        root.addOrReplaceChild("habetrot_head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -8.8F, -5.0F, 10.0F, 4.0F, 10.0F)
                .texOffs(0, 14).addBox(-5.0F, -4.8F, -5.0F, 1.0F, 5.0F, 10.0F)
                .texOffs(0, 14).addBox(4.0F, -4.8F, -5.0F, 1.0F, 5.0F, 10.0F)
                .texOffs(0, 42).addBox(-5.0F, -4.8F, 4.6F, 10.0F, 5.0F, 1.0F)
                .texOffs(28, 34).addBox(-3.6F, -16.6F, -1.6F, 3.0F, 8.0F, 3.0F)
                .texOffs(28, 34).addBox(0.6F, -16.6F, -1.6F, 3.0F, 8.0F, 3.0F)
                // band around the head
                .texOffs(0, 48).addBox(-5.5F, -7.4F, -5.4F, 11.0F, 1.0F, 1.0F)
                .texOffs(22, 23).addBox(-5.5F, -7.4F, -4.4F, 1.0F, 1.0F, 10.0F)
                .texOffs(22, 23).addBox(4.5F, -7.4F, -4.4F, 1.0F, 1.0F, 10.0F)
                .texOffs(0, 48).addBox(-5.5F, -7.4F, 5.4F, 11.0F, 1.0F, 1.0F)
                .texOffs(24, 45).addBox(-3.8F, -8.4F, -5.9F, 3.0F, 3.0F, 1.0F)
                .texOffs(24, 45).addBox(0.8F, -8.4F, -5.9F, 3.0F, 3.0F, 1.0F)
                .texOffs(40, 43).addBox(-4.0F, -4.6F, 5.6F, 8.0F, 6.0F, 1.0F),
                PartPose.ZERO);
        // A thick 4-deep back piece at z 2.2 to 6.2 from y 0 to 19, a smaller block below it to y
        // 23, a waist band at y 9.4 to 12.4, and a front panel at y 5 to 9.
        root.addOrReplaceChild("habetrot_body", CubeListBuilder.create()
                .texOffs(40, 0).addBox(-4.0F, 0.0F, 2.2F, 8.0F, 19.0F, 4.0F)
                .texOffs(22, 14).addBox(-2.5F, 18.0F, 2.6F, 5.0F, 5.0F, 3.0F)
                .texOffs(0, 34).addBox(-4.5F, 9.4F, -2.6F, 9.0F, 3.0F, 5.0F)
                .texOffs(0, 29).addBox(-3.5F, 5.0F, -3.6F, 7.0F, 4.0F, 1.0F),
                PartPose.ZERO
        );
        // A 4 by 5 by 5 cuff at y 4 to 9, mirrored on the left as x -1.4 to 2.6.
        root.addOrReplaceChild("habetrot_right_arm", CubeListBuilder.create()
                .texOffs(44, 33).addBox(-2.6F, 4.0F, -2.6F, 4.0F, 5.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("habetrot_left_arm", CubeListBuilder.create()
                .texOffs(44, 33).addBox(-1.4F, 4.0F, -2.6F, 4.0F, 5.0F, 5.0F),
                PartPose.ZERO
        );
        // A 5-unit cube at the top of the leg, y -0.4 to 4.6. The left copy is the x-mirror: -2.4
        // to 2.6 against -2.6 to 2.4.
        root.addOrReplaceChild("habetrot_right_leg", CubeListBuilder.create()
                .texOffs(44, 23).addBox(-2.6F, -0.4F, -2.6F, 5.0F, 5.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("habetrot_left_leg", CubeListBuilder.create()
                .texOffs(44, 23).addBox(-2.4F, -0.4F, -2.6F, 5.0F, 5.0F, 5.0F),
                PartPose.ZERO
        );
        // king_hassan
        root.addOrReplaceChild("king_hassan_head", CubeListBuilder.create()
                .texOffs(26, 0).addBox(-4.5F, -9.0F, -4.6F, 9.0F, 9.0F, 9.0F)
                .texOffs(10, 37).addBox(-1.0F, -10.6F, -2.5F, 2.0F, 2.0F, 5.0F)
                // horns
                .texOffs(40, 38).addBox(-4.4F, -13.0F, -1.0F, 2.0F, 4.0F, 2.0F)
                .texOffs(40, 38).addBox(2.4F, -13.0F, -1.0F, 2.0F, 4.0F, 2.0F)
                .texOffs(22, 27).addBox(-4.9F, -14.5F, -0.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(22, 27).addBox(3.9F, -14.5F, -0.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(48, 41).addBox(-3.0F, -7.4F, -4.6F, 6.0F, 1.0F, 1.0F)
                .texOffs(22, 30).addBox(-3.6F, -4.0F, -4.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(22, 30).addBox(2.6F, -4.0F, -4.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(48, 38).addBox(-2.5F, -1.6F, -4.7F, 5.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // The back panel is 26 tall from y -0.5, so it reaches y 25.5 in body space, 1.5 units
        // past where standing feet end. Two side columns 24 tall sit outside the torso at x -6.5
        // and 4.5, with front panels from y 11 to 22 and a 6 by 2 by 6 block at the neck.
        root.addOrReplaceChild("king_hassan_body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6.0F, -0.5F, 2.3F, 12.0F, 26.0F, 1.0F)
                .texOffs(26, 18).addBox(-6.5F, -0.5F, -2.6F, 2.0F, 24.0F, 5.0F)
                .texOffs(26, 18).addBox(4.5F, -0.5F, -2.6F, 2.0F, 24.0F, 5.0F)
                .texOffs(0, 37).addBox(-4.6F, 11.0F, -2.8F, 4.0F, 11.0F, 1.0F)
                .texOffs(0, 37).addBox(0.6F, 11.0F, -2.8F, 4.0F, 11.0F, 1.0F)
                .texOffs(40, 30).addBox(-3.0F, -1.0F, -3.0F, 6.0F, 2.0F, 6.0F),
                PartPose.ZERO);
        // A pauldron at y -2.6 to 1.4 and a 6-deep sleeve below it at y 2 to 8. The left arm
        // mirrors both across x.
        root.addOrReplaceChild("king_hassan_right_arm", CubeListBuilder.create()
                // pauldron
                .texOffs(0, 27).addBox(-3.6F, -2.6F, -3.1F, 5.0F, 4.0F, 6.0F)
                .texOffs(40, 18).addBox(-3.4F, 2.0F, -2.9F, 5.0F, 6.0F, 6.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("king_hassan_left_arm", CubeListBuilder.create()
                .texOffs(0, 27).addBox(-1.4F, -2.6F, -3.1F, 5.0F, 4.0F, 6.0F)
                .texOffs(40, 18).addBox(-1.6F, 2.0F, -2.9F, 5.0F, 6.0F, 6.0F),
                PartPose.ZERO
        );
        // azrael
        root.addOrReplaceChild("azrael_head", CubeListBuilder.create()
                // hood
                .texOffs(0, 0).addBox(-4.6F, -8.8F, -4.4F, 9.0F, 9.0F, 9.0F)
                .texOffs(0, 40).addBox(-4.4F, -1.0F, 2.6F, 9.0F, 4.0F, 2.0F)
                .texOffs(56, 13).addBox(-3.6F, -6.4F, -4.7F, 2.0F, 6.0F, 1.0F)
                .texOffs(22, 18).addBox(2.8F, -6.0F, -4.7F, 1.0F, 5.0F, 1.0F),
                PartPose.ZERO);
        // A back panel from y -0.3 to 22.7, front panels from y 11 to 23, a belt at y 6.6 to 7.6,
        // and two small straps on the chest.
        root.addOrReplaceChild("azrael_body", CubeListBuilder.create()
                .texOffs(36, 0).addBox(-4.6F, -0.3F, 2.3F, 9.0F, 23.0F, 1.0F)
                .texOffs(56, 0).addBox(-4.6F, 11.0F, -2.8F, 3.0F, 12.0F, 1.0F)
                .texOffs(56, 0).addBox(1.6F, 11.0F, -2.8F, 3.0F, 12.0F, 1.0F)
                // belt
                .texOffs(22, 34).addBox(-4.8F, 6.6F, -2.6F, 10.0F, 1.0F, 5.0F)
                .texOffs(26, 18).addBox(1.5F, 0.5F, -3.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(26, 18).addBox(-2.5F, 0.5F, -3.0F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO);
        // A 5 by 4 by 6 shoulder piece and a 5 by 6 by 6 sleeve at y 1.5 to 7.5.
        root.addOrReplaceChild("azrael_right_arm", CubeListBuilder.create()
                .texOffs(0, 30).addBox(-3.4F, -2.4F, -2.8F, 5.0F, 4.0F, 6.0F)
                .texOffs(0, 18).addBox(-3.3F, 1.5F, -2.8F, 5.0F, 6.0F, 6.0F),
                PartPose.ZERO
        );
        // The left arm's sleeve shares the right arm's texture offset and mirrors x. Its shoulder
        // piece uses its own offset at 22, 24.
        root.addOrReplaceChild("azrael_left_arm", CubeListBuilder.create()
                .texOffs(22, 24).addBox(-1.2F, -3.0F, -3.0F, 5.0F, 4.0F, 6.0F)
                .texOffs(0, 18).addBox(-1.7F, 1.5F, -2.8F, 5.0F, 6.0F, 6.0F),
                PartPose.ZERO
        );
        // morgan
        root.addOrReplaceChild("morgan_head", CubeListBuilder.create()
                // long hair behind
                .texOffs(20, 0).addBox(-1.5F, -7.5F, 4.0F, 3.0F, 26.0F, 2.0F)
                .texOffs(50, 10).addBox(-1.0F, 18.5F, 4.3F, 2.0F, 6.0F, 1.0F)
                .texOffs(56, 12).addBox(-5.0F, -9.3F, 3.7F, 3.0F, 3.0F, 1.0F)
                .texOffs(56, 12).addBox(2.0F, -9.3F, 3.7F, 3.0F, 3.0F, 1.0F)
                .texOffs(56, 16).addBox(-1.0F, -8.7F, 3.5F, 2.0F, 2.0F, 2.0F)
                // sidelocks
                .texOffs(58, 0).addBox(-4.7F, -7.2F, -4.7F, 1.0F, 10.0F, 2.0F)
                .texOffs(58, 0).addBox(3.7F, -7.2F, -4.7F, 1.0F, 10.0F, 2.0F)
                .texOffs(0, 30).addBox(-4.0F, -8.8F, -3.6F, 8.0F, 1.0F, 2.0F),
                PartPose.ZERO);
        // A collar at y -1.2 to 0.8 with a clasp in front, a back panel from y -0.3 to 20.7, and a
        // skirt from y 11 to 20 made of a back panel and two front panels.
        root.addOrReplaceChild("morgan_body", CubeListBuilder.create()
                .texOffs(30, 24).addBox(-3.0F, -1.2F, -2.6F, 6.0F, 2.0F, 5.0F)
                .texOffs(50, 20).addBox(-1.5F, 1.0F, -3.0F, 3.0F, 2.0F, 1.0F)
                .texOffs(0, 0).addBox(-4.5F, -0.3F, 2.4F, 9.0F, 21.0F, 1.0F)
                .texOffs(30, 14).addBox(-4.6F, 11.0F, 1.5F, 9.0F, 9.0F, 1.0F)
                .texOffs(48, 0).addBox(-4.6F, 11.0F, -2.7F, 4.0F, 9.0F, 1.0F)
                .texOffs(48, 0).addBox(0.6F, 11.0F, -2.7F, 4.0F, 9.0F, 1.0F),
                PartPose.ZERO);
        // A shoulder cap at y -2.4 to 0.6 and a long sleeve at y 4 to 13 that extends three units
        // below the arm. The left arm mirrors both.
        root.addOrReplaceChild("morgan_right_arm", CubeListBuilder.create()
                .texOffs(0, 22).addBox(-2.5F, -2.4F, -2.5F, 4.0F, 3.0F, 5.0F)
                .texOffs(30, 0).addBox(-2.6F, 4.0F, -2.6F, 4.0F, 9.0F, 5.0F),
                PartPose.ZERO
        );
        root.addOrReplaceChild("morgan_left_arm", CubeListBuilder.create()
                .texOffs(0, 22).addBox(-1.5F, -2.4F, -2.5F, 4.0F, 3.0F, 5.0F)
                .texOffs(30, 0).addBox(-1.4F, 4.0F, -2.6F, 4.0F, 9.0F, 5.0F),
                PartPose.ZERO
        );


        // Every style's texOffs are laid out against a 64 by 64 texture. Each style is drawn with
        // its own texture file, so different styles can reuse the same UV regions. A box of size
        // w, h, d unwraps to a region 2(w+d) wide and d+h tall starting at its texOffs: nobunaga's
        // first 1 by 9 by 2 box at (0, 0) covers u 0 to 6 and v 0 to 11.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Draws the current style's pieces on the matching player model bones. */
    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, ServantEntity servant,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // The servant's look selects the style array. A look that is not one of STYLES yields
        // null, and returning here also skips the haori and tail passes below, even when the
        // profile id would match them.
        ModelPart[] parts = styles.get(servant.look());
        if (parts == null) return;

        LocalPlayer viewer = Minecraft.getInstance().player;
        // An invisible servant is skipped entirely when there is no local player or isInvisibleTo
        // reports it hidden from that player. An invisible servant that reaches the next step is
        // one the viewer is allowed to see.
        if (servant.isInvisible() && (viewer == null || servant.isInvisibleTo(viewer))) return;

        // faint picks the translucent render type and the low-alpha colour below, so a
        // visible-but-invisible servant's pieces show as a ghost.
        boolean faint = servant.isInvisible();
        // The texture is derived from the look, so look okita reads
        // fate_tensura_addon:textures/entity/servant/okita_hair.png. This ResourceLocation is
        // built anew on every call.
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/entity/servant/" + servant.look() + "_hair.png");
        // One buffer serves every pass in this method, so the haori and tail UVs also index into
        // the look's hair texture. entityCutoutNoCull draws faces from both sides with hard alpha
        // edges. itemEntityTranslucentCull blends, so the low alpha takes effect.
        VertexConsumer buffer = buffers.getBuffer(faint
                ? RenderType.itemEntityTranslucentCull(texture)
                : RenderType.entityCutoutNoCull(texture));
        // Packs the overlay coordinates for the servant's hurt tint, with a white-flash amount of
        // 0.
        int overlay = LivingEntityRenderer.getOverlayCoords(servant, 0.0F);
        // Colours are ARGB. 0x26 is 38 of 255, so faint pieces draw at about 15 percent opacity;
        // otherwise they are fully opaque and untinted.
        int colour = faint ? 0x26FFFFFF : 0xFFFFFFFF;

        // skirt pieces track the displayed leg swing (no-op without them)
        if (parts[1] != null) {
            // Only daikokuten_body and cu_caster_body carry skirt children, so for other styles
            // swaySkirt returns at once. The legs were set up for this frame before the layer
            // runs, so the panels follow the displayed swing. This must happen before drawing,
            // because the body part is shared with every other servant.
            swaySkirt(parts[1], getParentModel().rightLeg, getParentModel().leftLeg);
        }

        // Walks the six bones in BONES order; null slots are skipped, so a style draws only the
        // bones it defines.
        for (int i = 0; i < BONES.length; i++) {
            if (parts[i] == null) continue;
            pose.pushPose();
            // translateAndRotate applies the bone's pivot offset and rotations, so the piece,
            // posed at zero in bone space, moves with head yaw, limb swing or lean. The push and
            // pop around it keep each bone's transform from carrying into the next one.
            bone(i).translateAndRotate(pose);
            // Rendering the part also renders its children, which is how skirt panels, corrupted
            // legs and similar nested pieces appear without their own calls.
            parts[i].render(pose, buffer, light, overlay, colour);
            pose.popPose();
        }

        // haori pieces, only while the haori is worn
        ModelPart[] worn = haori.get(servant.profile().id());
        // Both conditions must hold: the profile id has haori pieces, and OkitaHaori reports the
        // haori as worn for this servant. Either one false draws no haori.
        if (worn != null && OkitaHaori.worn(servant)) {
            for (int i = 0; i < BONES.length; i++) {
                // Same per-bone pass as above. Only okita's body and arm slots hold pieces in this
                // mesh.
                if (worn[i] == null) continue;
                pose.pushPose();
                bone(i).translateAndRotate(pose);
                worn[i].render(pose, buffer, light, overlay, colour);
                pose.popPose();
            }
        }

        // cu_alter's tail, swayed and attached to the body
        if (alterTail != null && "cu_alter".equals(servant.profile().id())) {
            // Posing comes first because swayAlterTail writes rotations into the shared chain.
            // Without it, this servant would be drawn with whatever pose the last call left.
            swayAlterTail(ageInTicks, limbSwingAmount);
            pose.pushPose();
            // The tail root is offset in body space, so it is drawn under the body bone, index 1,
            // and follows torso rotation such as sneaking.
            bone(1).translateAndRotate(pose);
            alterTail.render(pose, buffer, light, overlay, colour);
            pose.popPose();
        }

        // tamamo shows three tails, or all five once incarnated
        if (tamamoTails != null && "tamamo".equals(servant.profile().id())) {
            // Passing 5 or 3 sets how many of the five built chains are visible; swayTails still
            // poses all five.
            swayTails(ageInTicks, limbSwingAmount, servant.incarnated() ? 5 : 3);
            pose.pushPose();
            bone(1).translateAndRotate(pose);
            // Rendering the empty tamamo_tails root draws every visible tail_i chain, with its
            // segments, in one call.
            tamamoTails.render(pose, buffer, light, overlay, colour);
            pose.popPose();
        }
    }

    /** Swings a skirt's panels to the displayed leg rotation. */
    public static void swaySkirt(ModelPart body, ModelPart rightLeg, ModelPart leftLeg) {
        // Only skirt_front is checked. If it exists, skirt_back, skirt_right and skirt_left are
        // fetched without checks, so a body carrying only some of the four would throw at
        // getChild.
        if (!body.hasChild("skirt_front")) return;
        // The front panel takes the more negative leg pitch, clamped to at most 0. With the right
        // leg at 0.4 and the left at -0.4 it gets -0.4; standing still, both legs are 0 and so is
        // the panel.
        body.getChild("skirt_front").xRot = Math.min(0f, Math.min(rightLeg.xRot, leftLeg.xRot));
        // The back panel mirrors the front one: it takes the more positive pitch, clamped to at
        // least 0, so the same legs at 0.4 and -0.4 give it 0.4. Together the two panels open away
        // from whichever leg leads.
        body.getChild("skirt_back").xRot = Math.max(0f, Math.max(rightLeg.xRot, leftLeg.xRot));
        // The side panels copy their own leg's pitch unclamped, so right and left follow each leg
        // exactly.
        body.getChild("skirt_right").xRot = rightLeg.xRot;
        body.getChild("skirt_left").xRot = leftLeg.xRot;
    }

    /** Sways cu_alter's tail segment by segment; movement lifts it further back. */
    private void swayAlterTail(float age, float moving) {
        // seg0 is the first link under the root. Each later segment is reached through the
        // previous one, matching the nesting built in createLayer.
        ModelPart seg = alterTail.getChild("seg0");
        // age is in ticks, so sin(phase) repeats every 2π/0.08, about 78.5 ticks. The 0.7 factor
        // below gives the pitch wobble a longer period, about 112 ticks, so pitch and yaw drift
        // out of step.
        float phase = age * 0.08f;
        // With moving at 0 the root pitch stays within -0.60 to -0.50. With moving at 1, the usual
        // top of limbSwingAmount, it is within -0.15 to -0.05, so walking cuts the root angle by
        // 0.45.
        seg.xRot = -(0.55f - moving * 0.45f + net.minecraft.util.Mth.sin(phase * 0.7f) * 0.05f);
        // The root yaws up to 0.18 either side on the base phase, independent of movement.
        seg.yRot = net.minecraft.util.Mth.sin(phase) * 0.18f;
        // Segments 1 to 4 each add their own angle on top of their parent's. The chain's total
        // bend is therefore the sum along it.
        for (int k = 1; k <= 4; k++) {
            seg = seg.getChild("seg" + k);
            // At rest the base pitch for segment k is -(0.12 + 0.03k): -0.15, -0.18, -0.21 and
            // -0.24, which sum to -0.78 on top of the root. Each unit of moving reduces every
            // segment's magnitude by 0.06. The per-segment sine shifted by 0.5k adds up to 0.05.
            seg.xRot = -(0.12f + 0.03f * k - moving * 0.06f
                    + net.minecraft.util.Mth.sin(phase + 0.5f * k) * 0.05f);
            // The yaw lags 0.45 radians per segment, so the side-to-side motion travels down the
            // tail. The amplitude grows from 0.11 at segment 1 to 0.20 at segment 4.
            seg.yRot = net.minecraft.util.Mth.sin(phase + 0.45f * k) * (0.08f + 0.03f * k);
        }
    }

    /** Shows the first {@code count} tails fanned out and sways each one,
     * phase-shifted per tail so they don't move in unison. */
    private void swayTails(float age, float moving, int count) {
        // All five chains are visited every call, so hidden tails keep receiving rotations.
        // Showing them again later needs no separate reset.
        for (int i = 0; i < 5; i++) {
            ModelPart tail = tamamoTails.getChild("tail_" + i);
            // ModelPart.render skips a part whose visible is false, together with its children, so
            // count = 3 draws tail_0 to tail_2 and hides tail_3 and tail_4.
            tail.visible = i < count;
            // With three tails the spread is (i-1)*0.55, giving -0.55, 0 and 0.55 for the visible
            // ones. With five it is (i-2)*0.42, giving -0.84, -0.42, 0, 0.42 and 0.84, a fan
            // centred on the middle tail. Any count other than 3 uses the five-tail spacing.
            float spread = count == 3 ? (i - 1) * 0.55f : (i - 2) * 0.42f;
            // Each tail's phase is offset by 1.3 radians per index, so no two tails swing in step.
            // At 0.07 per tick a full cycle takes about 90 ticks.
            float phase = age * 0.07f + i * 1.3f;
            // Yaw is the fixed fan angle plus up to 0.12 of sway. tail_0 with three shown stays
            // within -0.67 to -0.43.
            tail.yRot = spread + net.minecraft.util.Mth.sin(phase) * 0.12f;
            // At rest the root pitch stays within 0.42 to 0.58. Walking at limbSwingAmount 1
            // lowers it by 0.4, to 0.02 to 0.18.
            tail.xRot = 0.5f + net.minecraft.util.Mth.sin(phase * 0.8f) * 0.08f - moving * 0.4f;
            ModelPart seg = tail;
            // Segments 1 to 5 are fetched by name, starting from the tail root, matching the five
            // nested seg children built in createLayer.
            for (int k = 1; k <= 5; k++) {
                seg = seg.getChild("seg" + k);
                // Base pitch per segment is 0.16 + 0.04k, that is 0.20 up to 0.36, which sums to
                // 1.40 along the chain before sway. The sway amplitude 0.06 + 0.03k grows from
                // 0.09 to 0.21 toward the tip, and movement subtracts 0.05 per segment at
                // limbSwingAmount 1.
                seg.xRot = 0.16f + 0.04f * k
                        + net.minecraft.util.Mth.sin(phase + 0.45f * k) * (0.06f + 0.03f * k)
                        - moving * 0.05f;
                // Yaw lags 0.35 per segment, with amplitude from 0.08 at segment 1 to 0.20 at
                // segment 5, so the tips whip wider than the roots.
                seg.yRot = net.minecraft.util.Mth.sin(phase + 0.35f * k) * (0.05f + 0.03f * k);
            }
        }
    }

    /**
     * The subscriber listens on the mod event bus and only on the client dist, so the layer
     * definition is registered only where rendering classes exist.
     */
    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        @SubscribeEvent
        public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // Supplies createLayer by method reference, so the mesh is built when the game gathers
            // layer definitions rather than at class load. The baked result of this definition is
            // what the constructor expects as its root.
            event.registerLayerDefinition(LAYER, ServantHairLayer::createLayer);
        }
    }
}
