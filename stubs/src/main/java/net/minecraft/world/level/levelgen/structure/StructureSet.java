// Stand-in for Minecraft's StructureSet: structures placed by one placement (a data-pack worldgen/structure_set),
// each with its weight.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

public record StructureSet(List<StructureSelectionEntry> structures, RandomSpreadStructurePlacement placement) {
    /** One structure of the set and how often it is chosen, against the others' weights. */
    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }

    /** The structure chosen at a placed chunk: a pick by weight. */
    public Holder<Structure> pick(RandomSource random) {
        int total = 0;
        for (StructureSelectionEntry e : structures) total += e.weight();
        int roll = random.nextInt(total);
        for (StructureSelectionEntry e : structures) {
            roll -= e.weight();
            if (roll < 0) return e.structure();
        }
        throw new IllegalStateException("No structure in " + this);
    }
}
