/*
 * Turns the flower a caster is looking at into a flower spirit entity bound to that caster.
 * activate ray-casts up to REACH blocks from the eye and sends a gray chat message when nothing,
 * or a non-flower block, is hit. It then returns early if EnergyHelper.isOutOfEnergy reports a
 * shortfall for AWAKEN_COST, and otherwise hands the block to awaken. awaken replaces the block
 * with a spawned, bound spirit and plays effects. Cooldown and mastery change only after a spirit
 * has actually been returned.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.FlowerSpiritEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

public class ExistenceOutsideTheDomainSkill extends VanGoghSkill {

    /** Magicule cost to awaken one flower spirit. */
    public static final double AWAKEN_COST = 1000.0D;
    /** Cooldown in seconds after an awakening (base). */
    public static final int COOLDOWN_SECONDS = 5;
    /** Reach for targeting the faced flower. */
    public static final double REACH = 6.0D;

    public ExistenceOutsideTheDomainSkill() {
        super("existence_outside_the_domain", SkillType.INTRINSIC);
    }

    /**
     * Converts the flower block at {@code pos} into a {@link FlowerSpiritEntity} bound to
     * {@code owner}.
     */
    @Nullable
    public static FlowerSpiritEntity awaken(ServerLevel level, LivingEntity owner, BlockPos pos, BlockState state) {
        // The entity is created before the world is touched, so a null result returns with the
        // flower block still in place.
        FlowerSpiritEntity spirit = AllEntities.FLOWER_SPIRIT.get().create(level);
        if (spirit == null) return null;

        // For a two-block plant, normalise to the lower half and clear both halves.
        boolean tall = state.getBlock() instanceof DoublePlantBlock;
        // HALF is read only when tall is true, since only DoublePlantBlock states carry it; facing
        // the upper half moves pos down one block, so removal and spawning both use the lower
        // half.
        if (tall && state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER) pos = pos.below();

        // The flower stack is built from the block state before the block is removed.
        spirit.setFlower(new ItemStack(state.getBlock()));
        if (tall) level.removeBlock(pos.above(), false);
        level.removeBlock(pos, false);

        // Faces opposite the caster's facing (+180°).
        spirit.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, owner.getYRot() + 180F, 0F);
        level.addFreshEntity(spirit);
        spirit.bindTo(owner);

        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 12, 0.4, 0.4, 0.4, 0.0);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 20, 0.6, 0.6, 0.6, 0.0);
        level.playSound(null, pos, SoundEvents.AZALEA_LEAVES_PLACE, SoundSource.PLAYERS, 1.0F, 0.7F);
        return spirit;
    }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        // Find the flower the caster is facing.
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(REACH));
        ClipContext ctx = new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity);
        BlockHitResult hit = level.clip(ctx);
        // A miss still carries a block position, so the hit type is checked alongside the tag
        // before state is trusted.
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);

        if (hit.getType() != HitResult.Type.BLOCK || !state.is(BlockTags.FLOWERS)) {
            message(entity, "fate_tensura_addon.skill.existence_outside_the_domain.no_flower", ChatFormatting.GRAY);
            return;
        }

        // An energy shortfall returns without any chat message and leaves the cooldown unset.
        if (EnergyHelper.isOutOfEnergy(entity, 0D, AWAKEN_COST)) return;
        FlowerSpiritEntity spirit = awaken(level, entity, pos, state);
        if (spirit == null) return;

        // Integer division halves the cooldown for mastered users: 5 / 2 gives 2 seconds.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_SECONDS / 2 : COOLDOWN_SECONDS, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }
}
