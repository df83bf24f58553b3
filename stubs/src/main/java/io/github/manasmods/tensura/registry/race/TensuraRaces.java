// Stand-in for Tensura's TensuraRaces: Tensura's own races, registered when Tensura loads.
package io.github.manasmods.tensura.registry.race;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.TensuraRace;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Each is a plain Tensura race here; their own stats and evolutions are the host's. */
public final class TensuraRaces {
    private TensuraRaces() {}

    public static final RegistrySupplier<ManasRace> ANCIENT_GIANT = race("ancient_giant");
    public static final RegistrySupplier<ManasRace> ARCH_DAEMON = race("arch_daemon");
    public static final RegistrySupplier<ManasRace> BEASTFOLK = race("beastfolk");
    public static final RegistrySupplier<ManasRace> BEAST_LORD = race("beast_lord");
    public static final RegistrySupplier<ManasRace> DAEMON_LORD = race("daemon_lord");
    public static final RegistrySupplier<ManasRace> DEATH_ONI = race("death_oni");
    public static final RegistrySupplier<ManasRace> DEMON_SLIME = race("demon_slime");
    public static final RegistrySupplier<ManasRace> DEVIL_LORD = race("devil_lord");
    public static final RegistrySupplier<ManasRace> DIVINE_BEAST = race("divine_beast");
    public static final RegistrySupplier<ManasRace> DIVINE_BIRD = race("divine_bird");
    public static final RegistrySupplier<ManasRace> DIVINE_BOAR = race("divine_boar");
    public static final RegistrySupplier<ManasRace> DIVINE_DRAGON = race("divine_dragon");
    public static final RegistrySupplier<ManasRace> DIVINE_DWARF = race("divine_dwarf");
    public static final RegistrySupplier<ManasRace> DIVINE_ELF = race("divine_elf");
    public static final RegistrySupplier<ManasRace> DIVINE_FIGHTER = race("divine_fighter");
    public static final RegistrySupplier<ManasRace> DIVINE_FISH = race("divine_fish");
    public static final RegistrySupplier<ManasRace> DIVINE_GIANT = race("divine_giant");
    public static final RegistrySupplier<ManasRace> DIVINE_HUMAN = race("divine_human");
    public static final RegistrySupplier<ManasRace> DIVINE_ONI = race("divine_oni");
    public static final RegistrySupplier<ManasRace> DIVINE_SKELETON = race("divine_skeleton");
    public static final RegistrySupplier<ManasRace> DIVINE_VAMPIRE = race("divine_vampire");
    public static final RegistrySupplier<ManasRace> DRAGONEWT = race("dragonewt");
    public static final RegistrySupplier<ManasRace> DWARF = race("dwarf");
    public static final RegistrySupplier<ManasRace> DWARF_SAINT = race("dwarf_saint");
    public static final RegistrySupplier<ManasRace> ELF = race("elf");
    public static final RegistrySupplier<ManasRace> ELF_SAINT = race("elf_saint");
    public static final RegistrySupplier<ManasRace> ENLIGHTENED_DWARF = race("enlightened_dwarf");
    public static final RegistrySupplier<ManasRace> ENLIGHTENED_ELF = race("enlightened_elf");
    public static final RegistrySupplier<ManasRace> ENLIGHTENED_HOBGOBLIN = race("enlightened_hobgoblin");
    public static final RegistrySupplier<ManasRace> ENLIGHTENED_HUMAN = race("enlightened_human");
    public static final RegistrySupplier<ManasRace> ENLIGHTENED_MERFOLK = race("enlightened_merfolk");
    public static final RegistrySupplier<ManasRace> ENLIGHTENED_OGRE = race("enlightened_ogre");
    public static final RegistrySupplier<ManasRace> GHOUL = race("ghoul");
    public static final RegistrySupplier<ManasRace> GIANT = race("giant");
    public static final RegistrySupplier<ManasRace> GOBLIN = race("goblin");
    public static final RegistrySupplier<ManasRace> GOD_SLIME = race("god_slime");
    public static final RegistrySupplier<ManasRace> GREATER_DAEMON = race("greater_daemon");
    public static final RegistrySupplier<ManasRace> HARPY = race("harpy");
    public static final RegistrySupplier<ManasRace> HARPY_QUEEN = race("harpy_queen");
    public static final RegistrySupplier<ManasRace> HIGH_ORC = race("high_orc");
    public static final RegistrySupplier<ManasRace> HOBGOBLIN = race("hobgoblin");
    public static final RegistrySupplier<ManasRace> HOBGOBLIN_SAINT = race("hobgoblin_saint");
    public static final RegistrySupplier<ManasRace> HUMAN = race("human");
    public static final RegistrySupplier<ManasRace> HUMAN_SAINT = race("human_saint");
    public static final RegistrySupplier<ManasRace> KIJIN = race("kijin");
    public static final RegistrySupplier<ManasRace> LESSER_DAEMON = race("lesser_daemon");
    public static final RegistrySupplier<ManasRace> LIZARDMAN = race("lizardman");
    public static final RegistrySupplier<ManasRace> MERFOLK = race("merfolk");
    public static final RegistrySupplier<ManasRace> MERFOLK_SAINT = race("merfolk_saint");
    public static final RegistrySupplier<ManasRace> METAL_SLIME = race("metal_slime");
    public static final RegistrySupplier<ManasRace> MYSTIC_ONI = race("mystic_oni");
    public static final RegistrySupplier<ManasRace> OGRE = race("ogre");
    public static final RegistrySupplier<ManasRace> ORC = race("orc");
    public static final RegistrySupplier<ManasRace> ORC_DISASTER = race("orc_disaster");
    public static final RegistrySupplier<ManasRace> ORC_LORD = race("orc_lord");
    public static final RegistrySupplier<ManasRace> SLIME = race("slime");
    public static final RegistrySupplier<ManasRace> SPIRIT_BEAST = race("spirit_beast");
    public static final RegistrySupplier<ManasRace> SPIRIT_BIRD = race("spirit_bird");
    public static final RegistrySupplier<ManasRace> SPIRIT_BOAR = race("spirit_boar");
    public static final RegistrySupplier<ManasRace> SPIRIT_ONI = race("spirit_oni");
    public static final RegistrySupplier<ManasRace> SPIRIT_SKELETON = race("spirit_skeleton");
    public static final RegistrySupplier<ManasRace> TRUE_DRAGONEWT = race("true_dragonewt");
    public static final RegistrySupplier<ManasRace> VAMPIRE = race("vampire");
    public static final RegistrySupplier<ManasRace> VAMPIRE_LORD = race("vampire_lord");
    public static final RegistrySupplier<ManasRace> VAMPIRE_OVERCOMER = race("vampire_overcomer");
    public static final RegistrySupplier<ManasRace> WICKED_ONI = race("wicked_oni");
    public static final RegistrySupplier<ManasRace> WIGHT = race("wight");
    public static final RegistrySupplier<ManasRace> WIGHT_KING = race("wight_king");

    private static RegistrySupplier<ManasRace> race(String name) {
        return RegistrySupplier.registered(BuiltInRegistries.registry(RaceAPI.getRaceRegistryKey()),
                ResourceLocation.fromNamespaceAndPath("tensura", name), new TensuraRace(ManasRace.Difficulty.EASY) {});
    }
}
