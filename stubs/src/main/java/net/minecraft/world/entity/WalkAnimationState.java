// Stand-in for Minecraft's WalkAnimationState: the limb swing speed and position of a walking entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Eases the speed toward the target and advances the swing by it. */
    public void update(float targetSpeed, float easing) {
        this.speedOld = speed;
        this.speed += (targetSpeed - speed) * easing;
        this.position += speed;
    }

    public float speed() {
        return speed;
    }

    public float speed(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
