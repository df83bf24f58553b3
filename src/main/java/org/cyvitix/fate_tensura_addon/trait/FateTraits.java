/*
 * Answers whether a living entity carries a given trait, and keeps no state of its own. A query
 * passes through a fixed chain: a non-null override answer, then the Barghest, Melusine and
 * Baobhan form hooks, then Padoru's fixed trait set, then a servant entity's profile, and last a
 * per-trait switch that ORs entity-type tags, race tags and helper predicates. Several cases call
 * has again for another trait, so overrides and form hooks on that trait also shape the composite
 * one. The current recursions go only from EVIL, KNIGHT and MYSTERY to traits that do not recurse
 * further, and a cycle would overflow the stack.
 */
package org.cyvitix.fate_tensura_addon.trait;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.RaceUtils;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.UncrownedMartialArtsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.Shapeshifted;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.DragonHeartSkill;
import org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts;
import org.cyvitix.fate_tensura_addon.baobhan.BaobhanSoul;
import org.cyvitix.fate_tensura_addon.barghest.BarghestForm;
import org.cyvitix.fate_tensura_addon.entity.habetrot.SpinningWheelEntity;
import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.item.DurandalItem;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeClan;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity;
import org.cyvitix.fate_tensura_addon.melusine.MelusineDragon;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.race.servant.altria.AltriaRace;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.AltriaCasterRace;
import org.cyvitix.fate_tensura_addon.race.servant.consortyu.ConsortYuRace;
import org.cyvitix.fate_tensura_addon.race.servant.heracles.HeraclesRace;
import org.cyvitix.fate_tensura_addon.race.servant.karna.KarnaRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.BerserkerVladIIIRace;

/**
 * Resolves {@link FateTrait} membership for any living entity, drawing on
 * entity-type and race tags in the {@code fate_tensura_addon} namespace and
 * on the Fate systems' own predicate helpers.
 */
public final class FateTraits {
    private FateTraits() { }

    /**
     * Returns the first definite answer in the chain; a null from any hook means that hook gives
     * no answer, and the next step is tried.
     */
    public static boolean has(LivingEntity entity, FateTrait trait) {
        // Overrides come before everything, including the form hooks, so they can force a trait on
        // or off for any entity.
        Boolean overridden = TraitOverrides.override(entity, trait);
        if (overridden != null) {
            return overridden;
        }
        // Form-specific answers take precedence over the generic checks below.
        Boolean barghest = BarghestForm.trait(entity, trait);
        if (barghest != null) {
            return barghest;
        }
        Boolean melusine = MelusineDragon.trait(entity, trait);
        if (melusine != null) {
            return melusine;
        }
        Boolean baobhan = BaobhanSoul.trait(entity, trait);
        if (baobhan != null) {
            return baobhan;
        }
        // Padoru carries only its declared traits.
        if (entity instanceof PadoruEntity) {
            // Returning here means Padoru never reaches the switch, so even LIVING or MALE hold
            // only if listed in TRAITS.
            return PadoruEntity.TRAITS.contains(trait);
        }
        // A servant entity is always a SERVANT and has every trait its profile lists.
        if (entity instanceof ServantEntity servant) {
            // A trait missing from the profile does not return false; it falls through to the
            // generic checks, so tags and race still apply.
            if (trait == FateTrait.SERVANT || servant.profile().has(trait)) {
                return true;
            }
        }
        // Each case ORs independent sources, so any single tag or predicate is enough, unless a
        // trailing negation vetoes it, as in DEMON and ONI.
        return switch (trait) {
            // Example: an entity whose race is BerserkerVladIIIRace counts as UNDEAD with no
            // undead tag, and through EVIL's recursion also as EVIL.
            case UNDEAD -> RaceUtils.isUndead(entity)
                    || hasEntityTag(entity, "undead")
                    || hasRaceTag(entity, "undead")
                    || isBerserkerVladIII(entity);
            // This is the only case with no tag route: it is purely the negation of the non-living
            // check, so tags cannot add or remove LIVING.
            case LIVING -> !RaceUtils.isNonLiving(entity);
            case CONSTRUCT -> hasEntityTag(entity, "construct")
                    || hasRaceTag(entity, "construct");
            case ELEMENTAL -> hasEntityTag(entity, "elemental");
            case SPIRIT -> RaceUtils.isSpiritual(entity) || isConsortYuRace(entity);
            case SPIDER -> hasEntityTag(entity, "spider")
                    || hasRaceTag(entity, "spider");
            case BUGS -> hasEntityTag(entity, "bugs");
            case BEAST -> hasEntityTag(entity, "beast")
                    || hasRaceTag(entity, "beast");
            case DIVINE_BEAST -> hasEntityTag(entity, "divine_beast");
            case DRAGON -> hasEntityTag(entity, "dragon")
                    || hasRaceTag(entity, "dragon")
                    || DragonHeartSkill.has(entity);
            // The concealment check is ANDed over the whole group, so a concealing shapeshift
            // hides tagged demons and true demon lords alike; EVIL then loses its DEMON route but
            // keeps its own tags and UNDEAD.
            case DEMON -> (hasEntityTag(entity, "demon")
                        || hasRaceTag(entity, "demon")
                        || isTrueDemonLord(entity))
                    && !Shapeshifted.concealed(entity);
            case OTHERWORLDER -> hasEntityTag(entity, "otherworlder");
            case OTHERWORLDLY -> hasEntityTag(entity, "otherworldly")
                    || hasRaceTag(entity, "otherworldly");
            case GIANT -> hasEntityTag(entity, "giant")
                    || hasRaceTag(entity, "giant");
            // These calls go back through has, so an override or form hook that answers UNDEAD or
            // DEMON also decides this route to EVIL.
            case EVIL -> hasEntityTag(entity, "evil")
                    || hasRaceTag(entity, "evil")
                    || has(entity, FateTrait.UNDEAD)
                    || has(entity, FateTrait.DEMON);
            case HUMAN -> hasEntityTag(entity, "human") || isHumanRace(entity);
            // raceOf yields null for an entity without a race, and null instanceof is false, so
            // raceless entities fail here; ServantEntity instances already returned true above.
            case SERVANT -> raceOf(entity) instanceof ServantRace
                    && !KarnaRace.isServantHidden(entity)
                    && !UncrownedMartialArtsSkill.hidden(entity);
            case DIVINE -> hasEntityTag(entity, "divine")
                    || hasRaceTag(entity, "divine");
            case SAINT -> hasEntityTag(entity, "saint")
                    || hasRaceTag(entity, "saint")
                    || isTrueHero(entity)
                    || DurandalItem.wields(entity);
            case KING -> hasEntityTag(entity, "king")
                    || hasRaceTag(entity, "king");
            case KNIGHT -> hasEntityTag(entity, "knight")
                    || hasRaceTag(entity, "knight")
                    || has(entity, FateTrait.ROUND_TABLE_KNIGHT);
            case ONI -> (hasEntityTag(entity, "oni")
                        || hasRaceTag(entity, "oni"))
                    && !Shapeshifted.concealed(entity);
            case AGE_OF_GOD -> isHeraclesRace(entity) || hasEntityTag(entity, "age_of_god")
                    || hasRaceTag(entity, "age_of_god");
            case ROUND_TABLE_KNIGHT -> isAltriaRace(entity)
                    || hasEntityTag(entity, "round_table_knight")
                    || hasRaceTag(entity, "round_table_knight")
                    || AvalonGifts.knighted(entity);
            // Built only from other traits, with no tags of its own; for example, a HeraclesRace
            // entity is AGE_OF_GOD and therefore MYSTERY.
            case MYSTERY -> has(entity, FateTrait.AGE_OF_GOD)
                    || has(entity, FateTrait.OTHERWORLDLY)
                    || has(entity, FateTrait.OTHERWORLDER);
            case GENJI -> hasEntityTag(entity, "genji")
                    || hasRaceTag(entity, "genji");
            case SHINSENGUMI -> hasEntityTag(entity, "shinsengumi")
                    || hasRaceTag(entity, "shinsengumi");
            case ROMAN -> hasEntityTag(entity, "roman")
                    || hasRaceTag(entity, "roman");
            case SERPENT -> hasEntityTag(entity, "serpent")
                    || hasRaceTag(entity, "serpent");
            case MECHANICAL -> hasEntityTag(entity, "mechanical")
                    || hasRaceTag(entity, "mechanical");
            case HASSAN -> hasEntityTag(entity, "hassan")
                    || hasRaceTag(entity, "hassan");
            case PLANT -> hasEntityTag(entity, "plant")
                    || hasRaceTag(entity, "plant");
            case LEVITATING -> hasEntityTag(entity, "levitating")
                    || hasRaceTag(entity, "levitating")
                    || entity.getVehicle() instanceof SpinningWheelEntity;
            case THREAT_TO_HUMANITY -> hasEntityTag(entity, "threat_to_humanity")
                    || hasRaceTag(entity, "threat_to_humanity");
            case FOREIGNER -> hasEntityTag(entity, "foreigner")
                    || hasRaceTag(entity, "foreigner");
            // Any magus caster stage counts.
            case MAGUS -> hasEntityTag(entity, "magus")
                    || hasRaceTag(entity, "magus")
                    || MagusRace.casterStage(entity) >= 0;
            case WIRE -> hasEntityTag(entity, "wire");
            // Gender.of yields one value; UNDEFINED makes both MALE and FEMALE true, while NONE
            // makes both false.
            case MALE -> Gender.of(entity).male();
            case FEMALE -> Gender.of(entity).female();
            case CHILD -> hasEntityTag(entity, "child")
                    || hasRaceTag(entity, "child")
                    || entity.isBaby();
            case BEAUTIFUL_BOY -> hasEntityTag(entity, "beautiful_boy")
                    || hasRaceTag(entity, "beautiful_boy");
            case FAE -> hasEntityTag(entity, "fae")
                    || hasRaceTag(entity, "fae")
                    || entity instanceof FaeEntity
                    || AltriaCasterRace.avalon(entity);
            case FAIRY_KNIGHT -> hasEntityTag(entity, "fairy_knight")
                    || hasRaceTag(entity, "fairy_knight");
            case FANG_CLAN -> hasEntityTag(entity, "fang_clan")
                    || hasRaceTag(entity, "fang_clan")
                    || entity instanceof FaeEntity fae && fae.kind().clan() == FaeClan.FANG;
        };
    }

    /**
     * Checks the tag fate_tensura_addon:<path> on the entity's type; for example, "undead" becomes
     * fate_tensura_addon:undead. The answer is shared by every entity of that type.
     */
    private static boolean hasEntityTag(LivingEntity entity, String path) {
        TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path));
        return entity.getType().is(tag);
    }

    /**
     * Uses the same namespace as the entity tags but tests the entity's race instance; an entity
     * with no race yields an empty Optional and so false.
     */
    private static boolean hasRaceTag(LivingEntity entity, String path) {
        TagKey<ManasRace> tag = TagKey.create(RaceAPI.getRaceRegistryKey(), ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path));
        return raceInstanceOf(entity).map(race -> race.is(tag)).orElse(false);
    }

    /** A player of a human-tagged race who has not become a Majin. */
    private static boolean isHumanRace(LivingEntity entity) {
        // Non-players never pass this route, so a non-player counts as HUMAN only through the
        // entity tag.
        if (!(entity instanceof Player) || !hasRaceTag(entity, "human")) return false;
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        // A missing existence store yields false rather than treating the player as human.
        return existence != null && existence.getAlignment() != Alignment.MAJIN;
    }

    private static boolean isTrueHero(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        // Null-guarded like the other existence lookups, so entities without existence data are
        // never true heroes.
        return existence != null && existence.isTrueHero();
    }

    private static boolean isTrueDemonLord(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        return existence != null && existence.isTrueDemonLord();
    }

    private static boolean isBerserkerVladIII(LivingEntity entity) {
        return raceOf(entity) instanceof BerserkerVladIIIRace;
    }

    private static boolean isHeraclesRace(LivingEntity entity) {
        return raceOf(entity) instanceof HeraclesRace;
    }

    private static boolean isConsortYuRace(LivingEntity entity) {
        return raceOf(entity) instanceof ConsortYuRace;
    }

    private static boolean isAltriaRace(LivingEntity entity) {
        return raceOf(entity) instanceof AltriaRace;
    }

    private static Optional<ManasRaceInstance> raceInstanceOf(LivingEntity entity) {
        return RaceAPI.getRaceFrom(entity).getRace();
    }

    private static ManasRace raceOf(LivingEntity entity) {
        // Unwraps to the race type or null; the instanceof checks above rely on null to answer
        // false for raceless entities.
        return raceInstanceOf(entity).map(ManasRaceInstance::getRace).orElse(null);
    }
}
