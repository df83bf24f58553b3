package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.entity.PseudoAngelEntity;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * <b>Eine Kleine Nachtmusik</b>. Hold to perform the piece: 10000 magicule up front and 500 per
 * second while held; running out of magicule ends the performance. On a concert stage the
 * performer is guarded by angels, more for higher stage tiers.
 *
 * <p>Releasing after the minimum length grants <b>Encore</b> to the performer for 2 minutes.
 * Once mastered, nearby players and subordinates receive it too, lasting as long as the piece
 * was played.
 */
public class EineKleineNachtmusikSkill extends Skill {
    private static final double START_COST = 10_000D;
    private static final double COST_PER_SECOND = 500D;
    /** Minimum length of a performance that earns the encore. */
    public static final int MIN_PERFORMANCE_TICKS = 8 * 50;
    /**
     * 2400 ticks, which is 2 minutes.
     */
    private static final int SELF_BUFF_TICKS = 2 * 20 * 60;
    private static final double ALLY_RADIUS = 16.0D;
    private static final int ANGELS_PER_TIER = 2;
    /** Length of the track; the music restarts after this many ticks. */
    private static final int LOOP_TICKS = 1368;

    private static final String PERFORMED_KEY = "fate_performed_ticks";

    public EineKleineNachtmusikSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return START_COST;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // On the client the hold simply continues without doing anything.
        if (!(entity.level() instanceof ServerLevel level)) return true;

        if (heldTicks == 0) {
            // Not enough magicule for the start cost: the piece does not begin.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;
            instance.getOrCreateTag().putInt(PERFORMED_KEY, 0);
        } else if (heldTicks % 20 == 0) {
            // Per-second upkeep: running out of magicule ends the performance.
            if (EnergyHelper.isOutOfEnergy(entity, 0.0, COST_PER_SECOND)) {
                // The performance is finished here, so the music stops and the encore is judged on
                // the time already played.
                finish(instance, entity, level, heldTicks);
                return false;
            }
        }

        // The progress is stored so that finish can use the larger of this value and the tick
        // count at release.
        instance.getOrCreateTag().putInt(PERFORMED_KEY, heldTicks);

        // Tick 0 is a loop boundary, so the track starts on the first held tick.
        Performance.perform(instance, entity, heldTicks);
        Performance.music(level, entity, AllSounds.EINE_KLEINE_NACHTMUSIK, heldTicks, LOOP_TICKS);

        // 2 + 2 * territory tier angels.
        int tier = Performance.territoryTier(level, entity);
        // Tier 0 means no stage, so no angels are summoned. Tier 1 gives 4 angels and tier 3 gives
        // 8.
        if (tier > 0) {
            Performance.keepAngels(level, entity, PseudoAngelEntity.Mode.PROTECT,
                    heldTicks,
                    ANGELS_PER_TIER + ANGELS_PER_TIER * tier);
        }

        // This fires once, on the exact tick the minimum is reached, and is shown on the action
        // bar.
        if (heldTicks == MIN_PERFORMANCE_TICKS && entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.eine_kleine_nachtmusik.ready")
                    .withStyle(ChatFormatting.GOLD), true);
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        finish(instance, entity, level, heldTicks);
    }

    private void finish(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int heldTicks) {
        // The missing key is read as 0 here; the check on the next line rejects that case.
        int performed = Math.max(heldTicks, instance.getOrCreateTag().getInt(PERFORMED_KEY));
        // Removing the key makes a second call a no-op. This covers ending on out-of-magicule and
        // then on release.
        if (!instance.getOrCreateTag().contains(PERFORMED_KEY)) return; // not playing — nothing to end
        instance.getOrCreateTag().remove(PERFORMED_KEY);

        Performance.endPerformance(entity);
        Performance.stopMusic(level, entity, AllSounds.EINE_KLEINE_NACHTMUSIK);

        // A performance shorter than 400 ticks earns no encore.
        if (performed < MIN_PERFORMANCE_TICKS) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.skill.eine_kleine_nachtmusik.interrupted")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }

        // Encore for 2 minutes after the performance.
        entity.addEffect(new MobEffectInstance(AllEffects.ENCORE, SELF_BUFF_TICKS, 0));
        // Allies need strictly more than the minimum, so a performance ending at exactly 400 ticks
        // buffs only the performer.
        if (instance.isMastered(entity) && performed > MIN_PERFORMANCE_TICKS) {
            // Mastery extends it to nearby players and subordinates.
            for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class,
                    entity.getBoundingBox().inflate(ALLY_RADIUS),
                    e -> e != entity && e.isAlive()
                            && (e instanceof Player || SubordinateHelper.isSubordinate(entity, e)))) {
                // The ally buff lasts as long as the piece was played: 1200 ticks played gives 60
                // seconds. It can outlast the performer's fixed 2 minutes.
                ally.addEffect(new MobEffectInstance(AllEffects.ENCORE, performed, 0), entity);
            }
        }

        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.eine_kleine_nachtmusik.encore")
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    public double getDefaultAcquiringMagiculeCost() { return 0; }
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) { return 0; }
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return false; }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/eine_kleine_nachtmusik.png");
    }
    @Override public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.eine_kleine_nachtmusik");
    }
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }
    @Override public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.eine_kleine_nachtmusik.description");
    }
}
