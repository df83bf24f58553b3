/*
 * Handles a jade-bird familiar for server players, taking the first matching case in order. If the
 * caster's consciousness is already transferred, that transfer ends. If an owned bird is within 64
 * blocks, sneaking moves the caster's consciousness into it, and otherwise the bird is teleported
 * above the caster. Only with no bird present is a jade taken and energy checked (the jade is
 * returned if energy is short) before a new bird spawns, with health set by mastery and jade tier.
 * Reaching the existing bird spends neither jade nor energy.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.JadeBirdEntity;
import org.cyvitix.fate_tensura_addon.magus.ConsciousnessTransfer;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Gems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

/**
 * Jade Bird — consumes a jade to summon a bird familiar above the caster. While the bird
 * lives, casting calls it back; sneaking while casting transfers the caster's consciousness
 * into it, and casting again ends the transfer. Mastery and the jade's tier raise the bird's
 * health.
 */
public class JadeBirdSkill extends TohsakaMagecraft {

    /** Upkeep passed on when transferring consciousness into the bird. */
    public static final double UPKEEP = 5.0;

    public JadeBirdSkill() {
        super(MagecraftField.JEWEL, FateMagicTier.LESSER, 200.0);
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        // Counts the skill as summoning magecraft as well as the jewel field given to the parent.
        return Set.of(MagecraftField.SUMMONING);
    }

    @Override
    protected int castTicks() {
        return 0;
    }

    @Override
    protected boolean hasCooldown() {
        return false;
    }

    /**
     * Returns the first bird in a box 64 blocks beyond the owner's bounding box whose stored owner
     * UUID matches, or null; birds farther out are not found, so a new one can be summoned.
     */
    private static @Nullable JadeBirdEntity bird(ServerLevel level, LivingEntity owner) {
        for (JadeBirdEntity candidate : level.getEntitiesOfClass(JadeBirdEntity.class,
                owner.getBoundingBox().inflate(64.0),
                b -> owner.getUUID().equals(b.owner()))) {
            return candidate;
        }
        return null;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity wielder, int mode) {
        if (!(wielder.level() instanceof ServerLevel level) || !(wielder instanceof ServerPlayer player)) {
            return;
        }
        // Checked first, so a cast made while controlling the bird ends the transfer instead of
        // summoning or recalling.
        if (ConsciousnessTransfer.isTransferred(player)) {
            ConsciousnessTransfer.end(player, false);
            return;
        }
        JadeBirdEntity bird = bird(level, wielder);
        if (bird != null && wielder.isShiftKeyDown()) {
            ConsciousnessTransfer.start(player, bird, UPKEEP);
            return;
        }
        if (bird != null) {
            // Call the existing bird back above the caster.
            bird.teleportTo(wielder.getX(), wielder.getY() + wielder.getBbHeight() + 0.4, wielder.getZ());
            return;
        }
        // Null means no stone passed the jade filter, and nothing was taken.
        ItemStack jade = takeStone(player, kind -> kind == GemKind.JADE);
        if (jade == null) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.tohsaka.needs_jade")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(wielder, instance, mode)) {
            // The jade was already taken before the energy check, so it is handed back when the
            // cast fails.
            player.getInventory().placeItemBackInInventory(jade);
            return;
        }
        // Mastery and a higher-tier jade raise the new bird's health.
        JadeBirdEntity fresh = new JadeBirdEntity(AllEntities.JADE_BIRD.get(), level);
        fresh.setOwner(wielder.getUUID());
        fresh.moveTo(wielder.getX(), wielder.getY() + wielder.getBbHeight() + 0.4, wielder.getZ(),
                wielder.getYRot(), 0);
        // Example: an unmastered caster with a tier-0 jade gives 4 health; a mastered caster with
        // a jade of tier 1 or above gives 10 times 2.5, which is 25.
        float health = (instance.isMastered(wielder) ? 10.0F : 4.0F) * (Gems.tier(jade) >= 1 ? 2.5F : 1.0F);
        AttributeInstance inst = fresh.getAttribute(Attributes.MAX_HEALTH);
        if (inst != null) {
            // Max health is raised first because setHealth clamps to the current maximum.
            inst.setBaseValue(health);
        }
        fresh.setHealth(health);
        level.addFreshEntity(fresh);
        level.sendParticles(ParticleTypes.END_ROD, fresh.getX(), fresh.getY(), fresh.getZ(), 12, 0.2, 0.2, 0.2, 0.05);
        level.playSound(null, wielder.getX(), wielder.getY(), wielder.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 1.6F);
        // Mastery is only gained when a new bird is summoned, not on recall or transfer.
        instance.addMasteryPoint(wielder);
    }
}
