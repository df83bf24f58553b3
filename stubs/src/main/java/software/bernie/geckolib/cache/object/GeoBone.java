// Stand-in for GeckoLib's GeoBone: a named node of a baked model, with its cubes, children and pose.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GeoBone {
    private final String name;
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final List<GeoCube> cubes = new ArrayList<>();
    private final List<GeoBone> children = new ArrayList<>();

    private boolean hidden;
    private float rotX;
    private float rotY;
    private float rotZ;
    private float posX;
    private float posY;
    private float scaleY = 1;
    private float scaleZ = 1;

    /** A bone under {@code parent} (or a top-level bone when it is null). */
    public GeoBone(@Nullable GeoBone parent, String name, float pivotX, float pivotY, float pivotZ) {
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        if (parent != null) parent.children.add(this);
    }

    public String getName() {
        return name;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public List<GeoCube> getCubes() {
        return cubes;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Rotations are in radians. */
    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public void setRotZ(float rotZ) {
        this.rotZ = rotZ;
    }

    /** Offsets are in model pixels. */
    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
    }
}
