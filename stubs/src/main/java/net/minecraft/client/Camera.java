// Stand-in for Minecraft's Camera: a position and a rotation, set from the entity it follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;

    /** Follows the entity: at its eyes between its last and current place, facing its view (first person). */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        this.position = entity.getEyePosition(partialTick);
        float yRot = entity.getViewYRot(partialTick);
        float xRot = entity.getViewXRot(partialTick);
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180.0F), -xRot * ((float) Math.PI / 180.0F), 0.0F);
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getLookVector() {
        return rotation.transform(new Vector3f(0, 0, -1));
    }

    public Vector3f getUpVector() {
        return rotation.transform(new Vector3f(0, 1, 0));
    }

    public Vector3f getLeftVector() {
        return rotation.transform(new Vector3f(-1, 0, 0));
    }
}
