/*
 * Holds the behaviour of every Arjuna race, where each subclass fixes only a path and a stage and
 * each decision here branches on those two values. Stage 0 forks into the Archer and Berserker
 * chains, which then advance one stage at a time up to 4. The same pair selects the config block
 * by field name, the learnable intrinsic skills and the evolution requirements. Grails are
 * measured through countGrails for the requirement and paid through consumeGrails when rewards
 * trigger. The server-side lock gamerule hides or blocks the Berserker branch.
 */
package org.cyvitix.fate_tensura_addon.race.servant.arjuna;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ArjunaGod;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.MahapralayaCommands;
import org.cyvitix.fate_tensura_addon.config.race.ArjunaConfig;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Shared base for the Arjuna races: one race per path and stage. The first Berserker
 * stage also needs holy grails on top of the magicule threshold to evolve.
 */
public abstract class ArjunaRace extends ServantRace {
    /**
     * This one count is both the denominator of the grail requirement's progress and the amount
     * taken in triggerEvolutionRewards, so changing it moves both together.
     */
    public static final int GRAILS_FOR_GOD = 10;

    /**
     * Declaration order matters: getNextEvolutions walks values() in this order, so at stage 0 the
     * Archer race comes first and becomes the default evolution.
     */
    public enum Path {
        ARCHER, BERSERKER
    }

    /**
     * Indexed by stage() - 1, so only stages 1 through 4 have a name; stage 0 returns before this
     * lookup is reached.
     */
    private static final String[] STAGE_NAMES = {"First", "Second", "Third", "Last"};

    public abstract Path path();

    /** 0 = base, 1-3 = the promotions, 4 = the path's terminal form. */
    public abstract int stage();

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // When no config is registered, the method falls back to the Base defaults of a newly
        // built ArjunaConfig instead of returning null.
        ArjunaConfig config = ConfigRegistry.getConfig(ArjunaConfig.class);
        if (config == null) {
            return new ArjunaConfig().Base;
        }
        if (stage() == 0) {
            return config.Base;
        }
        // Config fields are named after path and stage, e.g. ArcherFirst.
        String name = path().name().charAt(0) + path().name().substring(1).toLowerCase(Locale.ROOT)
                + STAGE_NAMES[stage() - 1];
        // Example: ARCHER at stage 2 becomes "A" + "rcher" + "Second" = "ArcherSecond", and
        // BERSERKER at stage 4 becomes "BerserkerLast". getField only finds public fields, and any
        // lookup or access failure falls back to Base.
        try {
            return (RaceConfig.Default) ArjunaConfig.class.getField(name).get(config);
        } catch (ReflectiveOperationException e) {
            return config.Base;
        }
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
        // Builds a new list on each call in a fixed order: class skills come first, then path
        // skills added cumulatively by stage. Example: an Archer at stage 3 gets Magic Resistance
        // (C), Independent Action (A), Divinity (B), Agni Gandiva, Clairvoyance or its Bowman
        // form, Mana Burst (Flame) and Agni Gandiva Roar.
        List<TensuraSkill> skills = new ArrayList<>();
        int stage = stage();

        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get());
        skills.add(IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.A).get());
        // Divinity at rank B goes to every non-Berserker race, and that includes the base race
        // because it reports the Archer path.
        if (path() != Path.BERSERKER) {
            skills.add(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B).get());
        }

        if (path() == Path.ARCHER) {
            skills.add(NoblePhantasmFateSkill.AGNI_GANDIVA.get());
            // Clairvoyance starts at stage 1. From stage 2 the Bowman form is listed instead, but
            // only once hasEarned finds Bowman already owned or plain Clairvoyance mastered.
            if (stage >= 1) {
                skills.add(stage >= 2
                        && hasEarned(entity, PersonalFateSkill.CLAIRVOYANCE.get(), PersonalFateSkill.CLAIRVOYANCE_BOWMAN.get())
                        ? PersonalFateSkill.CLAIRVOYANCE_BOWMAN.get()
                        : PersonalFateSkill.CLAIRVOYANCE.get());
            }
            if (stage >= 3) {
                skills.add(PersonalFateSkill.ARJUNA_MANA_BURST_FLAME.get());
                skills.add(NoblePhantasmFateSkill.AGNI_GANDIVA_ROAR.get());
            }
            if (stage >= 4) {
                skills.add(NoblePhantasmFateSkill.PASHUPATA.get());
            }
        }

        if (path() == Path.BERSERKER) {
            // The Berserker path lists Divinity at rank EX instead of B, and only when
            // ArjunaGod.isHuman reports false for the entity.
            if (!ArjunaGod.isHuman(entity)) {
                skills.add(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.EX).get());
            }
            // Clairvoyance Transcendence and Mad Enhancement (EX) are listed from Berserker stage
            // 1 onward, and later skills are added at stages 2, 3 and 4.
            skills.add(PersonalFateSkill.CLAIRVOYANCE_TRANSCENDENCE.get());
            skills.add(IntrinsicFateSkill.MAD_ENHANCEMENT.get(FateClassSkillRank.EX).get());
            if (stage >= 2) {
                skills.add(PersonalFateSkill.ANTI_EVIL.get());
            }
            if (stage >= 3) {
                skills.add(PersonalFateSkill.LAMPLIGHT_OF_THE_SOUL.get());
            }
            if (stage >= 4) {
                skills.add(NoblePhantasmFateSkill.MAHAPRALAYA.get());
            }
        }
        return skills;
    }

    /**
     * True if the entity already owns the evolved skill or has mastered the base skill.
     */
    private static boolean hasEarned(LivingEntity entity, ManasSkill base, ManasSkill evolved) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Owning the evolved skill ends the check early, so mastery of the base skill is consulted
        // only when the evolved skill is absent; a missing base skill yields false through the
        // empty Optional.
        if (skills.getSkill(evolved).isPresent()) {
            return true;
        }
        return skills.getSkill(base).map(skill -> skill.isMastered(entity)).orElse(false);
    }

    /**
     * Swaps Clairvoyance for Clairvoyance - Bowman for an Archer-path Arjuna at stage two
     * or later that still owns Clairvoyance.
     */
    public static void evolveClairvoyanceIfEligible(LivingEntity entity) {
        ArjunaRace race = of(entity);
        // Returns with no change for non-Arjuna entities, for Berserkers and for Archers below
        // stage 2.
        if (race == null || race.path() != Path.ARCHER || race.stage() < 2) {
            return;
        }
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Because plain Clairvoyance must be present, a call made after the swap finds it gone and
        // changes nothing.
        if (skills.getSkill(PersonalFateSkill.CLAIRVOYANCE.get()).isEmpty()) {
            return;
        }
        // Forgetting before learning leaves the entity holding only the Bowman form, never both
        // forms.
        skills.forgetSkill(PersonalFateSkill.CLAIRVOYANCE.get());
        skills.learnSkill(PersonalFateSkill.CLAIRVOYANCE_BOWMAN.get());
    }

    @Override
    public void triggerEvolutionRewards(ManasRaceInstance instance, LivingEntity entity) {
        // The parent's rewards run first, and the Berserker losses below are applied after them.
        super.triggerEvolutionRewards(instance, entity);
        if (path() == Path.BERSERKER && stage() == 1) {
            // The Berserker path gives up Agni Gandiva (skill and item), Divinity (B),
            // Clairvoyance and the required holy grails.
            SkillStorage skills = SkillAPI.getSkillsFrom(entity);
            skills.forgetSkill(NoblePhantasmFateSkill.AGNI_GANDIVA.get());
            skills.forgetSkill(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B).get());
            // Grails and the Agni Gandiva item are taken only from players; other entities lose
            // just the skills.
            if (entity instanceof Player player) {
                consumeGrails(player, GRAILS_FOR_GOD);
                Inventory inventory = player.getInventory();
                // The main inventory, offhand and armor are all scanned, and each matching slot is
                // emptied whole whatever its stack size.
                for (NonNullList<ItemStack> slots : List.of(inventory.items, inventory.offhand, inventory.armor)) {
                    for (int i = 0; i < slots.size(); i++) {
                        if (slots.get(i).is(Fate_tensura_addon.AGNI_GANDIVA_ITEM.get())) {
                            slots.set(i, ItemStack.EMPTY);
                        }
                    }
                }
            }
            // Both Clairvoyance forms are forgotten, so the outcome is the same whichever form the
            // Archer path left behind.
            skills.forgetSkill(PersonalFateSkill.CLAIRVOYANCE.get());
            skills.forgetSkill(PersonalFateSkill.CLAIRVOYANCE_BOWMAN.get());
        }
    }

    /**
     * Sums stack sizes across the main inventory and offhand only, the same slots consumeGrails
     * draws from; armor is not counted. Example: stacks of 4 and 7 give 11.
     */
    public static int countGrails(Player player) {
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(Fate_tensura_addon.HOLY_GRAIL.get())) {
                count += stack.getCount();
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(Fate_tensura_addon.HOLY_GRAIL.get())) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static void consumeGrails(Player player, int amount) {
        Inventory inventory = player.getInventory();
        // Takes from the main inventory first, then from the offhand, shrinking each grail stack
        // until the amount is paid. Example: with amount 10 and stacks of 4 and 7, it takes all 4,
        // then 6, leaving 1. With fewer grails than asked, it empties every grail stack and ends
        // with amount still above zero.
        for (NonNullList<ItemStack> slots : List.of(inventory.items, inventory.offhand)) {
            for (ItemStack stack : slots) {
                if (amount <= 0) {
                    return;
                }
                if (!stack.is(Fate_tensura_addon.HOLY_GRAIL.get())) {
                    continue;
                }
                int taken = Math.min(amount, stack.getCount());
                stack.shrink(taken);
                amount -= taken;
            }
        }
    }

    /** True on the server while the Arjuna alter lock gamerule is set. */
    public static boolean godPathLocked(LivingEntity entity) {
        // Always false on the client, so client-side checks never hide the Berserker branch.
        return !entity.level().isClientSide()
                && entity.level().getGameRules().getBoolean(MahapralayaCommands.LOCK_ARJUNA_ALTER);
    }

    @Nullable
    private static ManasRace race(Path path, int stage) {
        // Returns null when no race is registered for this path and stage; callers skip such
        // entries.
        return RaceAPI.getRaceRegistry().get(AllRaces.arjuna(path, stage));
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        List<ManasRace> next = new ArrayList<>();
        // Stage 0 offers up to one entry per path. Stages 1 to 3 offer the next stage on the same
        // path. Stage 4 gets an empty list because it is terminal.
        if (stage() == 0) {
            // The base stage chooses between the two paths; the Berserker path is
            // hidden while the alter lock gamerule is set.
            for (Path path : Path.values()) {
                if (path == Path.BERSERKER && godPathLocked(entity)) {
                    continue;
                }
                ManasRace race = race(path, 1);
                if (race != null) {
                    next.add(race);
                }
            }
        } else if (stage() < 4) {
            ManasRace race = race(path(), stage() + 1);
            if (race != null) {
                next.add(race);
            }
        }
        return next;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        List<ManasRace> next = getNextEvolutions(instance, entity);
        // Picks the first offered evolution, which at stage 0 is the Archer first stage when it is
        // registered; a stage-4 race gets null.
        return next.isEmpty() ? null : next.get(0);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance,
                                                                     LivingEntity entity) {
        // The Berserker step needs holy grails on top of the magicule threshold.
        if (path() == Path.BERSERKER && stage() == 1) {
            // The threshold is read once here, and the requirement below captures it for both its
            // progress and its label.
            double threshold = evolutionThreshold();
            EvolutionRequirement magicule = new EvolutionRequirement() {
                public float getProgress(ManasRaceInstance instance, LivingEntity entity) {
                    // Progress is maximum magicules plus maximum aura, divided by the threshold
                    // and capped at 1. Example: a threshold of 200000 with 120000 magicules and
                    // 30000 aura gives 0.75.
                    return (float) Math.min(1.0, (EnergyHelper.getMaxMagicule(entity) + EnergyHelper.getMaxAura(entity)) / threshold);
                }

                public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity entity) {
                    return Component.translatable("tensura.evolution_menu.ep_requirement", threshold);
                }
            };
            EvolutionRequirement grails = new EvolutionRequirement() {
                public float getProgress(ManasRaceInstance instance, LivingEntity entity) {
                    // Example: 7 grails give 0.7 and 12 give 1.0, while non-player entities always
                    // report 0.
                    if (entity instanceof Player player) {
                        return Math.min(1.0f, (float) countGrails(player) / GRAILS_FOR_GOD);
                    }
                    return 0.0f;
                }

                public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity entity) {
                    return Component.translatable("fate_tensura_addon.evolution_menu.holy_grails_requirement", GRAILS_FOR_GOD);
                }
            };
            // LinkedHashMap keeps insertion order: magicules first, then grails, then the lock
            // entry if it is present.
            Map<EvolutionRequirement, Float> requirements = new LinkedHashMap<>();
            requirements.put(magicule, 50.0f);
            requirements.put(grails, 50.0f);
            // While the lock is on, this adds a requirement whose progress never rises above 0,
            // carrying weight 100 beside the two entries of weight 50.
            if (godPathLocked(entity)) {
                requirements.put(new EvolutionRequirement() {
                    public float getProgress(ManasRaceInstance instance, LivingEntity entity) {
                        return 0.0f;
                    }

                    public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity entity) {
                        return Component.translatable("fate_tensura_addon.evolution_menu.arjuna_alter_locked");
                    }
                }, 100.0f);
            }
            return requirements;
        }
        // Every race except Berserker stage 1 uses the inherited default requirements.
        return defaultEvolutionRequirement();
    }

    @Nullable
    public static ArjunaRace of(LivingEntity entity) {
        // Yields null when the entity has no race instance or when its race is not an Arjuna race.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        return race instanceof ArjunaRace arjuna ? arjuna : null;
    }

    public static boolean isArjuna(LivingEntity entity) {
        // A thin yes-or-no check built on of, for callers that do not need the race itself.
        return of(entity) != null;
    }
}
