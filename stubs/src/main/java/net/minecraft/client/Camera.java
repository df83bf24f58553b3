// Stand-in for Minecraft's Camera: a position and a rotation, set from the entity it follows.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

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
