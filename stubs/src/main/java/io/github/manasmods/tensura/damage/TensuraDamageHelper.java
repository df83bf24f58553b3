// Stand-in for Tensura's TensuraDamageHelper: what kind of damage a source is, and skill damage sources.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public final class TensuraDamageHelper {
    private TensuraDamageHelper() {}

    private static boolean isAny(DamageSource source, ResourceKey<DamageType>... types) {
        for (ResourceKey<DamageType> type : types) if (source.is(type)) return true;
        return false;
    }

    /** A source of that type from the owner, carrying the owner's instance of the slot's skill. */
    public static DamageSource getAbilityDamageSource(ResourceKey<DamageType> type, LivingEntity owner, AbilitySlot slot) {
        DamageSource source = TensuraDamageTypes.getEntityDamageSource(owner.level(), type, owner);
        TensuraDamageSource tensura = (TensuraDamageSource) source;
        tensura.tensura$setAbilityInstance(SkillAPI.getSkillsFrom(owner).getSkill(slot.ability()).orElse(null));
        tensura.tensura$setAbilityMode(slot.mode());
        return source;
    }

    /** Tensura's magic: its magic damage types, or a source cast by a Magic spell. */
    public static boolean isTensuraMagic(DamageSource source) {
        var ability = ((TensuraDamageSource) source).tensura$getAbilityInstance();
        if (ability != null && ability.getSkill() instanceof Magic) return true;
        return isAny(source, TensuraDamageTypes.MAGIC_GENERIC, TensuraDamageTypes.FIRE_ELEMENTAL, TensuraDamageTypes.WATER_ELEMENTAL,
                TensuraDamageTypes.WIND_ELEMENTAL, TensuraDamageTypes.EARTH_ELEMENTAL, TensuraDamageTypes.ICE_ELEMENTAL,
                TensuraDamageTypes.LIGHTNING_ELEMENTAL, TensuraDamageTypes.LIGHT_ELEMENTAL, TensuraDamageTypes.DARKNESS_ELEMENTAL,
                TensuraDamageTypes.SPACE_ELEMENTAL, TensuraDamageTypes.HOLY_DAMAGE, TensuraDamageTypes.GRAVITY_PRESS,
                TensuraDamageTypes.DIMENSION_RAY);
    }

    /** A blow or a shot by something that touched the victim, and not magic. */
    public static boolean isPhysicalAttack(DamageSource source) {
        return source.getDirectEntity() != null && !isTensuraMagic(source) && !source.is(DamageTypeTags.IS_EXPLOSION);
    }

    public static boolean isFireDamage(DamageSource source) {
        return source.is(DamageTypeTags.IS_FIRE) || isAny(source, TensuraDamageTypes.FIRE_ELEMENTAL, TensuraDamageTypes.FLAME_BREATH);
    }

    public static boolean isWaterDamage(DamageSource source) {
        return isAny(source, TensuraDamageTypes.WATER_ELEMENTAL, TensuraDamageTypes.WATER_BREATH, TensuraDamageTypes.WATER_BLADE);
    }

    public static boolean isWindDamage(DamageSource source) {
        return isAny(source, TensuraDamageTypes.WIND_ELEMENTAL, TensuraDamageTypes.WIND_BREATH);
    }

    public static boolean isEarthDamage(DamageSource source) {
        return isAny(source, TensuraDamageTypes.EARTH_ELEMENTAL);
    }

    public static boolean isGravityDamage(DamageSource source) {
        return isAny(source, TensuraDamageTypes.GRAVITY_PRESS);
    }

    public static boolean isLightningDamage(DamageSource source) {
        return source.is(DamageTypeTags.IS_LIGHTNING) || isAny(source, TensuraDamageTypes.LIGHTNING_ELEMENTAL);
    }

    /** Burning heat: fire, lava and hot blocks. */
    public static boolean isHeat(DamageSource source) {
        return isFireDamage(source) || source.is(DamageTypes.LAVA);
    }

    public static boolean isCold(DamageSource source) {
        return source.is(DamageTypeTags.IS_FREEZING) || isAny(source, TensuraDamageTypes.ICE_ELEMENTAL);
    }

    public static boolean isSpatialDamage(DamageSource source) {
        return isAny(source, TensuraDamageTypes.SPACE_ELEMENTAL, TensuraDamageTypes.DIMENSION_RAY);
    }

    public static boolean isPoison(DamageSource source) {
        return isAny(source, TensuraDamageTypes.FATAL_POISON, TensuraDamageTypes.CORROSION);
    }

    /**
     * Takes spiritual health straight away (SPIRITUAL_HURT_EVENT listeners may change or stop
     * it); a spirit brought to 0 dies.
     */
    public static void directSpiritualHurt(LivingEntity target, @Nullable Entity attacker, DamageSource source, float amount) {
        Changeable<Float> hurt = Changeable.of(amount);
        if (TensuraEntityEvents.SPIRITUAL_HURT_EVENT.invoker().hurt(target, attacker, hurt, 0F, amount, source)
                .interruptsFurtherEvaluation()) return;
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        existence.setSpiritualHealth(existence.getSpiritualHealth() - Math.max(0, hurt.get()));
        existence.markDirty();
        if (existence.getSpiritualHealth() <= 0) target.hurt(source, Float.MAX_VALUE);
    }
}
