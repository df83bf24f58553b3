// Stand-in for Tensura's TensuraAttributes: the attributes Tensura adds to living entities, registered as holders.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import java.util.List;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class TensuraAttributes {
    private TensuraAttributes() {}

    private static final double MAX = 1.0E12;

    public static final Holder<Attribute> MAX_MAGICULE = register("max_magicule", 0, 0, MAX);
    public static final Holder<Attribute> MAX_AURA = register("max_aura", 0, 0, MAX);
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = register("max_spiritual_health", 20, 0, MAX);
    public static final Holder<Attribute> MAGICULE_REGENERATION_MULTIPLIER = register("magicule_regeneration_multiplier", 1, 0, 1024);
    public static final Holder<Attribute> AURA_REGENERATION_MULTIPLIER = register("aura_regeneration_multiplier", 1, 0, 1024);
    public static final Holder<Attribute> MAGIC_COST_MULTIPLIER = register("magic_cost_multiplier", 1, 0, 1024);
    public static final Holder<Attribute> ABILITY_LEARNING_GAIN = register("ability_learning_gain", 1, 0, 1024);
    public static final Holder<Attribute> CHANT_SPEED = register("chant_speed", 0, -1024, 1024);
    public static final Holder<Attribute> AUTO_MELEE_DODGE_CHANCE = register("auto_melee_dodge_chance", 0, 0, 1);
    public static final Holder<Attribute> AUTO_PROJECTILE_DODGE_CHANCE = register("auto_projectile_dodge_chance", 0, 0, 1);
    public static final Holder<Attribute> DODGE_INVULNERABILITY = register("dodge_invulnerability", 0, 0, 1024);
    public static final Holder<Attribute> RESISTANCE_DEGRADATION = register("resistance_degradation", 0, 0, 1024);
    public static final Holder<Attribute> FLAME_BOOST = register("flame_boost", 0, -1024, 1024);
    public static final Holder<Attribute> WATER_BOOST = register("water_boost", 0, -1024, 1024);
    public static final Holder<Attribute> WIND_BOOST = register("wind_boost", 0, -1024, 1024);
    public static final Holder<Attribute> EARTH_BOOST = register("earth_boost", 0, -1024, 1024);
    public static final Holder<Attribute> LIGHT_BOOST = register("light_boost", 0, -1024, 1024);
    public static final Holder<Attribute> DARKNESS_BOOST = register("darkness_boost", 0, -1024, 1024);
    public static final Holder<Attribute> SOUND_BOOST = register("sound_boost", 0, -1024, 1024);
    public static final Holder<Attribute> ILLUSION_BOOST = register("illusion_boost", 0, -1024, 1024);
    public static final Holder<Attribute> ANALYSIS_LEVEL = register("analysis_level", 0, 0, 1024);
    public static final Holder<Attribute> ANALYSIS_DISTANCE = register("analysis_distance", 0, 0, 1024);
    public static final Holder<Attribute> PRESENCE_SENSE = register("presence_sense", 0, 0, 1024);
    public static final Holder<Attribute> PRESENCE_SENSE_RADIUS = register("presence_sense_radius", 0, 0, 1024);
    public static final Holder<Attribute> HEAT_SENSE_RADIUS = register("heat_sense_radius", 0, 0, 1024);
    public static final Holder<Attribute> VIEW_ZOOM = register("view_zoom", 0, 0, 1024);

    /** Every Tensura attribute, at its default, on a living entity's attributes. */
    public static AttributeSupplier.Builder addTo(AttributeSupplier.Builder builder) {
        for (Holder<Attribute> attribute : List.of(MAX_MAGICULE, MAX_AURA, MAX_SPIRITUAL_HEALTH, MAGICULE_REGENERATION_MULTIPLIER,
                AURA_REGENERATION_MULTIPLIER, MAGIC_COST_MULTIPLIER, ABILITY_LEARNING_GAIN, CHANT_SPEED, AUTO_MELEE_DODGE_CHANCE,
                AUTO_PROJECTILE_DODGE_CHANCE, DODGE_INVULNERABILITY, RESISTANCE_DEGRADATION, FLAME_BOOST, WATER_BOOST, WIND_BOOST,
                EARTH_BOOST, LIGHT_BOOST, DARKNESS_BOOST, SOUND_BOOST, ILLUSION_BOOST, ANALYSIS_LEVEL, ANALYSIS_DISTANCE,
                PRESENCE_SENSE, PRESENCE_SENSE_RADIUS, HEAT_SENSE_RADIUS, VIEW_ZOOM)) {
            builder.add(attribute);
        }
        return builder;
    }

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.name.tensura." + name, defaultValue, min, max).setSyncable(true);
        Registry.register(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("tensura", name), attribute);
        return BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute);
    }
}
