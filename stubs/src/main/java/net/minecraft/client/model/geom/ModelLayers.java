// Stand-in for Minecraft's ModelLayers: the vanilla model layers this project bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = layer("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = layer("player", "outer_armor");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation PLAYER_SLIM_INNER_ARMOR = layer("player_slim", "inner_armor");
    public static final ModelLayerLocation PLAYER_SLIM_OUTER_ARMOR = layer("player_slim", "outer_armor");
    public static final ModelLayerLocation ZOMBIE = main("zombie");
    public static final ModelLayerLocation SKELETON = main("skeleton");
    public static final ModelLayerLocation WITHER_SKELETON = main("wither_skeleton");
    public static final ModelLayerLocation WITHER_SKELETON_INNER_ARMOR = layer("wither_skeleton", "inner_armor");
    public static final ModelLayerLocation WITHER_SKELETON_OUTER_ARMOR = layer("wither_skeleton", "outer_armor");
    public static final ModelLayerLocation HORSE = main("horse");
    public static final ModelLayerLocation HORSE_ARMOR = layer("horse", "armor");
    public static final ModelLayerLocation OCELOT = main("ocelot");

    private static ModelLayerLocation main(String model) {
        return layer(model, "main");
    }

    /**
     * This stub only builds the location, while Minecraft's ModelLayers also records each one in a
     * set and throws on a duplicate.
     */
    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer);
    }
}
