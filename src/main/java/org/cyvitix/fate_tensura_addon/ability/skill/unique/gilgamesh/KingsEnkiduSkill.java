/*
 * Implements a unique skill that, on a key press on the server, binds the entity the caster aims
 * at with a heaven chain entity. onPressed checks, in order, the cooldown, whether a player's
 * treasury holds the Enkidu Chains, whether there is an aimed target within RANGE, and energy. It
 * then discards any earlier chain on that target and spawns a new one. The chain's health comes
 * from divinity, which turns the target's highest Divinity rank skill into a multiplier. Cooldown,
 * mastery and the dirty flag are set only after a chain is spawned, so a failed press leaves the
 * cooldown untouched.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.entity.enkidu.HeavenChainEntity;
import org.cyvitix.fate_tensura_addon.gate.Treasury;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/** King's Enkidu — binds one aimed target with a heavenly chain, 30,000 magicules a bind.
 *
 *  <p>Players need the Enkidu Chains in their treasury to use it. The chain's strength scales with the
 *  target's divinity. */
public class KingsEnkiduSkill extends Skill {
    /**
     * Flat cost, returned the same for every mode and target.
     */
    public static final double COST = 30_000;
    /** Base chain health, scaled by the target's divinity. */
    public static final double CHAIN_HP = 800;
    /**
     * Reach handed to AgeOfBabylonSkill.aimed when looking for the target.
     */
    public static final double RANGE = 48;
    public static final int COOLDOWN = 30;
    /**
     * Lifetime handed to bindAsKing for every chain spawned.
     */
    public static final int MAX_TICKS = 600;

    public KingsEnkiduSkill() {
        super(SkillType.UNIQUE);
    }

    /** Multiplier for the highest Divinity rank the target has; without one, 3 for the divine trait, else 1. */
    public static double divinity(LivingEntity target) {
        var skills = SkillAPI.getSkillsFrom(target);
        var ranks = FateClassSkillRank.values();
        double[] mult = {1.5, 2, 2.25, 2.5, 2.75, 2.9, 3, 3.5, 4, 5, 8};
        // Ranks are walked from the last enum constant down, so the highest rank the target holds
        // wins. Rank index i picks mult[i], and an index past the table's end is clamped to the
        // last entry, 8. For example, a target holding only the third rank (i = 2) gets 2.25.
        for (int i = ranks.length - 1; i >= 0; i--) {
            var divinity = IntrinsicFateSkill.DIVINITY.get(ranks[i]).get();
            if (skills.getSkill(divinity).isPresent()) {
                return mult[Math.min(i, mult.length - 1)];
            }
        }
        // Reached only when the target holds no Divinity rank skill at all.
        return FateTraits.has(target, FateTrait.DIVINE) ? 3 : 1;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // All work happens on the server level, and only while this mode is off cooldown.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) {
            return;
        }
        // Players can only bind while the Enkidu Chains are in their treasury.
        if (entity instanceof Player player && !Treasury.holds(player, MagusBlocks.ENKIDU_CHAINS.get())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.kings_enkidu.no_chains")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Non-player casters skip the treasury check above and go straight to aiming.
        LivingEntity target = AgeOfBabylonSkill.aimed(entity, RANGE);
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.age_of_babylon.no_target")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }
        // Energy is checked only after a target is found, so a press that aims at nothing never
        // reaches this check.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        // One chain per target: any old chain on it is discarded.
        for (HeavenChainEntity old : level.getEntitiesOfClass(HeavenChainEntity.class,
                target.getBoundingBox().inflate(8))) {
            // The search box is the target's bounding box grown by 8 on every side, so only chains
            // inside it are compared against the target.
            if (old.target() == target) {
                old.discard();
            }
        }
        double divinity = divinity(target);
        HeavenChainEntity chain = AllEntities.HEAVEN_CHAIN.get().create(level);
        // A null from create ends the press with no cooldown or mastery point.
        if (chain == null) {
            return;
        }
        // Chain health is CHAIN_HP times divinity, times 1.5 when mastered. For example, a
        // mastered caster binding a target at rank index 2 gets 800 × 2.25 × 1.5 = 2700.
        chain.bindAsKing(entity, target, MAX_TICKS, CHAIN_HP * divinity * (instance.isMastered(entity) ? 1.5 : 1));
        level.addFreshEntity(chain);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 2f, 0.5f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 1.6f);
        if (entity instanceof Player player) {
            // Any multiplier above 1, whether it comes from a rank or from the divine trait,
            // selects the divine message.
            player.displayClientMessage(Component.translatable(divinity > 1
                    ? "fate_tensura_addon.kings_enkidu.bound_divine"
                    : "fate_tensura_addon.kings_enkidu.bound", target.getDisplayName()).withStyle(ChatFormatting.GOLD), true);
        }
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/kings_enkidu.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.kings_enkidu");
    }

    /** The name in the skill type's colour. */
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.kings_enkidu.description");
    }
}
