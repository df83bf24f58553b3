// Stand-in for Minecraft's Particle: a short-lived point that moves with its velocity, gravity and friction each tick.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;
    protected float friction = 0.98F;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);

    /** A particle at rest at the given point, living 20 to 60 ticks. */
    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        lifetime = 20 + random.nextInt(41);
    }

    /** As above, moving with the given velocity (blocks per tick). */
    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** Ages by one tick (removed when its life is over), then falls and moves, slowed by friction. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    /** Moves by the offset; with physics on, an axis whose move would enter a block is stopped. */
    public void move(double dx, double dy, double dz) {
        double wantY = dy;
        if (hasPhysics) {
            if (dy != 0 && !level.noCollision(bb.move(0, dy, 0))) dy = 0;
            if (dx != 0 && !level.noCollision(bb.move(dx, dy, 0))) dx = 0;
            if (dz != 0 && !level.noCollision(bb.move(dx, dy, dz))) dz = 0;
        }
        if (dx != 0 || dy != 0 || dz != 0) {
            bb = bb.move(dx, dy, dz);
            x = (bb.minX + bb.maxX) / 2;
            y = bb.minY;
            z = (bb.minZ + bb.maxZ) / 2;
        }
        onGround = wantY != dy && wantY < 0;
        if (dx == 0 && xd != 0 && hasPhysics) xd = 0;
        if (dz == 0 && zd != 0 && hasPhysics) zd = 0;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float half = bbWidth / 2;
        bb = new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    protected void setSize(float width, float height) {
        bbWidth = width;
        bbHeight = height;
        setPos(x, y, z);
    }

    public void setBoundingBox(AABB box) {
        bb = box;
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** The packed light at the particle's position. */
    protected int getLightColor(float partialTick) {
        return LevelRenderer.getLightColor(level, BlockPos.containing(x, y, z));
    }
}
