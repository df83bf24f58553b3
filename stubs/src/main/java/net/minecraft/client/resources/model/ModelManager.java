// Stand-in for Minecraft's ModelManager: the baked models by location, with a missing model for the rest.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = new Named("missing");

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missing);
    }

    private record Named(String name) implements BakedModel {
    }
}
