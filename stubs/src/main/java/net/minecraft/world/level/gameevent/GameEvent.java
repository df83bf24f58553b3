// Stand-in for Minecraft's GameEvent: vibration-making events (steps, splashes), registered as holders.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only these six events, each with a notification radius of 16, whereas Minecraft's
 * GameEvent registers many more events.
 */
public record GameEvent(int notificationRadius) {
    public static final Holder.Reference<GameEvent> STEP = register("step");
    public static final Holder.Reference<GameEvent> HIT_GROUND = register("hit_ground");
    public static final Holder.Reference<GameEvent> SWIM = register("swim");
    public static final Holder.Reference<GameEvent> SPLASH = register("splash");
    public static final Holder.Reference<GameEvent> FLAP = register("flap");
    public static final Holder.Reference<GameEvent> ELYTRA_GLIDE = register("elytra_glide");

    private static Holder.Reference<GameEvent> register(String name) {
        return Registry.registerForHolder(BuiltInRegistries.registry(Registries.GAME_EVENT),
                ResourceLocation.withDefaultNamespace(name), new GameEvent(16));
    }
}
