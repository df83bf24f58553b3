// Stand-in for Tensura's TensuraEntityTags: Tensura's entity type tags (filled by data packs).
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class TensuraEntityTags {
    private TensuraEntityTags() {}

    public static final TagKey<EntityType<?>> HUMAN_LIKE = create("human_like");
    public static final TagKey<EntityType<?>> MONSTER = create("monster");
    public static final TagKey<EntityType<?>> HOSTILE_MONSTER = create("hostile_monster");
    public static final TagKey<EntityType<?>> NEUTRAL_MOB = create("neutral_mob");
    public static final TagKey<EntityType<?>> GUARD_PREY = create("guard_prey");
    public static final TagKey<EntityType<?>> OTHERWORLDER_PREY = create("otherworlder_prey");

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", name));
    }
}
