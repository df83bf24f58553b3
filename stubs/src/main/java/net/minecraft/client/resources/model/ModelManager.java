// Stand-in for Minecraft's ModelManager: the baked models by location, with a missing model for the rest.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = new Named("missing");

    /** Bakes (here: records) an extra model to load (NeoForge's ModelEvent.RegisterAdditional ends up here). */
    public void register(ModelResourceLocation location) {
        models.putIfAbsent(location, new Named(location.toString()));
    }

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missing);
    }

    private record Named(String name) implements BakedModel {
    }
}
