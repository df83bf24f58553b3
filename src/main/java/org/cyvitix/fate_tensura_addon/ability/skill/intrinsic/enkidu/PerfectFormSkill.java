/*
 * Ticks the toggled Perfect Form skill on the server. Every 20 ticks it caches in HostileLand
 * whether the entity stands in enemy territory or a Nero theater, then derives synced from that
 * flag and the Overworld check. When synced differs from the stored Synced flag, the flag is
 * updated and the change is announced. While synced, each tick heals a share of max health, petals
 * are spawned, and mastery rises every 600 ticks.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.territory.EnemyTerritory;

/**
 * Perfect Form: while toggled on and synced, heals the body each tick and
 * slowly gains mastery. Syncing requires the Overworld and no hostile land:
 * {@code HostileLand} is set inside enemy territory or a Nero theater, and
 * then the healing stops.
 */
public class PerfectFormSkill extends Skill {
    /**
     * Applied each tick, not each second: at 40 max health that is 2 health per tick, so an empty
     * bar refills in 20 ticks, or in 10 ticks once mastered at 0.1.
     */
    public static final float HEAL_SHARE = 0.05f;
    public static final float HEAL_SHARE_MASTERED = 0.1f;

    private static final String SYNCED = "Synced";
    private static final String HOSTILE = "HostileLand";

    public PerfectFormSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /** Server-side tick. */
    public static void tick(LivingEntity entity) {
        // Returns on the client, so tag writes, particles and healing happen only server-side.
        if (!(entity.level() instanceof ServerLevel level)) return;
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.PERFECT_FORM.get()).orElse(null);
        if (instance == null || !instance.isToggled()) return;
        // The territory and theater lookups run only once a second; the ticks in between reuse the
        // cached HostileLand value.
        if (entity.tickCount % 20 == 0) {
            instance.getOrCreateTag().putBoolean(HOSTILE, EnemyTerritory.in(entity) || theatre(level, entity.blockPosition()));
        }
        boolean synced = level.dimension() == Level.OVERWORLD && !instance.getOrCreateTag().getBoolean(HOSTILE);
        // Writes and announces whenever the state flips. While severed, the severed message is
        // also re-sent every 200 ticks, as a ten-second reminder.
        if (synced != instance.getOrCreateTag().getBoolean(SYNCED) || (entity.tickCount % 200 == 0 && !synced)) {
            instance.getOrCreateTag().putBoolean(SYNCED, synced);
            instance.markDirty();
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable(synced
                        ? "fate_tensura_addon.perfect_form.synced"
                        : "fate_tensura_addon.perfect_form.severed").withStyle(synced ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.GRAY), true);
            }
            // The sound plays only on a transition into synced, never on the repeated severed
            // reminders.
            if (synced) level.playSound(null, entity.blockPosition(), SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
        if (!synced) return;

        if (entity.tickCount % 10 == 0) {
            level.sendParticles(AllParticles.ENKIDU_PETAL.get(), entity.getX(), entity.getY() + 2.2, entity.getZ(), 4, 0.8, 0.3, 0.8, 0);
        }
        // One mastery point every 600 ticks, or 30 seconds, of synced time.
        if (entity.tickCount % 600 == 0) {
            instance.addMasteryPoint(entity);
            instance.markDirty();
        }
        // At full health or when SkillUtils cancels healing, the healing petals below are skipped
        // as well.
        if (entity.getHealth() >= entity.getMaxHealth() || SkillUtils.shouldCancelHealing(entity)) return;
        entity.heal(entity.getMaxHealth() * (instance.isMastered(entity) ? HEAL_SHARE_MASTERED : HEAL_SHARE));
        if (entity.tickCount % 4 == 0) {
            level.sendParticles(AllParticles.ENKIDU_PETAL.get(), entity.getX(), entity.getY(1.0), entity.getZ(), 3, 0.4, 0.3, 0.4, 0);
        }
    }

    /** Whether the centre of {@code pos} lies inside any Nero theater in this level. */
    public static boolean theatre(ServerLevel level, net.minecraft.core.BlockPos pos) {
        // atCenterOf adds 0.5 on each axis, so the block's centre is tested against each theater.
        net.minecraft.world.phys.Vec3 c = net.minecraft.world.phys.Vec3.atCenterOf(pos);
        for (org.cyvitix.fate_tensura_addon.territory.NeroTheaters.Theater t : org.cyvitix.fate_tensura_addon.territory.NeroTheaters.get(level).theaters()) {
            if (t.contains(c.x, c.y, c.z, 0)) return true;
        }
        return false;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/perfect_form.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.perfect_form");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.perfect_form.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int level) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
