/*
 * Drives a held Magecraft skill that pulls a Mystic Eye into a jar item, one server tick at a
 * time. onHeld picks the source: a living entity aimed at within RANGE, else remains found within
 * 2.5 blocks of a point two blocks along the caster's look, else (when sneaking) the caster's own
 * eyes through own. Each path shows particles every fifth tick and progress every twentieth, keeps
 * the hold going while heldTicks is below TICKS, then finishes once. fromLiving and fromRemains
 * each pick the highest-mastery eye, and every jar goes to the caster through give.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.body.Body;
import org.cyvitix.fate_tensura_addon.item.aozaki.ExtractedMysticEyeItem;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MysticEyes;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * <h3>Eye Extraction</h3>
 * <p>
 * Holding the skill draws a Mystic Eye into a jar item. The source is, in
 * order: a living target in reach (only when Bound or at low health), the
 * remains of a dead eye-holder a little ahead, or &mdash; while crouching
 * with nothing else in sight &mdash; one of the caster's own eyes.
 * </p>
 * <p>
 * Taking one's own eye removes the skill, blinds the caster for ten
 * seconds and deals magic damage.
 * </p>
 */
public class EyeExtractionSkill extends Magecraft {
    /** Hold time for the extraction: five seconds. */
    public static final int TICKS = 100;
    /** Reach for a living target. */
    public static final double RANGE = 4.0;
    /** Under this fraction of maximum health, the victim cannot resist. */
    public static final double LOW_HP = 0.25;
    /**
     * Colour vector passed to every glow particle spawned by onHeld and own.
     */
    private static final Vector3f GLINT = new Vector3f(0.9F, 0.3F, 0.6F);

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.HEALING);
    }

    @Override
    public FateMagicTier magicTier(final int mode) {
        return FateMagicTier.MEDIUM;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public boolean onHeld(final ManasSkillInstance instance, final LivingEntity living,
                          final int heldTicks, final int mode) {
        // Only a server-side player on a ServerLevel can extract; anything else returns false at
        // once, ending the hold.
        if (!(living instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        // MagecraftHelper.lookTarget yields the aimed-at entity within RANGE, or null, which sends
        // the search on to remains.
        LivingEntity target = MagecraftHelper.lookTarget(player, RANGE);
        // Without a living target, look for remains a little ahead of the caster.
        MysticEyes.Remains remains = target == null
                ? MysticEyes.remainsNear(level, player.getEyePosition().add(player.getLookAngle().scale(2.0)), 2.5)
                : null;
        // Sneaking reaches the self-extraction branch only when neither a target nor remains were
        // found, so a crouching caster aimed at a victim still draws from the victim.
        if (target == null && remains == null && player.isShiftKeyDown()) {
            return own(instance, level, player, heldTicks);
        }
        if (target == null && remains == null) {
            // The hint repeats only on multiples of 20 ticks, so it appears about once per second
            // instead of every tick.
            if (heldTicks % 20 == 0) {
                say(player, ChatFormatting.GRAY, "no_target");
            }
            // Two seconds without a target ends the hold.
            return heldTicks < 40;
        }
        // Remains skip refusal entirely, so only living targets can resist or report that they
        // have no eyes.
        if (target != null) {
            // A target without eyes, or one still able to resist, stops the hold.
            String why = refusal(target);
            if (why != null) {
                say(player, ChatFormatting.RED, why, target.getDisplayName());
                return false;
            }
        }
        // When target is null, remains is non-null here, because the case with both null has
        // already returned.
        Vec3 at = target != null ? target.getEyePosition() : remains.at();
        // Every fifth tick spawns two particles spread by 0.1 on each axis at the eye position or
        // the remains.
        if (heldTicks % 5 == 0) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), GLINT, 0.5F),
                    at.x, at.y, at.z, 2, 0.1, 0.1, 0.1, 0.0);
        }
        // The percentage uses integer division: heldTicks 60 gives 60 * 100 / 100 = 60, and
        // heldTicks 45 on a later check would give 45.
        if (heldTicks % 20 == 0) {
            player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.eye_extraction.progress", heldTicks * 100 / TICKS)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.6F, 0.7F);
        }
        // The extraction runs on the first tick where heldTicks reaches TICKS; the false returned
        // after it ends the hold, so the eye is drawn only once per hold.
        if (heldTicks < TICKS) {
            return true;
        }

        if (target != null) {
            fromLiving(level, player, target);
        } else {
            fromRemains(player, remains);
        }
        // The mastery point is added even when fromLiving or fromRemains found no eye and returned
        // without giving anything.
        instance.addMasteryPoint(player);
        return false;
    }

    /**
     * Extraction of one of the caster's own eyes: the skill is forgotten and
     * the caster is blinded and hurt.
     */
    private boolean own(final ManasSkillInstance instance, final ServerLevel level,
                        final ServerPlayer player, final int heldTicks) {
        List<ManasSkillInstance> eyes = MysticEyes.owned(player);
        // The empty check must come first, since the clamp below would otherwise index with
        // eyes.size() - 1 = -1; with two eyes, an eyePick of 5 picks index 1 and an eyePick of -3
        // picks index 0.
        if (eyes.isEmpty()) {
            say(player, ChatFormatting.GRAY, "no_own_eyes");
            return false;
        }
        // The caster's chosen eye, clamped to the owned list.
        ManasSkillInstance eye = eyes.get(Math.min(
                Math.max(0, Body.of(player).eyePick), eyes.size() - 1));
        Vec3 at = player.getEyePosition();
        if (heldTicks % 5 == 0) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), GLINT, 0.5F),
                    at.x, at.y, at.z, 2, 0.1, 0.1, 0.1, 0.0);
        }
        if (heldTicks % 20 == 0) {
            player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.eye_extraction.own_progress",
                            eye.getSkill().getName(), heldTicks * 100 / TICKS)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.6F, 0.7F);
        }
        if (heldTicks < TICKS) {
            return true;
        }

        String id = String.valueOf(eye.getSkillId());
        // Mastery is floored at zero, and the jar is marked a copy only when the eye itself was
        // one.
        give(player, ExtractedMysticEyeItem.of(id, Math.max(0.0, eye.getMastery()),
                player.getDisplayName().getString(), ExtractedMysticEyeItem.isCopy(eye)));
        // The skill is forgotten and the storage flagged as changed before the removal is recorded
        // with MysticEyes.
        Skills mine = SkillAPI.getSkillsFrom(player);
        mine.forgetSkill(eye);
        mine.markDirty();
        MysticEyes.markRemoved(player, id, true);
        // 200 ticks is ten seconds of Blindness at amplifier 0, and 4.0 damage is two hearts of
        // magic damage.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0));
        player.hurt(level.damageSources().magic(), 4.0F);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.eye_extraction.own_taken", eye.getSkill().getName())
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 0.5F);
        instance.addMasteryPoint(player);
        return false;
    }

    /** Why this eye cannot be drawn, or {@code null} when it can. */
    @Nullable
    private static String refusal(final LivingEntity target) {
        // The eye check comes first, so an eyeless target reports no_eyes even when it is Bound or
        // nearly dead.
        if (MysticEyes.of(target).isEmpty()) {
            return "no_eyes";
        }

        // With 40 maximum health the limit is 40 * 0.25 = 10; health of exactly 10 counts as
        // helpless because the test is inclusive, while 10.5 resists unless Bound.
        boolean helpless = target.hasEffect(AllEffects.BOUND)
                || target.getHealth() <= target.getMaxHealth() * LOW_HP;
        return helpless ? null : "resists";
    }

    /**
     * Picks the eye with the highest mastery; only a strictly greater value replaces the current
     * pick, so the first of equal eyes wins, and an empty list yields null.
     */
    private static ManasSkillInstance best(final LivingEntity target) {
        ManasSkillInstance best = null;
        for (ManasSkillInstance eye : MysticEyes.of(target)) {
            if (best != null && !(eye.getMastery() > best.getMastery())) {
                continue;
            }
            best = eye;
        }

        return best;
    }

    /** Extracts the target's highest-mastery eye, stealing it when the rules allow. */
    private static void fromLiving(final ServerLevel level, final ServerPlayer player,
                                   final LivingEntity target) {
        // A null pick ends the extraction quietly, with no jar and no message.
        ManasSkillInstance eye = best(target);
        if (eye == null) {
            return;
        }

        // Players only lose the eye on hardcore servers; other mobs follow the steal-skill game rule.
        boolean steal = target instanceof Player
                ? level.getServer().isHardcore()
                : TensuraGameRules.canStealSkill(level);
        String id = String.valueOf(eye.getSkillId());
        // The jar is a copy whenever the eye is not stolen, so the target keeps its eye, and also
        // when the eye was already a copy.
        give(player, ExtractedMysticEyeItem.of(id, Math.max(0.0, eye.getMastery()),
                target.getDisplayName().getString(), !steal || ExtractedMysticEyeItem.isCopy(eye)));
        if (steal) {
            Skills theirs = SkillAPI.getSkillsFrom(target);
            theirs.forgetSkill(eye);
            theirs.markDirty();
            // A non-player target records the stolen id with value 0.0 under fate_crest_stolen;
            // the tag is written back because getCompound returns a new detached tag when the key
            // is absent.
            if (!(target instanceof Player)) {
                CompoundTag stolen = target.getPersistentData().getCompound("fate_crest_stolen");
                stolen.putDouble(id, 0.0);
                target.getPersistentData().put("fate_crest_stolen", stolen);
            }
        }

        // Only player victims are told, with lost when the eye was stolen and copied_from when it
        // was only copied.
        if (target instanceof Player p) {
            p.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.eye_extraction." + (steal ? "lost" : "copied_from"),
                            player.getDisplayName())
                    .withStyle(ChatFormatting.DARK_RED), false);
        }

        player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.eye_extraction." + (steal ? "taken" : "copied"), target.getDisplayName())
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        level.playSound(null, target.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 0.5F);
    }

    /** Takes the highest-mastery eye left in the remains. */
    private static void fromRemains(final ServerPlayer player, final MysticEyes.Remains remains) {
        String best = null;
        // The remains tag maps eye ids to mastery values; for {a: 3.0, b: 5.0} the loop settles on
        // b, and on equal values the first key iterated stays chosen.
        for (String id : remains.eyes().getAllKeys()) {
            if (best != null && !(remains.eyes().getDouble(id) > remains.eyes().getDouble(best))) {
                continue;
            }
            best = id;
        }

        // Empty remains give nothing and no message, yet onHeld still adds its mastery point
        // afterwards.
        if (best == null) {
            return;
        }
        // Jars from remains are never marked as copies and carry the name stored with the remains.
        give(player, ExtractedMysticEyeItem.of(best, remains.eyes().getDouble(best), remains.name(), false));
        // MysticEyes.taken is told the chosen id only after the jar has been handed over.
        MysticEyes.taken(remains, best);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.eye_extraction.taken", remains.name())
                        .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 0.5F);
    }

    private static void give(final ServerPlayer player, final ItemStack jar) {
        // When addItem reports that the stack did not fit, the jar is dropped at the player
        // instead of being lost.
        if (!player.addItem(jar)) {
            player.drop(jar, false);
        }
    }

    private static void say(final ServerPlayer player, final ChatFormatting colour,
                            final String key, final Object... args) {
        // Every key is prefixed with fate_tensura_addon.eye_extraction., and the true flag shows
        // the message above the hotbar instead of in chat.
        player.displayClientMessage(Component.translatable("fate_tensura_addon.eye_extraction." + key, args)
                .withStyle(colour), true);
    }
}
