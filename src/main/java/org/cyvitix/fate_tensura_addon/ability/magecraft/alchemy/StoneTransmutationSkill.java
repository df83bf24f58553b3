/*
 * Gives the caster a block of the stone kind selected by the current mode, charging that kind's
 * magicule cost. The mode index is wrapped onto the fixed Kind list, and that list also drives the
 * mode count, mode cycling and translation ids. Both a single cast and holding the skill go
 * through make. make does nothing off the server or when energy runs out; otherwise it produces
 * the block stack, shows block particles, plays a sound and adds a mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.function.Supplier;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Alchemy — <b>give the caster stone blocks at will</b>.
 *
 * <p>Each mode is one of the {@link Kind}s; the produced block goes to the caster's inventory
 * (or is dropped if it is full). Holding the skill keeps producing every 10 ticks. Mastered → two blocks per cast.
 */
public class StoneTransmutationSkill extends Magecraft {

    /** The stone pieces the charm can produce, with their id and base magicule cost. */
    public enum Kind {
        /**
         * The declaration order sets the mode index: STONE is mode 0 and EINZBERN_SLATE_SLAB is
         * mode 9. The third argument is what baseMagiculeCost returns for that mode.
         */
        STONE("stone", () -> Blocks.STONE, 15),
        COBBLESTONE("cobblestone", () -> Blocks.COBBLESTONE, 10),
        STONE_BRICKS("stone_bricks", () -> Blocks.STONE_BRICKS, 25),
        SMOOTH_STONE("smooth_stone", () -> Blocks.SMOOTH_STONE, 25),
        CALCITE("calcite", () -> Blocks.CALCITE, 30),
        DEEPSLATE_BRICKS("deepslate_bricks", () -> Blocks.DEEPSLATE_BRICKS, 35),
        DEEPSLATE_TILES("deepslate_tiles", () -> Blocks.DEEPSLATE_TILES, 35),
        /**
         * Wrapping the MagusBlocks lookups in suppliers means each get() runs only when block() is
         * called, not when the enum is first initialised.
         */
        EINZBERN_SLATE("einzbern_slate", () -> MagusBlocks.EINZBERN_SLATE.get(), 45),
        EINZBERN_SLATE_STAIRS("einzbern_slate_stairs", () -> MagusBlocks.EINZBERN_SLATE_STAIRS.get(), 35),
        EINZBERN_SLATE_SLAB("einzbern_slate_slab", () -> MagusBlocks.EINZBERN_SLATE_SLAB.get(), 25);

        public final String id;
        private final Supplier<Block> block;
        public final double cost;

        Kind(String id, Supplier<Block> block, double cost) {
            this.id = id;
            this.block = block;
            this.cost = cost;
        }

        public Block block() {
            return block.get();
        }
    }

    /**
     * values() is cached once, because each values() call returns a fresh array.
     */
    private static final Kind[] KINDS = Kind.values();

    /**
     * floorMod maps any int, including negatives, onto a valid index. With ten kinds, mode -1
     * gives 9 and mode 12 gives 2.
     */
    public static Kind kind(int mode) {
        return KINDS[Math.floorMod(mode, KINDS.length)];
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.LESSER;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return KINDS.length;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // The result wraps at both ends: going in reverse from 0 gives floorMod(-1, 10) = 9, and
        // going forward from 9 gives 0.
        return Math.floorMod(mode + (reverse ? -1 : 1), KINDS.length);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // For example, mode 2 yields "stone_transmutation.stone_bricks".
        return "stone_transmutation." + kind(mode).id;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return kind(mode).cost;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        make(instance, entity, mode);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Tick 0 is excluded, so holding produces at ticks 10, 20, 30 and so on.
        if (heldTicks > 0 && heldTicks % 10 == 0) make(instance, entity, mode);
        return true;
    }

    public boolean make(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // On the client the method returns false before any energy check or item creation.
        if (!(entity.level() instanceof ServerLevel level)) return false;
        // The energy check comes before the stack is built, so a caster without enough energy gets
        // nothing and no mastery point.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;

        Kind k = kind(mode);
        // A mastered instance yields a stack of 2 instead of 1.
        ItemStack out = new ItemStack(k.block(), instance.isMastered(entity) ? 2 : 1);
        // Only players receive the stack; when the inventory cannot take it, it is dropped.
        // Non-player casters get no item but still trigger the particles, sound and mastery point
        // below.
        if (entity instanceof Player player && !player.getInventory().add(out)) player.drop(out, false);

        // Ten block-break particles of the produced block spawn at 60% of the caster's height,
        // spread 0.3 blocks on each axis.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, k.block().defaultBlockState()),
                entity.getX(), entity.getY(0.6), entity.getZ(), 10, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.6f, 0.7f);
        instance.addMasteryPoint(entity);
        return true;
    }
}
