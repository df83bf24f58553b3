/*
 * A jewel and sealing magecraft that consumes one ruby and one sapphire to bind and silence a
 * looked-at target within RANGE. cast takes the ruby first, then the sapphire. If the other stone
 * is missing or energy is short, any stone already taken is put back in the inventory, so a failed
 * cast keeps the gems. The duration grows with mastery and with the combined tier of both stones.
 * Two twisting chain particle lines are drawn from just below the caster's eye to the target's
 * middle.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Gems;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaFx;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

public class DornendesSiegelSkill extends TohsakaMagecraft {
    public DornendesSiegelSkill() {
        super(MagecraftField.JEWEL, FateMagicTier.MEDIUM, 500.0);
    }

    @Override
    protected int castTicks() {
        return 0; // release is instant
    }

    @Override
    protected boolean hasCooldown() {
        return false;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.SEALING);
    }

    public static final double RANGE = 16.0;

    /** Spends a ruby and a sapphire - it holds and it silences. */
    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity caster, int currentCooldown) {
        // A player is required because the stones come from a player's inventory.
        if (!(caster.level() instanceof ServerLevel level) || !(caster instanceof Player player)) return;
        LivingEntity target = MagecraftHelper.lookTarget(caster, RANGE);
        // The target is checked before any stone is taken, so a missing target costs nothing.
        if (target == null) return;

        ItemStack red = takeStone(player, k -> k == GemKind.RUBY);
        // The sapphire is sought only after a ruby was taken, so a missing ruby never removes a
        // sapphire.
        ItemStack blue = red == null ? null : takeStone(player, k -> k == GemKind.SAPPHIRE);
        if (red == null || blue == null) {
            // Only the ruby can be held here, and it goes back when the sapphire was missing.
            if (red != null) player.getInventory().placeItemBackInInventory(red);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.tohsaka.needs_ruby_sapphire")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Both stones go back when energy is short. Past this check they stay consumed.
        if (EnergyHelper.isOutOfEnergy(caster, instance, currentCooldown)) {
            player.getInventory().placeItemBackInInventory(red);
            player.getInventory().placeItemBackInInventory(blue);
            return;
        }

        // Both stones spent.
        double ticks = 100 + 60 * mastery(instance);
        // Higher-tier gems hold longer.
        int jewel = Gems.tier(red) + Gems.tier(blue);
        // Example: mastery 0.5 gives 130 ticks. With tiers 1 and 2 (sum 3) that becomes 130 * 1.75
        // = 227.5, which the int cast truncates to 227.
        ticks *= 1.0 + 0.25 * jewel;
        int duration = (int) ticks;

        // Both effects are added through Magecraft.applyingAs with the caster's magic tier and the
        // same duration.
        Magecraft.applyingAs(magicTier(caster, currentCooldown), () -> {
            // Bound in place.
            target.addEffect(new MobEffectInstance(AllEffects.BOUND, duration, 0, false, true, true), caster);
            // Silenced, in Tensura's own status.
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE),
                    duration, 0, false, true, true), caster);
        });

        // Two chains, red and blue, twisted together from the caster to the target.
        Vec3 hand = caster.getEyePosition().subtract(0, 0.3, 0);
        // The chain runs from 0.3 below the caster's eye to the target's mid-height.
        Vec3 foot = target.position().add(0, target.getBbHeight() * 0.5, 0);
        Vec3 span = foot.subtract(hand);
        // There is one link per 0.35 blocks, with a minimum of 4. Example: a 7-block span gives 20
        // links, which is 21 points counting both ends.
        int links = (int) Math.max(4, span.length() / 0.35);
        for (int i = 0; i <= links; i++) {
            Vec3 p = hand.add(span.scale((double) i / links));
            // The two chains are pushed in opposite x and z directions by a sine of amplitude
            // 0.15, so they appear to twist around each other.
            double wave = Math.sin(i * 0.8) * 0.15;
            // With a count of 0, sendParticles sends one particle, using the span as its direction
            // and the last argument as speed.
            level.sendParticles(AllParticles.RUBY_CHAIN.get(), p.x + wave, p.y, p.z - wave,
                    0, span.x, span.y, span.z, 1);
            level.sendParticles(AllParticles.SAPPHIRE_CHAIN.get(), p.x - wave, p.y, p.z + wave,
                    0, span.x, span.y, span.z, 1);
        }
        // The seal appears only if BOUND actually landed on the target.
        if (target.hasEffect(AllEffects.BOUND)) {
            TohsakaFx.seal(level, target, duration);
        }

        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.2f, 0.7f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1f, 1.2f);
        instance.addMasteryPoint(caster);
    }
}
