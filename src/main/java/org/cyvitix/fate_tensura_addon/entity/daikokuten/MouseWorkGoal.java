package org.cyvitix.fate_tensura_addon.entity.daikokuten;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowWork;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.cyvitix.fate_tensura_addon.territory.burrow.Upgrades;

/**
 * The construction Goal. Picks a job, walks to a standing spot, digs the block with
 * a crack overlay and swings or places a block, then moves on to the next job.
 * Work time scales with the owner's tool tier.
 */
public class MouseWorkGoal extends Goal {
    /** How close the eyes must be to the block before working on it. */
    private static final double REACH = 4.5;

    private final DaikokuMouseEntity mouse;
    private BurrowWork.Job job;

    /** Game-ticks between job searches. */
    private int cooldown;
    /** Game-ticks spent on the current block. */
    private int timer;
    /** Game-ticks the current block takes. */
    private int need;
    /** Ticks without real progress. */
    private int stuck;
    /** Where to stand to work, once chosen. */
    private BlockPos stand;
    private Vec3 last = Vec3.ZERO;

    public MouseWorkGoal(DaikokuMouseEntity mouse) {
        this.mouse = mouse;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /** Only an owned, wandering, unposted mouse that is not sitting or fighting works. */
    private boolean willing() {
        return !mouse.isSwarm() && mouse.getPost() == null && mouse.isWandering() && !mouse.isOrderedToSit()
                && mouse.getTarget() == null && mouse.getOwnerUUID() != null;
    }

    @Override
    public boolean canUse() {
        if (--cooldown > 0 || !willing() || !(mouse.level() instanceof ServerLevel level)) {
            return false;
        }
        cooldown = 20;
        Burrows.Burrow burrow = Burrows.of(level.getServer(), mouse.getOwnerUUID());
        if (burrow == null || !burrow.dimension.equals(Burrows.dimension(level))) {
            return false;
        }
        // Only take work within 128 blocks of the core.
        if (burrow.core().distSqr(mouse.blockPosition()) > 128 * 128) {
            return false;
        }
        // The job is claimed under this mouse's UUID, and stop() releases it by the same UUID.
        job = BurrowWork.next(level, burrow, mouse.getUUID(), mouse.blockPosition());
        return job != null;
    }

    @Override
    public boolean canContinueToUse() {
        return job != null && willing();
    }

    @Override
    public void start() {
        timer = 0;
        stuck = 0;
        stand = null;
        holdTool();
    }

    @Override
    public void stop() {
        // Progress -1 removes this mouse's crack overlay, which would otherwise stay on the block.
        if (job != null) {
            ((ServerLevel) mouse.level()).destroyBlockProgress(mouse.getId(), job.op().pos(), -1);
        }
        BurrowWork.release(mouse.getUUID());
        job = null;
        // The tool is only held while working.
        mouse.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (job == null) {
            return;
        }
        // canUse only succeeds on a ServerLevel, so the cast holds while the goal runs.
        ServerLevel level = (ServerLevel) mouse.level();
        BlockPos pos = job.op().pos();
        Vec3 c = Vec3.atCenterOf(pos);

        // Compares squared distances: the eyes must be within 4.5 blocks of the block centre,
        // which is 20.25 squared.
        if (mouse.getEyePosition().distanceToSqr(c) > REACH * REACH) {
            if (stand == null) {
                // Chosen once per job and cleared after a burrow-through or a new job, so it is
                // recomputed.
                stand = standNear(level, job.burrow(), pos);
            }
            PathNavigation nav = mouse.getNavigation();
            if (nav.isDone() || mouse.tickCount % 40 == 0) {
                nav.moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, 1.0);
            }
            Path path = nav.getPath();
            boolean lost = path == null || !path.canReach();
            boolean moving = mouse.position().distanceToSqr(last) > 0.05 * 0.05;
            last = mouse.position();
            stuck = moving && !lost ? 0 : stuck + (lost ? 2 : 1);
            // Lost paths count double, so burrowing through starts after about 80 ticks
            // unreachable or 160 ticks standing still.
            if (stuck > 160) {
                burrowThrough(level, pos);
                stuck = 0;
                stand = null;
            }
            return;
        }

        mouse.getNavigation().stop();
        mouse.getLookControl().setLookAt(c.x, c.y, c.z);

        // Read before work() so the break effect shows the block that was there.
        BlockState now = level.getBlockState(pos);
        if (timer == 0) {
            // Dig time scales with how hard the block is; place time is flat.
            need = job.op().dig()
                    ? Mth.clamp((int) (6 + now.getDestroySpeed(level, pos) * 10), 6, 50)
                    : 8;
            // Scaled by tool tier and kept at least 2. For example, hardness 1.5 gives 21 and
            // unbreakable -1 clamps to 6; a speed factor of 0.5 then turns 21 into 11.
            need = Math.max(2, (int) Math.round(need * Upgrades.speed(tier(level))));
        }

        timer++;
        if (timer % 6 == 0) {
            mouse.swing(InteractionHand.MAIN_HAND);
            if (job.op().dig()) {
                // The crack stage grows with progress, capped at 9. For example, need 21 at timer
                // 12 shows stage 5.
                level.destroyBlockProgress(mouse.getId(), pos, Math.min(9, timer * 10 / need));
            }
        }
        if (timer < need) {
            return;
        }

        level.destroyBlockProgress(mouse.getId(), pos, -1);
        if (job.op().dig() && !now.isAir()) {
            level.levelEvent(2001, pos, net.minecraft.world.level.block.Block.getId(now));
        }
        BurrowWork.work(level, job);
        if (!job.op().dig()) {
            level.playSound(null, pos, job.op().state().getSoundType().getPlaceSound(),
                    SoundSource.BLOCKS, 0.6f, 1.1f);
        }
        Burrows.Burrow burrow = job.burrow();
        // Chains straight into the next job without the canUse cooldown. A null job ends the goal
        // through canContinueToUse.
        job = BurrowWork.next(level, burrow, mouse.getUUID(), mouse.blockPosition());
        timer = 0;
        stuck = 0;
        stand = null;
        if (job != null) {
            holdTool();
        }
    }

    /** An open spot with a solid floor inside the burrow, weighted mostly by nearness
     *  to the job and slightly by nearness to the mouse; the job position if none. */
    private BlockPos standNear(ServerLevel level, Burrows.Burrow b, BlockPos pos) {
        BlockPos best = pos;
        double bestDist = Double.MAX_VALUE;
        // Searches 5x5 columns from three blocks below to one above the job.
        for (BlockPos q : BlockPos.betweenClosed(pos.offset(-2, -3, -2), pos.offset(2, 1, 2))) {
            if (!level.getBlockState(q).getCollisionShape(level, q).isEmpty()) {
                continue;
            }
            if (level.getBlockState(q.below()).getCollisionShape(level, q.below()).isEmpty()
                    || !b.contains(Vec3.atCenterOf(q))) {
                continue;
            }
            if (underFalseFloor(level, q)) {
                continue;
            }
            // For example, a cell at squared distance 2 from the job and 400 from the mouse scores
            // 8 + 20 = 28, so a distant mouse can still shift the choice.
            double dist = q.distSqr(pos) * 4 + q.distSqr(mouse.blockPosition()) * 0.05;
            if (dist < bestDist) {
                bestDist = dist;
                best = q.immutable();
            }
        }
        // With no candidate the job block itself becomes the path target.
        return best;
    }

    /** Moves the mouse to the first open cell around the job inside the burrow,
     *  leaving a burst of block particles where it stood. */
    private void burrowThrough(ServerLevel level, BlockPos pos) {
        // Only the 3x3x3 cube around the job is tried; if no cell qualifies, the mouse does not
        // move.
        for (BlockPos q : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (!level.getBlockState(q).getCollisionShape(level, q).isEmpty()) {
                continue;
            }
            if (!job.burrow().contains(Vec3.atCenterOf(q)) || underFalseFloor(level, q)) {
                continue;
            }
            // The particles use the block under the spot the mouse is leaving.
            level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                    ParticleTypes.BLOCK, level.getBlockState(mouse.blockPosition().below())),
                    mouse.getX(), mouse.getY(), mouse.getZ(), 12, 0.2, 0.1, 0.2, 0.1);
            mouse.teleportTo(q.getX() + 0.5, q.getY(), q.getZ() + 0.5);
            return;
        }
    }

    /** Whether a secret block lies within three blocks above. */
    private static boolean underFalseFloor(ServerLevel level, BlockPos q) {
        for (int y = 1; y <= 3; y++) {
            if (level.getBlockState(q.above(y)).getBlock() instanceof org.cyvitix.fate_tensura_addon.territory.burrow.BurrowSecretBlock) {
                return true;
            }
        }
        return false;
    }

    private int tier(ServerLevel level) {
        // An unowned mouse counts as tier 0.
        return mouse.getOwnerUUID() == null ? 0 : Burrows.tools(level.getServer(), mouse.getOwnerUUID());
    }

    /** A pickaxe for digging, the block's item for placing, and a wooden shovel
     *  when that block has no item. */
    private void holdTool() {
        ItemStack tool = job.op().dig()
                ? new ItemStack(Upgrades.pickaxe(tier((ServerLevel) mouse.level())))
                : new ItemStack(job.op().state().getBlock().asItem());
        mouse.setItemSlot(EquipmentSlot.MAINHAND, tool.isEmpty() ? new ItemStack(Items.WOODEN_SHOVEL) : tool);
        mouse.setDropChance(EquipmentSlot.MAINHAND, 0f);
    }
}
