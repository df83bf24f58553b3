// Stand-in for Tensura's PrayingPathBlockEntity: the shrine where a prayer may draw an elemental spirit's pact.
package io.github.manasmods.tensura.block.entity;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.race.TensuraRace;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** The spirit magic and manipulation skills are looked up by id ("tensura:<level>_<element>_spirit", "tensura:<element>_manipulation"). */
public class PrayingPathBlockEntity extends BlockEntity {
    public PrayingPathBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The level of the spirit a prayer draws, highest first by the race's chances, or null for none. */
    @Nullable
    public static SpiritualMagic.SpiritLevel getRandomSpiritLevel(Player player, Element element) {
        ManasRace race = RaceAPI.getRaceFrom(player).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (!(race instanceof TensuraRace tensura)) return null;
        SpiritualMagic.SpiritLevel[] levels = SpiritualMagic.SpiritLevel.values();
        for (int i = levels.length - 1; i >= 0; i--) {
            if (player.getRandom().nextDouble() < tensura.getElementalSpiritsChance(element, levels[i])) return levels[i];
        }
        return null;
    }

    private static void learn(Player player, String path) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.fromNamespaceAndPath("tensura", path));
        if (skill != null) SkillAPI.getSkillsFrom(player).learnSkill(skill);
    }

    /** The spirit magic of that element and level. */
    public static void grantSpiritMagic(Player player, Element element, SpiritualMagic.SpiritLevel level) {
        learn(player, level.name().toLowerCase(Locale.ROOT) + "_" + element.name().toLowerCase(Locale.ROOT) + "_spirit");
    }

    /** The manipulation of that element. */
    public static void grantManipulation(Player player, Element element) {
        learn(player, element.name().toLowerCase(Locale.ROOT) + "_manipulation");
    }
}
