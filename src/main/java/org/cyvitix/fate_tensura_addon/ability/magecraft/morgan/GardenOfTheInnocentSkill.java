/*
 * Raises and lowers InnocentGardens owned by the caster's UUID. Casting runs only on the server. A
 * shift-cast lowers all of the caster's gardens and reports how many were lowered. Otherwise, off
 * cooldown, it picks a replaceable block near where the caster looks, checks energy unless the
 * caster is a creative player, raises the garden there, plays sounds, and sets cooldown and
 * mastery.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.morgan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.morgan.InnocentGardens;

/**
 * Garden of the Innocent.
 *
 * <p>Raises a garden at the block the caster is looking at, or at the caster's own position
 * when that spot is not free.
 *
 * <p>Shift-cast lowers all of the caster's gardens.
 */
public class GardenOfTheInnocentSkill extends Magecraft {

    public static final double COST = 400000;
    public static final double RANGE = 24;
    public static final int COOLDOWN = 20;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.BOUNDED_FIELD;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.BOUNDED_FIELD;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.SEALING, MagecraftField.HOLY);
    }

    @Override
    public FateMagicTier magicTier(int modeNumber) {
        return FateMagicTier.MAGIC;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public double baseMagiculeCost(LivingEntity livingEntity, ManasSkillInstance skillInstance, int modeNumber) {
        return COST;
    }

    @Override
    protected void cast(ManasSkillInstance skill, LivingEntity entity, int modeNumber) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        InnocentGardens gardens = InnocentGardens.get(level.getServer());
        // Lowering is handled before the cooldown check and skips energy and cooldown, so it works
        // even while the raise is cooling down.
        if (entity.isShiftKeyDown()) {
            int lowered = gardens.lowerAll(level.getServer(), entity.getUUID());
            say(entity, "fate_tensura_addon.innocent_garden.lowered", lowered);
            return;
        }
        if (skill.onCoolDown(modeNumber)) {
            return;
        }

        Vec3 eye = entity.getEyePosition();
        // Only collider blocks stop the ray; fluids are ignored, so aiming across water reaches
        // the block beyond.
        BlockHitResult hit = level.clip(new ClipContext(eye,
                eye.add(entity.getLookAngle().scale(RANGE)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        // The block on the hit face is used, so hitting the top of a block at y=64 gives y=65. A
        // miss falls back to the caster's own block.
        BlockPos centre = hit.getType() == HitResult.Type.BLOCK
                ? hit.getBlockPos().relative(hit.getDirection())
                : entity.blockPosition();
        // If the aimed spot is occupied, the caster's block is tried next; the second check gives
        // up when that is occupied too.
        if (!level.getBlockState(centre).canBeReplaced()) {
            centre = entity.blockPosition();
        }
        if (!level.getBlockState(centre).canBeReplaced()) {
            say(entity, "fate_tensura_addon.innocent_garden.no_room");
            return;
        }

        // As with the other skill, instabuild players bypass the energy test.
        boolean creative = entity instanceof ServerPlayer player && player.getAbilities().instabuild;
        if (!creative && EnergyHelper.isOutOfEnergy(entity, skill, modeNumber)) {
            return;
        }

        // The result of raise is not checked, so sounds, message and cooldown always follow once
        // energy passes.
        gardens.raise(level, entity.getUUID(), centre);
        // A null player argument broadcasts the sound to every nearby player, the caster included.
        level.playSound(null, centre, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2, 1.2f);
        level.playSound(null, centre, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 2, 0.8f);
        say(entity, "fate_tensura_addon.innocent_garden.raised");

        skill.setCoolDown(COOLDOWN, modeNumber);
        skill.addMasteryPoint(entity);
        skill.markDirty();
    }

    /**
     * Like the other say, but it passes format arguments such as the lowered count and uses gold
     * styling on the action bar.
     */
    private static void say(LivingEntity entity, String key, Object... args) {
        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable(key, args)
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }
}
