/*
 * Turns an entity into a single Luck percentage and uses it to shift percentage chances. getRank
 * picks a Rank by checking, in order, skill, effect and persona overrides, then a static race
 * table, then entity classes and traits, and finally falls back to D. getRawLuckPercent adds gear,
 * destiny, trophy and effect bonuses to that rank's percentage and subtracts curse penalties.
 * getLuckPercent may invert the total, and the apply methods add or subtract it from a caller's
 * base chance. The only shared state is the race table, which is built once when the class is
 * first initialised and only read after that.
 */
package org.cyvitix.fate_tensura_addon.trait;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.registry.race.TensuraRaces;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;

/**
 * The servant-style Luck stat, as ranks from E- to EX that each map to a percentage. The
 * percentage, plus flat bonuses and penalties from effects and gear, shifts chance rolls made
 * for or against an entity.
 */
public final class FateLuck {
    /**
     * Private and empty, so the class cannot be instantiated; all of its behaviour is reached
     * through its static methods.
     */
    private FateLuck() {
    }

    /**
     * Chance of something happening to the entity against its will, lowered by its Luck and never
     * below 1%. Independent Manifestation pins it at 1%, Azrael's immunity at 0%.
     */
    public static double applyAgainst(LivingEntity entity, double basePercent) {
        // This check runs before the immunity check, so an entity that has the skill and is also
        // immune gets 1 rather than 0. Both early returns ignore basePercent, Luck and exposure
        // entirely.
        if (org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.IndependentManifestationSkill.has(entity)) {
            return 1;
        }
        // Returning 0 here goes below the floor of 1 that the general path below enforces, so
        // immunity is the only way this method yields zero.
        if (org.cyvitix.fate_tensura_addon.azrael.AzraelDeath.immune(entity)) {
            return 0;
        }
        // Luck lowers the chance and Azrael exposure raises it. Example: base 30 with rank D (15)
        // and no exposure gives 30 - 15 + 0 = 15. Base 10 with rank EX (60) gives -50, which is
        // clamped up to 1. There is no upper clamp, so negative Luck can push the result above
        // 100.
        return Math.max(1, basePercent - getLuckPercent(entity)
                + org.cyvitix.fate_tensura_addon.azrael.AzraelDeath.exposure(entity));
    }

    /**
     * Adds the full Luck percentage with no floor or cap. Example: base 20 with rank C (25) gives
     * 45. Negative Luck from curses lowers the result and can take it below zero. Luck comes from
     * getLuckPercent, so the Holy Grail and Reversal inversion applies here too.
     */
    public static double applyForSelf(LivingEntity entity, double basePercent) {
        return basePercent + getLuckPercent(entity);
    }

    /**
     * A roll in the entity's own favour at death: Luck added on top, plus the Lament relic's
     * nail bonus.
     */
    public static double deathForSelf(LivingEntity entity, double basePercent) {
        // Goes through applyForSelf, so the relic bonus is added after Luck, inversion included.
        // The result is not clamped.
        return applyForSelf(entity, basePercent)
                + org.cyvitix.fate_tensura_addon.item.baobhan.LamentRelicItem.nailBonus(entity);
    }

    /**
     * Chance of a curse taking hold: halved before Luck applies for holders of the "enkidu"
     * Avalon gift, doubled (capped at 100%) for those cursed to die, otherwise lowered by Luck.
     */
    public static double applyAgainstCurse(LivingEntity entity, double basePercent) {
        // The gift is checked first, so an Enkidu holding it takes this halving path instead of
        // the doubling one. The halved value then goes through applyAgainst, which means the skill
        // override, immunity, exposure and the floor of 1 all still apply. Example: base 40
        // becomes 20, minus rank C (25), which clamps to 1.
        if (org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts.has(entity, "enkidu")) {
            return applyAgainst(entity, basePercent * 0.5);
        }
        // This path bypasses applyAgainst, so Luck, immunity, exposure and the floor of 1 have no
        // effect here. Example: base 40 gives 80, and base 70 gives 140, which is capped to 100.
        if (cursedToDie(entity)) {
            return Math.min(100, basePercent * 2);
        }
        // Entities with neither the gift nor the curse get the ordinary Luck-reduced chance.
        return applyAgainst(entity, basePercent);
    }

    /**
     * Whether the entity is Enkidu, by race or as a servant entity.
     */
    public static boolean cursedToDie(LivingEntity entity) {
        // True when the race check matches or the entity is an instance of the Enkidu servant
        // class. Either condition alone is enough.
        return org.cyvitix.fate_tensura_addon.race.servant.enkidu.EnkiduRace.isEnkidu(entity)
                || entity instanceof org.cyvitix.fate_tensura_addon.entity.servant.EnkiduServantEntity;
    }

    /**
     * Returns the raw Luck total, or its inversion when either of the two skills below is present.
     * Every apply method uses this value, so a change here shifts all of their rolls.
     */
    public static double getLuckPercent(LivingEntity entity) {
        double luck = getRawLuckPercent(entity);
        // The Holy Grail's affection and Reversal invert Luck: the higher it was, the lower it
        // becomes, never below E-.
        if (org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.AffectionOfTheHolyGrailSkill.of(entity) != null
                || org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.ReversalSkill.has(entity)) {
            // Inversion reflects raw Luck around 65 and floors the result at 5. Example: raw 45
            // (rank A) gives 20. Raw 60 (rank EX) gives 5. Raw 70 gives -5, which is raised to 5.
            // A raw total pushed below zero by curses turns high: raw -10 gives 75. Nothing caps
            // the upper end.
            return Math.max(Rank.E_MINUS.getPercent(), 65 - luck);
        }
        return luck;
    }

    /** The rank's percentage plus worn gifts, destiny, effects and trophies, minus curses. */
    public static double getRawLuckPercent(LivingEntity entity) {
        // The rank's percentage is the base, and every bonus and penalty below is added to it or
        // subtracted from it. Because these are plain sums and differences, their order does not
        // change the result.
        double luck = getRank(entity).getPercent()
                + org.cyvitix.fate_tensura_addon.magus.fae.FaeGifts.wornLuck(entity)
                + org.cyvitix.fate_tensura_addon.event.GateTreasureEvents.destinyLuck(entity);
        // Uses the class constant, so Fox Fortune's bonus can be read elsewhere through
        // FateLuck.FOX_FORTUNE. The other effect bonuses are literals.
        if (entity.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.FOX_FORTUNE))
            luck += FOX_FORTUNE;
        if (entity.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.WEDDING_LUCK))
            luck += 5;
        if (entity.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.SERVITUDE))
            luck += 5;
        if (entity.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.SENTIENT_BLESSING))
            luck += 5;
        if (entity.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.DAIKOKU_FORTUNE))
            luck += 3;
        if (entity.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.BANNER_OF_KAI))
            luck += 10;
        // The trophy bonus is added after the effect bonuses and before any penalty. As with the
        // rest of this method, no bound is applied.
        luck += org.cyvitix.fate_tensura_addon.baobhan.BaobhanWorkshop.trophyLuck(entity);
        // Subtracted without a floor, so luck can go negative.
        luck -= misfortune(entity);
        // These flat penalties stack with the Misfortune cost and with each other. An entity
        // carrying both effects loses 20 on top of any Misfortune cost.
        if (entity.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.UNBLESSED))
            luck -= 5;
        if (entity.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.ILL_FORTUNE))
            luck -= 15;
        return luck;
    }

    /** Misfortune costs 20% Luck per effect level. */
    private static double misfortune(LivingEntity entity) {
        // Effect amplifiers start at 0, so level I (amplifier 0) costs 20 and level III (amplifier
        // 2) costs 60. Without the effect the cost is 0.
        MobEffectInstance m = entity.getEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.MISFORTUNE);
        return m == null ? 0 : 20.0 * (m.getAmplifier() + 1);
    }

    /** Flat Luck bonus while the Fox Fortune effect is active. */
    public static final double FOX_FORTUNE = 20;

    /**
     * Each check returns immediately, so the first match wins and order decides conflicts. A
     * persona outranks the race table. A registered race in the table outranks every entity-class
     * and trait check below it. A boss tagged by Azrael kills is checked before the Gazel class,
     * so a tagged Gazel gets A, not A+.
     */
    public static Rank getRank(LivingEntity entity) {
        // Overrides from skills, effects and personas come before the race table.
        var sin = org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.SevenCrownsOfTheBeastSkill.luck(entity);
        if (sin != null) return sin;
        if (entity.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.EVIL_GOD_OF_THE_FLOWER))
            return Rank.D_PLUS;
        var daughter = org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.EnkiduTransfiguration.luck(entity);
        if (daughter != null) return daughter;
        var persona = org.cyvitix.fate_tensura_addon.persona.Personas.luck(entity);
        if (persona != null) return persona;
        // A race missing from the table makes RACE_LUCK::get return null, which the Optional map
        // turns into empty, so orElse yields null. An entity without a race also yields null, and
        // both cases fall through to the class and trait checks.
        var race = raceOf(entity)
                .map(RACE_LUCK::get)
                .orElse(null);
        if (race != null) return race;
        // These class checks are reached only when none of the overrides matched and the race
        // table had no entry for the entity.
        if (entity instanceof io.github.manasmods.tensura.entity.human.HinataSakaguchiEntity) return Rank.EX;
        if (org.cyvitix.fate_tensura_addon.azrael.AzraelKills.taggedBoss(entity)) return Rank.A;
        if (entity instanceof io.github.manasmods.tensura.entity.human.GazelDwargoEntity) return Rank.A_PLUS;
        if (entity instanceof net.minecraft.world.entity.boss.enderdragon.EnderDragon
                || entity instanceof net.minecraft.world.entity.boss.wither.WitherBoss) return Rank.B;
        // The trait checks come after the boss and class checks. An Ender Dragon carrying the
        // Otherworlder trait still gets B, and an entity with several traits gets the first
        // listed: Otherworlder, then Bugs, then Spirit.
        if (org.cyvitix.fate_tensura_addon.trait.FateTraits.has(
                entity, org.cyvitix.fate_tensura_addon.trait.FateTrait.OTHERWORLDER)) return Rank.A;
        if (org.cyvitix.fate_tensura_addon.trait.FateTraits.has(
                entity, org.cyvitix.fate_tensura_addon.trait.FateTrait.BUGS)) return Rank.E_PLUS;
        if (org.cyvitix.fate_tensura_addon.trait.FateTraits.has(
                entity, org.cyvitix.fate_tensura_addon.trait.FateTrait.SPIRIT)) return Rank.C;
        // Vanilla animals get E, everything else falls back to D.
        if (entity instanceof net.minecraft.world.entity.animal.Animal
                && isVanillaNamespace(entity)) return Rank.E;
        // This default also covers animals from other namespaces and every entity whose race id
        // was absent from the registry when the table was built.
        return Rank.D;
    }

    /**
     * Compares the namespace of the entity type's registry key with the built-in "minecraft"
     * namespace. The null check stops a missing key from throwing; such an entity counts as
     * non-vanilla.
     */
    private static boolean isVanillaNamespace(LivingEntity entity) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getKey(entity.getType());
        return id != null && net.minecraft.resources.ResourceLocation.DEFAULT_NAMESPACE.equals(id.getNamespace());
    }

    /**
     * Empty when RaceAPI reports no race instance for the entity. Otherwise it maps the instance
     * to its race, which serves as the key into RACE_LUCK.
     */
    private static java.util.Optional<ManasRace> raceOf(LivingEntity entity) {
        return RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace);
    }

    /**
     * Constants are declared in ascending order of percentage, from 5 for E- to 60 for EX. E is
     * the only fractional value, at 7.5. The gap between A+ and EX is 10, while the other steps
     * are 2.5 or 5.
     */
    public enum Rank {
        E_MINUS(5), E(7.5), E_PLUS(10), D(15), D_PLUS(20), C(25), C_PLUS(30),
        B(35), B_PLUS(40), A(45), A_PLUS(50), EX(60);

        /**
         * Base Luck percentage for the rank. It is fixed per constant and read only through
         * getPercent.
         */
        private final double percent;

        Rank(double percent) {
            this.percent = percent;
        }

        /**
         * Used both as the base of getRawLuckPercent and as the inversion floor in getLuckPercent
         * through E_MINUS.
         */
        public double getPercent() {
            return percent;
        }
    }

    /** Luck rank per race. */
    private static final Map<ManasRace, Rank> RACE_LUCK = buildRaceLuck();

    /**
     * Runs once during static initialisation of FateLuck, so a race registered after the class is
     * first touched never enters the table. Tensura races are fetched with get() directly, while
     * addon races go through putIfRegistered and are skipped when absent. A key put twice would
     * keep only its last rank.
     */
    private static Map<ManasRace, Rank> buildRaceLuck() {
        // Keyed by race object, which is the same type raceOf returns for lookup.
        Map<ManasRace, Rank> map = new HashMap<>();
        // Humans
        map.put(TensuraRaces.HUMAN.get(), Rank.D);
        // Within each family the ranks are listed from base race to highest evolution, and this
        // listing order has no effect on lookup.
        map.put(TensuraRaces.ENLIGHTENED_HUMAN.get(), Rank.C);
        map.put(TensuraRaces.HUMAN_SAINT.get(), Rank.B);
        map.put(TensuraRaces.DIVINE_HUMAN.get(), Rank.A);
        // Elves
        map.put(TensuraRaces.ELF.get(), Rank.D);
        map.put(TensuraRaces.ENLIGHTENED_ELF.get(), Rank.D_PLUS);
        map.put(TensuraRaces.ELF_SAINT.get(), Rank.C);
        map.put(TensuraRaces.DIVINE_ELF.get(), Rank.B);
        // Dwarves
        map.put(TensuraRaces.DWARF.get(), Rank.D);
        map.put(TensuraRaces.ENLIGHTENED_DWARF.get(), Rank.D_PLUS);
        map.put(TensuraRaces.DWARF_SAINT.get(), Rank.C);
        map.put(TensuraRaces.DIVINE_DWARF.get(), Rank.B);
        // Merfolk
        map.put(TensuraRaces.MERFOLK.get(), Rank.D);
        map.put(TensuraRaces.ENLIGHTENED_MERFOLK.get(), Rank.D_PLUS);
        map.put(TensuraRaces.MERFOLK_SAINT.get(), Rank.C);
        map.put(TensuraRaces.DIVINE_FISH.get(), Rank.B);
        // Beastfolk
        map.put(TensuraRaces.BEASTFOLK.get(), Rank.D);
        map.put(TensuraRaces.BEAST_LORD.get(), Rank.D_PLUS);
        map.put(TensuraRaces.SPIRIT_BEAST.get(), Rank.C);
        map.put(TensuraRaces.DIVINE_BEAST.get(), Rank.C_PLUS);
        // Harpies & birds
        map.put(TensuraRaces.HARPY.get(), Rank.E_PLUS);
        map.put(TensuraRaces.HARPY_QUEEN.get(), Rank.D);
        map.put(TensuraRaces.SPIRIT_BIRD.get(), Rank.D_PLUS);
        map.put(TensuraRaces.DIVINE_BIRD.get(), Rank.C);
        // Goblins
        map.put(TensuraRaces.GOBLIN.get(), Rank.D_PLUS);
        map.put(TensuraRaces.HOBGOBLIN.get(), Rank.C_PLUS);
        map.put(TensuraRaces.ENLIGHTENED_HOBGOBLIN.get(), Rank.B);
        map.put(TensuraRaces.HOBGOBLIN_SAINT.get(), Rank.B_PLUS);
        // Lizardmen and their dragon kin
        map.put(TensuraRaces.LIZARDMAN.get(), Rank.E);
        map.put(TensuraRaces.DRAGONEWT.get(), Rank.D);
        map.put(TensuraRaces.TRUE_DRAGONEWT.get(), Rank.D_PLUS);
        map.put(TensuraRaces.DIVINE_DRAGON.get(), Rank.C);
        // Oni
        map.put(TensuraRaces.OGRE.get(), Rank.E_PLUS);
        map.put(TensuraRaces.KIJIN.get(), Rank.D);
        map.put(TensuraRaces.ENLIGHTENED_OGRE.get(), Rank.D_PLUS);
        map.put(TensuraRaces.MYSTIC_ONI.get(), Rank.C_PLUS);
        // Ranks do not always rise in listing order. Wicked Oni sits at C after Mystic Oni at C+,
        // and Death Oni at B after Spirit Oni at B+.
        map.put(TensuraRaces.WICKED_ONI.get(), Rank.C);
        map.put(TensuraRaces.SPIRIT_ONI.get(), Rank.B_PLUS);
        map.put(TensuraRaces.DEATH_ONI.get(), Rank.B);
        map.put(TensuraRaces.DIVINE_ONI.get(), Rank.A);
        map.put(TensuraRaces.DIVINE_FIGHTER.get(), Rank.A_PLUS);
        // Orcs & boars
        map.put(TensuraRaces.ORC.get(), Rank.D);
        map.put(TensuraRaces.HIGH_ORC.get(), Rank.C);
        map.put(TensuraRaces.ORC_LORD.get(), Rank.C_PLUS);
        map.put(TensuraRaces.ORC_DISASTER.get(), Rank.B);
        map.put(TensuraRaces.SPIRIT_BOAR.get(), Rank.B_PLUS);
        map.put(TensuraRaces.DIVINE_BOAR.get(), Rank.A);
        // Slimes
        map.put(TensuraRaces.SLIME.get(), Rank.E);
        map.put(TensuraRaces.METAL_SLIME.get(), Rank.C);
        map.put(TensuraRaces.DEMON_SLIME.get(), Rank.B);
        map.put(TensuraRaces.GOD_SLIME.get(), Rank.A);
        // Undead
        map.put(TensuraRaces.WIGHT.get(), Rank.D);
        map.put(TensuraRaces.WIGHT_KING.get(), Rank.C);
        map.put(TensuraRaces.SPIRIT_SKELETON.get(), Rank.B);
        map.put(TensuraRaces.DIVINE_SKELETON.get(), Rank.A);
        map.put(TensuraRaces.GHOUL.get(), Rank.E_PLUS);
        map.put(TensuraRaces.VAMPIRE.get(), Rank.D);
        map.put(TensuraRaces.VAMPIRE_OVERCOMER.get(), Rank.D_PLUS);
        map.put(TensuraRaces.VAMPIRE_LORD.get(), Rank.C);
        map.put(TensuraRaces.DIVINE_VAMPIRE.get(), Rank.B);
        // Demons
        map.put(TensuraRaces.LESSER_DAEMON.get(), Rank.E_MINUS);
        map.put(TensuraRaces.GREATER_DAEMON.get(), Rank.E);
        map.put(TensuraRaces.ARCH_DAEMON.get(), Rank.D);
        map.put(TensuraRaces.DAEMON_LORD.get(), Rank.D_PLUS);
        map.put(TensuraRaces.DEVIL_LORD.get(), Rank.C);
        // Giants
        map.put(TensuraRaces.GIANT.get(), Rank.D);
        map.put(TensuraRaces.ANCIENT_GIANT.get(), Rank.C);
        map.put(TensuraRaces.DIVINE_GIANT.get(), Rank.B);
        // Addon races
        putIfRegistered(map, AllRaces.ALTRIA_BASE, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.ALTRIA_FIRST_ASCENSION, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.ALTRIA_SECOND_ASCENSION, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.ALTRIA_THIRD_ASCENSION, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.ALTRIA_LAST_ASCENSION, Rank.A_PLUS);
        // The corruption forms drop to C while every other Altria form listed above stays at A+.
        putIfRegistered(map, AllRaces.ALTRIA_CORRUPTION_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.ALTRIA_SECOND_CORRUPTION, Rank.C);
        putIfRegistered(map, AllRaces.ALTRIA_THIRD_CORRUPTION, Rank.C);
        putIfRegistered(map, AllRaces.ALTRIA_LAST_CORRUPTION, Rank.C);
        putIfRegistered(map, AllRaces.NOBUNAGA_BASE, Rank.B);
        putIfRegistered(map, AllRaces.NOBUNAGA_FIRST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.NOBUNAGA_SECOND_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.NOBUNAGA_THIRD_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.NOBUNAGA_LAST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.MOZART_BASE, Rank.D);
        putIfRegistered(map, AllRaces.MOZART_FIRST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.MOZART_SECOND_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.MOZART_THIRD_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.MOZART_LAST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.USHIWAKAMARU_BASE, Rank.A);
        putIfRegistered(map, AllRaces.USHIWAKAMARU_FIRST_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.USHIWAKAMARU_SECOND_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.USHIWAKAMARU_THIRD_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.USHIWAKAMARU_LAST_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.CALIGULA_BASE, Rank.D_PLUS);
        putIfRegistered(map, AllRaces.CALIGULA_FIRST_ASCENSION, Rank.D_PLUS);
        putIfRegistered(map, AllRaces.CALIGULA_SECOND_ASCENSION, Rank.D_PLUS);
        putIfRegistered(map, AllRaces.CALIGULA_THIRD_ASCENSION, Rank.D_PLUS);
        putIfRegistered(map, AllRaces.CALIGULA_LAST_ASCENSION, Rank.D_PLUS);
        putIfRegistered(map, AllRaces.MEDUSA_BASE, Rank.E);
        putIfRegistered(map, AllRaces.MEDUSA_FIRST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.MEDUSA_SECOND_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.MEDUSA_THIRD_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.MEDUSA_LAST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.KARNA_BASE, Rank.D);
        putIfRegistered(map, AllRaces.KARNA_FIRST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.KARNA_SECOND_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.KARNA_THIRD_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.KARNA_LAST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.BABBAGE_BASE, Rank.E);
        putIfRegistered(map, AllRaces.BABBAGE_FIRST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.BABBAGE_SECOND_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.BABBAGE_THIRD_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.BABBAGE_LAST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.TAMAMO_BASE, Rank.D);
        putIfRegistered(map, AllRaces.TAMAMO_FIRST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.TAMAMO_SECOND_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.TAMAMO_THIRD_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.TAMAMO_LAST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.PARACELSUS_BASE, Rank.B);
        putIfRegistered(map, AllRaces.PARACELSUS_FIRST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.PARACELSUS_SECOND_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.PARACELSUS_THIRD_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.PARACELSUS_LAST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.EMIYA_ASSASSIN_BASE, Rank.C);
        putIfRegistered(map, AllRaces.EMIYA_ASSASSIN_FIRST_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.EMIYA_ASSASSIN_SECOND_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.EMIYA_ASSASSIN_THIRD_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.EMIYA_ASSASSIN_LAST_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.EMIYA_BASE, Rank.E);
        putIfRegistered(map, AllRaces.EMIYA_FIRST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.EMIYA_SECOND_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.EMIYA_THIRD_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.EMIYA_LAST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.ROLAND_BASE, Rank.B);
        putIfRegistered(map, AllRaces.ROLAND_FIRST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.ROLAND_SECOND_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.ROLAND_THIRD_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.ROLAND_LAST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.LEONIDAS_BASE, Rank.C);
        putIfRegistered(map, AllRaces.LEONIDAS_FIRST_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.LEONIDAS_SECOND_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.LEONIDAS_THIRD_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.LEONIDAS_LAST_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.RYOUMA_BASE, Rank.A);
        putIfRegistered(map, AllRaces.RYOUMA_FIRST_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.RYOUMA_SECOND_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.RYOUMA_THIRD_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.RYOUMA_LAST_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.OKITA_BASE, Rank.D);
        putIfRegistered(map, AllRaces.OKITA_FIRST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.OKITA_SECOND_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.OKITA_THIRD_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.OKITA_LAST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.TAKEDA_BASE, Rank.C);
        putIfRegistered(map, AllRaces.TAKEDA_FIRST_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.TAKEDA_SECOND_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.TAKEDA_THIRD_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.TAKEDA_LAST_ASCENSION, Rank.C);
        // Cu's base form shares the lancer forms' E, while the caster and berserker branches get
        // D. Each branch has four forms and no base of its own.
        putIfRegistered(map, AllRaces.CU_BASE, Rank.E);
        putIfRegistered(map, AllRaces.CU_LANCER_FIRST, Rank.E);
        putIfRegistered(map, AllRaces.CU_LANCER_SECOND, Rank.E);
        putIfRegistered(map, AllRaces.CU_LANCER_THIRD, Rank.E);
        putIfRegistered(map, AllRaces.CU_LANCER_LAST, Rank.E);
        putIfRegistered(map, AllRaces.CU_CASTER_FIRST, Rank.D);
        putIfRegistered(map, AllRaces.CU_CASTER_SECOND, Rank.D);
        putIfRegistered(map, AllRaces.CU_CASTER_THIRD, Rank.D);
        putIfRegistered(map, AllRaces.CU_CASTER_LAST, Rank.D);
        putIfRegistered(map, AllRaces.CU_BERSERKER_FIRST, Rank.D);
        putIfRegistered(map, AllRaces.CU_BERSERKER_SECOND, Rank.D);
        putIfRegistered(map, AllRaces.CU_BERSERKER_THIRD, Rank.D);
        putIfRegistered(map, AllRaces.CU_BERSERKER_LAST, Rank.D);
        putIfRegistered(map, AllRaces.MORI_BASE, Rank.D);
        putIfRegistered(map, AllRaces.MORI_FIRST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.MORI_SECOND_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.MORI_THIRD_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.MORI_LAST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.TRISTAN_BASE, Rank.E);
        putIfRegistered(map, AllRaces.TRISTAN_FIRST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.TRISTAN_SECOND_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.TRISTAN_THIRD_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.TRISTAN_LAST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.BARGHEST_BASE, Rank.C);
        putIfRegistered(map, AllRaces.BARGHEST_FIRST_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.BARGHEST_SECOND_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.BARGHEST_THIRD_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.BARGHEST_LAST_ASCENSION, Rank.C);
        putIfRegistered(map, AllRaces.BAOBHAN_BASE, Rank.D);
        putIfRegistered(map, AllRaces.BAOBHAN_FIRST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.BAOBHAN_SECOND_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.BAOBHAN_THIRD_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.BAOBHAN_LAST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.MELUSINE_BASE, Rank.B);
        putIfRegistered(map, AllRaces.MELUSINE_FIRST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.MELUSINE_SECOND_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.MELUSINE_THIRD_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.MELUSINE_LAST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.ALTRIA_CASTER_BASE, Rank.B);
        putIfRegistered(map, AllRaces.ALTRIA_CASTER_FIRST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.ALTRIA_CASTER_SECOND_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.ALTRIA_CASTER_THIRD_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.ALTRIA_CASTER_LAST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.HABETROT_BASE, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.HABETROT_FIRST_ASCENSION, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.HABETROT_SECOND_ASCENSION, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.HABETROT_THIRD_ASCENSION, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.HABETROT_LAST_ASCENSION, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.MORGAN_BASE, Rank.B);
        putIfRegistered(map, AllRaces.MORGAN_FIRST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.MORGAN_SECOND_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.MORGAN_THIRD_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.MORGAN_LAST_ASCENSION, Rank.B);
        // Azrael: old-man forms E, angel forms EX.
        putIfRegistered(map, AllRaces.AZRAEL_BASE, Rank.E);
        putIfRegistered(map, AllRaces.AZRAEL_OLD_MAN_FIRST, Rank.E);
        putIfRegistered(map, AllRaces.AZRAEL_ANGEL_FIRST, Rank.EX);
        putIfRegistered(map, AllRaces.AZRAEL_OLD_MAN_SECOND, Rank.E);
        putIfRegistered(map, AllRaces.AZRAEL_ANGEL_SECOND, Rank.EX);
        putIfRegistered(map, AllRaces.AZRAEL_OLD_MAN_THIRD, Rank.E);
        putIfRegistered(map, AllRaces.AZRAEL_ANGEL_THIRD, Rank.EX);
        putIfRegistered(map, AllRaces.AZRAEL_OLD_MAN_LAST, Rank.E);
        putIfRegistered(map, AllRaces.AZRAEL_ANGEL_LAST, Rank.EX);
        // This form is ranked B separately from the A+ ascension forms.
        putIfRegistered(map, AllRaces.ALTRIA_AVALON, Rank.B);
        putIfRegistered(map, AllRaces.GAWAIN_BASE, Rank.A);
        putIfRegistered(map, AllRaces.GAWAIN_FIRST_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.GAWAIN_SECOND_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.GAWAIN_THIRD_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.GAWAIN_LAST_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.DAIKOKUTEN_BASE, Rank.A);
        putIfRegistered(map, AllRaces.DAIKOKUTEN_FIRST_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.DAIKOKUTEN_SECOND_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.DAIKOKUTEN_THIRD_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.DAIKOKUTEN_LAST_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.NOBUKATSU_BASE, Rank.E);
        putIfRegistered(map, AllRaces.NOBUKATSU_FIRST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.NOBUKATSU_SECOND_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.NOBUKATSU_THIRD_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.NOBUKATSU_LAST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.CHACHA_BASE, Rank.B);
        putIfRegistered(map, AllRaces.CHACHA_FIRST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.CHACHA_SECOND_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.CHACHA_THIRD_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.CHACHA_LAST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.IBARAKI_BASE, Rank.B);
        putIfRegistered(map, AllRaces.IBARAKI_FIRST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.IBARAKI_SECOND_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.IBARAKI_THIRD_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.IBARAKI_LAST_ASCENSION, Rank.B);
        putIfRegistered(map, AllRaces.HUNDRED_FACE_BASE, Rank.E);
        putIfRegistered(map, AllRaces.HUNDRED_FACE_FIRST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.HUNDRED_FACE_SECOND_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.HUNDRED_FACE_THIRD_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.HUNDRED_FACE_LAST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.SERENITY_BASE, Rank.A);
        putIfRegistered(map, AllRaces.SERENITY_FIRST_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.SERENITY_SECOND_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.SERENITY_THIRD_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.SERENITY_LAST_ASCENSION, Rank.A);
        putIfRegistered(map, AllRaces.HASSAN_BASE, Rank.E);
        putIfRegistered(map, AllRaces.HASSAN_FIRST_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.HASSAN_SECOND_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.HASSAN_THIRD_ASCENSION, Rank.E);
        putIfRegistered(map, AllRaces.HASSAN_LAST_ASCENSION, Rank.E);
        // The Beast branch is ranked D. The Seven Crowns override in getRank is checked before
        // this table, so it can replace any of these ranks.
        putIfRegistered(map, AllRaces.NERO_BASE, Rank.A);
        putIfRegistered(map, AllRaces.NERO_SABER_FIRST, Rank.A);
        putIfRegistered(map, AllRaces.NERO_SABER_SECOND, Rank.A);
        putIfRegistered(map, AllRaces.NERO_SABER_THIRD, Rank.A);
        putIfRegistered(map, AllRaces.NERO_SABER_LAST, Rank.A);
        putIfRegistered(map, AllRaces.NERO_CASTER_FIRST, Rank.A);
        putIfRegistered(map, AllRaces.NERO_CASTER_SECOND, Rank.A);
        putIfRegistered(map, AllRaces.NERO_CASTER_THIRD, Rank.A);
        putIfRegistered(map, AllRaces.NERO_CASTER_LAST, Rank.A);
        putIfRegistered(map, AllRaces.NERO_BEAST_FIRST, Rank.D);
        putIfRegistered(map, AllRaces.NERO_BEAST_SECOND, Rank.D);
        putIfRegistered(map, AllRaces.NERO_BEAST_THIRD, Rank.D);
        putIfRegistered(map, AllRaces.NERO_BEAST_LAST, Rank.D);
        putIfRegistered(map, AllRaces.VAN_GOGH_BASE, Rank.D);
        putIfRegistered(map, AllRaces.VAN_GOGH_FIRST_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.VAN_GOGH_SECOND_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.VAN_GOGH_THIRD_ASCENSION, Rank.D);
        putIfRegistered(map, AllRaces.VAN_GOGH_LAST_ASCENSION, Rank.D);
        // Medb is the only addon servant whose every form is ranked EX, matching the highest rank
        // in the enum.
        putIfRegistered(map, AllRaces.MEDB_BASE, Rank.EX);
        putIfRegistered(map, AllRaces.MEDB_FIRST_ASCENSION, Rank.EX);
        putIfRegistered(map, AllRaces.MEDB_SECOND_ASCENSION, Rank.EX);
        putIfRegistered(map, AllRaces.MEDB_THIRD_ASCENSION, Rank.EX);
        putIfRegistered(map, AllRaces.MEDB_LAST_ASCENSION, Rank.EX);
        // The archer branch shares the base form's A, while the caster branch is a rank lower at
        // B.
        putIfRegistered(map, AllRaces.GILGAMESH_BASE, Rank.A);
        putIfRegistered(map, AllRaces.GILGAMESH_ARCHER_FIRST, Rank.A);
        putIfRegistered(map, AllRaces.GILGAMESH_ARCHER_SECOND, Rank.A);
        putIfRegistered(map, AllRaces.GILGAMESH_ARCHER_THIRD, Rank.A);
        putIfRegistered(map, AllRaces.GILGAMESH_ARCHER_LAST, Rank.A);
        putIfRegistered(map, AllRaces.GILGAMESH_CASTER_FIRST, Rank.B);
        putIfRegistered(map, AllRaces.GILGAMESH_CASTER_SECOND, Rank.B);
        putIfRegistered(map, AllRaces.GILGAMESH_CASTER_THIRD, Rank.B);
        putIfRegistered(map, AllRaces.GILGAMESH_CASTER_LAST, Rank.B);
        // The archer branch keeps the base form's A+, while the berserker branch drops to C.
        putIfRegistered(map, AllRaces.ARJUNA_BASE, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.ARJUNA_ARCHER_FIRST, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.ARJUNA_ARCHER_SECOND, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.ARJUNA_ARCHER_THIRD, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.ARJUNA_ARCHER_LAST, Rank.A_PLUS);
        putIfRegistered(map, AllRaces.ARJUNA_BERSERKER_FIRST, Rank.C);
        putIfRegistered(map, AllRaces.ARJUNA_BERSERKER_SECOND, Rank.C);
        putIfRegistered(map, AllRaces.ARJUNA_BERSERKER_THIRD, Rank.C);
        putIfRegistered(map, AllRaces.ARJUNA_BERSERKER_LAST, Rank.C);
        // Returns the HashMap itself. It is stored in a private field and afterwards only read
        // through get in getRank.
        return map;
    }

    /**
     * Looks up the id in the ManasCore race registry and adds the rank only when a race is found.
     * An unregistered id leaves no entry, so getRank falls through to the class and trait checks
     * and ends at D unless one of them matches.
     */
    private static void putIfRegistered(Map<ManasRace, Rank> map, net.minecraft.resources.ResourceLocation raceId,
                                        Rank rank) {
        ManasRace race = RaceAPI.getRaceRegistry().get(raceId);
        if (race != null) map.put(race, rank);
    }
}
