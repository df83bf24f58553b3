package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MagicResistanceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneCasting;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * <b>Blessing of the Blessed Successor</b> — a holding action: every foe in a wide radius has its
 * toggled skills switched off and every skill's cooldown raised to the hold's length, so nothing
 * can simply be recast for a few seconds.
 *
 * <p>Friends and foes sworn with the Fairy Knight's geas are not touched.</p>
 */
public class BlessedSuccessorSkill extends EmiyaSkill {
    /** Holding radius (blocks). */
    public static final double RADIUS = 16.0;
    /** Flat MP per cast. */
    public static final double COST = 20000.0;
    /** Seconds the hold lasts. */
    public static final int SECONDS = 10;
    /** Same, mastered. */
    public static final int SECONDS_MASTERED = 15;
    /** Cooldown (seconds). */
    public static final int COOLDOWN = 120;
    public static final int COOLDOWN_MASTERED = 90;

    private static final Vector3f PINK = new Vector3f(0.95F, 0.2F, 0.55F);

    public BlessedSuccessorSkill() {
        super("blessed_successor", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // This works for any living caster, not just players, but only on the server.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(mode)) return;
        // The cooldown is tested first, so a cast on cooldown never reaches the energy check.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) return;

        // Mastery is read before this cast's point is added, so the first mastered hold and
        // cooldown come on the next cast.
        boolean mastered = instance.isMastered(entity);
        int held = decree(level, entity, mastered);

        // The count can be 0. The cooldown and mastery point still apply when nobody was held.
        message(entity, "fate_tensura_addon.skill.blessed_successor.done", ChatFormatting.LIGHT_PURPLE, held);
        instance.setCoolDown(mastered ? COOLDOWN_MASTERED : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * The decree itself: every foe in {@link #RADIUS} (never the caster, an armor stand, a creative
     * player, a friend or the sworn) is silenced for {@code seconds} and marked with the Successor's
     * Shadow. Returns how many foes were held.
     */
    public static int decree(ServerLevel level, LivingEntity entity, boolean mastered) {
        // A hold lasts 10 seconds, or 15 when mastered, which gives the shadow effect 200 or 300
        // ticks.
        int seconds = mastered ? SECONDS_MASTERED : SECONDS;
        int held = 0;
        // The inflated box is a cube. The distanceToSqr filter (at most 256, i.e. 16 squared)
        // trims it to a sphere measured between entity positions.
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(RADIUS),
                e -> e != entity && e.isAlive() && !(e instanceof ArmorStand)
                        && !(e instanceof Player p && p.isCreative())
                        && e.distanceToSqr(entity) <= RADIUS * RADIUS
                        && !RuneCasting.isFriend(entity, e)
                        && !FairyKnightSkill.sworn(entity, e))) {
            silence(foe, seconds);
            // The caster is passed as the effect's source.
            foe.addEffect(new MobEffectInstance(AllEffects.SUCCESSORS_SHADOW, seconds * 20, 0, false, true, true), entity);
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), PINK, 0.45F),
                    foe.getX(), foe.getY() + foe.getBbHeight() * 0.6, foe.getZ(),
                    14, 0.3, 0.4, 0.3, 0.02);
            if (foe instanceof Player p) p.displayClientMessage(
                    Component.translatable("fate_tensura_addon.skill.blessed_successor.hit").withStyle(ChatFormatting.LIGHT_PURPLE), true);
            held++;
        }

        // Pink ground ring around the caster.
        for (int i = 0; i < 48; i++) {
            double a = i * Math.PI * 2 / 48.0;
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), PINK, 0.7F),
                    entity.getX() + Math.cos(a) * 3.0, entity.getY() + 0.2, entity.getZ() + Math.sin(a) * 3.0,
                    1, 0, 0, 0, 0);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.0F, 1.4F);
        return held;
    }

    /**
     * Raise every mode's cooldown of every learned skill to at least {@code seconds} and switch off
     * toggled skills that are not spared.
     */
    public static void silence(LivingEntity foe, int seconds) {
        var skills = SkillAPI.getSkillsFrom(foe);
        for (ManasSkillInstance instance : skills.getLearnedSkills()) {
            boolean touched = false;
            // Lock every mode, not just the one the foe happened to be holding.
            for (int m = 0; m < Math.max(1, instance.getModes()); m++) {
                // Cooldowns are only raised. A cooldown already longer than the hold is left as it
                // is.
                if (instance.getCoolDown(m) < seconds) {
                    instance.setCoolDown(seconds, m);
                    touched = true;
                }
            }
            // The compound assignment always runs untoggle, even when a cooldown was already
            // raised.
            touched |= untoggle(foe, instance);
            // Each changed skill is marked dirty once, after all its modes and its toggle are
            // handled.
            if (touched) instance.markDirty();
        }
    }

    /**
     * Switch a toggled, non-spared skill off directly and run its toggle-off hook. Returns whether
     * anything changed.
     */
    public static boolean untoggle(LivingEntity foe, ManasSkillInstance instance) {
        // Spared resistance skills stay on. The flag is cleared before onToggleOff runs.
        if (!instance.isToggled() || spared(instance)) return false;
        instance.setToggled(false);
        instance.onToggleOff(foe);
        return true;
    }

    /**
     * Switch off every toggled, non-spared skill of the foe and tell a player foe when something
     * was switched off.
     */
    public static void hold(LivingEntity foe) {
        // Unlike silence, this touches no cooldowns. A player is told only when at least one skill
        // was switched off.
        boolean any = false;
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(foe).getLearnedSkills()) {
            if (untoggle(foe, instance)) {
                instance.markDirty(); any = true;
            }
        }
        if (any && foe instanceof Player p)
            p.displayClientMessage(Component.translatable("fate_tensura_addon.skill.blessed_successor.held")
                    .withStyle(ChatFormatting.GRAY), true);
    }

    /**
     * Resistance skills are never switched off: {@link Skill.SkillType#RESISTANCE} skills, Magic
     * Resistance, and any skill whose id path contains {@code "resist"} or {@code "nullification"}.
     */
    private static boolean spared(ManasSkillInstance instance) {
        // Any skill object that is not a Skill fails this test and falls through to the other
        // checks.
        if (instance.getSkill() instanceof Skill s && s.getType() == Skill.SkillType.RESISTANCE) return true;
        if (instance.getSkill() instanceof MagicResistanceSkill) return true;
        ResourceLocation id = instance.getSkillId();
        // A null id yields an empty path, which matches neither substring.
        String p = id == null ? "" : id.getPath();
        // This is a plain substring test, so any id path containing "resist" or "nullification"
        // anywhere is spared.
        return p.contains("resist") || p.contains("nullification");
    }
}
