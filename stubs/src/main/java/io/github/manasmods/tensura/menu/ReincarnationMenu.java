// Stand-in for Tensura's ReincarnationMenu: choosing a race on (re)birth, and the skills a newborn is given.
package io.github.manasmods.tensura.menu;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.registry.menu.TensuraMenuTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ReincarnationMenu extends AbstractContainerMenu {
    public static final ReincarnationConfig CONFIG = ConfigRegistry.getConfig(ReincarnationConfig.class);

    public ReincarnationMenu(int containerId) {
        super(TensuraMenuTypes.REINCARNATION_MENU.get(), containerId);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }

    /** The configured pool, resolved to registered skills. */
    public static List<ManasSkill> getSkillPool() {
        List<ManasSkill> pool = new ArrayList<>();
        for (String id : CONFIG.Skills.skillPool) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            ManasSkill skill = location == null ? null : SkillAPI.getSkillRegistry().get(location);
            if (skill != null) pool.add(skill);
        }
        return pool;
    }

    /** The pool's skills the player may be given; with {@code excludeLearned}, not those it has. */
    public static List<ManasSkill> getReincarnationSkills(List<ManasSkill> pool, ServerLevel level, boolean excludeLearned, Player player) {
        var skills = SkillAPI.getSkillsFrom(player);
        return pool.stream().filter(skill -> !excludeLearned || skills.getSkill(skill).isEmpty()).toList();
    }

    /** Gives the player as many random pool skills as configured (none under the noUniqueStart rule). */
    public static void grantUniqueSkill(Player player) {
        if (!(player.level() instanceof ServerLevel level) || level.getGameRules().getBoolean(TensuraGameRules.NO_UNIQUE_START)) return;
        List<ManasSkill> choices = new ArrayList<>(getReincarnationSkills(getSkillPool(), level, true, player));
        for (int i = 0; i < CONFIG.Skills.skillNumber && !choices.isEmpty(); i++) {
            SkillAPI.getSkillsFrom(player).learnSkill(choices.remove(player.getRandom().nextInt(choices.size())));
        }
    }

    /**
     * Gives the player the race. With {@code resetEP} its maximum magicule and aura are rolled in
     * the race's configured ranges and filled; with {@code grantUnique} it is given its skills.
     */
    public static void setRace(Player player, ManasRace race, boolean resetEP, boolean grantUnique) {
        RaceAPI.getRaceFrom(player).setRace(race, false);
        if (resetEP && race instanceof DefaultRace defaults) {
            var config = defaults.getDefaultConfig();
            EnergyHelper.setMaxMagicule(player, roll(player, config.getMinMagicule(), config.getMaxMagicule()));
            EnergyHelper.setMaxAura(player, roll(player, config.getMinAura(), config.getMaxAura()));
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            existence.setMagicule(EnergyHelper.getMaxMagicule(player));
            existence.setAura(EnergyHelper.getMaxAura(player));
            existence.markDirty();
        }
        if (grantUnique) grantUniqueSkill(player);
    }

    /** The races the menu offers: the configured starting races that are registered. */
    public static List<ManasRace> getStartingRaces() {
        List<ManasRace> races = new ArrayList<>();
        for (String id : CONFIG.Races.startingRaces) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            ManasRace race = location == null ? null : RaceAPI.getRaceRegistry().get(location);
            if (race != null) races.add(race);
        }
        return races;
    }

    /** The player picks the starting race at that place in the list: it is set with rolled energy and skills. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        List<ManasRace> races = getStartingRaces();
        if (id < 0 || id >= races.size()) return false;
        setRace(player, races.get(id), true, true);
        player.closeContainer();
        return true;
    }

    private static double roll(Player player, double min, double max) {
        return max <= min ? min : min + player.getRandom().nextDouble() * (max - min);
    }
}
