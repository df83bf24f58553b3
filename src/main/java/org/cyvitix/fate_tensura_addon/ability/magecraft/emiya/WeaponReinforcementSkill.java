/*
 * Reinforces a held weapon on a server-side cast, preferring the main hand, then the off hand. The
 * first stack that Reinforce.reinforceable accepts is passed to Reinforce.apply with an expiry in
 * game ticks and a bonus fraction. Energy is checked only after a weapon is found. A successful
 * cast sets a short cooldown, grants a mastery point, plays effects and names the weapon in a
 * message.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.emiya;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.emiya.Reinforce;

/**
 * Reinforces a held weapon for a while.
 *
 * <p>The duration scales with potency (capped at 1.5x); mastery doubles the
 * duration and raises the bonus.
 */
public class WeaponReinforcementSkill extends Magecraft {

    /**
     * Returned by baseMagiculeCost as the magicule price of each cast.
     */
    public static final double COST = 800;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.REINFORCEMENT;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.LESSER;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Returns on the client or while on cooldown, before a weapon is looked for.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;

        ItemStack weapon = Reinforce.reinforceable(entity.getMainHandItem()) ? entity.getMainHandItem()
                : Reinforce.reinforceable(entity.getOffhandItem()) ? entity.getOffhandItem() : ItemStack.EMPTY;
        if (weapon.isEmpty()) {
            if (entity instanceof Player player) player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.reinforce.nothing").withStyle(ChatFormatting.RED), true);
            return;
        }
        // An empty-handed cast returns with the message before this check runs.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        boolean mastered = instance.isMastered(entity);
        // Base duration is 60 seconds, or 120 mastered, at 20 ticks per second, scaled by potency
        // capped at 1.5. Unmastered at potency 1 this gives 1200 ticks; at potency 2 it is capped
        // to 1800; mastered at 1.5 it gives 3600. The cast to long drops any fraction.
        long ticks = (long) ((mastered ? 120 : 60) * 20 * Math.min(1.5, potency(entity, mode)));
        // The bonus fraction passed is 0.25, or 0.40 when mastered.
        Reinforce.apply(weapon, level.getGameTime() + ticks, mastered ? 0.40 : 0.25);

        // The cooldown is set only after a weapon was reinforced.
        instance.setCoolDown(5, mode);
        instance.addMasteryPoint(entity);

        level.sendParticles(ParticleTypes.ENCHANT, entity.getX(), entity.getY() + 1.0, entity.getZ(), 24, 0.4, 0.5, 0.4, 0.4);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, entity.getX(), entity.getY() + 1.1, entity.getZ(), 8, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 1.5F);
        if (entity instanceof Player player) player.displayClientMessage(
                Component.translatable("fate_tensura_addon.reinforce.done", weapon.getHoverName())
                        .withStyle(ChatFormatting.AQUA), true);
    }
}
