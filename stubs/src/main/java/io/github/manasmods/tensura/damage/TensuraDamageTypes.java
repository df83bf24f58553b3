// Stand-in for Tensura's TensuraDamageTypes: Tensura's damage type keys (registered on first use) and source makers.
package io.github.manasmods.tensura.damage;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class TensuraDamageTypes {
    private TensuraDamageTypes() {}

    /**
     * Minecraft loads damage types per world from data packs and reaches them through a level's
     * registry access; this stub instead puts each of the keys below into one static registry as
     * the class loads.
     */
    private static final Registry<DamageType> REGISTRY = BuiltInRegistries.registry(Registries.DAMAGE_TYPE);

    public static final ResourceKey<DamageType> MAGIC_GENERIC = register("magic_generic");
    public static final ResourceKey<DamageType> FIRE_ELEMENTAL = register("fire_elemental");
    public static final ResourceKey<DamageType> WATER_ELEMENTAL = register("water_elemental");
    public static final ResourceKey<DamageType> WIND_ELEMENTAL = register("wind_elemental");
    public static final ResourceKey<DamageType> EARTH_ELEMENTAL = register("earth_elemental");
    public static final ResourceKey<DamageType> ICE_ELEMENTAL = register("ice_elemental");
    public static final ResourceKey<DamageType> LIGHTNING_ELEMENTAL = register("lightning_elemental");
    public static final ResourceKey<DamageType> LIGHT_ELEMENTAL = register("light_elemental");
    public static final ResourceKey<DamageType> DARKNESS_ELEMENTAL = register("darkness_elemental");
    public static final ResourceKey<DamageType> SPACE_ELEMENTAL = register("space_elemental");
    public static final ResourceKey<DamageType> HOLY_DAMAGE = register("holy_damage");
    public static final ResourceKey<DamageType> FLAME_BREATH = register("flame_breath");
    public static final ResourceKey<DamageType> WATER_BREATH = register("water_breath");
    public static final ResourceKey<DamageType> WIND_BREATH = register("wind_breath");
    public static final ResourceKey<DamageType> WATER_BLADE = register("water_blade");
    public static final ResourceKey<DamageType> GRAVITY_PRESS = register("gravity_press");
    public static final ResourceKey<DamageType> DIMENSION_RAY = register("dimension_ray");
    public static final ResourceKey<DamageType> SOUL_SCATTER = register("soul_scatter");
    public static final ResourceKey<DamageType> BLOOD_DRAIN = register("blood_drain");
    public static final ResourceKey<DamageType> STEEL_THREAD = register("steel_thread");
    public static final ResourceKey<DamageType> SPEAR = register("spear");
    public static final ResourceKey<DamageType> SUFFOCATE = register("suffocate");
    public static final ResourceKey<DamageType> PETRIFICATION = register("petrification");
    public static final ResourceKey<DamageType> CORROSION = register("corrosion");
    public static final ResourceKey<DamageType> FATAL_POISON = register("fatal_poison");

    static {
        // Minecraft fills damage type tags such as is_fire from data pack tag files; here the tags
        // are bound in code, keeping whatever the tag already held and adding these members after
        // it.
        addToTag(DamageTypeTags.IS_FIRE, FIRE_ELEMENTAL, FLAME_BREATH);
        addToTag(DamageTypeTags.IS_LIGHTNING, LIGHTNING_ELEMENTAL);
        addToTag(DamageTypeTags.IS_FREEZING, ICE_ELEMENTAL);
    }

    private static ResourceKey<DamageType> register(String name) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", name));
        Registry.register(REGISTRY, key, new DamageType(name));
        return key;
    }

    @SafeVarargs
    private static void addToTag(TagKey<DamageType> tag, ResourceKey<DamageType>... members) {
        List<DamageType> values = new ArrayList<>();
        for (Holder<DamageType> holder : REGISTRY.getTagOrEmpty(tag)) values.add(holder.value());
        for (ResourceKey<DamageType> key : members) values.add(REGISTRY.get(key));
        REGISTRY.bindTag(tag, values);
    }

    private static Holder<DamageType> holder(Level level, ResourceKey<DamageType> key) {
        return level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key);
    }

    public static DamageSource getDamageSource(Level level, ResourceKey<DamageType> key) {
        return new DamageSource(holder(level, key));
    }

    public static DamageSource getEntityDamageSource(Level level, ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(holder(level, key), entity);
    }

    /** Damage dealt through something (a projectile, a field) on behalf of someone. */
    public static DamageSource getIndirectEntityDamageSource(Level level, ResourceKey<DamageType> key, @Nullable Entity direct,
                                                             @Nullable Entity causing) {
        return new DamageSource(holder(level, key), direct, causing);
    }
}
