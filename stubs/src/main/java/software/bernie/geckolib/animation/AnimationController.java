// Stand-in for GeckoLib's AnimationController: a named channel that asks its handler what to play.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    /** The add-on's predicate: looks at the state and picks the animation (or stops). */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    /** Ticks spent blending from one animation into the next (nothing is drawn here). */
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();

    @Nullable
    private RawAnimation currentAnimation;
    @Nullable
    private RawAnimation triggeredAnimation;
    private double animationSpeed = 1;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    /** Registers an animation that {@link #tryTriggerAnimation} can start by name. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    /** Queues the triggerable animation {@code name}; false if this controller has no such animation. */
    public boolean tryTriggerAnimation(String name) {
        RawAnimation animation = triggerableAnimations.get(name);
        if (animation == null) return false;
        triggeredAnimation = animation;
        return true;
    }

    /** Sets what this controller plays; a new animation replaces the current one. */
    public void setAnimation(@Nullable RawAnimation animation) {
        currentAnimation = animation;
    }

    /** Drops the current animation, so the next one set starts from its beginning. */
    public void forceAnimationReset() {
        currentAnimation = null;
    }

    public void setAnimationSpeed(double speed) {
        animationSpeed = speed;
    }
}
