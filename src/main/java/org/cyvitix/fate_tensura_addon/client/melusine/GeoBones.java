package org.cyvitix.fate_tensura_addon.client.melusine;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

/**
 * Draws the quads of raw GeckoLib bones (pivots in model units / 16) — used by both the
 * player-attached Melusine Dragon form {@link DragonFormLayer} and the {@link AlbionRenderer}.
 */
public final class GeoBones {

    private GeoBones() {
    }

    /**
     * Draws one bone and its children. {@code rot} maps bone name to a rotation in radians around
     * the bone pivot, applied in Z·Y·X order.
     */
    public static void draw(GeoBone bone, PoseStack pose, VertexConsumer buffer, int light, int overlay,
                            Map<String, Vector3f> rot) {
        pose.pushPose();
        // A bone not in the map keeps its authored pose, and its pivot is not used.
        Vector3f r = rot.get(bone.getName());
        if (r != null) {
            // Pivots are in pixels; dividing by 16 converts them to blocks.
            float px = bone.getPivotX() / 16;
            float py = bone.getPivotY() / 16;
            float pz = bone.getPivotZ() / 16;
            // Translating to the pivot, rotating and translating back makes the rotation turn
            // about the pivot, not the origin.
            pose.translate(px, py, pz);
            pose.mulPose(Axis.ZP.rotation(r.z));
            pose.mulPose(Axis.YP.rotation(r.y));
            pose.mulPose(Axis.XP.rotation(r.x));
            pose.translate(-px, -py, -pz);
        }
        // Read after the bone's rotation so its cubes use it, and the children below build on it.
        Matrix4f m = pose.last().pose();
        Matrix3f n = pose.last().normal();
        for (GeoCube cube : bone.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                // Null quads are skipped.
                if (quad == null) continue;
                Vector3f normal = n.transform(new Vector3f(quad.normal()));
                for (GeoVertex v : quad.vertices()) {
                    Vector4f p = m.transform(new Vector4f(
                            v.position().x(), v.position().y(), v.position().z(), 1));
                    // A colour of -1 sets every ARGB bit, i.e. opaque white, so the texture is
                    // drawn untinted.
                    buffer.addVertex(p.x(), p.y(), p.z(),
                            -1, v.texU(), v.texV(), overlay, light,
                            normal.x(), normal.y(), normal.z());
                }
            }
        }
        // Children are drawn inside this bone's push, so they inherit its rotation; the pop below
        // restores the caller's pose.
        for (GeoBone child : bone.getChildBones()) {
            draw(child, pose, buffer, light, overlay, rot);
        }
        pose.popPose();
    }
}
