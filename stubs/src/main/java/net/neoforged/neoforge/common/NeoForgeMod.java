// Stand-in for NeoForge's NeoForgeMod: the attributes NeoForge adds to living entities.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class NeoForgeMod {
    private NeoForgeMod() {}

    /** Multiplies how fast a living entity swims (base 1). */
    public static final Holder<Attribute> SWIM_SPEED = attribute("swim_speed",
            new RangedAttribute("neoforge.swim_speed", 1.0, 0.0, 1024.0));

    private static Holder<Attribute> attribute(String name, Attribute attribute) {
        Registry.register(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("neoforge", name), attribute);
        return BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute);
    }
}
