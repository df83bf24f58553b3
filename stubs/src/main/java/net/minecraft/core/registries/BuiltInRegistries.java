// Stand-in for Minecraft's BuiltInRegistries: the registries, one per registry key, that registration fills.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    /** The registry for a key, made empty on first use (DeferredRegister and the launcher find registries here). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRIES.computeIfAbsent(key, k -> new Registry<>(key));
    }

    /** A registry whose unknown ids give its default entry (items give air, as in the host). */
    private static synchronized <T> Registry<T> defaulted(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        Registry<T> registry = new DefaultedRegistry<>(defaultId, key);
        REGISTRIES.put(key, registry);
        return registry;
    }

    public static final Registry<Item> ITEM = defaulted(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Block> BLOCK = registry(Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = registry(Registries.MOB_EFFECT);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registry(Registries.PARTICLE_TYPE);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = registry(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = registry(Registries.RECIPE_SERIALIZER);
    public static final Registry<Attribute> ATTRIBUTE = registry(Registries.ATTRIBUTE);

    /** Every registry made so far (the host's root registry lists them all). */
    public static synchronized List<Registry<?>> registries() {
        return List.copyOf(REGISTRIES.values());
    }
}
