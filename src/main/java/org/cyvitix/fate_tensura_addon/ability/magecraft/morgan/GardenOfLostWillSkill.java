/*
 * Traps a chosen living target in a lost garden for a duration derived from energy and protective
 * skills. Casting runs only on the server and only off cooldown. It picks the first valid living
 * entity along the caster's look line, rejects targets already held by LostGardens, checks energy
 * unless the caster is a creative player, then computes the duration with seconds. It hands the
 * target to LostGardens.trap, and sets cooldown and mastery only when that call reports success.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.morgan;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.GloryOfThePastDaysSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.MentalPollutionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.MigraineSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.ProtectionOfTheFaithSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.morgan.LostGardens;

/**
 * Garden of Lost Will.
 *
 * <p>Traps the living entity the caster is looking at in a lost garden. The duration is
 * shortened when the target has more max EP than the caster, and when the target has
 * mental protection skills.
 */
public class GardenOfLostWillSkill extends Magecraft {

    /**
     * Returned unchanged by baseMagiculeCost for every caster and mode.
     */
    public static final double COST = 300000;
    public static final double RANGE = 24;
    /**
     * Applied through setCoolDown only after a successful trap, so failed or rejected casts leave
     * the skill ready.
     */
    public static final int COOLDOWN = 60;
    /** Lower bound on the prison's duration, in seconds. */
    public static final int MIN_SECONDS = 10;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.BOUNDED_FIELD;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.CURSE;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.MIND, MagecraftField.SEALING);
    }

    @Override
    public FateMagicTier magicTier(int modeNumber) {
        return FateMagicTier.MAGIC;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public double baseMagiculeCost(LivingEntity livingEntity, ManasSkillInstance skillInstance, int modeNumber) {
        return COST;
    }

    @Override
    protected void cast(ManasSkillInstance skill, LivingEntity entity, int modeNumber) {
        // Client-side calls and casts on cooldown stop here, before any ray trace or energy check.
        if (!(entity.level() instanceof ServerLevel level) || skill.onCoolDown(modeNumber)) {
            return;
        }
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(RANGE));
        // The search box is the look segment inflated by one block, so entities slightly off the
        // line still count. RANGE * RANGE (576) is the squared distance limit. The filter drops
        // dead entities, the caster, and players in creative or spectator mode.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity, eye, end,
                new AABB(eye, end).inflate(1),
                e -> e instanceof LivingEntity living && living.isAlive() && living != entity
                        && (!(living instanceof Player p) || (!p.isCreative() && !p.isSpectator())),
                RANGE * RANGE);
        if (hit == null || !(hit.getEntity() instanceof LivingEntity target)) {
            say(entity, "fate_tensura_addon.lost_garden.no_target");
            return;
        }
        LostGardens gardens = LostGardens.get(level.getServer());
        // Checked before energy is tested, so aiming at an already trapped target never reaches
        // the energy step.
        if (gardens.trapped(target.getUUID())) {
            say(entity, "fate_tensura_addon.lost_garden.already");
            return;
        }

        // Players with instabuild skip the energy test entirely; for everyone else, an
        // out-of-energy result ends the cast before any duration is computed or trap attempted.
        boolean creative = entity instanceof ServerPlayer player && player.getAbilities().instabuild;
        if (!creative && EnergyHelper.isOutOfEnergy(entity, skill, modeNumber)) {
            return;
        }
        int seconds = seconds(entity, target);
        // Only durations below the full 180 seconds are reported, and this one goes to chat
        // (overlay false) rather than the action bar used by say.
        if (seconds < 180 && entity instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.lost_garden.shortened", seconds)
                    .withStyle(ChatFormatting.DARK_AQUA), false);
        }
        // Cooldown, mastery and dirty marking happen only when trap returns true.
        if (!gardens.trap(level, entity, target, seconds)) {
            say(entity, "fate_tensura_addon.lost_garden.cannot");
            return;
        }
        skill.setCoolDown(COOLDOWN, modeNumber);
        skill.addMasteryPoint(entity);
        skill.markDirty();
    }

    /**
     * How long the prison holds, in seconds.
     *
     * <p>Starts at 180 seconds, is scaled down by the ratio of the caster's max EP to the
     * target's when the target has more, and is then scaled by the target's mental protection.
     */
    public static int seconds(LivingEntity morgan, LivingEntity target) {
        // Worked example: caster max EP 1000, target 4000 gives ratio 0.25, so 45 seconds. A 0.5
        // mind factor then gives 22.5, rounded to 23. The ratio floor of 0.1 keeps the EP step at
        // 18 seconds or more; with a 0.25 mind factor that becomes 4.5, rounded to 5, then raised
        // to MIN_SECONDS.
        double base = 180.0D;
        double mine = EnergyHelper.getMaxEP(morgan);
        double theirs = EnergyHelper.getMaxEP(target);
        // A target with equal or lower max EP keeps the full 180. The theirs > 0 test keeps the
        // division away from a zero divisor.
        if (theirs > mine && theirs > 0) {
            base *= Math.max(0.1D, mine / theirs);
        }
        base *= mind(target);
        return Math.max(MIN_SECONDS, (int) Math.round(base));
    }

    /**
     * Factors never stack. The first strong protection found returns 0.25 at once, while weaker
     * ones only set 0.5 and the loop keeps scanning in case a strong one follows. No listed skill
     * leaves 1.0.
     */
    private static double mind(LivingEntity target) {
        double factor = 1.0D;
        for (var learned : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            ManasSkill skill = learned.getSkill();
            if (skill instanceof ProtectionOfTheFaithSkill || skill instanceof MentalPollutionSkill
                    || skill == ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION.get()) {
                return 0.25D;
            }
            if (skill instanceof GloryOfThePastDaysSkill || skill instanceof MigraineSkill
                    || skill == ResistanceSkills.ABNORMAL_CONDITION_RESISTANCE.get()) {
                factor = 0.5D;
            }
        }
        return factor;
    }

    /**
     * Shows a translated action-bar message to server players; any other caster gets no feedback.
     */
    private static void say(LivingEntity entity, String key) {
        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable(key)
                    .withStyle(ChatFormatting.DARK_AQUA), true);
        }
    }
}
