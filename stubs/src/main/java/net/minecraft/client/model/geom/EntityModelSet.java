// Stand-in for Minecraft's EntityModelSet: the layer definitions (vanilla ones plus registered ones), baked on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();

    /** The vanilla layers, with the given (mod-registered) ones added over them. */
    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> registered) {
        LayerDefinition inner = biped(0.5F);
        LayerDefinition outer = biped(1.0F);
        layers.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0), false), 64, 64));
        layers.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0), true), 64, 64));
        // The zombie and both skeleton layers are the plain biped on a 64 by 32 texture here,
        // while Minecraft gives the zombie a 64 by 64 texture and skeletons thin limbs.
        layers.put(ModelLayers.ZOMBIE, biped(0));
        layers.put(ModelLayers.SKELETON, biped(0));
        layers.put(ModelLayers.WITHER_SKELETON, biped(0));
        for (ModelLayerLocation armor : new ModelLayerLocation[] {ModelLayers.PLAYER_INNER_ARMOR,
                ModelLayers.PLAYER_SLIM_INNER_ARMOR, ModelLayers.WITHER_SKELETON_INNER_ARMOR}) {
            layers.put(armor, inner);
        }
        for (ModelLayerLocation armor : new ModelLayerLocation[] {ModelLayers.PLAYER_OUTER_ARMOR,
                ModelLayers.PLAYER_SLIM_OUTER_ARMOR, ModelLayers.WITHER_SKELETON_OUTER_ARMOR}) {
            layers.put(armor, outer);
        }
        // Horse, horse armor and ocelot bake to an empty root here, not to Minecraft's full
        // meshes.
        layers.put(ModelLayers.HORSE, LayerDefinition.create(new MeshDefinition(), 64, 64));
        layers.put(ModelLayers.HORSE_ARMOR, LayerDefinition.create(new MeshDefinition(), 64, 64));
        layers.put(ModelLayers.OCELOT, LayerDefinition.create(new MeshDefinition(), 64, 32));
        layers.putAll(registered);
    }

    private static LayerDefinition biped(float grow) {
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(grow), 0), 64, 32);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition layer = layers.get(location);
        if (layer == null) throw new IllegalArgumentException("No model for layer " + location);
        return layer.bakeRoot();
    }
}
