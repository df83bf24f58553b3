/*
 * Gives its holder an aura and an art-damage bonus. tick, when called for a holder, gives the
 * Unblessed effect to every living entity within a 16-block sphere, the holder included, and does
 * nothing for entities without the skill. scale multiplies damage by 1.25 when the attacker holds
 * the skill and isArt accepts the source. isArt checks the damage-type tag, then the ability
 * behind the damage: a Magecraft with the ART field, or any skill class in a mozart, vangogh or
 * tristan package.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * [UNBLESSED BIRTH] - keeps every living entity within {@link #RADIUS} blocks
 * under the Unblessed effect, and boosts the holder's art damage.
 */
public class UnblessedBirthSkill extends EmiyaSkill {

    public static final double RADIUS = 16;
    /**
     * For example, 8 art damage becomes 10.
     */
    public static final float ART_BONUS = 1.25f;

    public static final TagKey<DamageType> ART = TagKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "is_art"));

    public UnblessedBirthSkill() {
        super("unblessed_birth", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.UNBLESSED_BIRTH.get()).isPresent();
    }

    /**
     * Refreshes a short Unblessed effect on every living entity in the sphere.
     */
    public static void tick(LivingEntity entity) {
        if (!has(entity)) return;

        // The box is a cube grown by RADIUS, and the squared-distance filter trims it to a true
        // sphere of 16 blocks.
        for (LivingEntity target : entity.level().getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(RADIUS),
                e -> e.isAlive() && e.distanceToSqr(entity) <= RADIUS * RADIUS)) {
            // The effect lasts 40 ticks, is ambient, shows no particles and shows an icon, so it
            // lapses unless tick runs again within 40 ticks.
            target.addEffect(new MobEffectInstance(AllEffects.UNBLESSED, 40, 0, true, false, true));
        }
    }

    /** Multiplies art damage dealt by a holder of this skill by {@link #ART_BONUS}. */
    public static float scale(LivingEntity attacker, DamageSource source, float amount) {
        return isArt(source) && has(attacker) ? amount * ART_BONUS : amount;
    }

    public static boolean isArt(DamageSource source) {
        // The tag test decides first; the ability checks below run only for untagged damage.
        if (source.is(ART)) return true;

        // Relies on every DamageSource exposing the Tensura ability accessor; damage with no
        // ability instance is not art.
        ManasSkillInstance instance = ((TensuraDamageSource) source).tensura$getAbilityInstance();
        if (instance == null) return false;

        // Magecraft is judged by its fields; other skills by the package they live in.
        ManasSkill skill = instance.getSkill();
        // Magecraft is decided only by its field list, never by its package.
        if (skill instanceof Magecraft magecraft) return magecraft.types().contains(MagecraftField.ART);

        String pack = skill.getClass().getPackageName();
        // Matches by package suffix, so any skill class in these packages counts, including every
        // skill in this tristan package.
        return pack.endsWith(".mozart") || pack.endsWith(".vangogh") || pack.endsWith(".tristan");
    }
}
