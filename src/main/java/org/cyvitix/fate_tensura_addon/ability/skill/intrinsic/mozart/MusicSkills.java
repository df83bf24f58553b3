package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** Classification of sound skills, art skills and sound attacks. */
public final class MusicSkills {
    private MusicSkills() {}

    /**
     * SOUND_SKILLS below must hold these same ids plus MUSICIAN.
     */
    public static final List<ResourceLocation> LEARNABLE_SOUND_SKILLS = List.of(
        tensura("voice_cannon"),
        tensura("sense_soundwave"),
        tensura("sound_manipulation"),
        tensura("sound_domination"),
        tensura("ultrasonic_waves")
    );
    public static final ResourceLocation MUSICIAN = tensura("musician");

    /**
     * Every id built here lives in the "tensura" namespace.
     */
    private static ResourceLocation tensura(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura", path);
    }

    // Musician itself counts as a sound skill.
    private static final Set<ResourceLocation> SOUND_SKILLS = Set.of(
        tensura("voice_cannon"),
        tensura("sense_soundwave"),
        tensura("sound_manipulation"),
        tensura("sound_domination"),
        tensura("ultrasonic_waves"),
        MUSICIAN
    );

    /** Tensura skills that count as art, Musician included. */
    private static final Set<ResourceLocation> TENSURA_ART_SKILLS = Set.of(
        MUSICIAN,
        tensura("godly_craftsman"),
        tensura("researcher"),
        tensura("falsifier"),
        tensura("cook"),
        tensura("bewilder"),
        tensura("voice_cannon"),
        tensura("ultrasonic_waves")
    );
    /** Art skills from a mysticism namespace, matched by path. */
    private static final Set<String> MYSTICISM_ART_SKILLS = Set.of(
        "butcher",
        "captivator",
        "engineer",
        "gatekeeper"
    );
    /** Art skills of this addon, matched by path. */
    private static final Set<String> FATE_ART_SKILLS = Set.of(
        "item_construction_art",
        "imaginary_number_fine_arts",
        "het_gele_huis",
        "de_sterrennacht"
    );

    /** Damage type that always counts as a sound attack. */
    public static final ResourceKey<DamageType> SOUND_BLAST =
        ResourceKey.create(Registries.DAMAGE_TYPE, tensura("sound_blast"));

    @Nullable
    public static ResourceLocation idOf(ManasSkill skill) {
        // A null id makes a skill neither a sound skill nor an art skill.
        return skill.getRegistryName();
    }

    public static boolean isSoundSkill(ManasSkill skill) {
        var id = idOf(skill);
        return id != null && SOUND_SKILLS.contains(id);
    }

    /** Whether the skill counts as an art skill. */
    public static boolean isArtSkill(ManasSkill skill) {
        var id = idOf(skill);
        if (id == null) return false;
        if (TENSURA_ART_SKILLS.contains(id)) return true;
        // Addon paths match only under this exact namespace, so a same-named path elsewhere does
        // not count.
        if (id.getNamespace().equals("fate_tensura_addon") && FATE_ART_SKILLS.contains(id.getPath())) return true;
        // Any namespace containing "mysticism".
        return id.getNamespace().contains("mysticism") && MYSTICISM_ART_SKILLS.contains(id.getPath());
    }

    /** Every learned skill of the entity that is art. */
    public static List<ManasSkillInstance> artSkillsOf(LivingEntity entity) {
        // Only learned skills are considered. Stream.toList returns an unmodifiable list.
        return SkillAPI.getSkillsFrom(entity).getLearnedSkills().stream()
            .filter(instance -> isArtSkill(instance.getSkill()))
            .toList();
    }

    /** The skill whose ability instance caused the damage, or null if none is attached. */
    @Nullable
    public static ManasSkill causingSkill(DamageSource source) {
        // Every DamageSource is cast to TensuraDamageSource; a source that does not implement it
        // throws ClassCastException.
        var instance = ((TensuraDamageSource) source).tensura$getAbilityInstance();
        return instance == null ? null : instance.getSkill();
    }

    public static boolean isSoundAttack(DamageSource source) {
        // The damage type is checked first, so sound_blast counts even with no skill attached.
        if (source.is(SOUND_BLAST)) return true;
        var skill = causingSkill(source);
        return skill != null && isSoundSkill(skill);
    }
}
