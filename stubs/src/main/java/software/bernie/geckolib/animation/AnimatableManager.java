// Stand-in for GeckoLib's AnimatableManager: the controllers of one animatable instance.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    /** Registers the animatable's controllers, once, into this manager. */
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    /**
     * Triggers {@code animName} on the named controller, or on every controller that has it when
     * the name is null. True if any controller accepted it.
     */
    public boolean tryTriggerAnimation(@Nullable String controllerName, String animName) {
        if (controllerName != null) {
            AnimationController<T> controller = controllers.get(controllerName);
            return controller != null && controller.tryTriggerAnimation(animName);
        }
        boolean any = false;
        for (AnimationController<T> controller : controllers.values()) {
            any |= controller.tryTriggerAnimation(animName);
        }
        return any;
    }

    /** What registerControllers receives: it adds controllers to the manager being built. */
    public static class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public ControllerRegistrar add(AnimationController<?> controller) {
            manager.controllers.put(controller.getName(), (AnimationController) controller);
            return this;
        }
    }
}
