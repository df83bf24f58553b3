// Stand-in for Tensura's HumanEntityTypes: the entity types of Tensura's people and undead, registered when Tensura loads.
package io.github.manasmods.tensura.registry.entity;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class HumanEntityTypes {
    private HumanEntityTypes() {}

    public static final RegistrySupplier<EntityType<MonsterEntityTypes.Monster>> SKELETON = undead("skeleton");
    public static final RegistrySupplier<EntityType<MonsterEntityTypes.Monster>> ZOMBIE = undead("zombie");

    private static RegistrySupplier<EntityType<MonsterEntityTypes.Monster>> undead(String name) {
        return MonsterEntityTypes.register(name, EntityType.Builder.of(MonsterEntityTypes.Monster::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    }
}
