/*
 * Turns one spent seal into an effect on the caster's servant, or hands a seal to another player.
 * Cast runs only for a server player who still holds a seal. It resolves the mode id from MODES
 * and sends transfer off on its own path. Every other mode first finds the servant, preferring the
 * one under the crosshair and then the nearest one owned, and acts on it. Only after the action
 * has worked does it spend the seal, play the burn effects and report the seals left, so a failed
 * branch costs nothing.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.VladServantEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.matou.CommandSeals;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * 令呪 — Command Seals. Each use spends one seal.
 * Modes: order commands your servant, empower empowers it, summon brings it beside you (across
 * dimensions too), go teleports you behind it, transfer passes a seal to the player you're looking
 * at, dracula toggles a Vlad servant's Legend of Dracula.
 */
public class CommandSealsSkill extends Magecraft {

    /**
     * 20 ticks × 60 × 10 = 12000 ticks, the length passed to servant.command for the order mode.
     */
    public static final int ORDER_TICKS = 20 * 60 * 10; // 10 min

    /**
     * The array index is the mode number (0 order through 5 dracula). getModes, nextMode,
     * getModeId and cast all index it, so reordering it changes what each mode number does.
     */
    private static final String[] MODES = {"order", "empower", "summon", "go", "transfer", "dracula"};

    /**
     * Red dust, with RGB given in 0 to 1 and a particle scale of 1.6, used by burn at both caster
     * and target.
     */
    private static final DustParticleOptions SEAL =
            new DustParticleOptions(new Vector3f(0.85F, 0.05F, 0.1F), 1.6F);

    @Override public MagecraftCategory category() { return MagecraftCategory.MAGECRAFT; }
    @Override protected int castTicks() { return 0; }
    @Override public MagecraftField field() { return MagecraftField.SUMMONING; }
    @Override public FateMagicTier magicTier(int mode) { return FateMagicTier.GREATER; }
    @Override protected boolean hasCooldown() { return false; }  // the seals themselves are the limiter
    @Override public boolean isInnate() { return true; }
    /**
     * Innate and never learnable through the normal path.
     */
    @Override public boolean canStartLearning(Player player) { return false; }
    @Override public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    @Override public int getModes(ManasSkillInstance instance) { return MODES.length; }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps both ways: forward from 5 gives 0, and reverse from 0 gives floorMod(-1, 6) = 5.
        return Math.floorMod(mode + (reverse ? -1 : 1), MODES.length);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod keeps any mode number in range; mode 7 maps to index 1, "empower".
        return "command_seals." + MODES[Math.floorMod(mode, MODES.length)];
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity instanceof ServerPlayer player) || instance.onCoolDown(mode)) return;

        // Checked before any mode, so no action, not even transfer, happens without a seal.
        if (CommandSeals.total(player) <= 0) {
            MagecraftHelper.actionBar(player, Component.translatable("fate_tensura_addon.command_seals.none")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        String modeId = MODES[Math.floorMod(mode, MODES.length)];
        // Transfer is handled before the servant lookup because it needs no servant.
        if (modeId.equals("transfer")) {
            transfer(player);
            return;
        }

        ServantEntity servant = servant(player);
        if (servant == null) {
            MagecraftHelper.actionBar(player, Component.translatable("fate_tensura_addon.command_seals.no_servant")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // Each branch that completes falls through to spending the seal. The dracula branch
        // returns early for a non-Vlad servant, so that failure costs nothing.
        switch (modeId) {
            case "order" -> servant.command(ORDER_TICKS);
            case "empower" -> servant.empower();
            case "dracula" -> {
                if (!(servant instanceof VladServantEntity vlad)) {
                    MagecraftHelper.actionBar(player, Component.translatable(
                            "fate_tensura_addon.command_seals.dracula.not_vlad").withStyle(ChatFormatting.RED));
                    return;
                }
                vlad.legendOfDracula(!vlad.dracula());
            }
            case "summon" -> {
                Vec3 spot = player.position().add(player.getLookAngle().multiply(1, 0, 1)
                        .normalize().scale(2));
                // Compares level objects, so a servant in any other dimension takes the
                // changeDimension path first.
                if (servant.level() != player.level()) {
                    // Servant is in another dimension: bring it into ours first.
                    servant = (ServantEntity) servant.changeDimension(new DimensionTransition(
                            player.serverLevel(), spot, Vec3.ZERO, player.getYRot(), 0, DimensionTransition.DO_NOTHING));
                    // If the move across dimensions yields no entity, the cast stops before a seal
                    // is spent.
                    if (servant == null) return;
                }
                servant.teleportTo(spot.x, player.getY(), spot.z);
            }
            case "go" -> {
                // A point 1.5 blocks behind the servant: its look vector with the vertical part
                // zeroed, normalized and flipped.
                Vec3 there = servant.position().add(servant.getLookAngle().multiply(1, 0, 1)
                        .normalize().scale(-1.5));
                // Uses the ServerLevel overload so the player can cross into the servant's
                // dimension. The empty set makes the coordinates absolute, and the player's own
                // rotation is kept.
                player.teleportTo((ServerLevel) servant.level(), there.x, servant.getY(), there.z, Set.of(),
                        player.getYRot(), player.getXRot());
            }
            // Reached only by an id in MODES that has no case here; it ends the cast without
            // spending a seal.
            default -> { return; }
        }

        // The seal count in the message is read after spending, so it shows the seals left.
        CommandSeals.spend(player);
        burn(player, servant);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.command_seals." + modeId + ".done", servant.getDisplayName(),
                CommandSeals.total(player)).withStyle(ChatFormatting.DARK_RED), false);
        instance.setCoolDown(2, mode);
    }

    /** Pass a seal to the player you are looking at (an ordinary seal can't go to someone holding 3). */
    private void transfer(ServerPlayer player) {
        LivingEntity looked = MagecraftHelper.lookTarget(player, 8D);
        if (!(looked instanceof Player other)) {
            MagecraftHelper.actionBar(player, Component.translatable(
                    "fate_tensura_addon.command_seals.transfer.no_player").withStyle(ChatFormatting.RED));
            return;
        }
        // A player with no ordinary seals passes a superior one, and the three-seal cap on the
        // receiver is skipped for it.
        boolean superior = CommandSeals.seals(player) == 0;   // no ordinary seals left: pass on a superior one
        if (!superior && CommandSeals.seals(other) >= 3) {
            MagecraftHelper.actionBar(player, Component.translatable(
                    "fate_tensura_addon.command_seals.transfer.full", other.getDisplayName())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        CommandSeals.spend(player);
        CommandSeals.add(other, superior);
        burn(player, other);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.command_seals.transfer.done", other.getDisplayName())
                .withStyle(ChatFormatting.DARK_RED), false);
        other.displayClientMessage(Component.translatable(
                "fate_tensura_addon.command_seals.transfer.received", player.getDisplayName())
                .withStyle(ChatFormatting.DARK_RED), false);
    }

    /** The servant you mean: the one under your crosshair if it's yours, else your nearest. */
    @Nullable
    private static ServantEntity servant(ServerPlayer player) {
        // A servant under the crosshair within 64 blocks wins only if its owner UUID matches the
        // player's.
        if (MagecraftHelper.lookTarget(player, 64D) instanceof ServantEntity looked
                && player.getUUID().equals(looked.getOwnerUUID())) return looked;
        ServantEntity best = null;
        double bestD = Double.MAX_VALUE;
        // Scans every entity in every loaded level, so the cost grows with the server's entity
        // count.
        for (ServerLevel level : player.server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                if (!(e instanceof ServantEntity s) || !s.isAlive()
                        || !player.getUUID().equals(s.getOwnerUUID())) continue;
                // Servants in other dimensions rank behind any in this one.
                double d = level == player.level() ? s.distanceToSqr(player) : 1e12;
                if (d < bestD) {
                    bestD = d;
                    best = s;
                }
            }
        }
        return best;
    }

    /** The seal burns: red dust at caster and target, a flash at the target, and the casting sounds. */
    private static void burn(ServerPlayer player, Entity on) {
        ServerLevel level = player.serverLevel();
        level.sendParticles(SEAL, player.getX(), player.getY(0.6), player.getZ(), 30, 0.3, 0.4, 0.3, 0.0);
        // The target may be in another level than the caster, so its particles are sent to the
        // target's own level.
        if (on.level() instanceof ServerLevel there) {
            there.sendParticles(SEAL, on.getX(), on.getY(0.6), on.getZ(), 40, 0.4, 0.8, 0.4, 0.0);
            there.sendParticles(ParticleTypes.FLASH, on.getX(), on.getY(0.6), on.getZ(), 1, 0, 0, 0, 0);
        }
        // A null player argument means the sound goes to everyone nearby, the caster included.
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.2F, 0.5F);
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 0.8F);
    }
}
