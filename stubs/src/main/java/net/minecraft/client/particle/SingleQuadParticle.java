// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one camera-facing quad of quadSize.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    /** The quad facing the camera, turned by the roll. */
    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Quaternionf facing = new Quaternionf(camera.rotation());
        float spin = oRoll + (roll - oRoll) * partialTick;
        if (spin != 0) facing.rotateZ(spin);
        renderRotatedQuad(buffer, camera, facing, partialTick);
    }

    /** The quad turned by the rotation, at the particle's position relative to the camera. */
    protected void renderRotatedQuad(VertexConsumer buffer, Camera camera, Quaternionf rotation, float partialTick) {
        Vec3 cam = camera.getPosition();
        float px = (float) (xo + (x - xo) * partialTick - cam.x);
        float py = (float) (yo + (y - yo) * partialTick - cam.y);
        float pz = (float) (zo + (z - zo) * partialTick - cam.z);
        renderRotatedQuad(buffer, rotation, px, py, pz, partialTick);
    }

    /** Would emit the quad turned by the rotation at the given camera-relative point; nothing is drawn here. */
    protected void renderRotatedQuad(VertexConsumer buffer, Quaternionf rotation, float x, float y, float z,
                                     float partialTick) {
    }

    protected abstract float getU0();

    protected abstract float getU1();

    protected abstract float getV0();

    protected abstract float getV1();
}
