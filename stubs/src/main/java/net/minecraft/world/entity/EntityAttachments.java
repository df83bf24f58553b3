// Stand-in for Minecraft's EntityAttachments: attachment points (such as where passengers sit) of an entity size.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    private final Map<EntityAttachment, Vec3> points;

    private EntityAttachments(Map<EntityAttachment, Vec3> points) {
        this.points = points;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The point for the attachment, or null when there is none. */
    public Vec3 get(EntityAttachment attachment) {
        return points.get(attachment);
    }

    public EntityAttachments scale(float widthFactor, float heightFactor) {
        Map<EntityAttachment, Vec3> scaled = new EnumMap<>(EntityAttachment.class);
        points.forEach((k, v) -> scaled.put(k, v.multiply(widthFactor, heightFactor, widthFactor)));
        return new EntityAttachments(scaled);
    }

    public static class Builder {
        private final Map<EntityAttachment, Vec3> points = new EnumMap<>(EntityAttachment.class);

        public Builder attach(EntityAttachment attachment, float x, float y, float z) {
            points.put(attachment, new Vec3(x, y, z));
            return this;
        }

        /**
         * Width and height are ignored here, so attachments that were never given stay absent.
         * Minecraft fills in fallback points for them from the size.
         */
        public EntityAttachments build(float width, float height) {
            return new EntityAttachments(Map.copyOf(points));
        }
    }
}
