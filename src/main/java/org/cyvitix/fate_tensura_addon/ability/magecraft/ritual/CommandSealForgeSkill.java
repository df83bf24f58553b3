/*
 * Forges a command seal larva by feeding the caster's insect swarm into it over a 600-tick
 * channel. cast() records the chosen mode and the swarm MP budget in the forging map before
 * handing over to super.cast. ready() checks that the caster is still a stage-4 Matou and that
 * pots and loose bugs within reach hold enough MP. onHeld() drains one slice each second and
 * interrupts if the swarm falls short. complete() gives a standard or superior larva according to
 * the recorded flag, and ended() discards the record on interruption.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.ritual;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.matou.InsectPotBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.MatouBugEntity;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Matou insect ritual that feeds the caster's nearby swarm (potted and loose
 * bugs) into a command seal larva over the channel.
 *
 * A standard seal draws {@value #SEAL_MP} swarm MP, a superior seal
 * {@value #SUPERIOR_MP}.
 */
public class CommandSealForgeSkill extends RitualMagecraft {

    /** Swarm MP a standard seal consumes. */
    public static final double SEAL_MP = 1_000_000.0;
    /** Swarm MP a superior seal consumes. */
    public static final double SUPERIOR_MP = 5_000_000.0;
    /** Search radius for the caster's insect pots. */
    public static final double POT_REACH = 48.0;
    /** Search radius for the caster's loose bugs. */
    public static final double BUG_REACH = 24.0;

    /** Modes: standard seal, superior seal. */
    private static final String[] MODES = {"seal", "superior"};

    /** Player -> data captured at cast time: [superior flag, swarm MP still to draw]. */
    private final Map<UUID, double[]> forging = new HashMap<>();

    @Override
    public MagecraftField field() {
        return MagecraftField.INSECT;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public boolean canStartLearning(Player player) {
        // Only Matou magi of stage 4 or higher.
        return MagusRace.familyOf(player) == MagusFamily.MATOU
                && MagusRace.stageOf(player) >= 4;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES.length;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps in both directions: mode 1 forward gives 0, and mode 0 in reverse gives
        // floorMod(-1, 2) = 1.
        return Math.floorMod(mode + (reverse ? -1 : 1), MODES.length);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod keeps an out-of-range mode such as -1 or 2 inside the array.
        return "command_seal_forge." + MODES[Math.floorMod(mode, MODES.length)];
    }

    private boolean superior(Player player) {
        double[] f = forging.get(player.getUUID());
        // No record counts as standard; index 0 holds 1 for superior and 0 otherwise.
        return f != null && f[0] > 0;
    }

    @Override
    protected int channelTicks() {
        return 600;
    }

    /** The caster's own cost; the swarm is drained separately while channelling. */
    @Override
    protected double totalCost() {
        return 20_000.0;
    }

    @Override
    protected int chantLines() {
        return 4;
    }

    @Override
    protected int colour() {
        return 0xB01020;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Mode 1 forges a superior seal.
        if (entity instanceof ServerPlayer player) {
            // Recorded before super.cast so that anything it triggers which reads superior() or
            // the budget already sees this cast's choice; index 1 starts at the full MP the seal
            // needs.
            boolean superior = Math.floorMod(mode, MODES.length) == 1;
            forging.put(player.getUUID(), new double[]{superior ? 1 : 0,
                    superior ? SUPERIOR_MP : SEAL_MP});
        }
        super.cast(instance, entity, mode);
    }

    @Override
    protected boolean ready(ServerPlayer player) {
        // The learning requirement is checked again at cast time, so a caster who no longer
        // qualifies cannot forge.
        if (!canStartLearning(player)) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.ritual.command_seal_forge.not_head")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Compares against the whole seal's MP up front, although it is drawn in slices later;
        // 900,000 available is refused for a standard seal. This message goes to chat rather than
        // the action bar.
        double need = superior(player) ? SUPERIOR_MP : SEAL_MP;
        double have = swarmMp(player);
        if (have < need) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.ritual.command_seal_forge.not_enough",
                    String.format("%,.0f", have), String.format("%,.0f", need))
                    .withStyle(ChatFormatting.RED), false);
            return false;
        }
        return true;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity instanceof ServerPlayer player && channelling(player) && heldTicks > 0 && heldTicks % 20 == 0) {
            // The swarm is fed into the seal a slice every second over the whole
            // channel; if the swarm can no longer cover a slice, the ritual breaks.
            double[] f = forging.get(player.getUUID());
            if (f != null) {
                // Sized so that the channel's 30 one-second slices cover the seal: 1,000,000 × 20
                // / 600 ≈ 33,333 per second for a standard seal and about 166,667 for a superior
                // one.
                double slice = (f[0] > 0 ? SUPERIOR_MP : SEAL_MP) * 20.0 / channelTicks();
                // Asks only for what is still owed, so the last slice can be smaller; drain may
                // return more than asked, because pots give whole bugs and loose bugs are eaten
                // whole.
                double got = drain(player, Math.min(slice, f[1]));
                f[1] -= got;
                // f[1] + got is what was owed before this drain, so the take is compared with what
                // was requested, with 1 MP of slack for rounding; any larger shortfall breaks the
                // ritual.
                if (got + 1 < Math.min(slice, f[1] + got)) {
                    interrupt(player, "fate_tensura_addon.ritual.command_seal_forge.swarm_spent");
                    return false;
                }
            }
        }
        return super.onHeld(instance, entity, heldTicks, mode);
    }

    @Override
    protected void ended(ServerPlayer player, boolean done) {
        // On success the record stays so complete() can still read the superior flag; complete()
        // removes it afterwards.
        if (!done) {
            forging.remove(player.getUUID());
        }
    }

    @Override
    protected void complete(ServerPlayer player, ManasSkillInstance instance) {
        boolean superior = superior(player);
        forging.remove(player.getUUID());

        ItemStack larva = new ItemStack(superior ? MagusBlocks.SUPERIOR_SEAL_LARVA.get()
                : MagusBlocks.SEAL_LARVA.get());
        // When the inventory cannot take the larva, the player drops it into the world instead.
        if (!player.getInventory().add(larva)) {
            player.drop(larva, false);
        }

        player.serverLevel().sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                player.getX(), player.getY(1.0), player.getZ(), 20, 0.4, 0.3, 0.4, 0.1);
        player.displayClientMessage(Component.translatable(superior
                        ? "fate_tensura_addon.ritual.command_seal_forge.done_superior"
                        : "fate_tensura_addon.ritual.command_seal_forge.done")
                .withStyle(ChatFormatting.DARK_RED), false);
    }

    // --- the swarm -------------------------------------------------------

    private static List<InsectPotBlockEntity> pots(ServerPlayer player) {
        // Pots are looked up by the caster's UUID within its bounding box grown by 48 blocks.
        return InsectPotBlockEntity.loaded(player.serverLevel(), player.getUUID(),
                player.getBoundingBox().inflate(POT_REACH));
    }

    private static List<MatouBugEntity> bugs(ServerPlayer player) {
        // Counts only living bugs whose owner is the caster, within its bounding box grown by 24
        // blocks.
        return player.serverLevel().getEntitiesOfClass(MatouBugEntity.class,
                player.getBoundingBox().inflate(BUG_REACH),
                b -> b.isAlive() && player.getUUID().equals(b.getOwnerUUID()));
    }

    /** A loose bug's MP grows with the square of its tier. */
    private static double bugMp(MatouBugEntity bug) {
        // The tier is offset by one so tier 0 is still worth 2,000; tier 1 gives 8,000 and tier 2
        // gives 18,000.
        int t = bug.kind().tier() + 1;
        return 2000.0 * t * t;
    }

    private static double swarmMp(ServerPlayer player) {
        double total = 0;
        for (InsectPotBlockEntity pot : pots(player)) {
            // Counts the same sources drain() consumes, so a passing check reflects the swarm at
            // that moment; pots and bugs can still change before later slices are drawn.
            total += pot.bugs() * pot.mpPerBug();
        }
        for (MatouBugEntity bug : bugs(player)) {
            total += bugMp(bug);
        }
        return total;
    }

    /** Eats the swarm toward a budget: pots first, then the loose bugs. */
    private static double drain(ServerPlayer player, double amount) {
        double got = 0;
        ServerLevel level = player.serverLevel();
        for (InsectPotBlockEntity pot : pots(player)) {
            if (got >= amount) return got;
            // Rounds the bug count up, so a pot can overshoot: owing 33,334 at 1,000 MP per bug
            // asks for 34 bugs, which is 34,000 MP.
            int want = (int) Math.ceil((amount - got) / pot.mpPerBug());
            int taken = pot.drainBugs(want);
            // Only the count drainBugs returns is credited, not the count asked for.
            got += taken * pot.mpPerBug();
            if (taken > 0) {
                level.sendParticles(ParticleTypes.SCULK_SOUL,
                        pot.getBlockPos().getX() + 0.5, pot.getBlockPos().getY() + 1.0, pot.getBlockPos().getZ() + 0.5,
                        Math.min(12, taken), 1.0, 0.4, 1.0, 0.05);
            }
        }
        for (MatouBugEntity bug : bugs(player)) {
            if (got >= amount) return got;
            // A loose bug is credited in full and discarded even when it covers more than is still
            // owed.
            got += bugMp(bug);
            level.sendParticles(ParticleTypes.SCULK_SOUL, bug.getX(), bug.getY(0.5), bug.getZ(), 6, 0.2, 0.2, 0.2, 0.05);
            bug.discard();
        }
        return got;
    }
}
