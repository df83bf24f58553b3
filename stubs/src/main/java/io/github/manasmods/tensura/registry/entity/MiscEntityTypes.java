// Stand-in for Tensura's MiscEntityTypes: the entity types of Tensura's spells and thrown things, registered when Tensura loads.
package io.github.manasmods.tensura.registry.entity;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.entity.magic.ExplosionCircle;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.field.MagicExplosion;
import io.github.manasmods.tensura.entity.magic.lightning.LightningBolt;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.entity.projectile.ThrownItemProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.FireBallProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.FireBoltProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.WaterBallProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.WindTornadoProjectile;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Kinds that are only made by their own constructors (with an owner) have no factory. */
public final class MiscEntityTypes {
    private MiscEntityTypes() {}

    public static final RegistrySupplier<EntityType<LightningBolt>> LIGHTNING_BOLT =
            register("lightning_bolt", EntityType.Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).noSave().sized(0F, 0F));
    public static final RegistrySupplier<EntityType<MagicCircle>> MAGIC_CIRCLE =
            register("magic_circle", EntityType.Builder.<MagicCircle>of(MagicCircle::new, MobCategory.MISC).noSave().sized(1F, 0.1F));
    public static final RegistrySupplier<EntityType<ExplosionCircle>> EXPLOSION_CIRCLE =
            register("explosion_circle", EntityType.Builder.<ExplosionCircle>of(ExplosionCircle::new, MobCategory.MISC).noSave().sized(1F, 0.1F));
    /**
     * For each kind built with createNothing, EntityType.create gives null in this stub. Minecraft
     * therefore cannot load one from saved data or rebuild one on a client from a spawn packet,
     * unlike Tensura, whose kinds can be made that way.
     */
    public static final RegistrySupplier<EntityType<MagicExplosion>> MAGIC_EXPLOSION =
            register("magic_explosion", EntityType.Builder.<MagicExplosion>createNothing(MobCategory.MISC).noSave().sized(1F, 1F));
    public static final RegistrySupplier<EntityType<FireBallProjectile>> FIRE_BALL =
            register("fire_ball", EntityType.Builder.<FireBallProjectile>createNothing(MobCategory.MISC).sized(0.5F, 0.5F));
    public static final RegistrySupplier<EntityType<FireBoltProjectile>> FIRE_BOLT =
            register("fire_bolt", EntityType.Builder.<FireBoltProjectile>createNothing(MobCategory.MISC).sized(0.5F, 0.5F));
    public static final RegistrySupplier<EntityType<WaterBallProjectile>> WATER_BALL =
            register("water_ball", EntityType.Builder.<WaterBallProjectile>createNothing(MobCategory.MISC).sized(0.5F, 0.5F));
    public static final RegistrySupplier<EntityType<WindTornadoProjectile>> WIND_TORNADO =
            register("wind_tornado", EntityType.Builder.<WindTornadoProjectile>createNothing(MobCategory.MISC).sized(1F, 2F));
    public static final RegistrySupplier<EntityType<ThrownItemProjectile>> THROWN_ITEM =
            register("thrown_item", EntityType.Builder.<ThrownItemProjectile>createNothing(MobCategory.MISC).sized(0.25F, 0.25F));
    public static final RegistrySupplier<EntityType<KunaiProjectile>> KUNAI =
            register("kunai", EntityType.Builder.<KunaiProjectile>createNothing(MobCategory.MISC).sized(0.5F, 0.5F));

    private static <T extends Entity> RegistrySupplier<EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        return RegistrySupplier.registered(BuiltInRegistries.ENTITY_TYPE, id, builder.build(id.toString()));
    }
}
