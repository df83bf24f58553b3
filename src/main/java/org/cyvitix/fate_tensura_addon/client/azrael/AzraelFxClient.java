/*
 * Keeps the client's copy of Azrael visual effects sent by the server: at most one dark zone, and
 * a map from entity id to active form. accept() writes this state from network payloads. form()
 * and growth() are read by the player renderers, and the two fog handlers darken the view while
 * the camera is inside the zone. All timing is in level game time taken from now(). The shared
 * strength value is eased in the fog handler and then read by the colour handler. Logging out
 * clears everything so no effect carries into the next world.
 */
package org.cyvitix.fate_tensura_addon.client.azrael;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.cyvitix.fate_tensura_addon.network.AzraelFxPayload;

@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class AzraelFxClient {
    private AzraelFxClient() {
    }

    /**
     * With no level loaded, time reads as 0, so start times and expiry checks made then use 0.
     */
    private static long now() {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? 0L : level.getGameTime();
    }

    /**
     * until is an absolute game time: a zone sent with 200 ticks at time 1000 ends at 1200.
     */
    private record Dark(Vec3 at, float radius, long until) {}
    public record Form(long since, int ticks) {}

    /**
     * Only one zone exists at a time; every kind-0 payload replaces the previous one.
     */
    private static Dark dark;
    private static final Map<Integer, Form> FORMS = new HashMap<>();
    /**
     * Fog strength, eased toward 1 inside the zone and toward 0 outside it; it stays between 0 and
     * 1.
     */
    private static float strength;

    /**
     * Kind 0 sets the zone, and any other kind targets a form on payload.entity(). For a form,
     * ticks of zero or less ends it, and a positive value restarts it from the current time.
     */
    public static void accept(AzraelFxPayload payload) {
        if (payload.kind() == 0) {
            dark = new Dark(new Vec3(payload.x(), payload.y(), payload.z()),
                    payload.radius(), now() + payload.ticks());
        } else if (payload.ticks() <= 0)
            FORMS.remove(payload.entity());
        else
            FORMS.put(payload.entity(), new Form(now(), payload.ticks()));
    }

    public static Form form(int entity) {
        // a form is dropped 20 ticks past its known end, in case the end packet never arrives
        var form = FORMS.get(entity);
        // With since 1000 and ticks 200, the form is still returned through time 1220 and removed
        // at 1221.
        if (form != null && now() > form.since() + form.ticks() + 20L) {
            FORMS.remove(entity);
            return null;
        }
        return form;
    }

    // ramps from 0 to 1 over the first 100 ticks of the form
    public static float growth(Form form, float partial) {
        // For example, 50 ticks into the form with partial 0.5, the result is 50.5 / 100 = 0.505;
        // from 100 ticks on, it stays at 1.
        return Math.min(1.0f, ((now() - form.since()) + partial) / 100.0f);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        dark = null;
        strength = 0;
        FORMS.clear();
    }

    /**
     * Moves strength a fixed fraction toward its goal on every fog event. The zone is dropped only
     * once it has expired and the fog has faded below 0.01.
     */
    private static void ease(Vec3 cam) {
        var in = dark != null && now() < dark.until()
                && cam.distanceTo(dark.at()) < dark.radius();
        // Fading in covers 4% of the remaining gap per call and fading out covers 8%, so fog
        // clears about twice as fast as it gathers. For example, 0.5 inside becomes 0.52.
        strength += ((in ? 1.0f : 0.0f) - strength) * (in ? 0.04f : 0.08f);
        if (dark != null && now() >= dark.until() && strength < 0.01f)
            dark = null;
    }

    // while the camera is inside the dark zone, the fog closes in to about 9 blocks
    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog event) {
        ease(event.getCamera().getPosition());
        // Below this threshold the vanilla fog is left untouched.
        if (strength < 0.01f)
            return;
        var far = event.getFarPlaneDistance();
        event.setNearPlaneDistance(event.getNearPlaneDistance() * (1.0f - strength));
        // The far plane moves linearly toward min(far, 9). For example, far 192 at strength 0.5
        // gives 100.5, and a far plane already under 9 is never pushed out.
        event.setFarPlaneDistance(far + (Math.min(far, 9.0f) - far) * strength);
        // Canceling the event is what makes NeoForge apply the changed plane distances.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void colour(ViewportEvent.ComputeFogColor event) {
        if (strength < 0.01f)
            return;
        // At full strength k is 0.03, which leaves the fog colour nearly black, with a faint blue
        // of 0.02 added.
        var k = 1.0f - strength * 0.97f;
        event.setRed(event.getRed() * k);
        event.setGreen(event.getGreen() * k);
        event.setBlue(event.getBlue() * k + 0.02f * strength);
    }
}
