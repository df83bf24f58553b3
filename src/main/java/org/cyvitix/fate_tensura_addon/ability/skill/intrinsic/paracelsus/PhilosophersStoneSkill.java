/*
 * Moves the caster's energy into an offhand stone on each held tick. It tracks the energy the
 * caster paid in the skill instance's tag so mastery points build up across ticks and sessions.
 * Each tick checks, in order, the stone, the territory and the room left. Only then does it charge
 * energy and fill the stone. Messages, particles and sounds are limited to tick multiples, so the
 * hold does not flood the client.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.magus.paracelsus.Laboratory;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.PhilosophersStone;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;

/**
 * Philosopher's Stone — while held, pours the caster's energy into the stone in the offhand,
 * only inside the caster's laboratory territory.  A ley-linked laboratory doubles what the
 * stone receives.  Every 100,000 poured earns a mastery point.  Once the stone is full and
 * still grade 0, a mastered caster purifies it to grade 1.
 */
public class PhilosophersStoneSkill extends ParacelsusSkill {
    public PhilosophersStoneSkill() {
        super("philosophers_stone", SkillType.INTRINSIC);
    }

    /** Energy poured from the caster per held tick. */
    public static final double POUR = 4000;

    /** Energy poured per held tick once the skill is mastered. */
    public static final double POUR_MASTERED = 6000;

    /** Energy poured per mastery point. */
    private static final double PER_POINT = 100000;
    /**
     * Tag key for the paid energy not yet turned into a mastery point. It always holds less than
     * PER_POINT after a tick.
     */
    private static final String POURED = "fate_poured";

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        // Every path returns true, including the refusals below.
        if (!(entity instanceof ServerPlayer player)) return true;
        ItemStack stone = player.getOffhandItem();
        if (!PhilosophersStone.is(stone)) {
            // Refusal messages show only every 20 ticks, while the check itself runs each tick.
            if (tick % 20 == 0) message(player, "fate_tensura_addon.philosophers_stone.needs_stone", ChatFormatting.GRAY);
            return true;
        }
        Workshops.Entry toma = Laboratory.territoryOf((ServerLevel) player.level(), player);
        if (toma == null) {
            if (tick % 20 == 0)
                message(player, "fate_tensura_addon.philosophers_stone.needs_territory", ChatFormatting.RED);
            return true;
        }
        double factor = Laboratory.linked(toma) ? 2.0 : 1;
        double room = PhilosophersStone.capacity(stone) - PhilosophersStone.mp(stone);
        // Room at or below 0.5 counts as full, so a small floating-point leftover does not keep
        // the pour going.
        if (room <= 0.5) {
            // Purifying runs only while the grade is 0. After that the stone falls through to the
            // full message.
            if (PhilosophersStone.grade(stone) == 0 && instance.isMastered(player))
                purify(player, stone);
            else if (tick % 20 == 0)
                message(player, "fate_tensura_addon.philosophers_stone.full", ChatFormatting.GOLD);
            return true;
        }
        // The pour is capped at room divided by factor, so the stone fills exactly. For example, a
        // mastered caster in a linked laboratory with 5000 room pours min(6000, 2500) = 2500, and
        // the stone receives 5000.
        double pour = Math.min(instance.isMastered(player) ? POUR_MASTERED : POUR, room / factor);
        // Creative players fill the stone without paying energy.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, pour)) return true;
        // The caster pays pour, but the stone gains pour times factor.
        PhilosophersStone.setMp(stone, PhilosophersStone.mp(stone) + pour * factor);
        // Mastery counts the energy the caster paid, not what the stone gained. For example,
        // 98,000 carried plus 4,000 gives 102,000, which adds one point and keeps 2,000.
        double poured = instance.getOrCreateTag().getDouble(POURED) + pour;
        while (poured >= PER_POINT) {
            poured -= PER_POINT;
            instance.addMasteryPoint(player);
        }
        instance.getOrCreateTag().putDouble(POURED, poured);
        instance.markDirty();
        ServerLevel level = (ServerLevel) player.level();
        // Enchant particles every 2 ticks, spores and the progress readout every 10, and the
        // ambient sound every 40.
        if (tick % 2 == 0)
            level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY(1), player.getZ(), 6, 0.6, 0.6, 0.6, 0.8);
        if (tick % 10 == 0) {
            level.sendParticles(ParticleTypes.CRIMSON_SPORE, player.getX(), player.getY(0.6), player.getZ(),
                    4, 0.2, 0.2, 0.2, 0);
            // The values are shown as whole numbers with thousands separators, dropping any
            // fraction.
            player.displayClientMessage(Component.translatable("fate_tensura_addon.philosophers_stone.pouring",
                    String.format("%,d", (long) PhilosophersStone.mp(stone)),
                    String.format("%,d", (long) PhilosophersStone.capacity(stone))).withStyle(ChatFormatting.RED), true);
        }
        if (tick % 40 == 0)
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.6F, 1.4F);
        return true;
    }

    /**
     * Only the grade changes. No energy or room is used, and later ticks see grade 1 and stop
     * calling this.
     */
    private static void purify(ServerPlayer player, ItemStack stone) {
        PhilosophersStone.setGrade(stone, 1);
        ServerLevel level = (ServerLevel) player.level();
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY(1), player.getZ(),
                60, 0.5, 0.8, 0.5, 0.15);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.2F);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.philosophers_stone.purified")
                .withStyle(ChatFormatting.GOLD), false);
    }
}
