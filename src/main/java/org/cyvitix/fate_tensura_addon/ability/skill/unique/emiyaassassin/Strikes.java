package org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.AffectionOfTheHolyGrailSkill;
import org.cyvitix.fate_tensura_addon.entity.emiyaassassin.GunBulletEntity;

/**
 * Chooses the damage source for melee swings and bullet hits: the Holy Grail's if it rolls,
 * otherwise the Knife's or the Origin Round's, otherwise the original one.
 */
public final class Strikes {
    /**
     * Static helpers only; not instantiable.
     */
    private Strikes() {}

    public static final ResourceKey<DamageType> BISECTION = key("mystery_bisection");

    /**
     * Own type for an Origin Round, not {@code GRAIL}.
     */
    public static final ResourceKey<DamageType> ORIGIN = key("origin_round");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name));
    }

    /**
     * Throws if the damage type is not in the level's registry.
     */
    private static DamageSource source(Entity direct, Entity causing, ResourceKey<DamageType> key) {
        return new DamageSource(direct.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(key), direct, causing);
    }

    /**
     * Rolls the Grail against a living target. Always false on the client.
     */
    public static boolean grailRolls(LivingEntity owner, Entity target) {
        // Returns false before any random roll for a non-living target or on the client.
        if (!(target instanceof LivingEntity living) || owner.level().isClientSide()) return false;

        ManasSkillInstance affection = AffectionOfTheHolyGrailSkill.of(owner);
        // The chance is in percent against a roll in [0, 100). 100 or more always hits, 0 or less
        // never does.
        return affection != null
                && owner.getRandom().nextDouble() * 100.0
                        < AffectionOfTheHolyGrailSkill.chance(owner, affection, living);
    }

    /**
     * The damage for a melee swing: the GRAIL's if it rolls, BISECTION's if a Knife is wielded,
     * otherwise the original.
     */
    public static DamageSource melee(LivingEntity owner, Entity target, DamageSource fallback) {
        // The Grail is checked first, so it overrides the Knife. struck runs only on a successful
        // roll.
        if (grailRolls(owner, target)) {
            AffectionOfTheHolyGrailSkill.struck(owner, target);
            return AffectionOfTheHolyGrailSkill.source(owner);
        }
        // The owner is both the direct and the causing entity.
        if (MysteryBisectionSkill.wields(owner)) return source(owner, owner, BISECTION);
        return fallback;
    }

    /**
     * The damage for a bullet hit. The bullet is the direct entity and its owner the causing one.
     */
    public static DamageSource bullet(GunBulletEntity bullet, Entity target, DamageSource fallback) {
        // A bullet without a living owner cannot roll the Grail.
        if (bullet.getOwner() instanceof LivingEntity owner && grailRolls(owner, target)) {
            AffectionOfTheHolyGrailSkill.struck(owner, target);
            return new DamageSource(
                    bullet.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                            .getHolderOrThrow(AffectionOfTheHolyGrailSkill.GRAIL), bullet, owner);
        }
        // An Origin Round gets its own type only when the Grail did not roll.
        if (bullet.isOrigin()) return source(bullet, bullet.getOwner(), ORIGIN);
        return fallback;
    }

    /**
     * Whether a hit's source is one of the rolled kinds: Grail, Bisection, Origin, a bullet, or a
     * direct player attack.
     */
    public static boolean rolled(DamageSource source) {
        // A player attack counts only when dealt directly by the attacker. The same holds for a
        // plain fallback melee swing.
        return source.is(AffectionOfTheHolyGrailSkill.GRAIL)
                || source.is(BISECTION)
                || source.is(ORIGIN)
                || source.getDirectEntity() instanceof GunBulletEntity
                || (source.is(DamageTypes.PLAYER_ATTACK)
                        && source.getDirectEntity() == source.getEntity());
    }
}
