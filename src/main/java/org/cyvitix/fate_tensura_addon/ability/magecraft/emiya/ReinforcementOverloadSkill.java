/*
 * Overloads a projected blade that the caster holds and owns, on the server side only. A
 * qualifying blade must be a projected copy, carry the caster's UUID as owner and not already be
 * overloaded; the main hand is preferred. The held stack is replaced by the result of
 * Projection.overload. That call is built from the stored blueprint when one matches the copy's
 * id, otherwise from the held copy itself, and is given a game-tick expiry. If the two hands hold
 * different Kanshou/Bakuya items and the second one also qualifies, it gets the same expiry. Only
 * a successful cast sets a cooldown, grants mastery and plays effects.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.item.emiya.KanshouBakuyaItem;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;

/**
 * Overloads a projected blade held by its owner.
 *
 * <p>Cast it while one of your own projected copies is in hand and the blade
 * is overloaded for {@code SECONDS} seconds ({@code SECONDS_MASTERED} once
 * mastered) via {@link Projection#overload}. A dual-wielded Kanshou &amp;
 * Bakuya pair overloads both blades.
 */
public class ReinforcementOverloadSkill extends Magecraft {

    /**
     * Returned by baseMagiculeCost as the magicule price of each cast.
     */
    private static final double COST = 4000;
    /**
     * Durations are in seconds and are converted to ticks at 20 per second when the expiry is
     * computed.
     */
    public static final int SECONDS = 30;
    public static final int SECONDS_MASTERED = 45;
    public static final int COOLDOWN = 120;
    public static final int COOLDOWN_MASTERED = 90;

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
        return FateMagicTier.GREATER;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        // Returns on the client or while on cooldown, before any hand inspection or message.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;

        // The main hand wins when both hands hold a qualifying blade.
        InteractionHand hand = mine(entity, entity.getMainHandItem()) ? InteractionHand.MAIN_HAND
                : mine(entity, entity.getOffhandItem()) ? InteractionHand.OFF_HAND : null;
        if (hand == null) {
            if (entity instanceof Player player) player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.overload.nothing").withStyle(ChatFormatting.RED), true);
            return;
        }
        // The energy check runs only after a blade is found, so an empty-handed press shows the
        // message and returns before it.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        boolean mastered = instance.isMastered(entity);
        ItemStack weapon = entity.getItemInHand(hand);
        // Overload from the stored blueprint when there is one, else from the held copy.
        ItemStack base = weapon;
        // Projection.skill can return null, in which case no blueprint is looked up and the held
        // copy is the base.
        ManasSkillInstance sInstance = Projection.skill(entity);
        Projection.Blueprint blueprint = sInstance == null ? null
                : Projection.get(sInstance, Projection.id(weapon), entity.registryAccess());
        if (blueprint != null) base = blueprint.stack();

        // The 20L factor keeps the arithmetic in long; unmastered expiry is now + 600 ticks,
        // mastered now + 900.
        long expiry = level.getGameTime() + (mastered ? SECONDS_MASTERED : SECONDS) * 20L;
        // The held count is passed on so the replacement stack keeps the same size.
        entity.setItemInHand(hand, Projection.overload(base, weapon.getCount(), entity, expiry));

        // Dual wielders overload both blades.
        InteractionHand other = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        // Despite its name this holds the other hand's item, which is the main hand when the first
        // blade was in the off hand.
        ItemStack offhand = entity.getItemInHand(other);
        // Both items must be Kanshou/Bakuya items of different types, so two copies of the same
        // blade do not pair, and the second must pass the same ownership check.
        if (weapon.getItem() instanceof KanshouBakuyaItem && offhand.getItem() instanceof KanshouBakuyaItem
                && offhand.getItem() != weapon.getItem() && mine(entity, offhand)) {
            Projection.Blueprint pair = sInstance == null ? null
                    : Projection.get(sInstance, Projection.id(offhand), entity.registryAccess());
            entity.setItemInHand(other, Projection.overload(pair != null ? pair.stack() : offhand,
                    offhand.getCount(), entity, expiry));
        }

        instance.setCoolDown(mastered ? COOLDOWN_MASTERED : COOLDOWN, mode);
        instance.addMasteryPoint(entity);

        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, entity.getX(), entity.getY() + 1.1, entity.getZ(), 30, 0.4, 0.5, 0.4, 0.15);
        level.sendParticles(ParticleTypes.LAVA, entity.getX(), entity.getY() + 1.1, entity.getZ(), 6, 0.3, 0.3, 0.3, 0.0);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 1.0F, 1.4F);
        // weapon is the stack read before replacement, so the message names the held copy.
        if (entity instanceof Player player) player.displayClientMessage(
                Component.translatable("fate_tensura_addon.overload.done", weapon.getHoverName())
                        .withStyle(ChatFormatting.RED), true);
    }

    /**
     * Rejecting already overloaded stacks stops a blade from being overloaded again while its
     * overload is active.
     */
    private static boolean mine(LivingEntity entity, ItemStack stack) {
        return Projection.isCopy(stack) && entity.getUUID().equals(Projection.owner(stack))
                && !Projection.overloaded(stack);
    }
}
