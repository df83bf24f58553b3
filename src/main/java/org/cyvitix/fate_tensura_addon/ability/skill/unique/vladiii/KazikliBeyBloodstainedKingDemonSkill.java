/*
 * A single-press attack that looks for a living target within reach of the caster and stops early
 * if there is none or the caster lacks energy. It then hits the target several times in one tick,
 * pushing it back and drawing a separate blood arc for each hit. After the burst it applies bleed
 * and curse and sets the cooldown. Mastery is read once per cast and raises the hit count, per-hit
 * damage and effect amplifiers, and shortens the cooldown.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

public class KazikliBeyBloodstainedKingDemonSkill extends Skill {
    /**
     * Maximum reach handed to the targeting lookup in onPressed.
     */
    private static final double RANGE = 20.0;
    private static final int HIT_COUNT = 10;
    private static final int MASTERED_HIT_COUNT = 14;
    /**
     * Unmastered totals are 10 hits × 20 = 200 raw damage per cast; mastered is 14 × 40 = 560,
     * before any reductions.
     */
    private static final float DAMAGE_PER_HIT = 20.0F;
    private static final float MASTERED_DAMAGE_PER_HIT = 40.0F;
    /**
     * Flat cost, the same for every mode and mastery state.
     */
    private static final double MAGICULE_COST = 20000.0;
    private static final int COOLDOWN_SECONDS = 8;
    private static final int MASTERED_COOLDOWN_SECONDS = 4;
    /**
     * Both effects last 100 ticks, which is 5 seconds at 20 ticks per second.
     */
    private static final int BLEED_DURATION_TICKS = 100;
    private static final int CURSE_DURATION_TICKS = 100;
    private static final int CURSE_AMPLIFIER = 0;
    private static final int MASTERED_CURSE_AMPLIFIER = 1;
    private static final int BLEED_AMPLIFIER = 0;
    private static final int MASTERED_BLEED_AMPLIFIER = 1;
    private static final float BEAM_THICKNESS = 0.15F;
    private static final double KNOCKBACK_PER_HIT = 0.15;

    public KazikliBeyBloodstainedKingDemonSkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/kazikli_bey_bloodstained_king_demon.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.kazikli_bey_bloodstained_king_demon");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.kazikli_bey_bloodstained_king_demon.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int level) {
        return 0.0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return MAGICULE_COST;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance skillInstance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer caster)) {
            return;
        }

        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(caster, RANGE, false);
        // A missing or dead target ends the press before the energy check and before any cooldown
        // is set.
        if (target == null || !target.isAlive()) {
            return;
        }
        if (EnergyHelper.isOutOfEnergy(caster, skillInstance, mode)) {
            return;
        }

        // Read before the mastery point is added at the end, so the cast that completes mastery
        // still uses the unmastered numbers and cooldown.
        boolean mastered = skillInstance.isMastered(caster);
        int hitCount = mastered ? MASTERED_HIT_COUNT : HIT_COUNT;
        float damagePerHit = mastered ? MASTERED_DAMAGE_PER_HIT : DAMAGE_PER_HIT;

        // Each hit fires its own blood-thread arc.
        DamageSource source = this.createSource(skillInstance, caster, TensuraDamageTypes.BLOOD_DRAIN, 0);
        ServerLevel level = caster.serverLevel();
        // Both endpoints sit at mid-height of each bounding box and are fixed before the loop, so
        // every arc shares them even after knockback moves the target.
        Vec3 start = caster.position().add(0.0, caster.getBbHeight() * 0.5, 0.0);
        Vec3 end = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);

        for (int index = 0; index < hitCount; index++) {
            // Clearing the invulnerability timer before each hurt call lets every hit in the same
            // tick land; otherwise vanilla damage immunity would reduce or block the hits after
            // the first.
            target.invulnerableTime = 0;
            target.hurt(source, damagePerHit);
            target.knockback(KNOCKBACK_PER_HIT, target.getX() - caster.getX(), target.getZ() - caster.getZ());
            // Passing index and hitCount spaces the arc bows evenly around the beam axis: 360° /
            // 10 = 36° apart unmastered, and about 25.7° apart for 14 hits.
            KazikliBeyBeamHelper.spawnArc(level, start, end, index, hitCount, BEAM_THICKNESS);
        }

        int bleedAmplifier = mastered ? MASTERED_BLEED_AMPLIFIER : BLEED_AMPLIFIER;
        int curseAmplifier = mastered ? MASTERED_CURSE_AMPLIFIER : CURSE_AMPLIFIER;
        // Effects are added once after the whole burst, not once per hit.
        target.addEffect(new MobEffectInstance(AllEffects.BLEED, BLEED_DURATION_TICKS, bleedAmplifier));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), CURSE_DURATION_TICKS, curseAmplifier));

        skillInstance.addMasteryPoint(caster);
        skillInstance.setCoolDown(mastered ? MASTERED_COOLDOWN_SECONDS : COOLDOWN_SECONDS, mode);
    }
}
