// Stand-in for GeckoLib's AnimationState: what an animation handler sees for one step.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.DataTicket;

public class AnimationState<T extends GeoAnimatable> {
    private final float limbSwingAmount;
    private final float partialTick;
    private final boolean isMoving;
    private final Map<DataTicket<?>, Object> data = new HashMap<>();
    private AnimationController<T> controller;

    public AnimationState(float limbSwingAmount, float partialTick, boolean isMoving) {
        this.limbSwingAmount = limbSwingAmount;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
    }

    public float getLimbSwingAmount() {
        return limbSwingAmount;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public boolean isMoving() {
        return isMoving;
    }

    /** The controller running the handler; set by the controller before it asks. */
    public AnimationController<T> getController() {
        return controller;
    }

    /** Plays {@code animation} on the current controller and keeps it running. */
    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }

    public void setControllerSpeed(float speed) {
        controller.setAnimationSpeed(speed);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> ticket) {
        return (D) data.get(ticket);
    }
}
