/*
 * Works out a single gender value for any living entity and keeps a player's own pick in
 * persistent data. of walks its sources in order and returns at the first one that gives an
 * answer, so an earlier source hides every later one. male and female then turn that value into
 * the two booleans the trait resolver asks for. choose writes what chosen reads, under one key
 * inside the PlayerPersisted compound.
 */
package org.cyvitix.fate_tensura_addon.trait;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.Shapeshift;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.persona.PersonaBody;

/**
 * Gender of an entity. UNDEFINED counts as both male and female; NONE as
 * neither.
 * <p>
 * Resolution order:
 * <ol>
 *   <li>A persona body</li>
 *   <li>An entity that reports its own gender</li>
 *   <li>A servant's profile traits</li>
 *   <li>A shapeshifted player's disguise</li>
 *   <li>Race tags</li>
 *   <li>A player's own choice</li>
 *   <li>Entity type tags</li>
 *   <li>A stable pick from the entity's UUID</li>
 * </ol>
 */
public enum Gender {
    MALE,
    FEMALE,
    UNDEFINED,
    NONE;

    /**
     * Key inside the PlayerPersisted compound; choose and chosen must agree on it.
     */
    private static final String KEY = "fate_gender";

    public boolean male() { return this == MALE || this == UNDEFINED; }
    public boolean female() { return this == FEMALE || this == UNDEFINED; }

    public static Gender of(LivingEntity entity) {
        if (entity instanceof PersonaBody persona) {
            // Persona bodies and self-reporting entities give only MALE or FEMALE, never UNDEFINED
            // or NONE.
            return persona.female() ? FEMALE : MALE;
        }
        if (entity instanceof GenderedEntity body) {
            return body.female() ? FEMALE : MALE;
        }
        if (entity instanceof ServantEntity servant) {
            // MALE is checked first, so a profile listing both traits gives MALE; one listing
            // neither falls through.
            if (servant.profile().has(FateTrait.MALE)) return MALE;
            if (servant.profile().has(FateTrait.FEMALE)) return FEMALE;
        }
        if (entity instanceof Player player) {
            CompoundTag shifted = Shapeshift.of(player);
            if (shifted != null && shifted.contains("Gender")) {
                try {
                    // valueOf needs an exact constant name such as FEMALE; any other string is
                    // swallowed, and resolution continues with race tags.
                    return Gender.valueOf(shifted.getString("Gender"));
                } catch (IllegalArgumentException ignored) { }
            }
        }
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (race != null) {
            // get cannot fail here, because race is non-null only when the Optional was present.
            ManasRaceInstance instance = RaceAPI.getRaceFrom(entity).getRace().get();
            // A race with none of the three tags falls through to the player's choice or to type
            // tags.
            if (instance.is(raceTag("male"))) return MALE;
            if (instance.is(raceTag("female"))) return FEMALE;
            if (instance.is(raceTag("undefined"))) return UNDEFINED;
        }
        // Players stop here, so they never reach type tags or the UUID pick; one who never chose
        // counts as UNDEFINED.
        if (entity instanceof Player player) return chosen(player);
        EntityType<?> type = entity.getType();
        if (type.is(typeTag("male"))) return MALE;
        if (type.is(typeTag("female"))) return FEMALE;
        if (type.is(typeTag("genderless"))) return NONE;
        // Uses the lowest bit: least significant bits ending in 0 give MALE and ending in 1 give
        // FEMALE, so an entity gets the same answer for as long as its UUID stays the same.
        return (entity.getUUID().getLeastSignificantBits() & 1L) == 0 ? MALE : FEMALE;
    }

    /**
     * The gender the player picked, stored in their persisted data;
     * UNDEFINED when none was picked or the stored value is unreadable.
     */
    public static Gender chosen(Player player) {
        // getCompound gives an empty compound when PlayerPersisted is absent, so a new player
        // reads UNDEFINED.
        CompoundTag saved = player.getPersistentData().getCompound("PlayerPersisted");
        try {
            return saved.contains(KEY) ? Gender.valueOf(saved.getString(KEY)) : UNDEFINED;
        } catch (IllegalArgumentException e) {
            return UNDEFINED;
        }
    }

    public static void choose(Player player, Gender gender) {
        // A player cannot be stored as genderless; NONE is saved as UNDEFINED, which counts as
        // both.
        if (gender == NONE) gender = UNDEFINED;
        CompoundTag saved = player.getPersistentData().getCompound("PlayerPersisted");
        saved.putString(KEY, gender.name());
        // Writing the compound back is needed because getCompound returns a fresh, unattached tag
        // when the key is missing.
        player.getPersistentData().put("PlayerPersisted", saved);
    }

    private static TagKey<ManasRace> raceTag(String name) {
        return TagKey.create(
                RaceAPI.getRaceRegistryKey(),
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name));
    }

    private static TagKey<EntityType<?>> typeTag(String name) {
        return TagKey.create(Registries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name));
    }
}
