// Stand-in for NeoForge's EntityRenderersEvent: client registration of entity renderers, model layers
// and render layers (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** Model layers: each location gets the definition its supplier makes. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, LayerDefinition> layers = new LinkedHashMap<>();

        /** For the launcher: post on the mod bus; getLayers() then feeds the client's EntityModelSet. */
        public RegisterLayerDefinitions() {}

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
            if (layers.putIfAbsent(layer, definition.get()) != null)
                throw new IllegalArgumentException("Duplicate layer definition " + layer);
        }

        /** What was registered, in order. */
        public Map<ModelLayerLocation, LayerDefinition> getLayers() {
            return Collections.unmodifiableMap(layers);
        }
    }

    /** Which renderer draws each entity type and block entity type. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        /** For the launcher: post on the mod bus after registration; the getters show what was registered. */
        public RegisterRenderers() {}

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                EntityRendererProvider<T> provider) {
            entityRenderers.put(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> getEntityRenderers() {
            return Collections.unmodifiableMap(entityRenderers);
        }

        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() {
            return Collections.unmodifiableMap(blockEntityRenderers);
        }
    }

    /** The renderers are built: mods add render layers to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap;
        private final EntityModelSet modelSet;
        private final EntityRendererProvider.Context context;

        /** For the launcher: the built renderers by entity type and by player skin model, the model set and renderer context they were built with. */
        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers,
                Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap, EntityModelSet modelSet,
                EntityRendererProvider.Context context) {
            this.renderers = renderers;
            this.skinMap = skinMap;
            this.modelSet = modelSet;
            this.context = context;
        }

        public Set<PlayerSkin.Model> getSkins() {
            return Collections.unmodifiableSet(skinMap.keySet());
        }

        /** The player renderer for a skin model, or null. */
        public EntityRenderer<? extends Player> getSkin(PlayerSkin.Model skin) {
            return skinMap.get(skin);
        }

        /** The renderer of an entity type, or null. */
        public EntityRenderer<?> getRenderer(EntityType<?> entityType) {
            return renderers.get(entityType);
        }

        public EntityModelSet getEntityModels() {
            return modelSet;
        }

        public EntityRendererProvider.Context getContext() {
            return context;
        }
    }
}
