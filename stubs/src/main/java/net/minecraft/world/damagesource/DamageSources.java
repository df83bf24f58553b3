// Stand-in for Minecraft's DamageSources: makes damage sources for the vanilla damage types of a registry set.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        // Touching DamageTypes registers the vanilla types before the first lookup.
        ResourceKey<DamageType> vanilla = DamageTypes.GENERIC;
        this.damageTypes = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
        damageTypes.getHolderOrThrow(vanilla);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(damageTypes.getHolderOrThrow(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(damageTypes.getHolderOrThrow(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(damageTypes.getHolderOrThrow(key), direct, causing);
    }

    /**
     * Each call builds a new DamageSource, unlike Minecraft, which builds the entity-free sources
     * such as this one once in the constructor and returns that same object every time, so two
     * calls here never give the identical object.
     */
    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE);
    }

    public DamageSource lightningBolt() {
        return source(DamageTypes.LIGHTNING_BOLT);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource starve() {
        return source(DamageTypes.STARVE);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }

    public DamageSource freeze() {
        return source(DamageTypes.FREEZE);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return source(DamageTypes.MOB_ATTACK, attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return source(DamageTypes.PLAYER_ATTACK, attacker);
    }

    public DamageSource mobProjectile(Entity projectile, LivingEntity shooter) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, shooter);
    }

    public DamageSource arrow(net.minecraft.world.entity.projectile.AbstractArrow arrow, Entity shooter) {
        return source(DamageTypes.ARROW, arrow, shooter);
    }

    public DamageSource thrown(Entity projectile, Entity thrower) {
        return source(DamageTypes.THROWN, projectile, thrower);
    }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource thorns(Entity bearer) {
        return source(DamageTypes.THORNS, bearer);
    }

    public DamageSource explosion(Entity direct, Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
