// Stand-in for Minecraft's EntityDimensions: width, height, eye height and attachment points of an entity's box.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight, EntityAttachments attachments, boolean fixed) {
    private static EntityDimensions make(float width, float height, boolean fixed) {
        return new EntityDimensions(width, height, height * 0.85F, EntityAttachments.builder().build(width, height), fixed);
    }

    public static EntityDimensions scalable(float width, float height) {
        return make(width, height, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return make(width, height, true);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight, attachments, fixed);
    }

    public EntityDimensions withAttachments(EntityAttachments.Builder builder) {
        return new EntityDimensions(width, height, eyeHeight, builder.build(width, height), fixed);
    }

    public EntityDimensions scale(float factor) {
        return scale(factor, factor);
    }

    /** Fixed dimensions do not scale. */
    public EntityDimensions scale(float widthFactor, float heightFactor) {
        if (fixed || widthFactor == 1.0F && heightFactor == 1.0F) return this;
        return new EntityDimensions(width * widthFactor, height * heightFactor, eyeHeight * heightFactor,
                attachments.scale(widthFactor, heightFactor), false);
    }

    /** The box of this size standing with its feet centred on the position. */
    public AABB makeBoundingBox(Vec3 pos) {
        return makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        float half = width / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}
