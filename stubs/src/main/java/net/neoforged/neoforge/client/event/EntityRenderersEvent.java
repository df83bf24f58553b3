// Stand-in for the host class net.neoforged.neoforge.client.event.EntityRenderersEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
    public static class AddLayers {
    }
    public static class RegisterLayerDefinitions {
    }
    public static class RegisterRenderers {
    }
}
