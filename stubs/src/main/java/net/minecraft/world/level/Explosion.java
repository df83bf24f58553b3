// Stand-in for Minecraft's Explosion: a blast at a point that hurts and pushes nearby entities and
// breaks the blocks within its radius that are weak enough (listeners may spare some first).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
                     BlockInteraction blockInteraction) {
        this(level, source, null, null, x, y, z, radius, fire, blockInteraction);
    }

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource
                : level.damageSources().explosion(source, source instanceof Projectile p ? p.getOwner() : source);
        this.damageCalculator = damageCalculator != null ? damageCalculator : new ExplosionDamageCalculator();
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /**
     * Picks the blocks to break (those whose blast resistance is below the blast's strength where
     * they stand), lets listeners change that list, then hurts and pushes the entities in range.
     */
    public void explode() {
        // Blocks are picked here by a plain sphere test with no randomness and no shielding.
        // Minecraft instead casts rays from the centre whose strength drops by random steps and is
        // spent on each block passed, so blocks behind strong ones survive.
        if (blockInteraction != BlockInteraction.KEEP) {
            int r = (int) Math.ceil(radius);
            BlockPos centre = BlockPos.containing(x, y, z);
            for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
                double dist = Math.sqrt(Vec3.atCenterOf(p).distanceToSqr(x, y, z));
                if (dist > radius) continue;
                BlockState state = level.getBlockState(p);
                if (state.isAir() || state.getDestroySpeed(level, p) < 0) continue;
                float strength = radius * (1.0F - (float) (dist / radius)) * 1.3F;
                if (state.getBlock().getExplosionResistance() < strength * 5.0F) toBlow.add(p.immutable());
            }
        }
        double reach = radius * 2.0;
        Vec3 centre = center();
        List<Entity> hit = level.getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, hit));
        for (Entity e : hit) {
            double dist = Math.sqrt(e.distanceToSqr(centre)) / reach;
            if (dist > 1.0 || !damageCalculator.shouldDamageEntity(this, e)) continue;
            // Impact here ignores line of sight, unlike Minecraft, which scales it by how much of
            // the entity the blast can see.
            double impact = 1.0 - dist;
            e.hurt(damageSource, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 push = e.position().subtract(centre);
            if (push.lengthSqr() > 1.0E-8) {
                e.setDeltaMovement(e.getDeltaMovement().add(push.normalize().scale(impact)));
            }
        }
    }

    /** Breaks the chosen blocks (dropping their items, all or by chance) and starts fires if asked. */
    public void finalizeExplosion(boolean spawnParticles) {
        if (level.isClientSide()) return;
        for (BlockPos p : toBlow) {
            BlockState state = level.getBlockState(p);
            if (state.isAir()) continue;
            boolean drop = blockInteraction == BlockInteraction.DESTROY
                    || (blockInteraction == BlockInteraction.DESTROY_WITH_DECAY && level.random.nextFloat() < 1.0F / radius);
            if (drop) Block.dropResources(state, level, p, level.getBlockEntity(p), source, ItemStack.EMPTY);
            // Blocks are set straight to air with no per-block explosion hook, so TNT in range is
            // not primed as in Minecraft. Decay drops are rolled once per block, not per item
            // through loot tables.
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        if (fire) {
            for (BlockPos p : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(p).isAir()
                        && level.getBlockState(p.below()).isSolid()) {
                    level.setBlockAndUpdate(p, BaseFireBlock.getState(level, p));
                }
            }
        }
    }

    /** The blocks the explosion will break; listeners and callers may edit the list. */
    public List<BlockPos> getToBlow() { return toBlow; }

    public Vec3 center() { return new Vec3(x, y, z); }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY
    }
}
