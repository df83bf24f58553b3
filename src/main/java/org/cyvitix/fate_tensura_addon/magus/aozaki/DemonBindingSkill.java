package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.magecraft.ritual.RitualMagecraft;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Demon Binding: a channelled ritual that binds a demon either into an empty {@link SealedBoxBlock} or to one of the
 * caster's own {@link SimulacrumEntity} dolls. Aim at the box or the doll and channel. SUMMONING with SEALING,
 * Illegitimate path only, needs Aozaki race stage 4, heavy Magicule cost and a 60 s cooldown.
 */
public class DemonBindingSkill extends RitualMagecraft {

    /** How far the caster's gaze reaches for a box or a doll. */
    public static final double REACH = 6.0;

    @Override public MagecraftField field() { return MagecraftField.SUMMONING; }

    @Override public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.SEALING);
    }

    @Override public FateMagicTier magicTier(int mode) { return FateMagicTier.GREATER; }

    /** Only the Illegitimate path may use it. */
    @Override public boolean forbidden(Player player) {
        return AozakiRace.pathOf(player) != AozakiPath.ILLEGITIMATE;
    }

    /** Also needs Aozaki race stage 4 before it can be learned. */
    @Override public boolean canStartLearning(Player player) {
        // Non-Aozaki races fail the pattern match, so only an Aozaki at stage 4 or higher on the
        // allowed path can start learning.
        return !forbidden(player) && MagusRace.of(player) instanceof AozakiRace rc && rc.stage() >= 4;
    }

    /** Flesh pink. */
    @Override protected int colour() {
        return 0xE0306A;
    }

    @Override protected int channelTicks() {
        // 400 ticks is 20 seconds at the normal 20 ticks per second. The box ring's shrink rate in
        // onHeld is based on this value.
        return 400;
    }

    @Override protected double totalCost() {
        return 150_000.0;
    }

    @Override protected int chantLines() {
        return 4;
    }
    @Override protected int cooldownSeconds(ServerPlayer player) {
        return 60;
    }

    /* per-player targets chosen in ready() */

    private final Map<UUID, BlockPos> boxes = new HashMap<>();
    /**
     * Both maps are keyed by the caster's UUID and filled in ready(). Since ready() clears both
     * first, a caster has at most one target at a time.
     */
    private final Map<UUID, UUID> dolls = new HashMap<>();

    /** The empty sealed box the caster looks at, up to {@link #REACH} blocks, or null. */
    private static BlockPos box(LivingEntity entity) {
        var from = entity.getEyePosition();
        var to = from.add(entity.getLookAngle().scale(REACH));
        // OUTLINE collision with fluids ignored, so water or lava between the eye and the box does
        // not stop the ray.
        var hit = entity.level().clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));

        return hit.getType() == HitResult.Type.BLOCK && empty(entity.level().getBlockState(hit.getBlockPos())) ? hit.getBlockPos() : null;
    }

    /** A sealed box that holds no demon yet. */
    private static boolean empty(BlockState state) {
        return state.getBlock() instanceof SealedBoxBlock && !state.getValue(SealedBoxBlock.DEMON);
    }
    /** One of the caster's simulacra the caster looks at (within {@link #REACH}), or null - the doll version target. */
    private static SimulacrumEntity doll(ServerPlayer player) {
        var from = player.getEyePosition();
        var to = from.add(player.getLookAngle().scale(REACH));

        // The entity search is only a coarse area around the caster. The ray test below decides
        // what is actually aimed at.
        for (var s : player.serverLevel().getEntitiesOfClass(SimulacrumEntity.class, player.getBoundingBox().inflate(REACH))) {
            // The first match in search order wins, not the nearest one. The 0.3 inflation lets a
            // near miss still count. Corpses and other casters' dolls are skipped.
            if (!s.corpse() && s.getBoundingBox().inflate(0.3).clip(from, to).isPresent() && s.owner().map(player.getUUID()::equals).orElse(false)) {
                return s;
            }
        }
        return null;
    }

    /** Reject if not aiming at a recognised target: an empty sealed box, or one of your own dolls.
     *  A box takes precedence over a doll. */
    @Override protected boolean ready(ServerPlayer player) {
        // Clear any earlier target first, so a failed or changed aim never leaves a stale box or
        // doll behind.
        boxes.remove(player.getUUID());
        dolls.remove(player.getUUID());

        var box = box(player);
        // The doll search runs only when no box is in view, which gives the box precedence.
        var doll = box == null ? doll(player) : null;

        if (doll != null) {
            /* doll version: the chosen simulacrum is the channel target; refuse if a demon is already bound */
            if (Simulacra.hasDemon(player.server, player.getUUID())) {
                // hasDemon takes only the caster's UUID, so the refusal does not depend on which
                // doll is aimed at.
                player.displayClientMessage(Component.translatable("fate_tensura_addon.demon_binding.doll_has").withStyle(ChatFormatting.GRAY), true);
                return false;
            }
            dolls.put(player.getUUID(), doll.getUUID());
            return true;
        }
        if (box == null) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.demon_binding.no_box").withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        boxes.put(player.getUUID(), box);
        return true;
    }

    /** Checks that the target stays valid for the whole channel, interrupting otherwise, and draws light around it. */
    @Override public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity instanceof ServerPlayer player && channelling(player) && dolls.get(player.getUUID()) instanceof UUID duid) {
            // The doll must keep waiting on every held tick, otherwise the channel is interrupted.
            if (!Simulacra.waiting(player.server, player.getUUID(), duid)) {
                interrupt(player, "fate_tensura_addon.demon_binding.broken");

                return false;
            }

            /* a ring of flesh light racing round the bound doll */
            if (heldTicks % 2 == 0 && player.serverLevel().getEntity(duid) instanceof LivingEntity body) {
                // 0.2 rad per tick at radius 0.8 makes one full turn in about 31 ticks. With
                // particles every other tick, that is about 16 puffs per turn.
                double ang = heldTicks * 0.2;
                player.serverLevel().sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), FLESH, 0.6f),
                        body.getX() + Math.cos(ang) * 0.8, body.getY(0.5), body.getZ() + Math.sin(ang) * 0.8, 1, 0, 0, 0, 0);
            }
        }

        if (entity instanceof ServerPlayer player && channelling(player) && boxes.get(player.getUUID()) instanceof BlockPos box) {
            ServerLevel level = player.serverLevel();

            /* break the channel if the box is gone or already holds a demon */
            if (!empty(level.getBlockState(box))) {
                interrupt(player, "fate_tensura_addon.demon_binding.broken");

                return false;
            }
            /* the ring tightens around the box as the channel progresses */

            var c = Vec3.atBottomCenterOf(box);
            // The radius shrinks from 3.6 at tick 0 to 0.6 at tick 400. For example, tick 200
            // gives 3 × 0.5 + 0.6 = 2.1. The clamp keeps it at 0.6 past the end.
            var r = 3.0 * (1.0 - Math.min(1.0, (double) heldTicks / channelTicks())) + 0.6;
            if (heldTicks % 2 == 0) {
                /* three wisps chasing into the box along a tightening circle - one flesh, two dark */
                for (int k = 0; k < 3; k++) {
                    // The three wisps are spaced 120° apart and share one rotation.
                    var ang = heldTicks * 0.15 + k * 2.0 * Math.PI / 3.0;

                    level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), k == 0 ? FLESH : DARK, 0.7f),
                            c.x + Math.cos(ang) * r, c.y + 0.2, c.z + Math.sin(ang) * r, 1, 0, 0, 0, 0);
                }
            }
            if (heldTicks % 40 == 0) {
                // Integer division raises the pitch one step every 40 ticks: 0.4 at tick 0, 0.5 at
                // tick 40, and up to 1.4 at tick 400.
                level.playSound(null, box, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 0.5f, 0.4f + 0.1f * (heldTicks / 40));
            }
        }
        return super.onHeld(instance, entity, heldTicks, mode);
    }

    /** An unfinished channel drops the target tracking; a finished one leaves it to {@link #complete}. */
    @Override protected void ended(ServerPlayer player, boolean done) {
        // A finished channel keeps its entries so complete() can read them. complete() removes
        // them itself.
        if (!done) {
            boxes.remove(player.getUUID());
            dolls.remove(player.getUUID());
        }
    }

    /** Channel complete: binds the demon to the doll, or marks the {@link SealedBoxBlock} as holding a demon and
     *  fills the {@link SealedBoxBlockEntity} charge. */
    @Override protected void complete(ServerPlayer player, ManasSkillInstance instance) {
        // Removing the entry here means a second completion finds nothing to bind.
        var doll = dolls.remove(player.getUUID());

        if (doll != null) {
            /* doll version: re-check that the doll still waits before binding */
            if (!Simulacra.waiting(player.server, player.getUUID(), doll)) return;

            // Like hasDemon, bindDemon is given only the caster's UUID, not the aimed doll.
            Simulacra.bindDemon(player.server, player.getUUID());
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.2f, 0.6f);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.demon_binding.bound_doll")
                    .withStyle(ChatFormatting.DARK_RED), true);
            return;
        }

        var box = boxes.remove(player.getUUID());
        ServerLevel level = player.serverLevel();
        // Re-check here because the block may have changed since the last held tick.
        if (box == null || !empty(level.getBlockState(box))) return; /* box gone or already filled */

        /* mark the box as holding a demon, at full charge */
        level.setBlock(box, level.getBlockState(box).setValue(SealedBoxBlock.DEMON, true), 3);
        // The charge is set only when a SealedBoxBlockEntity is present. A block without one still
        // gets the DEMON flag.
        if (level.getBlockEntity(box) instanceof SealedBoxBlockEntity be) {
            be.setCharge(1.0);
        }

        /* the demon takes hold in a burst of flesh-coloured light */
        var c = Vec3.atBottomCenterOf(box);
        level.playSound(null, box, SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 1.0f, 1.6f);
        level.playSound(null, box, SoundEvents.CHEST_CLOSE, SoundSource.PLAYERS, 1.0f, 0.4f);

        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), FLESH, 1.2f),
                c.x, c.y + 0.4, c.z, 16, 0.3, 0.3, 0.3, 0.08);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.demon_binding.bound").withStyle(ChatFormatting.DARK_RED), true);
    }

    /** Particle colours: flesh-light wisp and dark core. */
    private static final Vector3f FLESH = new Vector3f(0.95f, 0.2f, 0.5f);
    private static final Vector3f DARK = new Vector3f(0.35f, 0.02f, 0.12f);
}
