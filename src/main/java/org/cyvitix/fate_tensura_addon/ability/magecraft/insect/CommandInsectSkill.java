/*
 * A single cast applies one of four orders to every insect that ownInsects finds within 32 blocks
 * of the caster. The mode picks the order. Every lookup passes the mode through floorMod, so
 * negative or oversized mode values still land on a valid entry. Energy is charged only after
 * insects are found, so casting with no swarm nearby costs nothing. Each completed cast plays a
 * sound, reports the order and insect count, sets a cooldown and adds a mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.insect;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.matou.MatouBugEntity;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;

/**
 * <b>Command Insect</b> — the Matou signature: direct your own swarm by hand.
 *
 * <p>(Re)orders every insect of yours within {@value #RADIUS} blocks with one cast:
 * rally / hold / hunt / <b>devour</b> (via {@link MatouBugEntity#devour}).
 */
public class CommandInsectSkill extends InsectMagecraft {

    public static final double RADIUS = 32.0;
    public static final int DEVOUR_TICKS = 200;

    @Override
    public boolean forbidden(final Player player) {
        // Only players whose magus family is MATOU may use this.
        return MagusRace.familyOf(player) != MagusFamily.MATOU;
    }

    /**
     * The array order is the mode numbering, and the switch cases in cast depend on it.
     */
    private static final String[] MODES = { "rally", "hold", "hunt", "devour" };

    @Override
    public double baseMagiculeCost(final LivingEntity entity, final ManasSkillInstance instance, final int mode) {
        // Devour (mode 3) costs 400, and the other orders cost 50.
        return mode == 3 ? 400.0 : 50.0;
    }

    @Override public int getModes(final ManasSkillInstance instance) { return MODES.length; }
    @Override public int nextMode(final LivingEntity entity, final ManasSkillInstance instance, final int mode, final boolean reverse) {
        // Wraps in both directions; for example, reversing from mode 0 gives floorMod(-1, 4) = 3.
        return Math.floorMod(mode + (reverse ? -1 : 1), MODES.length);
    }
    @Override public String getModeId(final ManasSkillInstance instance, final int mode) {
        return "command_insect." + MODES[Math.floorMod(mode, MODES.length)];
    }

    @Override
    protected void cast(final ManasSkillInstance instance, final LivingEntity entity, final int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        final List<Mob> insects = ownInsects(level, entity, RADIUS);
        if (insects.isEmpty()) {
            MagecraftHelper.actionBar(entity,
                    Component.translatable("fate_tensura_addon.magecraft.command_insect.none").withStyle(ChatFormatting.RED));
            return;
        }
        // Checked only after the empty-swarm case has returned.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        for (final Mob insect : insects) {
            switch (Math.floorMod(mode, MODES.length)) {
                case 0 -> SubordinateHelper.setFollow(insect);
                case 1 -> SubordinateHelper.setStay(insect);
                case 2 -> SubordinateHelper.setAggressive(insect);
                // The default branch covers devour. Insects that are not MatouBugEntity get the
                // hunt order instead.
                default -> {
                    // The devour direction is fixed to the caster's look vector at cast time, for
                    // 200 ticks.
                    if (insect instanceof MatouBugEntity bug) bug.devour(entity.getLookAngle(), DEVOUR_TICKS);
                    else SubordinateHelper.setAggressive(insect);
                }
            }
        }
        level.playSound(null, entity.blockPosition(), SoundEvents.BEEHIVE_WORK, SoundSource.PLAYERS, 1.0F, 0.6F);
        MagecraftHelper.actionBar(entity,
                Component.translatable("fate_tensura_addon.magecraft.command_insect.done",
                        Component.translatable("fate_tensura_addon.skill.mode.command_insect." + MODES[Math.floorMod(mode, MODES.length)]),
                        insects.size()).withStyle(ChatFormatting.GREEN));
        // The cooldown is set only when a command was actually issued.
        instance.setCoolDown(1, mode);
        instance.addMasteryPoint(entity);
    }
}
