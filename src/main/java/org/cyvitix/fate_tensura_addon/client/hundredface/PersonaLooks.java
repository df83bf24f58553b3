package org.cyvitix.fate_tensura_addon.client.hundredface;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.client.servant.ServantHairLayer;
import org.cyvitix.fate_tensura_addon.persona.PersonaForm;
import org.jetbrains.annotations.Nullable;

/** Client-side record of which players wear which persona form, and the textures and parts of a form. */
public final class PersonaLooks {
    /** The players currently in a form: entity id to what they wear. */
    private static final Map<Integer, PersonaForm> PLAYERS = new HashMap<>();

    /** The body bones a form's parts attach to, by name suffix. */
    private static final String[] BONES = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};

    private PersonaLooks() {}

    /**
     * Sets or clears what a player wears: a form string that byId does not resolve removes the
     * entry.
     */
    public static void accept(int entity, String form) {
        PersonaForm f = PersonaForm.byId(form);
        if (f == null) {
            PLAYERS.remove(entity);
        } else {
            PLAYERS.put(entity, f);
        }
    }

    /** The form a player id is wearing, or null. */
    @Nullable
    public static PersonaForm of(int entity) {
        return PLAYERS.get(entity);
    }

    /**
     * One PNG per form, named by its id: id x gives textures/entity/persona/x.png.
     */
    public static ResourceLocation skin(PersonaForm form) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/entity/persona/" + form.id + ".png");
    }

    /**
     * The parts sheet sits beside the skin with a _parts suffix, e.g. x_parts.png.
     */
    public static ResourceLocation parts(PersonaForm form) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/entity/persona/" + form.id + "_parts.png");
    }

    /** The form's parts, indexed as {@link #BONES}; null where the form has none. */
    public static ModelPart[] parts(ModelPart root, PersonaForm form) {
        // A part is the child named form id, underscore, bone, e.g. x_head; hasChild leaves a
        // missing one null instead of failing in getChild.
        ModelPart[] out = new ModelPart[BONES.length];
        for (int i = 0; i < BONES.length; i++) {
            String name = form.id + "_" + BONES[i];
            if (root.hasChild(name)) {
                out[i] = root.getChild(name);
            }
        }
        return out;
    }

    /** Draws the form's parts on the posed body, each on its bone; the body part sways with the legs. */
    public static void renderParts(ModelPart root, PersonaForm form, HumanoidModel<?> model,
                                   PoseStack pose, VertexConsumer buffer, int light, int overlay, int colour) {
        ModelPart[] parts = parts(root, form);

        // Index 1 is the body bone; its part is swung from the leg poses before drawing.
        if (parts[1] != null) {
            ServantHairLayer.swaySkirt(parts[1], model.rightLeg, model.leftLeg);
        }

        // Must list the bones in the same order as BONES.
        ModelPart[] bones = {model.head, model.body, model.rightArm, model.leftArm,
                model.rightLeg, model.leftLeg};
        for (int i = 0; i < BONES.length; i++) {
            if (parts[i] != null) {
                pose.pushPose();
                // Each part takes its bone's current pivot and rotation; the push and pop keep one
                // bone's transform off the next.
                bones[i].translateAndRotate(pose);
                parts[i].render(pose, buffer, light, overlay, colour);
                pose.popPose();
            }
        }
    }
}
