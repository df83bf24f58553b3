/*
 * Impales nearby hostile entities when the key is pressed. Only a server player casts: entities
 * within 10 blocks that KazikliBeyAntiArmySkill.isValidTarget accepts become candidates. If there
 * are any and energy suffices, KazikliBeySpikes spawns a spike at up to eight of them, with extra
 * damage against EVIL-trait targets and a small fear roll for each. Magicule cost applies only
 * outside the caster's own claimed chunk, and canTick returns false, so nothing happens passively.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii;

import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.territory.ChunkClaims;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

public class FortressOfImpalementSkill extends Skill {
    private static final double RADIUS = 10.0;
    private static final int MAX_TARGETS = 8;
    private static final float SPIKE_DAMAGE = 8.0F;
    private static final float SPIKE_HEIGHT = 2.0F;
    private static final int SPIKE_LIFETIME_TICKS = 600;
    /**
     * Added to SPIKE_DAMAGE, this makes an EVIL target take 8 + 15 = 23 damage.
     */
    private static final double EVIL_BONUS_DAMAGE = 15.0;
    private static final double OUTSIDE_TERRITORY_MAGICULE_COST = 2000.0;
    private static final double MASTERED_OUTSIDE_TERRITORY_MAGICULE_COST = 1000.0;
    /**
     * This is a percentage, later raised by the caster's bonus and cut by the target's resistance
     * in rollMentalDebuffChance.
     */
    private static final double AURA_FEAR_CHANCE = 3.0;
    private static final int AURA_FEAR_DURATION = 100;
    private static final int COOLDOWN_SECONDS = 4;
    private static final int MASTERED_COOLDOWN_SECONDS = 2;

    public FortressOfImpalementSkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon",
                "textures/skill/unique/fortress_of_impalement.png");
    }

    @Override
    public net.minecraft.network.chat.MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.fortress_of_impalement");
    }

    public net.minecraft.network.chat.MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public net.minecraft.network.chat.MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.fortress_of_impalement.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance,
            LivingEntity entity, int mode) {
        return 0.0;
    }

    @Override
    public double getAuraCost(LivingEntity entity,
            io.github.manasmods.manascore.skill.api.ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity,
            io.github.manasmods.manascore.skill.api.ManasSkillInstance instance, int mode) {
        // The cost is free while the caster stands in a chunk they claimed. Non-players are never
        // counted as in territory, so they always pay.
        if (this.isInOwnTerritory(entity)) {
            return 0.0;
        }
        // Outside territory the cost is 2000 magicules, or 1000 once mastered.
        return instance.isMastered(entity) ? MASTERED_OUTSIDE_TERRITORY_MAGICULE_COST
                : OUTSIDE_TERRITORY_MAGICULE_COST;
    }

    public boolean canTick(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance,
            LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance,
            LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer caster)) {
            return;
        }

        ServerLevel level = caster.serverLevel();
        // The box query gets a cube around the caster's hitbox. The squared-distance filter then
        // trims it to a 10-block sphere, comparing against 100.
        AABB bounds = caster.getBoundingBox().inflate(RADIUS);
        double radiusSq = RADIUS * RADIUS;
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, bounds,
                candidate -> candidate != caster
                        && candidate.distanceToSqr(caster) <= radiusSq
                        && KazikliBeyAntiArmySkill.isValidTarget(candidate, caster));
        // Targets are checked before energy, so a press with nobody in range spends nothing and
        // starts no cooldown.
        if (candidates.isEmpty()) {
            return;
        }

        if (EnergyHelper.isOutOfEnergy(caster, instance, mode)) {
            return;
        }

        int hit = 0;
        for (LivingEntity target : candidates) {
            // Targets are taken in the order the level query returns them, and the loop stops
            // after eight.
            if (hit >= MAX_TARGETS) {
                break;
            }
            float damage = SPIKE_DAMAGE
                    + (FateTraits.has(target, FateTrait.EVIL) ? (float) EVIL_BONUS_DAMAGE : 0.0F);
            KazikliBeySpikes.spawn(level, caster, instance, this, target,
                    damage, SPIKE_HEIGHT, SPIKE_LIFETIME_TICKS);
            hit++;
            // Each spiked target gets its own fear roll: a base of 3% at the LESSER tier, lowered
            // by the target's resistance.
            if (KazikliBeyAntiArmySkill.rollMentalDebuffChance(
                    AURA_FEAR_CHANCE, caster, target,
                    org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier.LESSER)) {
                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
                        AURA_FEAR_DURATION, 0));
            }
        }

        // Mastery and cooldown are applied only after a cast that spent energy. The cooldown is 4
        // seconds, or 2 once mastered.
        instance.addMasteryPoint(caster);
        instance.setCoolDown(instance.isMastered(caster) ? MASTERED_COOLDOWN_SECONDS : COOLDOWN_SECONDS, mode);
    }

    /**
     * The check uses the chunk containing the player's block and asks ChunkClaims whether the
     * player owns it in this dimension.
     */
    private boolean isInOwnTerritory(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            ServerLevel level = player.serverLevel();
            ChunkClaims claims = ChunkClaims.get(level);
            return claims.isOwnedBy(level.dimension(), new ChunkPos(player.blockPosition()), player.getUUID());
        }
        return false;
    }
}
